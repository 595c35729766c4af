package com.nornevik.lib.statistices;

/**
 * Event names sent to Statistices.nornevikUIActions as the event argument. Codes from E2000 to E2058
 * are numbered one after another, so a new UI event takes the next free code. Values are compared
 * as strings downstream, so changing an existing code splits its history into two names.
 */
public class Event {

	/** 点击左上角抽屉显示的按钮 */
	public static final String EventDrawerShow = "E2000";

	/** 点击左上角抽屉按钮 */
	public static final String EventDrawerClick = "E2001";

	/** 点击文件夹 */
	public static final String EventFileClick = "E2002";

	/** 点击分享 */
	public static final String EventFileShare = "E2003";

	/** 点击收藏 */
	public static final String EventFileFavorite = "E2004";

	/** 点击另存图片 */
	public static final String EventSaveToAlbum = "E2005";

	/** 点击打开 */
	public static final String EventFileOpen = "E2006";

	/** 点击删除 */
	public static final String EventFileDelete = "E2007";

	/** 点击重命名 */
	public static final String EventFileRename = "E2008";

	/** 点击文件详情 */
	public static final String EventFileDirectory = "E2009";

	/** 点击上传 */
	public static final String EventUpload = "E2010";

	/** 点击新建文件夹 */
	public static final String EventNewFolder = "E2011";

	/** 点击新建相册 */
	public static final String EventNewAlbum = "E2012";

	/** 点击编辑相册 */
	public static final String EventEdit = "E2013";

	/** 拷贝 */
	public static final String EventCopy = "E2014";

	/** 移动 */
	public static final String EventMove = "E2015";

	/** 通讯录备份 */
	public static final String EventContactsBackup = "E2016";

	/** 通讯录恢复 */
	public static final String EventContactsRestore = "E2017";

	/** 退出登录 */
	public static final String EventLogout = "E2018";

	/** 手动登录 */
	public static final String EventLogin = "E2019";

	/** 清除缓存 */
	public static final String EventClearCache = "E2020";

	/** 全盘搜索 */
	public static final String EventSearch = "E2021";

	/** 照片备份 */
	public static final String EventPhotoBackup = "E2022";

	/** 密码锁屏 */
	public static final String EventPasswordLock = "E2023";

	/** 左右滑动 */
	public static final String EventFilePanLeft = "E2024";

	/** 点击更多 */
	public static final String EventFileMoreAction = "E2025";

	/** 点击图库tab */
	public static final String EventPhotoStreamShow = "E2026";

	/** 点击相册tab */
	public static final String EventPhotoAlbumShow = "E2027";

	/** 点击从文件获取 */
	public static final String EventChoosePhoto = "E2028";

	/** 点击加入相册 */
	public static final String EventJoinAlbum = "E2029";

	/** 升级帐号 */
	public static final String EventUpgradeAccount = "E2030";

	/** 点击注册 */
	public static final String EventRegister = "E2031";

	/** 点击注册信息提交 */
	public static final String EventCommitRegister = "E2032";

	/** 点击关闭网络图库进入图库的api请求 */
	public static final String EventAPI = "E2033";

	/** 点击开启网络图库进入图库的api请求 */
	public static final String EventStartApp = "E2034";

	/** 点击左右滑动框中的收藏按钮 */
	public static final String EventLiftShare = "E2035";

	/** 点击相册封面 */
	public static final String EventPhotoAlbumClick = "E2036";

	/** 点击相册大图 */
	public static final String EventPhotoClick = "E2037";

	/** 重置设备码 */
	public static final String EventResetDeviceCode = "E2038";

	/** 切换动画效果 */
	public static final String EventSwitchAnimation = "E2039";

	/** 关闭界面设置 */
	public static final String EventSetupDisplay = "E2040";

	/** 点击稍后提醒 */
	public static final String EventDoLater = "E2041";

	/** 点击返回并继续 */
	public static final String EventChooseBackAndGoOn = "E2042";

	/** 收藏成功时显示superToast */
	public static final String EventFavoriteSuperToast = "E2043";

	/** 点击文件列表刷新按钮 */
	public static final String EventFileRefresh = "E2044";

	/** 长按编辑 */
	public static final String EventLongClickEdit = "E2045";

	/** 排序 */
	public static final String EventSort = "E2046";

	/** 上传任务 */
	public static final String EventUploadTask = "E2047";

	/** 图库点开相册查看图片 */
	public static final String EventPhotoStreamPictures = "E2048";

	/** 图库右上角收藏成功时显示superToast */
	public static final String EventPictureStreamSuperToast = "E2049";

	/** 相册中点击相册 */
	public static final String EventAlbum = "E2050";

	/** 查看原图 */
	public static final String EventPreView = "E2051";

	/** 短信备份 */
	public static final String EventSmsBackup = "E2052";

	/**
	 * Contact backup event, kept apart from EventContactsBackup (E2016), which is a separate code.
	 * The two must not be merged, or counts recorded under one code will no longer match the
	 * other.
	 */
	public static final String EventContactBackup = "E2053";

	/** 通话记录备份 */
	public static final String EventCallRecordBackup = "E2054";

	/** 流量节省设置 */
	public static final String EventElectricitySetting = "E2055";

	/** 联网设置 */
	public static final String EventNetworkSetting = "E2056";

	/** 自动上传设置操作 */
	public static final String EventAutoUploadPathSetting = "E2057";

	/** 文件和相册操作 */
	public static final String EventFileOperate = "E2058";

	/** 登录成功 */
	public static final String HAVANALOGINSUCCESS = "havanaloginsuccess";

	/** 登录失败 */
	public static final String HAVANALOGINERROR = "havanaloginerror";

	/** 登录 */
	public static final String KANBOXLOGIN = "kanboxlogin";

	/** 登录失败 */
	public static final String KANBOXLOGINFAILURE = "kanboxloginfailure";

	/** 刷新token 成功 */
	public static final String HAVANAREFRESHTOKENSUCCESS = "havanarefreshtokensuccess";

	/** 刷新token 失败 */
	public static final String HAVANAREFRESHTOKENFAILURE = "havanarefreshtokenfailure";
}
