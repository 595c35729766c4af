/*
 * Static helpers with no shared state except one date formatter. They cover MD5 fingerprints,
 * human-readable file sizes, parsing and formatting times relative to today, path and file-name
 * checks, splitting comma-separated values into arrays, reading id and url from a URI, Base64, the
 * local IP and the app version name.
 */
package com.nornevik.android.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nornevik.android.library.legacy.util.Base64;
import com.nornevik.android.library.log.KbLog;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_NATIVE = false;
	public static final boolean DEBUG_TIME = false;

	public static final String DATEFORMAT_TYPE_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATEFORMAT_TYPE_2 = "yyyy-MM-dd HH:mm";
	public static final String DATEFORMAT_TYPE_3 = "yyyy年MM月dd HH:mm";
	public static final String DATEFORMAT_TYPE_4 = "HH:mm";
	public static final String DATEFORMAT_TYPE_5 = "yyyy年MM月dd日";
	public static final String DATEFORMAT_TYPE_6 = "yyyy-MM-dd";
	public static final String DATEFORMAT_TYPE_7 = "MM月dd日";
	public static final String DATEFORMAT_YEAR_ONLY = "yyyy";

	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("CommonUtil","getMilSecsFromDateStr");
	private static final String URI_ID = "id";
	private static final String URI_URL = "url";
	/**
	 * Numbers below this ten-billion bound are taken as seconds, not milliseconds.
	 */
	private static final long SEC_LIMIT = 10000000000L;
	private static final String DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Used only by getMilSecsFromDateStr, for strings that are not plain numbers.
	 */
	private static final SimpleDateFormat FORMAT= new SimpleDateFormat(DATE_FORMAT_STR);
	
	
	public static final String SPLIT_SYMBOL = ",";

	/**
	 * Get a fingerprint for a String, which contains the Base64 encoded MD5 digest of a String.
	 * If the String is null, the result is still null.
	 * @param str The String to digest.
	 * @return The MD5 digest of a String, or the String itself when it is empty.
	 */
	public static String computeFingerprint(String str) {
		if (null != str && str.length() >= 1) {
			byte[] fingerprint;
			try {
				fingerprint = Base64.encode(calculateMD5(str.getBytes()),
						Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				// Without MD5 available, the raw bytes are Base64-encoded instead of their digest.
				fingerprint = Base64.encode(str.getBytes(), Base64.NO_WRAP);
			}
			str = new String(fingerprint);
		}
		return str;
	}

	/**
	 * Calculate MD5 digest for bytes.
	 * 
	 * @param bytes : the bytes to calculate.
	 * @return the digest array.
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] calculateMD5(byte[] bytes)
			throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(bytes);
		return md5.digest();
	}

	/**
	 * 格式化文件大小显示，此处只保留小数点后两位
	 * @param size Byte单位的大小。
	 * @return 有单位数字
	 */
	public static String parseFileSizeWithDecimal(long size) {
		String fileSize = "";
		// Example: 1,572,864 bytes gives K=1536 and M=1; 512 of K is left, and 512*100/1024 is 50,
		// so the result is "1.50M". Sizes under 1024 K show no decimals, and sizes of 1024 T or
		// more return "".
		if (size < 0) {
			fileSize = "0B";
		} else if (size < 1024) {
			fileSize = String.valueOf(size) + "B";
		} else {
			long K = size / 1024;
			if (K < 1024) {
				fileSize = String.valueOf(K) + "K";
			} else {
				long M = K / 1024;
				if (M < 1024) {
					fileSize = String.valueOf(M) + "."
							+ String.format("%02d", K % 1024 * 100 / 1024)
							+ "M";
				} else {
					long G = M / 1024;
					if (G < 1024) {
						fileSize = String.valueOf(G) + "."
								+ String.format("%02d", M % 1024 * 100 / 1024)
								+ "G";
					} else {
						long T = G / 1024;
						if (T < 1024) {
							fileSize = String.valueOf(T) + "."
									+ String.format("%02d", G % 1024 * 100 / 1024)
									+ "T";
						}
					}
				}
			}
		}
		return fileSize;
	}

	/**
	 * 根据不同的日期表达方式，获取日期的毫秒数。
	 * <pre>
	 * 先尝试将日期字符串解析为long型数字，失败时按yyyy-MM-dd HH:mm:ss格式解析，
	 * 并将两种形式的时间都统一转换为毫秒数。
	 * </pre>
	 * @param pDate 用于判断的时间字符串。
	 * @return 解析后的Long型数据。
	 */
	public static long getMilSecsFromDateStr(String pDate) {
		long milliseconds = 0;
		try {
			milliseconds = Long.parseLong(pDate);
		} catch (NumberFormatException e) {
			KbLog.debug(LOG_ID, "getMilSecsFromDateStr() exception: " + e);
		}

		// Example: "1500000000" is below SEC_LIMIT, so it becomes 1,500,000,000,000 ms. A
		// non-numeric string leaves 0, which stays 0 and falls through to the pattern parse.
		if (milliseconds < SEC_LIMIT) {
			// 不超过10位数时视为秒数
			milliseconds *= 1000;
		}
		if (0 == milliseconds) {
			try {
				Date d = FORMAT.parse(pDate);
				milliseconds = d.getTime();
			} catch (ParseException e) {
				KbLog.error(LOG_ID, "getMilSecsFromDateStr() exception: " + e);
				// Input that is neither a number nor a date in the pattern, or that is "0", yields
				// the current time.
				milliseconds = System.currentTimeMillis();
			}
		}
		return milliseconds;
	}



	/**
	 * 格式化时间
	 * @param times 毫秒类型的时间
	 * @param formatType 格式化类型，参见此类开发的一系列以DATEFORMAT_TYPE_*为命名的常量
	 * @return 指定类型的时间字符串
	 */
	public static String formatDate(long times, String formatType) {
		if (formatType == null) {
			throw new NullPointerException("formatType is null!");
		}
		SimpleDateFormat df = new SimpleDateFormat(formatType);
        return df.format(times);
	}
	
	/**
	 * 格式化时间，相对于当前时间
	 * @param times
	 * @return String
	 */
	public static String formatDate(long times) {
		String date = "";
		Date curDate = new Date(times);
		// Checked in order: today gives "HH:mm", yesterday gives "昨天 HH:mm", otherwise this year
		// gives "MM月dd日", else the full date. Yesterday is tested before the year, so yesterday
		// still wins when it fell in the previous year.
		if (isDiffToday(curDate, 0)) {
			SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT_TYPE_4);
			date = df.format(times);
		} else if (isDiffToday(curDate, 1)) {
			SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT_TYPE_4);
			date = "昨天 " + df.format(times);
		} else if (isThisYear(times)) {
			SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT_TYPE_7);
            date = df.format(times);
		} else {
			SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT_TYPE_5);
			date = df.format(times);
		}
		return date;
	}

	public static boolean isDiffToday(Date date, int diff) {
		Calendar c = Calendar.getInstance();
		// The lenient Calendar rolls a day of 0 or less back into the previous month; for example,
		// day 1 with diff 1 becomes the last day of the month before.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - diff);
		Date today = c.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Compares only the calendar day in the default time zone, ignoring time of day.
		return format.format(today).equals(format.format(date));
	}

	public static boolean isThisYear(long date) {
		SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT_YEAR_ONLY);
		String dateStr = format.format(date);
		String nowStr = format.format(System.currentTimeMillis());
		return nowStr.equals(dateStr);
	}

	/**
	 * Check if file is downloaded.
	 * @param filePath file path to check.
	 * @param fileSize fileSize to check.
	 * @return true if has downloaded, false if not. 
	 */
	public static boolean isFileDownloaded(String filePath, long fileSize) {
		boolean retVal = false;
		
		if (!TextUtils.isEmpty(filePath)) {
			File sFile = new File(filePath);
			// Counts as downloaded only when the file exists and its length equals fileSize
			// exactly.
			if (sFile.exists() && sFile.length() == fileSize) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Join a parent path and a file name.
	 * 
	 * @param parent : the parent path, may be null.
	 * @param file : the file name.
	 * @return the full path, or the file name itself if parent is null.
	 */
	public static String getFileFullPath(String parent, String file) {
		String result = file;
		if (null != parent) {
			// Only parent is trimmed; a trailing slash is kept as it is, so no doubled separator
			// is added.
			parent = parent.trim();
			if (parent.endsWith("/")) {
				result = parent + file;
			} else {
				result = parent + "/" + file;
			}
		}
		return result;
	}

	/**
	 * 获取从file所代表的目录或文件的父目录
	 * @param path 目录名(目录名应以"/"结尾)或者文件全路径。
	 * @return path目录下的父目录名称字符串。
	 */
	public static String getParentPathFromPath(String path) {
		// A path ending in "/" is returned unchanged; any other path must contain "/". Example:
		// "/a/b.txt" gives "/a", and "/b.txt" gives "" and then "/".
		if (!path.endsWith("/")) {
			String subStr = path.substring(0, path.lastIndexOf("/"));
			if (subStr.equals(""))
				subStr = "/";
			path = subStr;
		}
		return path;
	}

	/**
	 * 验证是否为合法的文件名
	 * @param fileName 文件名
	 * @return 文件名合法性，true表示合法，false为不合法
	 */
	public static boolean isValidFileName(String fileName) {
		boolean isValid = false;
		// Names over 200 characters are rejected. The pattern rejects CR, tab, backslash, slash,
		// colon, asterisk, question mark, double quote, angle brackets and pipe. An empty name
		// matches and counts as valid.
		if (fileName != null && fileName.length() <= 200) {
			// not allow \ / : * ? " < > |
			isValid = fileName.matches("^[^\\r\\t\\\\/:\\*\\?\\\"<>\\|]*$");
		}
		return isValid;
	}

	/**
	 * 验证文件名称是否是特殊文件夹
	 * @param folderName 文件夹名称
	 * @return true 文件夹符合特殊名称或名称为null
	 */
	public static boolean isSpecialFolderName(String folderName) {
		boolean isSpecialName = true;
		if (folderName != null) {
			isSpecialName = false;
			// The match ignores case and covers the reserved device names con, aux, nul, prn, com
			// or lpt followed by one digit, and clock$.
			String name = folderName.toLowerCase();
			switch (name.length()) {
			case 3:
				isSpecialName =  (name.equals("con") || name.equals("aux")
						|| name.equals("nul") || name.equals("prn"));
				break;

			case 4:
				if (name.startsWith("com")) {
					isSpecialName = (Character.isDigit(name.charAt(3)));
				} else if (name.startsWith("lpt")) {
					isSpecialName =  Character.isDigit(name.charAt(3));
				}
				break;

			case 6:
				isSpecialName =  name.equals("clock$");
				break;
			}
		}
		return isSpecialName;
	}

	/**
	 * 获取文件名
	 * @param path 含文件名的完整路径
	 * @return 文件名
	 */
	public static String getFileName(String path) {
		// Trims the path, then keeps the part after the last separator.
		File tempFile = new File(path.trim());
		return tempFile.getName();
	}

	/**
	 * 从Uri中，获取参数
	 * <pre>
	 * 	1. 正确的Uri结构为
	 *  prefix://url=samllUrl?id=parameter
	 *      即前缀Uri+小Uri+参数，
	 *  其中，获取小Uri和参数，需要区分前缀Uri.
	 *  
	 *  2. 使用该函数，前缀中必须含有参数id，url
	 *  
	 * </pre>
	 * @param pUri : 与类约定结构的Uri
	 * @return 按照id, url的顺序，返回参数String数组
	 */
	public static String[] getParamsFromUri(Uri pUri){
		String[] result;
		if (null == pUri) {
			result = null;
		} else {
			result = new String[2];
			String[] params = pUri.toString().split("\\?");
			if (2 == params.length) {
				for (String s : params) {
					String[] temp = s.split("=");
					if (2 == temp.length) {
						switch (temp[0].substring(temp[0].lastIndexOf('/') + 1)) {
						case URI_ID:
							result[0] = temp[1];
							break;
						case URI_URL:
							result[1] = temp[1];
							break;
						}
					} else {
						// Any part without exactly one '=', or a URI with other than one '?',
						// throws RuntimeException.
						throw new RuntimeException("getParamsFromUri - split error.");
					}

				}
			} else {
				throw new RuntimeException("getParamsFromUri - split error.");
			}
		}
		return result;
	}
	
	public static String base64Decode(String str){
		// Decoding with DEFAULT accepts line-wrapped input; encoding below uses NO_WRAP so no line
		// breaks appear. Both use the default charset.
		return new String(android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT));
	}
	public static String base64Encode(String str){
		return new String(android.util.Base64.encode(str.getBytes(), android.util.Base64.NO_WRAP));
	}
	
	/**
	 * Get float[] array from String
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static float[] getFloatArray(String data,int checking) throws Exception{
		String[] stringArray = data.split(SPLIT_SYMBOL);
		// The element count must be a multiple of checking. For example, "1,2,3,4,5,6" passes with
		// checking 3; a checking of 0 throws ArithmeticException.
		if(stringArray.length%checking != 0){
			throw new Exception("The length of array is wrong,"+data);
		}
		float[] floatArray = new float[stringArray.length];
		int i = 0;
		for(String singleData : stringArray){
			floatArray[i++] = Float.parseFloat(singleData.trim());
		}
		return floatArray;
	}

	/**
	 * 以“,”分割字符串，并将字符串数组返回。
	 * @param str
	 * @return
     */
	public static String[] getStringArray(String str) {
		String newStr = str;

		// Removes all whitespace before splitting, so "a, b ,c" gives "a", "b" and "c".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(newStr);
		newStr = m.replaceAll("");

		return newStr.split(SPLIT_SYMBOL);
	}

	/**
	 * Get long[] array from String
	 * @param data
	 * @return
	 */
	public static long[] getLongArray(String data){
		// No count check here; each element is trimmed, and a bad one throws
		// NumberFormatException.
		String[] stringArray = data.split(SPLIT_SYMBOL);
		long[] longArray = new long[stringArray.length];
		int i = 0;
		for(String singleData : stringArray){
			longArray[i++] = Long.parseLong(singleData.trim());
		}
		return longArray;
	}

	/**
	 * Convert Long[] to long[]
	 * @param objects
	 * @return
     */
	public static long[] LongtoPrimitives(Long... objects )
	{
		final long[] primitives = new long[objects.length];
		for( int i = 0; i < objects.length; i++ )
		{
			// Unboxing needs every element to be non-null.
			primitives[ i ] = objects[ i ];
		}
		return primitives;
	}

	/**
	 * Convert Object[] to long[]
	 * @param objects
	 * @return
     */
	public static long[] LongObjToPrimitives(Object... objects )
	{
		final long[] primitives = new long[objects.length];
		for( int i = 0; i < objects.length; i++ )
		{
			// Every element must be a non-null Long, or the cast or unboxing throws.
			primitives[ i ] = (Long)objects[i];
		}
		return primitives;
	}

	/**
	 * Convert HashSet<Long> to ArrayList<String>
	 * @param longSet
	 * @return
     */
	public static ArrayList<String> transLongHashSetToArrayList (Set<Long> longSet) {
		ArrayList<String> list = new ArrayList<String>();

		// A null or empty set gives an empty list; order follows the set's iterator.
		if (null != longSet && longSet.size() > 0) {
			Iterator it = longSet.iterator();
			while (it.hasNext()) {
				list.add(String.valueOf(it.next()));
			}
		}

		return list;
	}
	
	public static String getLocalIpAddress() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							// Returns the first non-loopback address found, which may be IPv6.
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			KbLog.error(LOG_ID, "getLocalIpAddress: " + ex);
		}
		return "127.0.0.1";
	}

	public static String getSoftwareVersionName(Context ctx){
		String version = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			if(packageInfo != null){
				version = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns "" when the package cannot be found.
		return version;
	}
}
