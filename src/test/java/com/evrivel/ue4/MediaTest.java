package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrivel.host.FileServer;
import com.evrivel.host.TestGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void preloadReadsThroughTheProxyAndCaches() throws Exception {
        TestGame.start();
        byte[] body = new byte[200_000];
        new Random(7).nextBytes(body);
        Files.write(new File(folder.getRoot(), "intro.mp4").toPath(), body);
        Files.write(new File(folder.getRoot(), "outro.mp4").toPath(), body);
        FileServer server = new FileServer(folder.getRoot());
        SolarMediaPreloader preloader = SolarMediaPreloader.getInstance();
        String whole = "http://" + server.address() + "/intro.mp4";
        String part = "http://" + server.address() + "/outro.mp4";

        assertTrue(preloader.preCacheMedia(whole, 0));
        long end = System.currentTimeMillis() + 5000;
        while (!GameApplication.getProxy(GameActivity.Get()).isCached(whole) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(GameApplication.getProxy(GameActivity.Get()).isCached(whole));
        assertTrue(preloader.preCacheMedia(whole, 0));

        // A size-limited task reads only part of the file: not cached, and its task stays known.
        assertTrue(preloader.preCacheMedia(part, 10000));
        assertFalse(preloader.preCacheMedia(part, 10000));
        preloader.stopPreCacheMedia(part);
        assertTrue(preloader.preCacheMedia(part, 10000));
        assertFalse(preloader.preCacheMedia(part, 10000));
        preloader.stopAllPreCacheMedia();
        assertTrue(preloader.preCacheMedia(part, 10000));
        assertFalse(GameApplication.getProxy(GameActivity.Get()).isCached(part));
        server.stop();
    }

    @Test
    public void videoWidthFollowsTheHeightAndScale() {
        AspectVideoView view = new AspectVideoView(TestGame.start().activity());
        int height = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        view.SetScale(16, 9);
        view.SetScale(4, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), height);
        assertEquals(1920, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
    }
}
