/*
 * Bridge that web page JavaScript calls through getAppInfo, which dispatches on a command code and
 * a comma-separated parameter string. It triggers sharing and social authorization through
 * AppContext, stores login fields in SharedPreferences and reports the change through the supplied
 * Handler, starts UnionPay or Alipay payments, and requests fullscreen mode. Alipay runs on a
 * background thread, and its result comes back through aliHandler, which loads a success, cancel
 * or fail return page in the HomeFragment's WebView.
 */
package com.renlevo.sanjia.jsinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.android.app.sdk.AliPay;
import com.renlevo.sanjia.config.Config;
import com.renlevo.sanjia.config.SPConfig;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tv.raldalia.m.AppContext;
import tv.raldalia.m.HomeFragment;

public class JavaScriptInterface {
	private Handler mHandler;
	Activity mActivity;
	HomeFragment mHomeFragment;

	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	/**
	 * Same value as RQF_LOGIN; it is compared against the return value of UPPayAssistEx.startPay.
	 */
	private static final int PLUGIN_NEED_UPGRADE = 2;


	public JavaScriptInterface(Activity activity, Handler handler,
			HomeFragment homeFragment) {

		this.mActivity = activity;
		this.mHandler = handler;
		this.mHomeFragment = homeFragment;

	}

	@JavascriptInterface
	public void getAppInfo(final String code, final String para) {
		Log.d(Config.Tag,"para==="+para);
		// JavaScript bridge calls arrive off the UI thread, so the work is posted there because
		// the branches touch views and show dialogs.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 分享：code="share"，para 为逗号分隔的分享参数

				if ("share".equals(code)) {
					AppContext appContext = (AppContext) mActivity
							.getApplicationContext();
					String[] paras = para.split(",");
					
					String Code = paras[0].substring(5);
					
					String img = paras[1].substring(4);
					String linkUrl = paras[2].substring(8);
					String desc = paras[3].substring(5);
					String shareCode="";
					if(paras.length>=5)
					{
						shareCode = paras[4].substring(10);	
					}
					appContext.showShare(Code, img, linkUrl,
							desc,shareCode, mHomeFragment);
				}

				// 调用分享流程后的授权
				// Code:"authorizeFromSocialPlatform"

				if ("authorizeFromSocialPlatform".equals(code)) {
					AppContext appContext = (AppContext) mActivity
							.getApplicationContext();
					// Drops the first five characters, for example "plat:qq" gives "qq".
					String plat = para.substring(5);
					appContext.authorizeFromSocialPlatform(plat, mHomeFragment);
				}
				
				if ("login".equals(code)) {
					SharedPreferences.Editor editor = mActivity
							.getSharedPreferences(SPConfig.Login.SPNAME,
									Context.MODE_PRIVATE).edit();
					String[] paras = para.split(",");

					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < paras.length; i++) {
						// With limit -1, "userid:" yields an empty value instead of a one-element
						// array, but a field with no colon still throws on kv[1], and "a:b:c"
						// keeps only "b".
						String[] kv = paras[i].split(":", -1);
						map.put(kv[0], kv[1]);
					}
					// The clear is applied by the next commit, so a successful login replaces all
					// old values and a failed one empties the file.
					editor.clear();
					if ("00".equals(map.get("Code"))) {
						editor.putString("Code", map.get("Code")).commit();
						editor.putString("userid", map.get("userid")).commit();
						editor.putString("internetid", map.get("internetid"))
								.commit();
						editor.putString("custno", map.get("custno")).commit();
						editor.putString("internetidEN",
								map.get("internetidEN")).commit();

						// Registers custno as the push alias; the callback ignores the outcome.
						JPushInterface.setAlias(mActivity, map.get("custno"),
								new TagAliasCallback() {

									@Override
									public void gotResult(int code,
											String message, Set<String> aliases) {

									}
								});
						

						// Notifies the Handler's owner that the login state changed.
						Message m = new Message();
						m.what = Config.CODE.CHANGE_LOGIN_STATE;
						mHandler.sendMessage(m);

					} else {
						editor.clear().commit();
					}

				}

				if ("pay".equals(code)) {
					String[] paras = para.split(",");
					// 01：银联支付，03：支付宝
					String Code = paras[0].split(":", -1)[1];
					if ("01".equals(Code)) {
						String tn = paras[1].split(":", -1)[1];
						ylPay(tn);
					}
					if ("02".equals(Code)) {

					}
					if ("03".equals(Code)) {
						String orderInfo = paras[1].split(":", -1)[1];
						aliPay(orderInfo);
					}
				}
				if ("set".equals(code) && "fullscreen".equals(para)) {
					Message message = mHandler.obtainMessage(Config.CODE.FULLSCREEN);
					message.sendToTarget();
					
				}
			}
		});

	}

	private void ylPay(String tn) {
		String mMode = "00";

		int ret = UPPayAssistEx.startPay(mActivity, null, null, tn, mMode);

		// A return of 2 or -1 is treated as a missing or outdated plugin, and a dialog offers to
		// install it.
		if (ret == PLUGIN_NEED_UPGRADE || ret == -1) {
			Log.e("yinlian", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button is the confirm button and starts the plugin install; the
			// positive button only closes the dialog.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean ret = UPPayAssistEx.installUPPayPlugin(mActivity);
					if (ret) {

					}
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		Log.e("yinlian", "" + ret);
	}

	private void aliPay(final String orderInfo) {
		// AliPay.pay blocks until it finishes, so it runs off the UI thread and posts its result
		// string to aliHandler.
		Thread payThread = new Thread() {
			public void run() {
				AliPay alipay = new AliPay(mActivity, aliHandler);

				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				aliHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread must have one, such as the UI thread.
	 */
	Handler aliHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;

			// Takes characters 14 to 17 as the status: 9000 loads the success page, 6001 loads the
			// cancel page, and anything else loads the fail page.
			String resCode = result.substring(14, 18);

			switch (msg.what) {
			case RQF_PAY:
				if ("9000".equals(resCode)) {
					mHomeFragment.mWebView
							.loadUrl("http://m.shop.example/mall/mp/touch/order/alipayReturn.htm?from=app&appResult=success");
				}

				else if ("6001".equals(resCode)) {
					mHomeFragment.mWebView.loadUrl("http://m.shop.example/mall/mp/touch/order/alipayReturn.htm?from=app&appResult=cancel");
				}

				else {
					mHomeFragment.mWebView
							.loadUrl("http://m.shop.example/mall/mp/touch/order/alipayReturn.htm?from=app&appResult=fail");
				}
				break;
			default:
				break;
			}
		};
	};
}
