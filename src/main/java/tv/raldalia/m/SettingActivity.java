/*
 * Runs a settings screen that shows either a menu of options or a list of saved scan records, and
 * hands most choices back to the caller as a "url" result before finishing. The static flags
 * MainFragmentActivity.isSMRecordView and backToSetting pick which panel appears and tell the
 * caller whether to return here. The update path runs checkVersion, then parseXml, then
 * getUpdateInfo, then showUpdateApp, then apkDown, then download, and each step starts the next
 * from an asynchronous callback. A DownloadTask runs on its own thread and reports progress
 * through listener callbacks, which are moved onto the UI thread. When the download completes, the
 * file's signature is checked before the installer opens. The fields mAlertDialog and downUrl let
 * onResume restart a download, and onStop stops it.
 */
package tv.raldalia.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlevo.sanjia.adpter.SMRecordListAdapter;
import com.renlevo.sanjia.down.DownloadListener;
import com.renlevo.sanjia.down.DownloadTask;
import com.renlevo.sanjia.util.DataBaseContext;
import com.renlevo.sanjia.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import tv.raldalia.m.bean.SMRecord;
import tv.raldalia.m.bean.VersionInfo;

public class SettingActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Menu rows; onClick tells them apart by view id.
	 */
	private RelativeLayout rl_ReLogin, rl_LiuLan, rl_SaoMiao, rl_ClearLiShi,
			rl_AbotMe, rl_GuKeLiuYan, rl_Kefu, rl_ShangWu;
	private LinearLayout rl_checkVerSion;
	/**
	 * Container of the scan-record list, shown only while mScrollView is hidden and the other way
	 * round.
	 */
	private RelativeLayout  rl_smRecord_list;
	private TextView tv_close;
	private TextView tv_uName;
	private TextView tv_version;

	private CheckBox ch_push;

	private ScrollView mScrollView;
	private List<SMRecord> mList;
	private SMRecordListAdapter mSmRecordListAdapter;
	private ListView mListView;
	/**
	 * The current download; null until download runs, and stopped in onStop.
	 */
	private DownloadTask task;
	
	/**
	 * Built once when the instance is created, so it holds the AppContext values of that moment;
	 * it is appended to every page address returned to the caller.
	 */
	private String endUrl = "?type=" + AppContext.type + "&UDID="
			+ AppContext.udid + "&AppVersion=" + AppContext.appversion
			+ "&OSVersion=" + AppContext.osversion + "&IMEI=" + AppContext.imei;
	/**
	 * Snapshot of the installed version taken in checkVersion, used by later callbacks for both
	 * comparisons.
	 */
	private String app_version;
	/**
	 * Address of the last started download, reused by onResume.
	 */
	private String downUrl = "";
	/**
	 * Local path of the downloaded file, set by onFilePath; null until then.
	 */
	String upApkStr = null;
	/**
	 * Progress dialog of the most recent download.
	 */
	private AlertDialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Intent intent = getIntent();
		// The static flag is overwritten only when the extra is present; otherwise it keeps the
		// value left by an earlier visit.
		if (intent.hasExtra("isSMRecordView")) {
			MainFragmentActivity.isSMRecordView = intent.getBooleanExtra("isSMRecordView", false);
		}
		// Cleared on each creation; menu choices that should come back here set it true again just
		// before finishing.
		MainFragmentActivity.backToSetting = false;
		init();
	}

	private void init() {
		rl_ReLogin = (RelativeLayout) findViewById(R.id.reLogin);
		rl_LiuLan = (RelativeLayout) findViewById(R.id.rl_liulan);
		rl_SaoMiao = (RelativeLayout) findViewById(R.id.rl_SaoMiao);
		rl_ClearLiShi = (RelativeLayout) findViewById(R.id.rl_ClearLiShi);
		rl_AbotMe = (RelativeLayout) findViewById(R.id.rl_AbotMe);
		rl_GuKeLiuYan = (RelativeLayout) findViewById(R.id.rl_GuKeLiuYan);
		rl_Kefu = (RelativeLayout) findViewById(R.id.rl_Kefu);
		rl_ShangWu = (RelativeLayout) findViewById(R.id.rl_ShangWu);
		rl_checkVerSion = (LinearLayout) findViewById(R.id.rl_checkVerSion);
		rl_smRecord_list=(RelativeLayout) findViewById(R.id.rl_smRecord_list);
		
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		ch_push = (CheckBox) findViewById(R.id.ch_push);
		tv_close = (TextView) findViewById(R.id.tv_close);
		tv_uName = (TextView) findViewById(R.id.tv_uName);
		tv_version = (TextView) findViewById(R.id.tv_version);
		
		mList = new ArrayList<>();
		mSmRecordListAdapter = new SMRecordListAdapter(this, mList);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setAdapter(mSmRecordListAdapter);
		mListView.setOnItemClickListener(this);
		rl_ReLogin.setOnClickListener(this);
		rl_LiuLan.setOnClickListener(this);
		rl_SaoMiao.setOnClickListener(this);
		rl_ClearLiShi.setOnClickListener(this);
		rl_AbotMe.setOnClickListener(this);
		rl_GuKeLiuYan.setOnClickListener(this);
		rl_Kefu.setOnClickListener(this);
		rl_ShangWu.setOnClickListener(this);
		rl_checkVerSion.setOnClickListener(this);
		tv_close.setOnClickListener(this);

		// A missing user id and an empty one both show the same not-logged-in placeholder.
		String userID = getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid",
				"未登录");
		if ("".equals(userID)) {
			userID = "未登录";
		}
		tv_uName.setText(userID);
		
		if (MainFragmentActivity.isSMRecordView) {
			rl_smRecord_list.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			getSMRecordDBData();
		}else {
			rl_smRecord_list.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
		}
		// The preference defaults to true. The listener is attached after setChecked, so showing
		// the stored value does not write it back or toggle push.
		ch_push.setChecked(getSharedPreferences("tz", Context.MODE_PRIVATE).getBoolean("isinit", true));
		ch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Written synchronously before push is resumed or stopped.
						getSharedPreferences("tz", Context.MODE_PRIVATE).edit()
								.putBoolean("isinit", isChecked).commit();
						if (isChecked) {
							JPushInterface
									.resumePush(getApplicationContext());
						} else {
							JPushInterface.stopPush(getApplicationContext());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that return a page address; cases that set no result leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_close:
			// Close works as a back button from the record list to the menu, and finishes only
			// from the menu.
			if (rl_smRecord_list.getVisibility() == View.VISIBLE) {
					mScrollView.setVisibility(View.VISIBLE);
					rl_smRecord_list.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.reLogin:
			// Resets the shared login button, returns the login page and clears every stored login
			// value, so the next init shows the placeholder.
			AppContext.btnLogin.setText("登录");
			intent.putExtra("url", "http://m.store.example/mall/mp/touch/customer/login.htm" + endUrl);
			setResult(RESULT_OK, intent);

			getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
			tv_uName.setText("未登录");

			finish();

			break;
		case R.id.rl_liulan:
			intent.putExtra("url", "http://m.store.example/mall/mp/touch/appmgr/searchHistory.htm" + endUrl);
			setResult(RESULT_OK, intent);
			// Tells the caller to reopen settings after showing the page.
			MainFragmentActivity.backToSetting = true;
			finish();
			break;
		case R.id.rl_SaoMiao:
			mScrollView.setVisibility(View.GONE);
			rl_smRecord_list.setVisibility(View.VISIBLE);
			getSMRecordDBData();
			break;
		case R.id.rl_ClearLiShi:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定清除?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes all scan records and the image disk cache; the record list on screen
					// is not reloaded here.
					DataBaseContext.getInstance(SettingActivity.this).deleteSMRecord();
					ImageLoader.getInstance().clearDiskCache();
					MsgUtil.showToast(SettingActivity.this, "清除成功！");
					
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			break;
		case R.id.rl_checkVerSion:
			// isShow is true, so an up-to-date result is reported with a toast.
			checkVersion(SettingActivity.this, true);
			break;
		case R.id.rl_AbotMe:
			intent.putExtra("url", "http://m.store.example/mall/mp/touch/aboutUs.htm" + endUrl);
			setResult(RESULT_OK, intent);
			MainFragmentActivity.backToSetting = true;
			finish();
			break;
		case R.id.rl_GuKeLiuYan:
			intent.putExtra("url", "http://m.store.example/mall/mp/touch/customer/leaveMsg.htm" + endUrl);
			setResult(RESULT_OK, intent);
			MainFragmentActivity.backToSetting = true;
			finish();
			break;
		case R.id.rl_Kefu:
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in, without
			// placing the call.
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("tel:4000000000"));
			startActivity(i);
			break;
		case R.id.rl_ShangWu:
			intent.putExtra("url", "http://m.store.example/mall/mp/touch/customer/leaveMsg.htm" + endUrl);
			setResult(RESULT_OK, intent);

			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// If the download dialog is still up on resume, it is dismissed and the download of
		// downUrl starts again with a new dialog; this pairs with onStop, which stops the task.
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				apkDown(downUrl);
			}
		}
		if (tv_version != null) {
			tv_version.setText(AppContext.appversion);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Refills the same list instance the adapter holds, then notifies the adapter so the view
	 * redraws.
	 */
	private void getSMRecordDBData(){
		List<SMRecord> list = DataBaseContext.getInstance(this).selectSMRecord();
		mList.clear();
		mList.addAll(list);
		mSmRecordListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes mList, the list the adapter shows. The extra makes settings open on the
		// record list again when the caller comes back.
		intent.putExtra("url", mList.get(position).getUrl());
		intent.putExtra("isSMRecordView", true);
		setResult(RESULT_OK, intent);
		MainFragmentActivity.backToSetting = true;
		finish();
	}

	/**
	 * 判断是否有新版本
	 */
	public void checkVersion(final Context context, final Boolean isShow) {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", AppContext.type);
		params.put("UDID", AppContext.udid);
		params.put("OSType", AppContext.ostype);
		params.put("AppVersion", AppContext.appversion);
		params.put("OSVersion", AppContext.osversion);
		params.put("IMEI", AppContext.imei);

		app_version = AppContext.appversion;

		String url = "http://m.store.example/mall/mp/touch/appmgr/versionCheck.htm";
		asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String temp = new String(responseBody, "utf-8");
					Log.d("sanjia", temp);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// The body is parsed again from the raw bytes; the decoded string above only goes
				// to the log.
				ByteArrayInputStream is = new ByteArrayInputStream(responseBody);
				try {
					VersionInfo info = parseXml(is);

					// Compared part by part with the installed version, so "2.1.10" is newer than
					// "2.1.9". Any parse failure lands in the catch below and nothing is shown.
					if (VersionInfo.compare(info.getVerCurrent(), app_version) > 0) {
						getUpdateInfo(context, info, isShow);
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

			// Network failures are ignored, so nothing is shown even when isShow is true.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 解析版本信息XML
	 */
	private VersionInfo parseXml(InputStream is) throws Exception {
		// Created at START_DOCUMENT, the parser's first event, so it exists before any START_TAG.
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
				// For a known tag, next() moves onto its text, and String.valueOf turns the null
				// text of an empty element into "null"; for example,
				// <CurVersion>2.1.10</CurVersion> gives "2.1.10". Other tags are skipped.
				if (parser.getName().equals("CurVersion")) {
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
			case XmlPullParser.END_TAG:
				break;
			}
			// After a known tag this next() moves from its text to the closing tag.
			eventType = parser.next();
		}
		return versionInfo;
	}

	private void showUpdateApp(final Context context, VersionInfo info,
			boolean isShow) {

		// 下载地址
		final String url;
		String ver_downUrl;
		// A missing address becomes the "null" marker, which the upgrade button checks for.
		if (info.getAppDownUrl() == null) {
			ver_downUrl = "null";
		} else {
			ver_downUrl = info.getAppDownUrl();
		}
		String ver_summary = info.getSummary();
		// Clears the "null" that parseXml stores for an empty AppNotice.
		if (ver_summary == null || "null".equals(ver_summary)) {
			ver_summary = "";
		}

		url = ver_downUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本有更新,确认是否升级？");
		builder.setMessage(ver_summary);
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("null".equals(url)) {
					Toast.makeText(context, "下载地址异常，请稍候再试！",
							Toast.LENGTH_SHORT).show();
				} else {
					apkDown(url);
				}
			}
		});
		// Below the minimum version, the second button becomes exit and finishes the activity. For
		// example, installed 1.0 against minimum 1.2 compares below zero, so the button exits;
		// otherwise it only dismisses.
		if (VersionInfo.compare(app_version, info.getVerMin()) < 0) {
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			builder.setNegativeButton("取消", null);
		}

		final AlertDialog mDialog = builder.create();
		// Not cancelable, so the user has to pick one of the two buttons.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	// 获取版本更新信息
	private void getUpdateInfo(final Context context, final VersionInfo info,
			final boolean isShow) {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
 		String url = "http://m.store.example/xml/appupgragejson.htm";
		mHttpClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String temp = new String(responseBody, "utf-8");
							// Expects {"android":{"info":[...]}} and replaces the XML notice with
							// one line per element: ["a","b"] builds "\na\nb", and trimming the
							// first newline gives "a\nb". Any failure means no dialog appears.
							JSONArray mArray = new JSONObject(temp).getJSONObject("android").getJSONArray("info");
							String str_info = "";
							for (int i = 0; i < mArray.length(); i++) {
								str_info += "\n" + mArray.getString(i);
								
							}
							if (str_info.startsWith("\n")) {
								str_info = str_info.substring(1);
							}
							info.setSummary(str_info);
							showUpdateApp(context, info, isShow);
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
	 * 下载APK文件并安装
	 */
	private void apkDown(String url) {
		// Skips null and empty addresses; "".equals(null) is false, so the null check after it
		// still applies.
		if (!"".equals(url) && url != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final RelativeLayout rl_Down = (RelativeLayout) View.inflate(this,
					R.layout.item_apk_down, null);
			final ProgressBar progressBar = (ProgressBar) rl_Down
					.findViewById(R.id.progressBar1);
			final TextView mTextView = (TextView) rl_Down
					.findViewById(R.id.textView2);
			// The builder has no content, so the progress layout is put into the dialog right
			// after it is shown.
			final AlertDialog mDownDialog = builder.create();
			mDownDialog.setCancelable(false);
			mDownDialog.show();
			mDownDialog.setContentView(rl_Down);

			// Kept so onResume can find this dialog and restart the same address.
			mAlertDialog = mDownDialog;
			downUrl = url;
			// The file is saved under the external storage root. The listener is called from the
			// download thread, which is why each UI change goes through runOnUiThread.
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

									// Percentage of bytes received: progress 512 with max 2048
									// gives 0.25, shown as "25%".
									float num = (float) progressBar
											.getProgress()
											/ (float) progressBar.getMax();
									int result = (int) (num * 100);
									mTextView.setText(result + "%");
									// Completion is detected when progress reaches the length
									// given by onFileLength, and only then does the install step
									// run.
									if (progressBar.getProgress() == progressBar
											.getMax()) {
										// A null path passes the first test but fails the
										// signature check, so the failure toast shows. An empty
										// path does neither and only closes the dialog.
										if (!"".equals(upApkStr)
												&& !isSignedLikeThisApp(upApkStr)) {
											Toast.makeText(SettingActivity.this,
													"安装包校验失败，请稍候再试！",
													Toast.LENGTH_SHORT).show();
										} else if (!"".equals(upApkStr)) {
											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(Intent.ACTION_VIEW);
											Uri uri = Uri.fromFile(new File(
													upApkStr));
											intent.setDataAndType(
													uri,
													"application/vnd.android.package-archive");
											startActivity(intent);
										}
										mDownDialog.dismiss();
									}

								}
							});

						}

						@Override
						public void onFilePath(String filePath) {
							// Runs on the download thread; the UI thread reads it at completion.
							upApkStr = filePath;
						}
					});
		}
	}
	
		
	/**
	 * Returns true only if the archive parses, has signatures, declares this app's package name
	 * and has a signature array equal, element by element, to the installed one.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onStop() {
		// Stops the running download; onResume restarts it if its dialog is still showing.
		if (task != null) {
			task.exit();
		}
		super.onStop();
	}

	/**
	 * 文件下载
	 * @param path 路径
	 * @param savDir 缓存目录
	 * @param downloadListener 下载监听
	 */
	private void download(final String path, final File savDir,final DownloadListener downloadListener) {
		// Each call replaces task, so onStop stops only the latest download.
		task = new DownloadTask(this, path, savDir, downloadListener);
 		new Thread(task).start();
	}
}
