/*
 * Application-wide constants: a log tag, a developer-mode switch, integer codes and string key
 * names.
 */
package com.renlevo.sanjia.config;

public class Config {
	public static final String Tag = "sanjia";

	public static final boolean DEVELOPER_MODE = false;

	/**
	 * FULLSCREEN and CHANGE_LOGIN_STATE are used as Handler message what values by
	 * JavaScriptInterface.
	 */
	public final static class CODE {
		public static final int SCANNING_REQUEST_CODE = 0;
		public final static int SETTING_CODE = 0x00000001;
		public final static int FULLSCREEN=0x00000003;
		public final static int CHANGE_LOGIN_STATE=0x00000004;

	}

	/**
	 * String keys come first, followed by a separate set of integer codes from 0 to 7.
	 */
	public static class Extras {
		public static final String URL = "url";
		public static final String IsSMRecordView = "isSMRecordView";
		public static final String ClassId = "calssid";
		
		public static final int ReLogin=0X00000000;
		public static  final int LiuLan=0x00000001;
		public static  final int SaoMiao=0x00000002;
		public static  final int ClearLiShi=0x00000003;
		public static  final int AbotMe=0x00000004;
		public static  final int GuKeLiuYan=0x00000005;
		public static  final int Kefu=0x00000006;
		public static final int ShangWu=0x00000007;

	}

}
