/*
 * Holds one design controller for the app, plus shared colour helpers. getInstance creates a
 * UnifiedDesignController when BuildConfig.DESIGN is "unified" and a DefaultDesignController
 * otherwise, and returns it until clear() drops it. The static helpers read colours from
 * RGColorMap by key. The instance methods here change nothing, so a subclass restyles only the
 * views it overrides.
 */
package com.fendavel.irisco.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fendavel.irisco.BuildConfig;
import com.fendavel.iriscomodulelib.module.RGColorMap;
import com.fendavel.iriscomodulelib.utils.ComplexColor;

/**
 * Styles the screens for the app's design (BuildConfig.DESIGN). Its methods leave a view as its
 * layout made it; a design that recolours overrides them.
 */
public class DesignController {

    /**
     * Shared by every caller; creating and resetting it are synchronized on the class.
     */
    private static DesignController instance;

    protected DesignController(Context context) {
    }

    /**
     * The controller of the app's design, kept until clear().
     */
    public static synchronized DesignController getInstance(Context context) {
        // The context matters only at creation: later calls return the existing controller
        // whatever context they pass.
        if (instance == null) {
            instance = "unified".equals(BuildConfig.DESIGN) ? new UnifiedDesignController(context)
                    : new DefaultDesignController(context);
        }
        return instance;
    }

    /**
     * After clear(), the next getInstance builds a fresh controller and picks the design again.
     */
    public static synchronized void clear() {
        instance = null;
    }

    /**
     * Loads the drawable with the context's theme, so themed attributes inside it resolve.
     */
    public static Drawable ResourcesCompatSupport(Context context, int drawableId) {
        return ResourcesCompat.getDrawable(context.getResources(), drawableId, context.getTheme());
    }

    /**
     * Tints the drawable with the design's colour for the key, or with the given colour when the
     * design has none (or no key is given).
     */
    public static void setColor(Drawable drawable, String key, int defaultColor) {
        if (drawable == null) {
            return;
        }
        ComplexColor color = colorFor(key);
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour with the filter
        // colour.
        drawable.setColorFilter(color != null ? color.getHexColor() : defaultColor, PorterDuff.Mode.SRC_IN);
    }

    public static void setColor(TextView textView, String key) {
        ComplexColor color = colorFor(key);
        // Without a colour for the key, the text view keeps its current colour.
        if (color != null) {
            textView.setTextColor(color.getHexColor());
        }
    }

    protected static ComplexColor colorFor(String key) {
        // Null when no key is given or RGColorMap has no instance; otherwise whatever the map
        // returns for the key.
        return (key == null || RGColorMap.getInstance() == null) ? null : RGColorMap.getInstance().getColor(key);
    }

    /**
     * The fixed colour that UnifiedDesignController falls back to when the map has no
     * generalTextColor.
     */
    public int getGeneralTextColor() {
        return 0xFF212121;
    }

    public void setGeneralTextColor(TextView textView) {
    }

    public void setAddNotificationTextColor(TextView textView) {
    }

    public void setAlarmRedColor(TextView textView) {
    }

    public void setScreenBackground(View view) {
    }

    public void setMenuBackground(View view) {
    }

    public void setTabViewBackgroundColor(View view) {
    }

    public void setTableSeparatorColor(View view) {
    }

    public void setAlertViewBackground(View view) {
    }

    public void setDialogTitleBackground(View view) {
    }

    public void setNavigationBarBackground(ListView listView) {
    }

    public void setProgressBarColor(ProgressBar progressBar) {
    }

    public void setImageLogo(ImageView imageView) {
    }

    public void setImageColor(ImageView imageView) {
    }

    public void setIconColor(Drawable drawable) {
    }

    public void styleMainButton(Button button) {
    }

    public void setActionBarBackgroundDrawable(ActionBar actionBar) {
    }

    public void setActionBarTitleTextColor(ActionBar actionBar, Activity activity) {
    }

    public void setActionBarIcon(ActionBar actionBar) {
    }

    public void setActionBarHamburgerIconColor(int drawableId) {
    }

    public void setActionBarMenuIconColor(MenuItem menuItem, int drawableId) {
    }
}
