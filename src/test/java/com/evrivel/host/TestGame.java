package com.evrivel.host;

import com.microsoft.appcenter.AppCenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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

    /** The native calls of that name printed so far. */
    public static List<String> natives(String name) {
        List<String> found = new ArrayList<>();
        for (String call : Natives.snapshot()) {
            if (call.startsWith("native " + name + "(")) {
                found.add(call);
            }
        }
        return found;
    }
}
