package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay SDK, a billing service that is not here. pay() answers unpaid
 * (status 4000, the order was not paid) in the SDK's result form, whose status stands at
 * characters 14 to 18; only a test's own call to setResultStatus may answer otherwise.
 */
public class AliPay {
	private static String resultStatus = "4000";

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
