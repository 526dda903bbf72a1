package com.belmeno.memory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	private Handler handler;

	public ImageLoader(Context context) {
		// Posts go to the main looper, the only thread that may change the ImageView.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Downloads the image on a background thread and sets it on the view on the UI thread.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the new thread, since network access on the main thread fails on
					// Android.
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						// The stream is closed even when decoding throws; decodeStream returns
						// null for data it cannot read, and that null is what the view is then
						// given.
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// A failed download only prints; the view keeps what it showed.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Decodes the drawable subsampled by a power of two, keeping it at least reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		// For example, a 2000x1500 image asked for 400x300 gets 4, giving 500x375, because at 8
		// the width of 250 would fall below 400.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

}
