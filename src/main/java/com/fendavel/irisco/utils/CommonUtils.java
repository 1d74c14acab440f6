/*
 * Shared helpers on one eagerly created instance: a package lookup, and an asynchronous
 * public-cloud check whose answer is always delivered on the main thread.
 */
package com.fendavel.irisco.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.homeguardlib.wurequest.client.WURequestClient;
import com.homeguardlib.wurequest.client.WURequestClientListener;

public class CommonUtils {

    private static final CommonUtils instance = new CommonUtils();

    public interface CloudCheckCallback {
        void onComplete(boolean isPublicCloud);
    }

    public static CommonUtils getInstance() {
        return instance;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the cloud at that address whether it is public; the answer arrives on the main thread,
     * and a failed request counts as not public.
     */
    public void isPublicCloud(String serverAddress, final CloudCheckCallback callback) {
        // Bound to the main looper, so the callback runs there whatever thread the request answers
        // on.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // The client gets a null user name and password, and only the server address.
        new WURequestClient(null, null, serverAddress).IsPublicCloud(new WURequestClientListener() {
            @Override
            public void onRequestDone(final Object parsedResponse) {
                // Anything but Boolean.TRUE, including null or another type, counts as not public.
                deliver(Boolean.TRUE.equals(parsedResponse));
            }

            @Override
            public void onRequestFailed(String error, Object parsedResponse) {
                // The failure's error and response are dropped; the callback still gets false.
                deliver(false);
            }

            private void deliver(final boolean isPublicCloud) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(isPublicCloud);
                    }
                });
            }
        });
    }
}
