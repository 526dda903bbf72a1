package com.belmeno.imagememory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ResDrawableLoader {

	/**
	 * Shows the drawable in its own pixel size, without density scaling. Throws
	 * Resources.NotFoundException when the id gives no bitmap, such as id 0.
	 */
	public static void loadBitmapInActualSize(int resId, ImageView imageView, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this the decoder scales the bitmap from its drawable folder's density to the
		// screen's, so a 100 px wide mdpi image would come out 150 px wide on an hdpi screen.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null) {
			throw new Resources.NotFoundException("No bitmap for resource id " + resId);
		}
		imageView.setImageBitmap(bitmap);
	}

}
