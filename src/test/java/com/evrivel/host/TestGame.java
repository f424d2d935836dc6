package com.evrivel.host;

import com.microsoft.appcenter.AppCenter;

import java.lang.reflect.Method;

/** Starts the game as the start command does, in a test that shares its JVM with other tests. */
public class TestGame {

    public static EngineHost start() {
        // App Center keeps its singletons in statics, which outlive each Robolectric test.
        for (String type : new String[]{"com.microsoft.appcenter.AppCenter",
                "com.microsoft.appcenter.analytics.Analytics", "com.microsoft.appcenter.distribute.Distribute"}) {
            try {
                Method unset = Class.forName(type).getDeclaredMethod("unsetInstance");
                unset.setAccessible(true);
                unset.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        AppCenter.setNetworkRequestsAllowed(false);
        Natives.clear();
        EngineHost host = new EngineHost();
        host.start();
        return host;
    }
}
