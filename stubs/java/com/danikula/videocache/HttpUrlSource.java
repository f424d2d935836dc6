// Stand-in for the video cache library's HttpUrlSource, written for this project: reads a URL
// with an HTTP GET, starting at a byte offset.
package com.danikula.videocache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlSource {
    private final String url;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url) {
        this.url = url;
    }

    public void open(long offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + url, e);
        }
    }

    /**
     * Before open the stream is null and this throws NullPointerException, where the library
     * throws ProxyCacheException.
     */
    public int read(byte[] buffer) throws ProxyCacheException {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }

    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
