/*
 * Main activity that records a push URL from its launching Intent and then checks the server for a
 * newer app version. checkVersion sends device fields from AppContext to a version-check endpoint
 * and parses the XML reply with parseXml. If the remote current version is newer, getUpdateInfo
 * fetches JSON change notes before showUpdateApp builds the upgrade dialog. Choosing upgrade calls
 * apkDown, which shows a progress dialog and runs a DownloadTask on a new thread; at completion
 * the saved package is opened for install only if its signature matches the installed app. The
 * dialog and URL kept in fields let onResume restart an interrupted download, and onStop tells the
 * task to exit.
 */
package tv.raldalia.m;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renlevo.sanjia.down.DownloadListener;
import com.renlevo.sanjia.down.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import tv.raldalia.m.bean.VersionInfo;

public class CustomScaleAnimation extends MainFragmentActivity {
	/**
	 * Progress dialog from the latest apkDown call; onResume uses it to tell whether a download
	 * was interrupted.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * URL of the latest apkDown call, reused when onResume starts the download again.
	 */
	private String downUrl = "";

	/**
	 * Passes the superclass a transformer that draws the content scaled horizontally by the menu's
	 * open fraction.
	 */
	public CustomScaleAnimation() {
		super(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {

				// The pivot is the top-left corner (0,0), so at percentOpen 0.5 the content is
				// half width from the left edge and at 1 it is full width.
				canvas.scale(percentOpen, 1, 0, 0);

			}
		});
	}

	/**
	 * Static, so shared by all instances. It is set from the jpush_url extra before super.onCreate
	 * runs, and it lasts only until the activity first pauses.
	 */
	public static String jpush_url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent mIntent = getIntent();
		if (mIntent.hasExtra("jpush_url")) {
			jpush_url = mIntent.getStringExtra("jpush_url");
		}
		super.onCreate(savedInstanceState);
		// false keeps the check silent: no toast when the installed version is already current.
		checkVersion(this, false);// 版本检测更新
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			// A download dialog still showing on resume is replaced: apkDown builds a new dialog
			// and DownloadTask for the same URL.
			apkDown(downUrl);
		}
	}

	@Override
	protected void onPause() {
		jpush_url = "";
		super.onPause();
	}

	/**
	 * Installed version, captured in checkVersion and later compared with the server's current and
	 * minimum versions.
	 */
	private String app_version;

	/**
	 * 检查版本，有新版本时弹出对话框
	 * 
	 */
	public void checkVersion(final Context context, final Boolean isShow) {
		// The request is asynchronous; onFailure is empty, so a network error shows nothing even
		// when isShow is true.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", AppContext.type);
		params.put("UDID", AppContext.udid);
		params.put("OSType", AppContext.ostype);
		params.put("AppVersion", AppContext.appversion);
		params.put("OSVersion", AppContext.osversion);
		params.put("IMEI", AppContext.imei);
		app_version = AppContext.appversion; // 获取当前版本号
		String base_url = "http://m.mall.example/mall/mp/touch/appmgr/versionCheck.htm";
		client.get(base_url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded here only for logging; parsing below reads the raw
					// bytes.
					String temp = new String(responseBody, "utf-8");
					Log.d("sanjia", temp);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ByteArrayInputStream is = new ByteArrayInputStream(responseBody);
				try {
					// Any parse or comparison error ends in the catch below with no dialog and no
					// toast.
					VersionInfo vi = parseXml(is);
					// Versions are compared part by part as numbers: "1.0.10" is newer than
					// "1.0.9". A missing version ("null") throws NumberFormatException, which the
					// catch below swallows.
					if (VersionInfo.compare(vi.getVerCurrent(), app_version) > 0) { // 比如:1.0.5>1.0.3
						getUpdateInfo(context, vi, isShow);
					} else {
						if (isShow) {
							Toast.makeText(context, "您已安装最新应用，无需升级!",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 解析XML文件
	 */
	private VersionInfo parseXml(InputStream is) throws Exception {
		// Created on START_DOCUMENT, which is the parser's first event, so it exists before any
		// tag is read.
		VersionInfo versionInfo = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				versionInfo = new VersionInfo();
				break;

			case XmlPullParser.START_TAG:
				if (parser.getName().equals("CurVersion")) {
					// next() moves onto the element's text. For an empty element like
					// <CurVersion/> it lands on END_TAG, getText() returns null, and
					// String.valueOf stores "null". Tags not listed are ignored, and a listed tag
					// that is absent leaves its field unset.
					parser.next();
					versionInfo.setVerCurrent(String.valueOf(parser.getText()));
				} else if (parser.getName().equals("MinVersion")) {
					parser.next();
					versionInfo.setVerMin(String.valueOf(parser.getText()));
				} else if (parser.getName().equals("AppNotice")) {
					parser.next();
					versionInfo.setSummary(String.valueOf(parser.getText()));
				} else if (parser.getName().equals("AppAction")) {
					parser.next();
					versionInfo.setAppDownUrl(String.valueOf(parser.getText()));
				}
				break;
			}
			// After a text read, this step moves on to the element's END_TAG.
			eventType = parser.next();
		}
		return versionInfo;
	}

	/**
	 * 显示版本升级
	 */
	private void showUpdateApp(final Context context, VersionInfo vi,
			boolean isShow) {
		String ver_downUrl = "";
		// The string "null" marks a missing download URL; both upgrade handlers check for it and
		// show a toast instead of downloading.
		if (vi.getAppDownUrl() == null) {
			ver_downUrl = "null";
		} else {
			ver_downUrl = vi.getAppDownUrl();
		}
		String ver_summary = vi.getSummary();
		// A missing summary gives an empty dialog message rather than the text "null".
		if (ver_summary == null || "null".equals(ver_summary)) {
			ver_summary = "";
		}
		final String url = ver_downUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本有更新,确认是否升级？");
		builder.setMessage(ver_summary);
		if (VersionInfo.compare(app_version, vi.getVerMin()) < 0) {// 当前版本低于最低版本时强制升级,比如:1.0.3<1.0.4
			builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if ("null".equals(url)) {
						Toast.makeText(context, "下载地址异常，请稍候再试！",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						apkDown(url);
					}
				}
			});
			// Forced mode: the only alternative to upgrading closes the activity, and the dialog
			// cannot be cancelled.
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();// 直接退出
				}
			});
		} else {
			builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if ("null".equals(url)) {
						Toast.makeText(context, "下载地址异常，请稍候再试！",
								Toast.LENGTH_SHORT).show();
					} else {
						apkDown(url);
					}
				}
			});
			// With a null listener, 取消 only dismisses the dialog.
			builder.setNegativeButton("取消", null);
		}
		AlertDialog dialog = builder.create();
		// Back cannot dismiss the dialog, so the user must press one of its buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 获取更新说明
	 */
	private void getUpdateInfo(final Context context, final VersionInfo vi,
			final boolean isShow) {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		String apk_trace_url = "http://m.mall.example/xml/appupgragejson.htm";
		// Expects {"android":{"info":[...]}}. A missing key, bad JSON or a failed request means
		// the update dialog is never shown, even though a newer version was found.
		mHttpClient.get(apk_trace_url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String temp;
				try {
					temp = new String(responseBody, "utf-8");
					JSONObject mJsonObject = new JSONObject(temp);
					JSONArray mArray = mJsonObject.getJSONObject("android")
							.getJSONArray("info");
					String str_info = "";
					for (int i = 0; i < mArray.length(); i++) {
						// Each entry is prefixed with a newline: ["a","b"] gives "\na\nb".
						str_info += "\n" + mArray.getString(i);
					}
					// The leading newline is dropped, so "\na\nb" becomes "a\nb". An empty array
					// leaves "" as the summary.
					if (str_info.startsWith("\n")) {
						str_info = str_info.substring(1);
					}
					vi.setSummary(str_info);
					showUpdateApp(context, vi, isShow);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * apk下载进度条显示
	 */
	private void apkDown(String url) {
		// A null or empty URL returns before any dialog or task is created.
		if ("".equals(url) || url == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		RelativeLayout rl_Down = (RelativeLayout) View.inflate(this,
				R.layout.item_apk_down, null);
		final ProgressBar progressBar = (ProgressBar) rl_Down
				.findViewById(R.id.progressBar1);
		final TextView mTextView = (TextView) rl_Down
				.findViewById(R.id.textView2);
		final AlertDialog mDownDialog = builder.create();
		mDownDialog.setCancelable(false);
		mDownDialog.show();
		mDownDialog.setContentView(rl_Down);
		// Stored so onResume can see a download dialog still open.
		mAlertDialog = mDownDialog;
		downUrl = url;
		// Saves under the root of external storage. Each callback posts its view changes with
		// runOnUiThread, so it works from whatever thread DownloadTask calls it on.
		download(url, Environment.getExternalStorageDirectory(),
				new DownloadListener() {

					@Override
					public void onFileLength(final int length) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setMax(length);
							}
						});
					}

					@Override
					public void onDownloadSize(final int size) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(size);
								float temp = (float) progressBar.getProgress()
										/ (float) progressBar.getMax();
								// Example: 512 of 2048 gives 0.25, shown as "25%"; the fraction is
								// truncated, not rounded.
								int progress = (int) (temp * 100);
								mTextView.setText(progress + "%");
								// Completion requires progress to equal the max exactly, so the
								// install step runs only when the reported sizes reach the
								// reported length.
								if (progressBar.getProgress() == progressBar
										.getMax()) {
									// A null path passes this test, then fails the signature check
									// and shows the toast.
									if (!"".equals(upApkStr)) {
										if (isSignedLikeThisApp(upApkStr)) {
											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(Intent.ACTION_VIEW);
											Uri uri = Uri.fromFile(new File(
													upApkStr));
											intent.setDataAndType(uri,
													"application/vnd.android.package-archive");
											startActivity(intent);
										} else {
											Toast.makeText(CustomScaleAnimation.this,
													"下载地址异常，请稍候再试！",
													Toast.LENGTH_SHORT).show();
										}
									}

									// The dialog is dismissed whether or not the installer was
									// started.
									mDownDialog.dismiss();
								}
							}
						});
					}

					@Override
					public void onFilePath(String filePath) {
						// The install step uses this path, so it must arrive before the final size
						// callback.
						upApkStr = filePath;
					}
				});
	}

	String upApkStr = null;

	/**
	 * True only if the archive parses, has this app's package name and carries at least one
	 * signature. Its signature array must also match the installed app's one element at a time, in
	 * the same order.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private DownloadTask task;

	@Override
	protected void onStop() {
		// Leaving the activity stops the download while its dialog stays open, so the next
		// onResume restarts it.
		if (task != null) {
			task.exit();
		}
		super.onStop();
	}

	private void download(final String path, final File savDir,
			final DownloadListener downloadListener) {
		// Only the newest task is kept here for onStop to stop.
		task = new DownloadTask(this, path, savDir, downloadListener);
		new Thread(task).start();
	}

}
