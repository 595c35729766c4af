/*
 * Measures an image's pixel width and height by decoding only its header, read through the
 * context's ContentResolver, and stores them on the SFImage. A stream that cannot be opened is
 * logged and stored as 0 by 0, so callers read the outcome from the image, not from a return
 * value.
 */
package com.branetec.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.branetec.checkout.SFImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SFImageHelper {

	private static final SFLogger sLogger = SFLogger
			.getInstance(SFImageHelper.class.getName());

	public static void calculateImageWidthAndHeight(Context ctx, SFImage p_image) {
		// get the width and height of the image
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating any pixel memory.
		options.inJustDecodeBounds = true;
		BufferedInputStream inputStream = null;

		try {
			inputStream = new BufferedInputStream(streamFromContext(ctx, p_image.getImageUri()));
			BitmapFactory.decodeStream(inputStream, null, options);
		} catch (IOException e) {
			sLogger.warn("Unable to load dimensions for " + p_image.getImageUri(), e);
			p_image.setImageWidth(0);
			p_image.setImageHeight(0);
			return;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		p_image.setImageWidth(options.outWidth);
		p_image.setImageHeight(options.outHeight);

	}
	
    private static final InputStream streamFromContext(Context ctx, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        final ContentResolver cr = ctx.getContentResolver();
        // Other schemes, such as http, throw here and end as a 0 by 0 size.
        if ("file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
            return cr.openInputStream(uri);
        }
        throw new IOException("Unexpected scheme: " + uri);
    }

}
