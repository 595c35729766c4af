/*
 * Collects the integer codes the library compares against server and client results. Most are
 * ERROR_BASE_NO (10000) plus an offset, grouped by area such as users, passwords, sessions, auth
 * codes, paths, shares and groups. Others are literals in the 10000, 40000 and 60000 ranges, a few
 * are small numbers, and USER_STATUS values are states rather than errors. All are compile-time
 * constants, so they are inlined into the code that uses them, and changing one means recompiling
 * every user. No lookup or validation is done here; callers match codes with equality.
 */
package com.nornevik.android.library.constant;

public class ErrorCode {

	/**
	 * Literal 10011 sits in the same numeric space as the base-plus-offset codes below (10000 +
	 * 11), so new offsets have to steer clear of it.
	 */
	public static final int ERORR_SERVER_INNER_ERROR = 10011;
	public static final int ERROR_COMMIT_TYPE_ERROR = 10012;
	
	/**
	 * Offsets below are added to this base; for example, ERROR_INPUT_PARA_WRONG is 10001 and
	 * ERROR_SERVER is 10101.
	 */
	public static final int ERROR_BASE_NO = 10000;
	public static final int ERROR_INPUT_PARA_WRONG = ERROR_BASE_NO + 1;
	public static final int ERROR_PARA_VALUE_ZERO = ERROR_BASE_NO + 2;
	public static final int ERROR_PARA_VALUE_BELOW_ZERO = ERROR_BASE_NO + 3;

	public static final int ERROR_WEBCON_RECEIVE_RES_ERROR = 10021;
	public static final int ERROR_WEBCON_RES_LEN_INVALID = 10022;
	
	public static final int ERROR_SERVER 			= ERROR_BASE_NO+101;
	
	/**
	 * Plain 213, not offset from the base, so it is a different value from ERROR_PASSWD_NOT_EXIST
	 * (10213).
	 */
	public static final int  ERROR_CLIENT_VERSION = 213;
	
	public static final int ERROR_USER_EXIST 			= ERROR_BASE_NO+201;
	public static final int ERROR_USER_NAME_LEN_INVALID = ERROR_BASE_NO+202;
	public static final int ERROR_USER_NOT_EXIST 		= ERROR_BASE_NO+203;
	public static final int ERROR_USER_ID_INVALID 		= ERROR_BASE_NO+204;
	public static final int ERROR_USER_NAME_INVALID     = ERROR_BASE_NO+205;
	
	/**
	 * Small literals 201 to 203 share digits with the user codes 10201 to 10203 above but are
	 * different values, so compare against the intended constant.
	 */
	public static final int  ERROR_EMAIL_REGISTER_USER_VIOLATE  = 201;
	public static final int  ERROR_EMAIL_REGISTER_USER_BLACKLIST = 202;
	public static final int  ERROR_EMAIL_REGISTER_USER_EXIST     = 203;
	
	/**
	 * Status values from 0 to 3 rather than errors; 0 is the not-exist state, so a default int
	 * field reads as that state.
	 */
	public static final int USER_STATUS_NOT_EXIST = 0;
	public static final int USER_STATUS_EXIST_ACTIVE = 1;
	public static final int USER_STATUS_EXIST_NOT_ACTIVE = 2;
	public static final int USER_STATUS_CONFLICT_TAOBAO = 3;
	
	/**
	 * Password codes run from 10211 to 10213.
	 */
	public static final int ERROR_WRONG_PASSWD 			= ERROR_BASE_NO+211;
	public static final int ERROR_PASSWD_LEN 			= ERROR_BASE_NO+212;
	public static final int ERROR_PASSWD_NOT_EXIST	    = ERROR_BASE_NO+213;
	
	public static final int ERROR_LOGIN_REFUSED		   = ERROR_BASE_NO+221;
	
	public static final int ERROR_DECRYPT_ERROR		   = ERROR_BASE_NO+231;
	
	public static final int ERROR_USER_ACCOUNT_NOT_ACTIVED		   = ERROR_BASE_NO+245;		//当前账户未激活
	
	/**
	 * Session codes run from 10301 to 10304.
	 */
	public static final int ERROR_SESSIONID_TIMEOUT	 	  = ERROR_BASE_NO+301;
	public static final int ERROR_SESSIONID_INVALID		  = ERROR_BASE_NO+302;
	public static final int ERROR_SESSIONID_LEN_INVALID	  = ERROR_BASE_NO+303;
	public static final int ERROR_SESSIONID_NOT_EXIST = ERROR_BASE_NO + 304; // sessionid丢失
	
	public static final int ERROR_AUTHCODE_TIMEOUT 			= ERROR_BASE_NO+311;
	public static final int ERROR_AUTHCODE_INVALID			  = ERROR_BASE_NO+312;
	public static final int ERROR_AUTHCODE_LEN_INVALID	  = ERROR_BASE_NO+313;
	public static final int ERROR_MAX_NUM_NOT_EXIST			  = ERROR_BASE_NO+314;//最大数量不存在
	
	/**
	 * 10401 and 10402 cover the IP address; 10411 covers the port.
	 */
	public static final int ERROR_IP_NOT_MATCHED             = ERROR_BASE_NO + 401;
	public static final int ERROR_IP_NULL                    = ERROR_BASE_NO +402;
	public static final int ERROR_PORT_INVALID               = ERROR_BASE_NO +411;
	
	//gcid错误
	public static final int  ERROR_GCID_NOT_FOUND            = ERROR_BASE_NO + 601;
	/**
	 * These follow ERROR_GCID_NOT_FOUND (10601), giving 10602 to 10604.
	 */
	public static final int  ERROR_OLD_GCID_NOT_MATCHED      = ERROR_BASE_NO + 602;
	public static final int  ERROR_GCID_NOT_FFFFF            = ERROR_BASE_NO + 603;
	public static final int  ERROR_GCID_LEN                  = ERROR_BASE_NO + 604;
	
	//client秒传错误
	public static final int ERROR_NEED_REUPLOAD_BLOCK      = ERROR_BASE_NO + 901;
	/**
	 * These follow ERROR_NEED_REUPLOAD_BLOCK (10901), giving 10902 to 10907.
	 */
	public static final int ERROR_NEED_REUPLOAD_FILE       = ERROR_BASE_NO + 902;
	public static final int ERROR_GCID_NOT_SEC_KILLED      = ERROR_BASE_NO + 903;
	public static final int ERROR_CID_NOT_SEC_KILLED       = ERROR_BASE_NO + 904;
	public static final int ERROR_FILE_FATAL_ERROR         = ERROR_BASE_NO + 905;
	public static final int ERROR_GCID_SEC_KILL_AGAIN      = ERROR_BASE_NO + 906;
	public static final int ERROR_CID_SEC_KILL_AGAIN       = ERROR_BASE_NO + 907;
	
	//储存容量错误
	public static final int ERROR_CAPABITY_NOT_ENOUGH      = ERROR_BASE_NO + 801;
	/**
	 * These follow ERROR_CAPABITY_NOT_ENOUGH (10801), giving 10802 and 10803.
	 */
	public static final int ERROR_OVER_MAX_EXTRA_SIZE      = ERROR_BASE_NO + 802;
	public static final int ERROR_UPLOAD_CAPA_NOT_ENOUGH   = ERROR_BASE_NO + 803;
	
	
	//事件错误
	public static final int  ERROR_EVENT_NOT_FOUND          = ERROR_BASE_NO+1001;//事件错误
	
	//历史版本错误
	public static final int  ERROR_HISTORY_NOT_FOUND        = ERROR_BASE_NO+1101;//历史版本错误
	
	//搜索错误
	public static final int  ERROR_SEARCH_KEY_NUM_TOO_MUCH  = ERROR_BASE_NO+1201;//搜索错误
	
	//添加文件错误
	public static final int  ERROR_TOTAL_PATH_EMPTY         = ERROR_BASE_NO + 726;
	/**
	 * 10727, next to ERROR_TOTAL_PATH_EMPTY (10726); both share the 107xx block with the path and
	 * name codes further down.
	 */
	public static final int  ERROR_SELF_PATH_EMPTY          = ERROR_BASE_NO + 727;//自己队名字为空
	
	/**
	 * Codes from here through ERROR_ACCOUNT_NOT_EXIST are literals between 40001 and 40016, not
	 * base offsets, and are listed out of numeric order.
	 */
	public static final int ERROR_AFTER_REGISTER_TO_LOGIN  = 40006;//自动登陆错误
	
	public static final int ERROR_ACCOUNT_EXCEPTION         = 40001;//double账号
	public static final int ERROR_ACCOUNT_EXCEPTION_GLOBAL  =40004;//double账号
	
	public static final int ERROR_INVALID_REFRESH_TOKEN     = 40008;//无效的令牌
	
	public static final int ERROR_INVALID_TOKEN             = 40011;//无效的令牌
	
	public static final int ERROR_CHANGE_HAWANA_ID         = 40012;
	
	public static final int ERROR_PASSWORD_ERROR           = 40014;//密码错误
	
	public static final int ERROR_AUTHCODE_ERROR           = 40010;//验证码错误
	
	public static final int ERROR_PASSWORD_ERROR_TIMES     = 40002;//密码错误
	
	public static final int ERROR_PASSWORD_ERROR_TIMES_GLOBAL  = 40005;//密码错误
	
	public static final int  ERROR_PASSWORD_ERROR_NOT_SURPORT_SITE=40016;//密码错误     并且第三方不支持
	
	public static final int ERROR_ACCOUNT_NOT_EXIST         = 40003;//要登录的账号不存在    
	
	/**
	 * Literals 10741, 10725 and 10735 here, with 10714 and 10715 below, fall in the same 107xx
	 * block as the ERROR_BASE_NO + 7xx codes around them, so any new code in this block has to be
	 * checked against both forms.
	 */
	public static final int ERROR_DIR_NOT_EMPTY = 10741;
	public static final int ERROR_PATH_NOT_ALLOWED = 10725;
	public static final int ERROR_SRC_DEST_NODEID_SAME = 10735;
	/**
	 * 拷贝时， 文件夹和文件名重名
	 */
	public static final int ERROR_FILE_DIR_SAME = 10715;
	/**
	 * 10711 and 10712.
	 */
	public static final int ERROR_OPERATE_NUM_TOO_MUCH = ERROR_BASE_NO + 711;
	public static final int ERROR_OPERATE_NUM_ZERO = ERROR_BASE_NO + 712;
	public static final int ERROR_SRC_FILE_NUM_TOO_MUCH = ERROR_BASE_NO + 713;
	public static final int ERROR_SRC_DEST_PARENT = 10714;
	public static final int ERROR_SRC_DEST_SAME = ERROR_BASE_NO + 715;
	public static final int ERROR_SRC_DEST_SAME_TOO_MUCH = ERROR_BASE_NO + 716;
	public static final int ERROR_SRC_DEST_SAME_PARENT = ERROR_BASE_NO + 717;
	public static final int ERROR_EXIST_SAME_DIR_NAME = 10730;
	public static final int ERROR_EXIST_SAME_FILE_NAME = 10731;
	public static final int  ERROR_NODEID_NOT_EXIST	= ERROR_BASE_NO+732;//NODEID不存在
	public static final int ERROR_NODEID_EMPTY = ERROR_BASE_NO + 733; // NODEID为空
	public static final int ERROR_NAME_NOT_ALLOWED = ERROR_BASE_NO + 729;
	public static final int ERROR_PATH_EXIST = ERROR_BASE_NO + 724;
	public static final int  ERROR_PATH_NOT_EXIST	= ERROR_BASE_NO+723; 
	public static final int  ERROR_ALL_NAME_TOOLONG  = ERROR_BASE_NO+721;
	public static final int ERROR_SELF_NAME_TOOLONG = ERROR_BASE_NO + 722;
	/**
	 * 10000 + 2301 gives 12301, the only code in the 123xx range.
	 */
	public static final int ERROR_STRING_TO_NODE = ERROR_BASE_NO + 2301;

	
	
	/**
	 * Share codes start at 14101 and continue through the 141xx, 142xx, 144xx, 145xx and 146xx
	 * ranges below.
	 */
	public static final int ERROR_SHARE_ID_EXIT_SHARED = ERROR_BASE_NO+4101 ;            //文夹件已经分享过了
	public static final  int  ERROR_SHARE_ID_NOT_EXIST                    = ERROR_BASE_NO+4102;//分享不存在
	public static final  int  ERROR_SHARE_USER_NUM_TOO_MUCH               = ERROR_BASE_NO+4103 ;//文件夹的成员数过多
	public static final  int  ERROR_SHARE_ID_INVALID               = ERROR_BASE_NO+4104 ;//无效的文件夹
	public static final  int  ERROR_SHARE_STATUS_NOT_EXIST        = ERROR_BASE_NO+4105 ;//分享状态不存在
	public static final  int  ERROR_SHARE_NOT_SHARE_PATH           = ERROR_BASE_NO+4106 ;//文件夹不是上次分享路径
	public static final  int  ERROR_SHARE_PATH_NOT_DEL             = ERROR_BASE_NO+4107 ;//文件夹不是分享 不用删除
	public static final  int  ERROR_SHARE_STATUS_CONFLECT          = ERROR_BASE_NO+4112 ;//分享状态冲突
	public static final  int  ERROR_SHARE_PATH_DELETED          = ERROR_BASE_NO+4111;/*该文件夹已经删除，定时任务将在24小时内彻底删除该文件夹*/
	public static final  int  ERROR_SHARE_PARENT_OR_CHILD_PATH_SHARED          = ERROR_BASE_NO+4110;//分享父路径或子路径已经分享
	public static final  int  ERROR_SHARE_FATHER_FOLDER_SAHRED          = ERROR_BASE_NO+4114;//该文件夹的上级目录曾经被共享过
	/*
	 * 从分享dest  这个GID得到的文件夹有父文件夹了
	 * */
	public static final  int  ERROR_SHARE_NSID_SHARED          = ERROR_BASE_NO+4202;
	/**
	 * 14201 and 14203, alongside ERROR_SHARE_NSID_SHARED at 14202.
	 */
	public static final  int  ERROR_SHARE_PATH_SHARED          = ERROR_BASE_NO+4201;
	public static final  int  ERROR_SHARE_PATH_ERROR           = ERROR_BASE_NO+4203;
	
	/**
	 * 14402; the next constant is 14401.
	 */
	public static final int ERROR_SHARE_PATH_FILE = ERROR_BASE_NO + 4402;      		//举报时的cid没有大于0的位置属性
	public static final int  ERROR_SHARE_OPT_TYEP_ERROR =  ERROR_BASE_NO+4401;      // 操作类型出错
	
	public static final int ERROR_SHARE_INVITE_USER_ZERO = ERROR_BASE_NO + 4115;// invite user error
	public static final int ERROR_MOVE_SHARE_DIR = ERROR_BASE_NO + 4501; // 移动文件夹时父子文件夹存在共享
	public static final int ERROR_SHARE_DEST_SRC_PATH_SHARED = ERROR_BASE_NO + 4501; // 源路径和从分享dest的GID得到的路径存在层级关系
	
	/**
	 * 14601 and 14602.
	 */
	public static final int ERROR_MAX_SHARED_FOLDER = ERROR_BASE_NO + 4601; //共享文件夹数达上限
	public static final int ERROR_MAX_SHARE_GROUP_USER = ERROR_BASE_NO + 4602; //接收群分享的用户数量达到上限
	
	// group error
	public static final int ERROR_JOIN_GROUP_SUCCESS= ERROR_BASE_NO + 4301; 
	public static final int ERROR_EXIT_GROUP_SUCCESS= ERROR_BASE_NO + 4302;
	public static final int ERROR_JOIN_GROUP_FAIL =  ERROR_BASE_NO + 4303;         
	/**
	 * Offset 4113 gives 14113, which lies in the 141xx share range rather than the 143xx range of
	 * the group codes above it.
	 */
	public static final int ERROR_EXIT_GROUP_ERROR = ERROR_BASE_NO + 4113;
	public static final int ERROR_SHARE_BREAKUP_NOT_ALLOW = ERROR_BASE_NO + 4109;
		
	
	/**
	 * Literal 60000, outside every other range here.
	 */
	public static final int ERROR_SYSTEM_EXCEPTION = 60000;
						
	/**
	 * 9 * 65536 gives 589824, far above every other code in this class.
	 */
	public static final int ERROR_SERVER_MSG				= 9 * 65536;
	
	//连接出错  异常
	public static final int ERROR_HANDSET_PROTOCAL_CONNECT_TIMEOUT=40101;//协议出错
	/**
	 * Literals 40101 to 40106 pair a connect timeout with a socket timeout for each of protocol,
	 * upload and download.
	 */
	public static final int ERROR_HANDSET_PROTOCAL_SOCKET_TIMEOUT=40102;
	
	public static final int ERROR_HANDSET_UPLOAD_CONNECT_TIMEOUT=40103;//上行网络出错
	public static final int ERROR_HANDSET_UPLOAD_SOCKET_TIMEOUT=40104;
	
	public static final int ERROR_HANDSET_DOWNLOAD_CONNECT_TIMEOUT=40105;//下载网络出错
	public static final int ERROR_HANDSET_DOWNLOAD_SOCKET_TIMEOUT=40106;
	
	//havana返回错误
	public static final int ERROR_HAVANA_ERROR=ERROR_BASE_NO*2;
	
	/**
	 * ERROR_HAVANA_ERROR is 10000 * 2, which is 20000, so this code is 20014.
	 */
	public static final int  ERROR_NEED_AUTHCODE=ERROR_HAVANA_ERROR+14;//需要验证码
	
}
