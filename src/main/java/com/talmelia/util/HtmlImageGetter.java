/*
 * Supplies images for Html.fromHtml by resolving each image source to a URL, serving it from an
 * in-memory map when present and otherwise downloading it on a new thread. The downloaded drawable
 * is handed back through a Handler bound to the thread that created this object; on failure, a
 * copy read from the disk cache is handed back instead. It is stored in the map under the same
 * URL, and the listener is told, so the caller can render the HTML again and hit the map.
 * mDrawable is a scratch field written by both getDrawable and the handler.
 */
package com.talmelia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HtmlImageGetter implements Html.ImageGetter {
	private int inSampleSize = 0;
	private boolean useCache = true;
	public Activity activity;
	private String httpServer = null;
	private int imgwidth = -1;
	
	private Drawable mDrawable = null;
	/**
	 * Keyed by the final URL, including any width suffix, so lookup and storing use the same key.
	 */
	private Map<String, Drawable> mDrawables = new HashMap<String, Drawable>();
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 2100 carries the downloaded drawable, with its URL in the data bundle. 2101 carries
			// only the URL and retries from the cache file, storing nothing if that also fails.
			// The listener is called in both cases.
			if (msg.what == 2100) {
				mDrawable = (Drawable) msg.obj;
				mDrawables.put(msg.getData().getString("url"), mDrawable);
				if(listener != null){
					listener.onDownloadComplete();
				}
			} else if (msg.what == 2101) {
				String url = (String) msg.obj;
				File file = Util.getImageCacheFile(url);
				mDrawable = Drawable.createFromPath(file.getAbsolutePath());
				if (mDrawable != null) {
					mDrawables.put(url, mDrawable);
				}
				if(listener != null){
					listener.onDownloadComplete();
				}
			}
		}
	};

	public HtmlImageGetter(Activity activity) {
		this.activity = activity;
	}
	
	public HtmlImageGetter(Activity activity, int imgwidth) {
		this.activity = activity;
		this.imgwidth = imgwidth;
	}
	
	public HtmlImageGetter(Activity activity, String httpServer) {
		this.activity = activity;
		this.httpServer = httpServer;
	}

	@Override
	public Drawable getDrawable(String source) {
		if (source == null)
			return null;
		if(!source.startsWith("http://") && httpServer != null && source!=null){
			source = httpServer + source;
		}
		// With a target width, the width query becomes part of the cache key; for example img.png
		// with width 200 becomes img.png?w=200.
		if(imgwidth > 0){
			source += "?w=" + imgwidth;
		}
		ComonLog.i("HtmlSource", source);
		mDrawable = mDrawables.get(source);
		// On a miss the download runs in the background, so this call returns the null just read
		// unless the handler has already filled mDrawable.
		if (mDrawable == null) {
			download(source);
		}
		if (mDrawable != null) {
			int sWidth = mDrawable.getIntrinsicWidth();
			int sHeight = mDrawable.getIntrinsicHeight();
			// Height is scaled to keep the aspect ratio; a 400 by 300 image with imgwidth 200 gets
			// bounds of 200 by 150.
			if(imgwidth > 0){
				sHeight = sHeight * imgwidth / sWidth;
				sWidth = imgwidth;
			}
			mDrawable.setBounds(0, 0,sWidth,sHeight);
		} 
		return mDrawable;
	}

	@SuppressWarnings("unused")
	private Bitmap createImg(String url) {
		Bitmap bitmap = null;
		if (useCache) {
			bitmap = getCachedBitmapOfURL(url);
		}
		if (bitmap == null) {
			bitmap = Util.fetchImage(url, 0, true);
		}
		return bitmap;
	}
	
	private void download(final String url) {
		final String imgURL = url;
		new Thread() {
			public void run() {
					Drawable drawable = null;
					// If opening or decoding throws before a drawable exists, drawable stays null
					// and the handler gets message 2101. A decoded bitmap is also queued for the
					// disk cache that 2101 reads.
					try {
						URL url = new URL(imgURL);
						drawable = Drawable.createFromStream(url.openStream(), "");
						if(drawable != null){
							BitmapDrawable bd = (BitmapDrawable)drawable;
							Bitmap bitmap = bd.getBitmap();
							Util.saveStreamToCacheAsyn(bitmap, imgURL);
						}
					} catch (Exception e) {
					}

					// sendMessage moves the result onto the handler's thread, where the map is
					// updated.
					Message msg = Message.obtain();
					if (drawable != null) {
						msg.obj = drawable;
						msg.getData().putString("url", imgURL);
						msg.what = 2100;
					} else {
						msg.obj = imgURL;
						msg.what = 2101;
					}
					mHandler.sendMessage(msg);
			}

		}.start();
	}
	
	private Bitmap getCachedBitmapOfURL(String url) {
		File cacheFile = getImageCacheFile(url);
		Bitmap bmp = null;
		if (inSampleSize == 0) {
			bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), null);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
		}
		return bmp;
	}
	
	private File getImageCacheFile(String url) {
		String fileName = Util.getFileFromURL(url);
		return new File(getImageCacheDir(url)
				+ File.separator + fileName);
	}
	
	private File getImageCacheDir(String url) {
		File cacheDir = activity.getApplication().getCacheDir();
		return cacheDir;
	}
	
	@SuppressWarnings("unused")
	private void saveBitmapToCache(ByteArrayInputStream bais, String url) {
		try {
			File file = getImageCacheFile(url);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			Util.copyStream(bais, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private Bitmap fetchImage(String urlString) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;

		try {
			URL url = new URL(urlString);
			String host = Proxy.getDefaultHost();
			if (host != null) {
				int port = Proxy.getDefaultPort();
				SocketAddress vAddress = new InetSocketAddress(
						host, port);
				java.net.Proxy vProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, vAddress);
				conn = (HttpURLConnection) url.openConnection(vProxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Util.copyStream(is, baos);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			if(useCache){
				saveBitmapToCache(bais, urlString);
			}
			if (inSampleSize == 0) {
				bitmap = BitmapFactory.decodeStream(bais, null, null);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeStream(bais, null, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	public OnDownloadCompleteListener getListener() {
		return listener;
	}

	public void setListener(OnDownloadCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Optional; when null, finished downloads are stored without any notification.
	 */
	private OnDownloadCompleteListener listener;
	
	public interface OnDownloadCompleteListener{
		public void onDownloadComplete();
	}
}
