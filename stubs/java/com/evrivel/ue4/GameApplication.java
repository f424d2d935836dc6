/*
 * Stand-in for the game engine's application class: it starts the SDK as the engine's application
 * hook does, and hands out the one video cache proxy.
 */
package com.evrivel.ue4;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.galnotra.sdk.ue4.LLHSDKWrapper;

public class GameApplication extends Application {
    private static HttpProxyCacheServer sProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        LLHSDKWrapper.init(this);
    }

    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sProxy;
    }
}
