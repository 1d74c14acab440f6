/*
 * Maps cloud error strings and TASErrorCode values to the app's localized texts. It also has two
 * small helpers: one flattens key/value pairs into a map, and one shows an image by URI.
 */
package com.fendavel.iriscomodulelib.module;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.fendavel.irisco.R;
import com.homeguardlib.wurequest.client.TASError;
import com.homeguardlib.wurequest.client.TCPKeyValue;

import java.util.ArrayList;
import java.util.HashMap;

public class GeneralMethods {

    /**
     * A TASErrorCode name becomes that code's text, and a refused password the re-login text, as
     * DialogManager.showErrorDialog maps it; any other text is returned as it is.
     */
    public static String stringFromErrorString(Context context, String error) {
        // Authentication failures are checked before code names, so such a message gets the
        // re-login text even though it is no code name; a null error skips this test.
        if (error != null && (error.contains("No authentication challenges found") || error.contains("HTTP request failed, HTTP status: 401"))) {
            return context.getString(R.string.please_re_login_to_verify_your_password);
        }
        // Matches each code's enum name exactly and case-sensitively; a null error matches none
        // and is returned as null.
        for (TASError.TASErrorCode code : TASError.TASErrorCode.values()) {
            if (code.name().equals(error)) {
                return stringFromTASError(context, code);
            }
        }
        return error;
    }

    /**
     * Only four codes have a text of their own; every other code gets the general error text.
     */
    public static String stringFromTASError(Context context, TASError.TASErrorCode error) {
        switch (error) {
            case ASNoError:
                return context.getString(R.string.error_ASNoError);
            case ASCPLostConnection:
                return context.getString(R.string.error_ASCPLostConnection);
            case ASCPNeverConnected:
                return context.getString(R.string.error_ASCPNeverConnected);
            case ASCPAuthRejectedRequest:
                return context.getString(R.string.error_ASCPAuthRejectedRequest);
            default:
                return context.getString(R.string.error_ASGeneralError);
        }
    }

    public static HashMap<String, String> getMapFromArrayOfKVPair(ArrayList<TCPKeyValue> pairs) {
        HashMap<String, String> map = new HashMap<>();
        // A later pair overwrites an earlier one with the same Key, so for pairs (A, 1) and (A, 2)
        // the map holds A → 2.
        for (TCPKeyValue pair : pairs) {
            map.put(pair.Key, pair.Value);
        }
        return map;
    }

    public static void setImageOnUserButton(Context context, ImageView imageView, Uri uri) {
        imageView.setImageURI(uri);
    }
}
