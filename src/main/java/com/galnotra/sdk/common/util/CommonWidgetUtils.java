package com.galnotra.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

import com.galnotra.sdk.R;

/** Shared pieces of the SDK's screens. */
public class CommonWidgetUtils {

    /** Shows the user that a request failed, with its error code. */
    public static void handleCommonError(Context context, int errCode) {
        Toast.makeText(context, context.getString(R.string.lilith_sdk_common_error, errCode), Toast.LENGTH_SHORT).show();
    }
}
