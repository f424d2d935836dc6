package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the wrapped listener, ignoring a further click that comes within
 * MIN_CLICK_INTERVAL of the last one passed on.
 */
public class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;

    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        mListener.onClick(v);
    }
}
