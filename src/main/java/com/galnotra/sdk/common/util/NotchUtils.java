package com.galnotra.sdk.common.util;

import android.content.Context;

/** Screen cut-out helpers. */
public class NotchUtils {

    /** The status bar's height in pixels, 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
