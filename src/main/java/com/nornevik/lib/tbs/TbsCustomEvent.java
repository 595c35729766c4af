/*
 * Names custom tracking events as string constants and builds the property set sent with them.
 * newProperties starts each set with the current network state under the "network" key, and
 * callers can add their own keys, such as israp, before use.
 */
package com.nornevik.lib.tbs;

import com.nornevik.lib.AppInitializer;

import java.util.Properties;

public class TbsCustomEvent {

	/**
	 * These six names hold the same text as the matching constants in Event, so either class
	 * yields the same event name.
	 */
	public static final String HAVANALOGINSUCCESS      = "havanaloginsuccess";
	public static final String HAVANALOGINERROR        = "havanaloginerror";
	public static final String KANBOXLOGIN             = "kanboxlogin";
	public static final String KANBOXLOGINFAILURE      = "kanboxloginfailure";
	public static final String HAVANAREFRESHTOKENSUCCESS	 = "havanarefreshtokensuccess";
	public static final String HAVANAREFRESHTOKENFAILURE	 = "havanarefreshtokenfailure";
	
	/**
	 * Each screen here has two names, one ending in _enter and one in _request_server, forming
	 * pairs for the list, albums grid, photo stream and photos of album.
	 */
	public static final String KANBOXLIST_ENTER                  = "kanboxlist_enter";
	public static final String KANBOXLIST_REQUEST_SERVER         = "kanboxlist_request_server";
	public static final String ALBUMSGRID_ENTER                  = "albumsgrid_enter";
	public static final String ALBUMSGRID_REQUEST_SERVER         = "albumsgrid_request_server";
	public static final String PHOTOSTREAM_ENTER                 = "photostream_enter";
	public static final String PHOTOSTREAM_REQUEST_SERVER        = "photostream_request_server";
	public static final String PHOTOS_OF_ALBUM_ENTER             = "photos_of_album_enter";
	public static final String PHOTOS_OF_ALBUM_REQUEST_SERVER    = "photos_of_album_request_server";
	
	/**
	 * 本地上传与ap统计
	 */
	//应用启动
	public static final String  APP_LAUNCH                 = "app_launch";
	//自动扫描算法
	public static final String  UP_AUTO_SCANNING           =  "up_auto_scanning";
	//阶段重上传文件
	public static final String  UP_FILE                    =  "up_file";
	//阶段重上传文件chunk
	public static final String  UP_FILE_CHUNK              =  "up_file_chunk";
	//阶段1计算cid，阶段2比较
	public static final String  UP_COMPUTE_CID             =  "up_compute_cid";
	//阶段3计算MD5
	public static final String  UP_COMPUTE_MD5             =  "up_compute_md5";
	//扫描后上传图片
	public static final    String  UPLOAD_LOCAL_PICTURE          = "upload_local_picture";
	//扫描后上传相册
	public static final    String  UPLOAD_LOCAL_ALBUM                = "upload_local_album";
	
	/**
	 * 回调统计
	 */
	//图片缩略图加载速度
	public static final  String  LOAD_PICTURE_THUMBNAIL              =  "load_picture_thumbnail";
	//文件预览
	public static final    String  PRE_PIC                                                   = "pre_pic";
	//删除
	public static final    String  NORNEVIK_DELETE                            = "nornevik_delete";
	//下载
	public static final  String  DOWNLOAD_FILE                        =  "download_file";
	public static final  String  DOWNLOAD_FILE_WRITE      =  "download_file_write";
	
	/**
	 * Properties中的key
	 */
	//网络状态
	public static final    String  PROPERTIES_NETWORK             = "network"; 
	//是否rap
	public static final  String  PROPERTIES_ISRAP                       = "israp"; 
	
	//创建properties, 加入当前网络状态
	public static Properties newProperties() {
		// A new object is made on every call, so keys a caller adds to one event's properties
		// never leak into another's.
		Properties sProperties = new Properties();
		// The network state is read at the moment this runs and turned into text with
		// String.valueOf, since setProperty takes only strings.
		sProperties.setProperty(PROPERTIES_NETWORK, String.valueOf(AppInitializer.getInstance().getNetworkStatus().getNetWorkState()));
		return sProperties;
	}
}
