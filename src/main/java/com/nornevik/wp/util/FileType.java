/*
 * Maps file extensions and a few media categories to drawable icon resources, extending the
 * library FileType so its getFileType can turn a file name into a lookup key. The table is filled
 * once in a static block and only read afterwards. Lookup is an exact, case-sensitive HashMap
 * match, so JPG and jpg are different keys. The empty key maps to the unknown-files icon.
 */
package com.nornevik.wp.util;

import com.nornevik.wp.R;

import java.util.HashMap;

public class FileType extends com.nornevik.android.library.legacy.util.FileType {
	/**
	 * Keys are lower-case extensions plus the category keys image, video and audio, which reuse
	 * the image, rmvb and mp3 icons.
	 */
	private static HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
	static {
		// 添加文件后缀以及对应的图标资源ID
		iconMap.put("apk", R.drawable.apk);
		iconMap.put("ape", R.drawable.ape);
		iconMap.put("avi", R.drawable.avi);
		iconMap.put("bmp", R.drawable.bmp);
		iconMap.put("bt", R.drawable.bt);
		iconMap.put("dll", R.drawable.dll);
		iconMap.put("dwg", R.drawable.dwg);
		iconMap.put("xls", R.drawable.xls);
		iconMap.put("exe", R.drawable.exe);
		iconMap.put("file", R.drawable.file);
		iconMap.put("flv", R.drawable.flv);
		iconMap.put("gif", R.drawable.gif);
		iconMap.put("htm", R.drawable.htm);
		iconMap.put("html", R.drawable.html);
		iconMap.put("lrc", R.drawable.irc);
		iconMap.put("iso", R.drawable.iso);
		iconMap.put("jpeg", R.drawable.jpeg);
		iconMap.put("jpg", R.drawable.jpg);
		iconMap.put("lnk", R.drawable.lnk);
		iconMap.put("mkv", R.drawable.mkv);
		iconMap.put("mp3", R.drawable.mp3);
		iconMap.put("mp4", R.drawable.mp4);
		iconMap.put("msi", R.drawable.msi);
		iconMap.put("ogg", R.drawable.ogg);
		iconMap.put("pdf", R.drawable.pdf);
		iconMap.put("png", R.drawable.png);
		iconMap.put("ppt", R.drawable.ppt);
		iconMap.put("psd", R.drawable.psd);
		iconMap.put("rar", R.drawable.rar);
		iconMap.put("rmvb", R.drawable.rmvb);
		iconMap.put("txt", R.drawable.txt);
		iconMap.put("url", R.drawable.url);
		iconMap.put("wav", R.drawable.wav);
		iconMap.put("doc", R.drawable.doc);
		iconMap.put("wps", R.drawable.wps);
		iconMap.put("xml", R.drawable.xml);
		iconMap.put("zip", R.drawable.zip);

		iconMap.put("image", R.drawable.image);
		iconMap.put("video", R.drawable.rmvb);
		iconMap.put("audio", R.drawable.mp3);
		iconMap.put("", R.drawable.unkownfiles);
	}

	/**
	 * Only keys present in iconMap are valid: for any other string get returns null, and unboxing
	 * it with intValue throws NullPointerException.
	 */
	public static int getIconFromFileType(String fileType) {
		return iconMap.get(fileType).intValue();
	}

	/**
	 * Passes the name through the inherited getFileType, so an icon comes back only when that type
	 * string is one of the keys above.
	 */
	public static int getIconFromFileName(String filename) {
		return iconMap.get(getFileType(filename)).intValue();
	}
}
