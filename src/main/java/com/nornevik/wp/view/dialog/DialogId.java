/*
 * Holds int constants that identify dialogs, grouped in numeric blocks by feature: 100xx for
 * general file and app dialogs, 101xx for registration and login, 11xxx for auto-upload, 12xxx for
 * upload and download prompts, 13xxx for sharing, 14xxx for contacts, 15xxx for pictures and
 * albums, 16xxx for document preview and 17xxx for printing. Every value is distinct, so any one
 * can serve as a key that tells dialogs apart.
 */
package com.nornevik.wp.view.dialog;

/**
 * Contains only static final int fields, so each value is a compile-time constant copied into the
 * code that reads it; changing a number here needs a rebuild of every class that uses it.
 */
public class DialogId {

	/**
	 * 空间馈赠功能
	 */
	public static final int DIALOG_AUTOUPLOAD_REWARD_SPACE = 11001;
	/**
	 * These follow 11001 in the auto-upload block, and a new dialog of that kind takes the next
	 * free number there.
	 */
	public static final int DIALOG_AUTOUPLOAD_CONNECT_NET = 11002;
	public static final int DIALOG_AUTOUPLOAD_OPEN = 11003;
	public static final int DIALOG_AUTOUPLOAD_PROMPT = 11004;
	
	//复制对话框
	public static final int DIALOG_COPY = 10003;
	//移动对话框
	public static final int DIALOG_MOVE = 10004;
	//删除对话框
	public static final int DIALOG_DELETE = 10005;
	//删除本地文件对话框
	public static final int DIALOG_DELETE_LOCAL_FILE = 10007;
	//服务器空间用完,上传文件到云端的时候显示
	public static final int DIALOG_SERVER_NO_MORE_SPACE = 10008;
    //本地空间不够用，下载云端文件时可能显示
	public static final int DIALOG_LOCAL_NO_MORE_SPACE = 10009;
	//点击主界面返回键退出程序
	public static final int DIALOG_EXIT_APP = 10010;
	//发现新的版本
	public static final int DIALOG_HAVE_NEW_VERSION = 10012;
	//本地文件被更新
	public static final int DIALOG_LOCAL_FILE_MODIFYED = 10013;
	//更新内容
	public static final int DIALOG_UPDATE_CONTENT = 10014;
	//pc登录的用户信息
	public static final int DIALOG_PCLOGIN_MESSAGE = 10015;
	//网络错误对话框
	public static final int DIALOG_NET_ERROR = 10016;
	
	/**
	 * The 101xx block lies just above the general ids that end at 10016, so new general ids must
	 * stay below 10101 to avoid a clash.
	 */
	public static final int DIALOG_REG_ERROR = 10101;
	public static final int DIALOG_REG_OK = 10102;
	public static final int DIALOG_LOGIN_ERROR = 10103;
	public static final int DIALOG_REG_USER_EXISTS = 10104;
	public static final int DIALOG_PHONEREG_BACK_WARN = 10105;	
	
	
	/**
	 * 上传文件已经存在，是否覆盖
	 */
	public static final int DIALOG_UPLOAD_FILE_EXISTS = 12001;
	/**
	 * 上传文件如果仅通过GPRS网络传输，提示对话框
	 */
	public static final int DIALOG_UPLOAD_GPRS = 12002;
	/**
	 * 下载文件如果仅通过GPRS网络传输，提示对话框
	 */
	public static final int DIALOG_DOWNLOAD_GPRS = 12003;
	
	/**
	 * 文件夹共享
	 */
	public static final int DIALOG_FOLDERSHARED = 13001;
	/**
	 * 邮件共享
	 */
	public static final int DIALOG_EMAILSHARED = 13002;
	/**
	 * 文件夹共享失败
	 */
	public static final int DIALOG_SHAREDFOLDER_FAILURE = 13003;
	/**
	 * 联系人同步向导
	 */
	public static final int DIALOG_CONTACT_GUIDE = 14001;
	/**
	 * 联系人同步
	 */
	public static final int DIALOG_CONTACT_SYNC = 14002;
	/**
	 * 联系人备份
	 */
	public static final int DIALOG_CONTACT_BACKUP = 14003;
	/**
	 * 联系人恢复
	 */
	public static final int DIALOG_CONTACT_RECOVER = 14004;
	/**
	 * 联系人修改确认对话框
	 */
	public static final int DIALOG_CONTACT_CHANGE = 14006;
	/**
	 * 联系人取消同步
	 */
	public static final int DIALOG_CONTACT_CANCEL_WARN = 14007;
	/**
	 * 联系人备份进度
	 */
	public static final int DIALOG_CONTACT_BACKUP_PROGRESS = 14008;
	/**
	 * 手机无联系人
	 */
	public static final int DIALOG_CONTACT_LOCAL_CONTACT_NULL = 14009;
	/**
	 * 删除图片流
	 */
	public static final int DIALOG_DELETE_PICTRUE_STREAM = 15000;
	/**
	 * 无相册提示
	 */
	public static final int DIALOG_NO_ALBUMS_NOTICE = 15001;
	/**
	 * 文档过大无法预览
	 */
	public static final int DIALOG_DOC_LARGE_CANNOT_PREVIEW = 16001;
	/**
	 * 删除打印文件
	 */
	public static final int DIALOG_DELETE_PRINT = 17001;
	/**
	 * 清空打印队列
	 */
	public static final int DIALOG_CLEAR_PRINT = 17002;
	
	
}
