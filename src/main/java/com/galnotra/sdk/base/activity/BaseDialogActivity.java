package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * Base of the SDK's own screens: without a title bar and full screen as the subclass answers, in
 * the orientation the SDK was given, with the content kept clear of a display cut-out.
 */
public class BaseDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIsHiddenTitleView()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (getIsFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SDKConfig.INSTANCE.getOrientation());
    }

    public boolean getIsFullScreen() {
        return false;
    }

    public boolean getIsHiddenTitleView() {
        return false;
    }

    /** Whether the SDK's orientation setting is a landscape one. */
    protected boolean isLandScape() {
        switch (SDKConfig.INSTANCE.getOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Lets the window reach into a display cut-out and pads the content out of it: at the sides in
     * landscape, at the top in portrait.
     */
    protected void doNotchHandler(final int orientation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(params);
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((view, insets) -> {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    view.setPadding(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(), 0);
                } else {
                    view.setPadding(0, cutout.getSafeInsetTop(), 0, 0);
                }
            }
            return insets;
        });
    }
}
