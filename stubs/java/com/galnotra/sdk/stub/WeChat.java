/*
 * Stand-in for WeChat, the app that runs mini programs (not on this device). It takes a launch
 * request, keeps it, writes it to the Android log (tag "WeChat") and shows a plain page naming the
 * mini program. No mini program runs here, so none returns a message to the game.
 */
package com.galnotra.sdk.stub;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WeChat {

    public interface OnReturn {
        void onReturn(String extraData);
    }

    private static final List<Bundle> sLaunched = new ArrayList<>();

    public static synchronized void launchMiniProgram(Context context, String mpId, String path, String mpState, OnReturn onReturn) {
        Bundle request = new Bundle();
        request.putString("mp_id", mpId);
        request.putString("path", path);
        request.putString("mp_state", mpState);
        sLaunched.add(request);
        Log.i("WeChat", "launch mini program " + mpId + " at " + path + " (" + mpState + ")");
        StandInPageActivity.open(context, "WeChat mini program", request);
    }

    /** The launch requests taken so far. */
    public static synchronized List<Bundle> launched() {
        return new ArrayList<>(sLaunched);
    }
}
