/*
 * Starts background reads of media URLs through an HTTP proxy cache so their data is fetched ahead
 * of playback. preCacheMedia turns each URL into its proxy URL and submits a task to an
 * eight-thread pool. It records the task in a map keyed by that proxy URL, which also blocks
 * duplicate requests. The stop methods flag tasks and drop them from the map, and each task
 * removes its own entry when it ends; every map access is synchronized on the single shared
 * instance.
 */
package com.evrivel.ue4;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.HttpUrlSource;
import com.danikula.videocache.ProxyCacheException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SolarMediaPreloader {
	final static int PRELOAD_BUFFER_SIZE = 8 * 1024;
	final private ExecutorService preCacheExecutor = Executors.newFixedThreadPool(8);
	private final Map<String, PreCacheCallable> mCacheCallableMap = new HashMap<String, PreCacheCallable>();
	public static SolarMediaPreloader getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The JVM builds the instance when the holder class is first loaded, on the first getInstance
	 * call, and class loading is thread-safe.
	 */
	static class InstanceHolder {
		static SolarMediaPreloader instance = new SolarMediaPreloader();
	}


	static class PreCacheCallable implements Callable<Boolean>
	{
		/**
		 * A cacheSize of zero or less keeps this value, so the task reads until the stream ends.
		 */
		int mCacheSize = Integer.MAX_VALUE;
		/**
		 * Volatile so that a stop() call from another thread is seen by the read loop.
		 */
		volatile boolean mStopped = false;
		private final String mUrl;
		HttpUrlSource mSource;

		public PreCacheCallable(String url, int cacheSize)
		{
			mUrl = url;
			if (cacheSize > 0)
				mCacheSize = cacheSize;
		}

		public Boolean call() throws Exception {
			try {
				return connectToProxyServer(mUrl);
			} finally {
				// A finished or failed task frees its URL, so it can be preloaded again.
				getInstance().removePreCacheCallable(mUrl, this);
			}
		}

		public void stop()
		{
			mStopped = true;
		}

		private boolean isStopped()
		{
			return mStopped;
		}

		private boolean connectToProxyServer(String url) {
			if (mStopped)
				return false;

			HttpUrlSource source = new HttpUrlSource(url);
			mSource = source;

			try {
				source.open(0);

				int readBytesTotal = 0;
 				int readBytes = 0;

 				byte[] buffer = new byte[PRELOAD_BUFFER_SIZE];
 				// Read through the proxy until the requested size is cached, the stream ends or the task is stopped
 				while ((readBytesTotal < mCacheSize) && (readBytes = mSource.read(buffer)) != -1 && !mStopped)
 				{
					// The total can pass mCacheSize by up to one buffer: with a size of 10000, two
					// full reads give 16384 before the loop ends.
					readBytesTotal += readBytes;
				}
			}
			catch (ProxyCacheException e)
			{
				e.printStackTrace();
				try {
					mSource.close();
				} catch (ProxyCacheException e1) {
					e1.printStackTrace();
				}

				// The finally block below still runs before this value is returned.
				return false;
			}
			finally
			{
				try {
					mSource.close();
				} catch (ProxyCacheException e) {
					e.printStackTrace();
				}
			}
			// This is also reached when the task was stopped partway through.
			return true;
		}
	}


	public synchronized boolean preCacheMedia(String url, int cacheSize)
	{
		HttpProxyCacheServer proxy = GameApplication.getProxy(GameActivity.Get());

		// Data that is already cached counts as success, and no task is started.
		if (proxy.isCached(url))
			return true;

		String proxyUrl= proxy.getProxyUrl(url);

		// A task for this URL is already running.
		if (mCacheCallableMap.containsKey(proxyUrl))
			return false;

		PreCacheCallable callable = new PreCacheCallable(proxyUrl, cacheSize);
		// removePreCacheCallable is synchronized on this instance, so a finishing task cannot
		// remove its entry before the put below.
		preCacheExecutor.submit(callable);
		mCacheCallableMap.put(proxyUrl, callable);
		return true;
	}

	public synchronized void stopPreCacheMedia(String url)
	{
		HttpProxyCacheServer proxy = GameApplication.getProxy(GameActivity.Get());
		String proxyUrl= proxy.getProxyUrl(url);

		if (mCacheCallableMap.containsKey(proxyUrl))
		{
			// This only sets the flag, and the read loop exits after its current read.
			mCacheCallableMap.get(proxyUrl).stop();
			mCacheCallableMap.remove(proxyUrl);
		}
	}

	public synchronized void stopAllPreCacheMedia()
	{
		for (PreCacheCallable callable: mCacheCallableMap.values())
		{
			callable.stop();
		}

		mCacheCallableMap.clear();
	}

	private synchronized boolean removePreCacheCallable(String url, PreCacheCallable callable)
	{
		// Only the task's own entry: the URL may have been stopped and submitted again since.
		if (mCacheCallableMap.get(url) == callable)
		{
			mCacheCallableMap.remove(url);
			return true;
		}
		return false;
	}


}
