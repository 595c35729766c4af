package com.nornevik.lib.statistices;

/**
 * Property keys (P2xx) and values (V2xx) passed as the property_key and property_value pair to
 * Statistices.nornevikUIActions. The V codes run one after another from V2000 to V2049, so a new
 * value takes the next free code. Lowercase names such as valuepsderror are kept as they stand,
 * since callers refer to them by name.
 */
public class Property{
	
	/**
	 * Key for where an action came from. Pair it with one of the screen values such as
	 * ValueMyNornevik or ValuePhoto.
	 */
	public static final String KeySource = "P201";
	/** 帐号 */
	public static final String ValueAccount = "V2000";
	/** 我的文件 */
	public static final String ValueMyNornevik = "V2001";
	/** 相册 */
	public static final String ValuePhoto = "V2002";
	/** 离线 */
	public static final String ValueOffline = "V2003";
	/** 通讯录 */
	public static final String ValueContact = "V2004";
	/** 消息 */
	public static final String ValueMessage = "V2005";
	/** 设置 */
	public static final String ValueSetting = "V2006";
	/** 图库 */
	public static final String ValuePictureStream = "V2007";
	/** 照片专辑 */
	public static final String ValueAlbum = "V2008";
	/** 照片/专辑/通讯录左扇页 */
	public static final String ValuePanLeft = "V2009";
	/** 点击 */
	public static final String ValueClick = "V2010";
	/** 列表 */
	public static final String ValueList = "V2011";
	/** 详情 */
	public static final String ValueDetail = "V2012";
	/** 点击左扇页 */
	public static final String ValueFilePanLeft = "V2013";
	/** 编辑 */
	public static final String ValueFileEdit = "V2014";
	/** 点击上传 */
	public static final String ValueFileUpload = "V2015";
	/** 开启 */
	public static final String ValueStateOn = "V2016";
	/** 关闭 */
	public static final String ValueStateOff = "V2017";
	/** 编辑 */
	public static final String ValueEdit = "V2018";
	/** 关闭 */
	public static final String ValueSetOff = "V2019";
	/** 淡入 */
	public static final String ValueFade = "V2020";
	/** 短信 */
	public static final String ValueSms = "V2021";
	/** 通话记录 */
	public static final String ValueCallRecord = "V2022";
	/** 智能备份 */
	public static final String ValueSmartSwitch = "V2023";
	/** 备份视频 */
	public static final String ValueVideoUpload = "V2024";
	/** 备份音频 */
	public static final String ValueMusicUpload = "V2025";
	/** 备份文档 */
	public static final String ValueDocumentUpload = "V2026";
	/** 备份应用 */
	public static final String ValueApkUpload = "V2027";
	/** 备份SD卡文件 */
	public static final String ValueSdCardFileUpload = "V2028";	
	/** 保存 */
	public static final String ValueSaves = "V2029";
	/** 长按 */
	public static final String ValueLongClick = "V2030";
	/** 删除 */
	public static final String ValueDelete = "V2031";
	/** 图库添加图片 */
	public static final String ValueAddPic = "V2032";
	/** 图库删除图片 */
	public static final String ValueDelPic = "V2033";
	/** 图库右滑动 */
	public static final String ValuePanRight = "V2034";
	/** 相册编辑：增加相片 */
	public static final String ValueAddAlbum = "V2035";
	/** 点击收藏 */
	public static final String ValueFavorite = "V2036";
	/** 点击返回按钮直接跳转到目录 */
	public static final String ValueJumpDir = "V2037";
	/** 应用市场 */
	public static final String ValueSamsungMarket = "V2038";
	/** 点击下载卡片智能备份 */
	public static final String ValueDownloadSmartSwitch = "V2039";
	/** 点击短信备份界面上进入对话框的按钮 */
	public static final String ValueEnterSmsDialog = "V2040";
	/** 显示左右滑动框 */
	public static final String ValueShowView = "V2041";
	/** 点击从主页面直接点击到设置页面的备份，分为3种情况，1 没登录，2未开启智能备份，3已开启智能备份 */
	public static final String ValueBackupClick = "V2042";
	/** 点击短信搜索框 */
	public static final String ValueSmsSearch = "V2043";
	/** 模板预览中点击联系人 */
	public static final String ValueContactOpen = "V2044";
	/** 从编辑模式退出时模拟点击保存键 */
	public static final String ValueModify = "V2045";

	/** 点击网络图库时判断Havana是否登录故障 */
	public static final String valuepsderror ="V2046";
	/** 点击网络图库时判断Havana是否登录超时 */
	public static final String valuetimeout ="V2047";
	/** 点击网络图库时判断Havana是否登录服务器端故障 */
	public static final String valueservererror = "V2048";
	/** 点击网络图库时判断Havana是否没有此账户 */
	public static final String valueusernotexist = "V2049";
	
	
	/** 事件的key，为P200 */
	public static final String KeyAction = "P200";
	/** 事件的target的key,为P202 */
	public static final String KeyTarget = "P202";
	
	/**
	 * Key for an on/off state. Pair it with ValueStateOn or ValueStateOff.
	 */
	public static final String KeyState = "P203";
	
}
