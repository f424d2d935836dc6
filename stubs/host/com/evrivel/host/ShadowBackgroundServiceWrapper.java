/*
 * Stand-in for the engine's native download manager behind BackgroundServiceWrapper.
 */
package com.evrivel.host;

import com.galsario.BackgroundServiceWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BackgroundServiceWrapper.class)
public class ShadowBackgroundServiceWrapper {
    @Implementation
    public static void TryLaunchSubTasksQueue() {
        Natives.tryLaunchCount.incrementAndGet();
    }
}
