package com.unionpay;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the UnionPay payment plug-in, a billing service that is not here: the plug-in
 * is never installed, so startPay answers -1 (plug-in not found) and installUPPayPlugin
 * installs nothing.
 */
public class UPPayAssistEx {

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
