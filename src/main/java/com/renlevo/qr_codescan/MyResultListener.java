/*
 * Empty callback: onResult takes a returned Intent and does nothing in this class.
 */
package com.renlevo.qr_codescan;

import android.content.Intent;

public class MyResultListener {

	/**
	 * 返回时调用此方法
	 * 
	 * @param intent
	 */
	public void onResult(Intent intent) {
	}

}
