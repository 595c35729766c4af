package com.branetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class SFImageUtils {

	private static final SFLogger sLogger = SFLogger.getInstance(SFImageUtils.class.getName());

	public static interface Fetcher {

		/**
		 * Caller is responsible for closing input stream when complete.
		 */
		public InputStream fetchInputStream() throws IOException;

		public String getKey();

	}

	/**
	 * Cache size is counted in the units returned by sizeOf, roughly kilopixels, so 100 holds
	 * about 100 * 1024 pixels, e.g. one 320x320 thumbnail (100 units).
	 */
	private static final LruCache<String, Bitmap> s_imageCache = new LruCache<String, Bitmap>(100) {
		@Override
		protected int sizeOf(String k, Bitmap b) {
			// Bitmaps under 1024 pixels measure 0 and so never count toward the limit.
			int s = b.getWidth() * b.getHeight();
			s = s / 1024;
			return s;
		}
	};

	public static final Bitmap resizeCrop(Context ctx, Fetcher fetcher, int reqWidth, int reqHeight)
			throws IOException {
		Bitmap bm = null;

		// Keys include the requested size, so one source cached at two sizes gives two separate
		// entries.
		String key = fetcher.getKey() + "-" + reqWidth + "x" + reqHeight;
		synchronized (s_imageCache) {
			bm = s_imageCache.get(key);
		}
		if (bm != null) {
			return bm;
		}

		File tmpFile = SFFileCache.getThumbnailFile(ctx, fetcher.getKey(), reqWidth, reqHeight);
		// A readable thumbnail file from an earlier call is reused without fetching the source
		// again; otherwise it is built first.
		if (tmpFile.canRead() || resizeCropSave(fetcher, reqWidth, reqHeight, tmpFile)) {
			bm = BitmapFactory.decodeFile(tmpFile.toString());
			if (bm != null) {
				synchronized (s_imageCache) {
					s_imageCache.put(key, bm);
				}
			}
		}

		return bm;
	}

	public static final boolean resizeCropSave(Fetcher fetcher, int reqWidth, int reqHeight,
			File toFile) throws IOException {

		sLogger.debug("Resizing: " + fetcher.getKey() + " -> " + toFile + " (" + reqWidth + "x"
				+ reqHeight + ")");

		int w = 0;
		int h = 0;

		final int dim[] = loadImageDimensions(fetcher);
		if (dim == null) {
			return false;
		}

		w = dim[0];
		h = dim[1];

		// Find Aspect Ratios of source image and our thumbnail
		float srcAspectRatio = ((float) w) / ((float) h);
		// A negative reqHeight means keep the source aspect ratio, e.g. 1000x500 source with
		// reqWidth 200 gives reqHeight 100.
		if (reqHeight < 0) {
			reqHeight = round(reqWidth / (float) w * (float) h);
		}
		float reqAspectRatio = ((float) reqWidth) / ((float) reqHeight);

		// Find Scaling Factor to multiply
		// to source image to get reqWidth x reqHeight
		float actualScaleFactor;
		// The scale is taken from the side that fills the target, so the result covers reqWidth x
		// reqHeight before the final fit step.
		if (srcAspectRatio < reqAspectRatio) {
			// Source image is taller than
			// requested thumbnail. So set
			// reqWidth = requested width and
			// find multipling factor
			actualScaleFactor = ((float) reqWidth) / ((float) w);
		} else {
			// Source image is wider than
			// requested thumbnail. So set
			// reqHeigth = requested height and
			// find multipling factor
			actualScaleFactor = ((float) reqHeight) / ((float) h);
		}

		// Exclude using inSampleSize <= 0
		float inSampleSize = 0;
		// Each halving of the scale doubles inSampleSize, e.g. factor 0.1 loops three times (0.2,
		// 0.4, 0.8) giving inSampleSize 8.
		while (actualScaleFactor < .5) {
			actualScaleFactor = actualScaleFactor * 2;
			inSampleSize = inSampleSize + 1;
		}

		final BitmapFactory.Options imgOptions = new BitmapFactory.Options();
		imgOptions.inJustDecodeBounds = false;
		// Power of two
		imgOptions.inSampleSize = 1 << (int) inSampleSize;

		Bitmap theImage;
		try {
			theImage = decodeStream(fetcher, imgOptions);
		} catch (OutOfMemoryError e) {
			sLogger.warn("bitmap too big: " + fetcher.getKey() + " scale=1/"
					+ imgOptions.inSampleSize);
			sLogger.warn("request was: " + reqWidth + "x" + reqHeight);
			return false;
		}

		if (theImage == null) {
			sLogger.warn("oops -- unable to decode: " + fetcher.getKey());
			return false;
		}

		float ratio = 1;
		// The decoded image is shrunk by the larger ratio so it fits inside reqWidth x reqHeight;
		// an image already inside is kept at its size.
		if (theImage.getHeight() > reqHeight || theImage.getWidth() > reqWidth) {
			float heightRatio = ((float) theImage.getHeight()) / ((float) reqHeight);
			float widthRatio = ((float) theImage.getWidth()) / ((float) reqWidth);

			if (heightRatio > widthRatio) {
				ratio = heightRatio;
			} else {
				ratio = widthRatio;
			}

			sLogger.debug("heightRatio = " + heightRatio + " & widthRatio = " + widthRatio);
			sLogger.debug("ratio = " + ratio);
		}

		int dimx = Math.round((float) theImage.getWidth() / ratio);
		int dimy = Math.round((float) theImage.getHeight() / ratio);

		sLogger.debug(" final width: " + dimx + " -- height: " + dimy);

		theImage = Bitmap.createScaledBitmap(theImage, dimx, dimy, true);
		return saveImage(theImage, toFile);
	}

	private static boolean saveImage(Bitmap inBitmap, File outImageFilePath) {

		boolean bSaved = false;
		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(new FileOutputStream(outImageFilePath), 8192);

			inBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bSaved = true;

		} catch (IOException e) {
			sLogger.warn("Unable to write " + inBitmap, e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable t) {
				}
			}

			// A failed write deletes the partial file so a later canRead check does not pick up a
			// broken thumbnail.
			if (!bSaved) {
				outImageFilePath.delete();
			}
		}

		return bSaved;
	}

	private static final Bitmap decodeStream(Fetcher fetcher, BitmapFactory.Options options)
			throws IOException {

		InputStream is = null;
		try {
			is = fetcher.fetchInputStream();
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Retrieve image width and height without using too lots of memory.
	 * 
	 * @param fetcher
	 *            {@link Fetcher} implementation to help acquire a
	 *            {@link InputStream}
	 * @return Array of two integers. First Element of Array is the
	 *         original width of image. Second Element is the original height of
	 *         Image. Returns null if the original Image
	 *         Dimensions cannot be found
	 * @throws IOException
	 */
	private static final int[] loadImageDimensions(Fetcher fetcher) throws IOException {

		int dim[] = null;

		BitmapFactory.Options imgOptions = new BitmapFactory.Options();
		imgOptions.inJustDecodeBounds = true;

		InputStream is = null;
		try {
			is = fetcher.fetchInputStream();
			BitmapFactory.decodeStream(is, null, imgOptions);
			// A zero or negative width or height is treated as undecodable and reported as null.
			if (imgOptions.outWidth > 0 && imgOptions.outHeight > 0) {
				dim = new int[] { imgOptions.outWidth, imgOptions.outHeight };
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return dim;
	}

	private static final int round(float r) {
		// Rounds half up for positive values only, e.g. 99.5 becomes 100.
		return (int) (r + 0.5f);
	}

	/**
	 * Create unique String from given Input String
	 * 
	 * @param p_inputStr
	 *            Input Key
	 * @return Key
	 */
	public static final String generateMD5Sum(String p_inputStr) {
		try {

			byte[] bytesOfMessage = p_inputStr.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytesOfMessage);
			// hex-encode the digest bytes
			StringBuilder hex = new StringBuilder();
			for (byte b : thedigest) {
				// Adding 0x100 and dropping the first digit pads each byte to two hex digits, e.g.
				// 0x0a gives "10a" then "0a".
				hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			return hex.toString();

		} catch (Exception e) {
			throw new RuntimeException("trouble generating MD5 for " + p_inputStr, e);
		}

	}
}
