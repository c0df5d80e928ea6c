package com.melbevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads row images from their URLs off the UI thread and keeps them for reuse. A view gets an image
 * only while its tag still holds that image's URL, so a recycled row never shows a stale one.
 */
public class ImageManager {

	private Map<String, Bitmap> images = new ConcurrentHashMap<String, Bitmap>();
	private ExecutorService loader = Executors.newFixedThreadPool(3);

	public void displayImage(final String url, final Activity activity, final ImageView imageView,
			final ProgressBar progress) {
		Bitmap cached = images.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			progress.setVisibility(View.GONE);
			return;
		}
		imageView.setImageDrawable(null);
		progress.setVisibility(View.VISIBLE);
		loader.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						images.put(url, bitmap);
					}
				} catch (Exception ex) {
				}
				final Bitmap fetched = bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(fetched);
							progress.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}
}
