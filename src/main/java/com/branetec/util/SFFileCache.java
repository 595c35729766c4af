package com.branetec.util;

import android.content.Context;

import java.io.File;

public class SFFileCache
{
	
	private static final String TNCACHE = "tn";

	/**
	 * returns a writable file corresponding to the cache entry
	 */
	public static final File getThumbnailFile(Context ctx,String key,int width, int height)
	{
		File cacheroot = ctx.getCacheDir();
		File tnroot = new File(cacheroot,TNCACHE);
		
		//split into different hive structure based on width and height
		File dimroot = new File(tnroot,String.valueOf(width)+"x"+String.valueOf(height));
		if (!dimroot.exists())
			dimroot.mkdirs();
		
		return new File(dimroot,key);
		
	}

}
