/*
 * Names of SharedPreferences files, each nested class holding one file name (SPNAME) and the keys
 * stored in that file.
 */
package com.renlevo.sanjia.config;

import tv.raldalia.m.R;

public class SPConfig {

	public static class Login {
		/**
		 * The JavaScript login handler writes Code, userid, internetid, custno and internetidEN
		 * into this file.
		 */
		public static final String SPNAME = "login";
		public static final String IsLog = "isLog";

	}
	
	public static class  Loading{
		public static final String SPNAME = "loading";
		public static final String START = "start";
		public static final String END = "end";
		public static final String NUM = "num";
		public static final String imgsurls = "urls";
        public static final int DefaultImg=R.drawable.loading;
	}
	
	public static class TZ{
		public static final String SPNAME = "tz";
		public static final String isRecive = "isinit";
	}
}
