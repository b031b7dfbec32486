package com.brivelin.data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and hands it to the callback on the main thread.
 * A failed load calls nothing back.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(is, imageUrl);
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
