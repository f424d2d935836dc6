/*
 * Robolectric tests of the game's media code: the preloader is driven against two local HTTP
 * servers, one serving a file whole and one that holds its answer, and the video view is measured
 * under fixed specs. Each test starts the game first through TestGame.
 */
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void preloadReadsThroughTheProxyAndCaches() throws Exception {
        TestGame.start();
        // 200,000 random bytes from seed 7 give a fixed file for the whole-file preload.
        byte[] body = new byte[200_000];
        new Random(7).nextBytes(body);
        Files.write(new File(folder.getRoot(), "intro.mp4").toPath(), body);
        FileServer server = new FileServer(folder.getRoot());
        // A content server that holds its answers until released, so the tasks run meanwhile. Its
        // file is larger than the socket buffers, so a reader that stops early can't have it cached.
        byte[] large = new byte[16 << 20];
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, read back below to build the URL.
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                release.await();
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, large.length);
                out.write(large);
            } catch (IOException | InterruptedException e) {
                // the reader went away before the end
            }
        });
        held.start();
        SolarMediaPreloader preloader = SolarMediaPreloader.getInstance();
        String whole = "http://" + server.address() + "/intro.mp4";
        String part = "http://127.0.0.1:" + held.getAddress().getPort() + "/outro.mp4";

        // A size of 0 is expected to fetch the whole file, after which the proxy must report it
        // cached; the loop polls every 20 ms for up to 5 seconds.
        assertTrue(preloader.preCacheMedia(whole, 0));
        long end = System.currentTimeMillis() + 5000;
        while (!GameApplication.getProxy(GameActivity.Get()).isCached(whole) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(GameApplication.getProxy(GameActivity.Get()).isCached(whole));
        // Asking again for an already cached URL still returns true.
        assertTrue(preloader.preCacheMedia(whole, 0));

        // A running task keeps its URL; stop, stopAll and the task's own end free it.
        assertTrue(preloader.preCacheMedia(part, 10000));
        assertFalse(preloader.preCacheMedia(part, 10000));
        preloader.stopPreCacheMedia(part);
        assertTrue(preloader.preCacheMedia(part, 10000));
        assertFalse(preloader.preCacheMedia(part, 10000));
        preloader.stopAllPreCacheMedia();
        assertTrue(preloader.preCacheMedia(part, 10000));
        // Releasing the held server lets the running task finish; the loop then retries until a
        // new start is accepted, which shows the task's own end freed the URL.
        release.countDown();
        boolean again = false;
        end = System.currentTimeMillis() + 5000;
        while (!again && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            again = preloader.preCacheMedia(part, 10000);
        }
        assertTrue(again);
        // A size-limited task reads only part of the file: not cached.
        assertFalse(GameApplication.getProxy(GameActivity.Get()).isCached(part));
        // Stops the task that the last accepted call started, before both servers shut down.
        preloader.stopAllPreCacheMedia();
        held.stop(0);
        server.stop();
    }

    @Test
    public void videoWidthFollowsTheHeightAndScale() {
        AspectVideoView view = new AspectVideoView(TestGame.start().activity());
        int height = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        view.SetScale(16, 9);
        // With a 16:9 scale the expected width is 1080 × 16 / 9 = 1920, so the (4, 0) call must
        // leave the ratio unchanged and the exact width of 100 is not kept.
        view.SetScale(4, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), height);
        assertEquals(1920, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
    }
}
