/*
 * Defines integer codes for user-interface actions, grouped by screen, plus one static method that
 * passes a code to the statistics log. Callers hand one of these constants to insertUIaction,
 * which adds nothing and checks nothing, so any int reaches the log unchanged. Values run from
 * 1001 to 1091 and each is distinct, but the order of declaration does not follow numeric order.
 * Pick a new code by scanning all values, not by adding one to the last line, since the log gets
 * only the number and two actions sharing one could not be told apart.
 */
package com.nornevik.wp.statistices;

import com.nornevik.android.library.legacy.provider.NornevikContent;

public class NornevikUIAction {
	// kanbox登陆页
	public static final int UI_ACTION_AUTOTITLE = 1001;
	/**
	 * Declared with the login-page group although its value, 1004, comes after the main-page codes
	 * 1002 and 1003.
	 */
	public static final int UI_ACTION_AUTOBUT = 1004;
	
	// kanbox主页
	public static final int UI_ACTION_CONTACTBACKUP = 1002;
	public static final int UI_ACTION_CONTACTRESTORE = 1003;
	
	// kanboxlist
	public static final int UI_ACTION_KANBOXLIST = 1005;
	public static final int UI_ACTION_DIRCLK = 1006;
	public static final int UI_ACTION_DIROPERATE = 1007;
	public static final int UI_ACTION_DIRSHARE = 1008;
	public static final int UI_ACTION_DIRRENAME = 1009;
	
	/**
	 * File codes restart at 1011 after the folder run that ends at 1009, so 1010 is not assigned.
	 */
	public static final int UI_ACTION_FILECLK = 1011;
	public static final int UI_ACTION_FILEOPERATE = 1012;
	public static final int UI_ACTION_FILEMAILSHARE = 1013;
	public static final int UI_ACTION_FILECOLLECT = 1014;
	public static final int UI_ACTION_FILERENAME = 1015;
	
	public static final int UI_ACTION_IMGCLK = 1017;
	public static final int UI_ACTION_IMGOPERATE = 1018;
	public static final int UI_ACTION_IMGSHAREWEIBO = 1020;
	public static final int UI_ACTION_IMGSHAREEMAIL = 1021;
	public static final int UI_ACTION_IMGCOLLECT = 1022;
	public static final int UI_ACTION_IMGRENAME = 1023;
	
	// list顶部栏
	public static final int UI_ACTION_COLLECTCANCEL = 1025;
	public static final int UI_ACTION_CREATEPHOTOT = 1026;
	public static final int UI_ACTION_CREATEVIDEO = 1027;
	public static final int UI_ACTION_CREATEFOLDER = 1028;
	
	public static final int UI_ACTION_SORTNAME = 1029;
	public static final int UI_ACTION_SORTSIZE = 1030;
	public static final int UI_ACTION_SORTMODIFY = 1031;
	public static final int UI_ACTION_SPLITBARSEARCH = 1032;
	public static final int UI_ACTION_SPLITBAREDIT = 1033;
	public static final int UI_ACTION_SPLITBARCOPY = 1034;
	public static final int UI_ACTION_SPLITBARMOVE = 1035;
	public static final int UI_ACTION_SPLITBARDELETE = 1036;
	/**
	 * Numbered 1080, far outside the 1032–1036 run of its group, so only the value, not its
	 * position, places it in the log.
	 */
	public static final int UI_ACTION_SPLITBARFAVORITE = 1080;
	
	// 主界面菜单栏
	public static final int UI_ACTION_UPLIMG = 1037;
	public static final int UI_ACTION_UPLVIDEO = 1038;
	public static final int UI_ACTION_UPLAUDIO = 1039;
	public static final int UI_ACTION_UPLDOC = 1040;
	public static final int UI_ACTION_UPLAPK = 1041;
	public static final int UI_ACTION_UPLOTHER = 1042;
	public static final int UI_ACTION_UPLTASK = 1043;
	public static final int UI_ACTION_COLLECT = 1044;
	public static final int UI_ACTION_SETTING = 1046;
	/**
	 * Its value 1045 is one below SETTING on the line above, so sorting by code reverses these two
	 * lines.
	 */
	public static final int UI_ACTION_UPDATEALL = 1045;
	
	//setting
	public static final int UI_ACTION_SET_USERINFO = 1047;
	public static final int UI_ACTION_SET_AUTOUPLOAD = 1048;
	public static final int UI_ACTION_SET_FAVORITE = 1049;
	public static final int UI_ACTION_SET_ADDSPACE = 1050;
	public static final int UI_ACTION_SET_ABOUT = 1051;
	
	//MSG
	public static final int UI_ACTION_MSGBOX = 1052;
	public static final int UI_ACTION_MSGOPEN = 1053;
	public static final int UI_ACTION_MSGDEL = 1054;
	
	//account
	public static final int UI_ACTION_HOME_ACCOUNT = 1055;
	public static final int UI_ACTION_LOGOUT = 1056;
	
	//taskmgr
	public static final int UI_ACTION_UPLOAD = 1057;
	public static final int UI_ACTION_UPLIMG_BUT = 1058;
	public static final int UI_ACTION_UPLVIDEO_BUT = 1059;
	public static final int UI_ACTION_UPLAUDIO_BUT = 1060;
	public static final int UI_ACTION_UPLDOC_BUT = 1061;
	public static final int UI_ACTION_UPLAPK_BUT = 1062;
	public static final int UI_ACTION_UPLOTHER_BUT = 1063;

	
	
	//Favorites main
	public static final int UI_ACTION_FAVORITESMAIN_ADD = 1065;
	public static final int UI_ACTION_FAVORITESMAIN_ADD_BUT = 1066;
	public static final int UI_ACTION_FAVORITESMAIN_ADD_BUT_COUNT = 1067;
	/**
	 * List-click favorites takes 1064, just below the 1065–1067 add codes declared before it.
	 */
	public static final int UI_ACTION_LIST_CLK_FAVORITES = 1064; 
	
	//list长按
	public static final int UI_ACTION_LIST_LONG_FOLDER = 1068;
	public static final int UI_ACTION_LIST_LONG_PIC = 1069;
	public static final int UI_ACTION_LIST_LONG_OTHER = 1070;
	
	//VIP
	public static final int UI_ACTION_VIP_USERINFO = 1071;
	public static final int UI_ACTION_VIP_BUT_PREROGATIVE = 1072;
	public static final int UI_ACTION_VIP_BUT_PRODUCT = 1073;
	public static final int UI_ACTION_VIP_BUT_BUY = 1074;
	public static final int UI_ACTION_VIP_BUT_PAY = 1075;
	public static final int UI_ACTION_VIP_BUT_BUY_ERROR = 1076;

	public static final int UI_ACTION_UPLAPPLICATION = 1077;
	public static final int UI_ACTION_UPLINTERNAL_STORAGE = 1078;
	public static final int UI_ACTION_UPLEXTERNAL_STORAGE = 1079;
	
	//photoStream
	public static final int UI_ACTION_PHOTO_STREAM_GRIDVIEW_CLK_PIC		= 1085;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_ALBUM_TAB 			= 1084;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_PIC_TAB 			= 1083;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_AUTOUPLOAD			= 1082;
	public static final int UI_ACTION_AUTOUPLOAD_SETTING_BUT_AUTOUPLOAD		= 1081;
	
	/**
	 * Numbering goes upward again at 1086, continuing from the highest code, 1085, above.
	 */
	public static final int UI_ACTION_PHOTO_STREAM_BUT_CREATE_NEW_ALBUM		= 1086;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_ADD_PIC_TO_ALBUM		= 1087;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_DEL_PIC 			= 1088;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_DEL_ALBUM 			= 1089;
	public static final int UI_ACTION_PHOTO_STREAM_GRIDVIEW_CLK_ALBUM 		= 1090;
	public static final int UI_ACTION_PHOTO_STREAM_BUT_RENAME_ALBUM 		= 1091;
	
	/**
	 * Records one action by passing the code straight to StatisticesLog.insertUIAction; there is
	 * no range check or mapping here, so an int outside these constants is forwarded as given.
	 */
	public static void insertUIaction(int action) {
		NornevikContent.StatisticesLog.insertUIAction(action);
	}
}
