/*
 * Stand-in for the game engine's Java logger: a tag pair over android.util.Log.
 */
package com.evrivel.ue4;

import android.util.Log;

public class Logger {
    private final String mTag;

    public Logger(String tag, String name) {
        mTag = tag + "/" + name;
    }

    public void error(String msg, Exception e) {
        Log.e(mTag, msg, e);
    }
}
