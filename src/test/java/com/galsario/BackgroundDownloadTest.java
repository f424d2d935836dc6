/*
 * Checks that BSSWrapper and BackgroundServiceWrapper, called through the engine host, both run
 * DownloadService. Each one starts the service in the foreground, runs a thread that keeps making
 * the native TryLaunchSubTasksQueue call, stops that thread and then stops the service. Wrappers
 * given an activity other than GameActivity, or null, start nothing.
 */
package com.galsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;

import com.evrivel.host.EngineHost;
import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    @Test
    public void bothWrappersRunTheServiceAndItsThread() throws Exception {
        EngineHost host = TestGame.start();
        for (String wrapper : new String[]{"BSSWrapper", "BackgroundServiceWrapper"}) {
            // The host replaces the service once it stops itself, so each round fetches the
            // current one.
            DownloadService service = host.downloadService();
            host.call("[\"" + wrapper + "\", \"Misc_StartService\"]");
            ShadowService shadow = shadowOf(service);
            Notification notification = shadow.getLastForegroundNotification();
            assertEquals("kim.hsl", notification.getChannelId());
            assertFalse(shadow.isForegroundStopped());

            int before = Natives.tryLaunchCount.get();
            host.call("[\"" + wrapper + "\", \"Misc_StartDownloadThread\"]");
            Thread.sleep(200);
            // More than five launches within 200 ms shows the thread calls repeatedly, not just
            // once.
            assertTrue(Natives.tryLaunchCount.get() > before + 5);

            host.call("[\"" + wrapper + "\", \"Misc_StopDownloadThread\"]");
            // The 60 ms gives the thread time to stop before the count is read; the count must
            // then stay the same over the next 200 ms.
            Thread.sleep(60);
            int stopped = Natives.tryLaunchCount.get();
            Thread.sleep(200);
            assertEquals(stopped, Natives.tryLaunchCount.get());

            host.call("[\"" + wrapper + "\", \"Misc_StopService\"]");
            assertTrue(shadow.isForegroundStopped());
            assertTrue(shadow.isStoppedBySelf());
        }
    }

    @Test
    public void anotherActivityMakesEveryCallANoOp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BSSWrapper bss = new BSSWrapper(activity);
        BackgroundServiceWrapper background = new BackgroundServiceWrapper(activity);
        bss.Misc_StartService();
        bss.Misc_StartDownloadThread();
        background.Misc_StartService();
        background.Misc_StartDownloadThread();
        new BSSWrapper(null).Misc_StopService();
        new BackgroundServiceWrapper(null).Misc_StopDownloadThread();
        // No service start was recorded, so every call above did nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
