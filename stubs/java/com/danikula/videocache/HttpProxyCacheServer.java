// Stand-in for the video cache library's HttpProxyCacheServer, written for this project: a small
// HTTP proxy on 127.0.0.1 that keeps each URL whose whole body a client read in the cache folder.
package com.danikula.videocache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting the video cache proxy", e);
        }
        startDaemon(() -> {
            try {
                while (true) {
                    Socket client = serverSocket.accept();
                    startDaemon(() -> serve(client));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Always the proxy address, even for a url already cached; the library's getProxyUrl returns a
     * file URI for a fully cached url.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = String.valueOf(in.readLine());
            // Range requests are not honoured, so every answer is a 200 from byte 0, where the
            // library's proxy answers 206 with the asked range.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // The request headers are not used.
            }
            // Anything but "GET /<encoded url>" leaves the url empty, which fails upstream and is answered 502.
            String url = requestLine.startsWith("GET /") ? URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8") : "";
            File cached = cacheFile(url);
            OutputStream out = client.getOutputStream();
            if (cached.exists()) {
                try (InputStream file = new FileInputStream(cached)) {
                    writeHead(out, "200 OK", cached.length());
                    copy(file, out, null);
                }
                return;
            }
            // Cached files are never trimmed here, where the library's proxy by default evicts the
            // oldest files beyond 512 MB.
            cacheDir.mkdirs();
            File temp = File.createTempFile(cached.getName(), ".download", cacheDir);
            HttpURLConnection upstream = openUpstream(url);
            try (OutputStream file = new FileOutputStream(temp)) {
                if (upstream == null) {
                    writeHead(out, "502 Bad Gateway", 0);
                    return;
                }
                long length = upstream.getContentLengthLong();
                writeHead(out, "200 OK", length);
                long total = copy(upstream.getInputStream(), out, file);
                client.shutdownOutput();
                // A client that closes with part of the body unread resets the connection instead of ending it.
                if ((length < 0 || total == length) && in.read() == -1) {
                    file.close();
                    temp.renameTo(cached);
                }
            } finally {
                if (upstream != null) {
                    upstream.disconnect();
                }
                // A partly read body is dropped, so the next request fetches from the start; the
                // library's proxy keeps partial files and resumes them.
                temp.delete();
            }
        } catch (IOException e) {
            // The client went away, or the upstream body broke off: nothing is cached.
        }
    }

    /** Returns the connection to the url once it answered 200, or null. */
    private static HttpURLConnection openUpstream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection;
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long copy(InputStream from, OutputStream to, OutputStream copy) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long total = 0;
        for (int n; (n = from.read(buffer)) != -1; total += n) {
            if (copy != null) {
                copy.write(buffer, 0, n);
            }
            to.write(buffer, 0, n);
        }
        to.flush();
        return total;
    }

    private static void writeHead(OutputStream out, String status, long length) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + (length >= 0 ? "Content-Length: " + length + "\r\n" : "");
        out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void startDaemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
