/*
 * Hosts a Cordova web view for the site's mobile pages, framed by native controls: six bottom
 * check boxes that act as tabs, a sliding search bar, a native category panel (fenlei) and
 * full-screen handling. init() finds the views, configures the web view, attaches a JavaScript
 * bridge that shares mHandler, installs Cordova clients and then selects the first tab. Every
 * click goes through onCheckBot, which decides which page loads or which panel shows. The
 * isShowFenLei flag links onCheckBot to onPageFinished: the category tab sets it and reloads, and
 * the finished load swaps in the fenlei panel and fetches its data. Activity results, script
 * messages and shake events all end in a page load or a change of visibility.
 */
package tv.raldalia.m;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renlevo.sanjia.adpter.ClassfityGridAdapter;
import com.renlevo.sanjia.adpter.ClassfityListAdapter;
import com.renlevo.sanjia.config.Config.CODE;
import com.renlevo.sanjia.jsinterface.JavaScriptInterface;
import com.renlevo.sanjia.util.DataBaseContext;
import com.renlevo.sanjia.util.DataBaseHelp;
import com.renlevo.sanjia.util.GsonUtil;
import com.sensoreventlistenertest.ShakeListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.http.Header;

import tv.raldalia.m.bean.Classify;
import tv.raldalia.m.bean.SMRecord;

/**
 * One instance is the click, item-click and key listener for all of its widgets, and the
 * Handler.Callback for its own handler.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnKeyListener,Handler.Callback{

	/**
	 * Null until init() runs; initUrl(int) checks for this, while the other methods assume init()
	 * has already run.
	 */
	public CordovaWebView mWebView;
	/** URL，以及平台的一些信息 */
	private  String endUrl = "?type="+ AppContext.type+"&UDID="+AppContext.udid+"&AppVersion="+AppContext.appversion+"&OSVersion="+AppContext.osversion+"&IMEI="+AppContext.imei;
	/**
	 * The home page with the platform query string appended. It is loaded by tab 1 when there is
	 * no push URL, and by initUrl(0).
	 */
	private String initUrl = "http://m.mall.example"+ endUrl;
	/** sou索控件 */
	private ImageView btn_initSeach;
	private EditText	et_seach;
	private ImageView btn_closeSeach;
	private ImageView btn_pinglun;
	private RelativeLayout rl_initSeach;
	/** 分类显示表格 */
	private LinearLayout fenlei;
	/** 全屏后需要隐藏的控件 */
	private RelativeLayout rl_bot;
	private RelativeLayout rl_top;
	private ImageView btnCloseFullScreen;
	private ProgressBar	mProgressBar;
	private ImageView img_NetError;
	/** 底部按钮 */
	private CheckBox mCheckBox1;
	private CheckBox mCheckBox2;
	private CheckBox mCheckBox3;
	private CheckBox mCheckBox4;
	private CheckBox mCheckBox5;
	private CheckBox mCheckBox6;
	/** 大类布局中的listView  和小序表中的gridview 适配器 */
	private ClassfityListAdapter classfityListAdapter;
	private ClassfityGridAdapter classfityGridAdapter;
	/** 大类列表数据 */
	private List<Classify> mList = new ArrayList<Classify>();
	/** 大类下面的小类 */
	private List<Classify> mSubList = new ArrayList<Classify>();
	/** 控件的Handler */
	private Handler mHandler = new Handler(this);
	/** 是否是只显示分类 */
	private boolean isShowFenLei = false;
	/**
	 * Created only when the shake page opens through initUrl(5). It is stopped on every onCheckBot
	 * call, every initUrl call and in onDetach, but it is never set back to null.
	 */
	ShakeListener mShakeListener = null;
	/**
	 * Set in doYaoyiYao; startVibrato uses it, so it depends on doYaoyiYao having run first.
	 */
	Vibrator mVibrator;
	/**
	 * init() reads everything through getView(), which exists only after onCreateView, so it runs
	 * here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	//初始化的url 跟地址
	public void initUrl(int id) {
		// Does nothing before init() has set the web view. Ids 0 to 5 each map to one page, and
		// any other id loads nothing. A running shake listener is stopped first, so only id 5 arms
		// it again.
		if( mWebView != null){
			if(mShakeListener != null){
				mShakeListener.stop();
			}
			switch (id) {
			case 0:
				mWebView.loadUrl(initUrl);
				break;
			case 1:
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/instantKilling.htm"+ endUrl);
				break;
			case 2:
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/newItems.htm"+ endUrl);
				break;
			case 3:
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/wish/wishHome.htm"+ endUrl);
				break;
			case 4:
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/billboard.htm"+ endUrl);
				break;
			case 5:
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/shake.htm"+ endUrl);
				// Each call builds a new ShakeListener and vibrator reference for the shake page.
				doYaoyiYao();
				break;

			default:
				break;
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null parent, so layout params from the container are not applied to the
		// root.
		return inflater.inflate(R.layout.fragment_home, null);
	}
	/**
	 * The activity must implement CordovaInterface, or the casts below throw ClassCastException.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init() {
		btn_initSeach = (ImageView) getView().findViewById(R.id.img_initSeach);
		et_seach 			  = (EditText) getView().findViewById(R.id.et_seach);
		btn_closeSeach = (ImageView) getView().findViewById(R.id.img_closeseach);
		btn_pinglun	  = (ImageView)getView().findViewById(R.id.img_pinglun);
		rl_initSeach = (RelativeLayout) getView().findViewById(R.id.rl_initSeach);
		fenlei = (LinearLayout) getView().findViewById(R.id.fenlei);
		rl_bot = (RelativeLayout) getView().findViewById(R.id.rl_bot);
		rl_top = (RelativeLayout) getView().findViewById(R.id.rl_top);
		btnCloseFullScreen = (ImageView) getView().findViewById(R.id.btnCloseFullScreen);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		img_NetError	 = (ImageView)getView().findViewById(R.id.img_NetError);
		mCheckBox1 = (CheckBox) getView().findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox) getView().findViewById(R.id.checkBox2);
		mCheckBox3 = (CheckBox) getView().findViewById(R.id.checkBox3);
		mCheckBox4 = (CheckBox) getView().findViewById(R.id.checkBox4);
		mCheckBox5 = (CheckBox) getView().findViewById(R.id.checkBox5);
		mCheckBox6 = (CheckBox) getView().findViewById(R.id.checkBox6);
		btn_initSeach.setOnClickListener(this);
		btn_closeSeach.setOnClickListener(this);
		btn_pinglun.setOnClickListener(this);
		btnCloseFullScreen.setOnClickListener(this);
		img_NetError.setOnClickListener(this);
		mCheckBox1.setOnClickListener(this);
		mCheckBox2.setOnClickListener(this);
		mCheckBox3.setOnClickListener(this);
		mCheckBox4.setOnClickListener(this);
		mCheckBox5.setOnClickListener(this);
		mCheckBox6.setOnClickListener(this);
		et_seach.setOnKeyListener(this);
		
		mWebView = (CordovaWebView) getView().findViewById(R.id.webView1);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		// Built-in zoom controls are on but zoom support is off. Wide viewport together with
		// overview mode makes pages fit the screen width.
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultFontSize(16);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLightTouchEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(getActivity(),mHandler,this);
		// Page script reaches the bridge under the name "ttcj". The bridge receives the handler
		// and this fragment.
		mWebView.addJavascriptInterface(myJavaScriptInterface, "ttcj");
		CordovaWebViewClient mWebViewClient = new CordovaWebViewClient((CordovaInterface) getActivity(), mWebView){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An https URL is loaded into this same view and reported as handled (true). Any
				// other URL returns false, so the WebView loads it itself.
				boolean bool = false;
				if(url.startsWith("https://")){
					view.loadUrl(url);
					bool = true;
				}
				return bool;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// With no network, the error image replaces the web view. Otherwise the progress
				// bar restarts at 0, but it stays hidden when the category panel is about to show.
				AppContext myApp = (AppContext)view.getContext().getApplicationContext();//得到ApplicationContext对象
				if(myApp.checkNetConnection() == false){
					img_NetError.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
				}else{
					img_NetError.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(0);
					if(isShowFenLei == true)
						mProgressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppContext myApp = (AppContext)view.getContext().getApplicationContext();//得到ApplicationContext对象
				// The network is checked again because the connection may have dropped while the
				// page loaded.
				if(myApp.checkNetConnection() == false){
					img_NetError.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
				}else{
					// This branch consumes the flag set by the category tab: it shows fenlei,
					// fetches categories and clears the flag, so later loads take the normal path.
					if(isShowFenLei == true && ((AppContext)getActivity().getApplication()).checkNetConnection() == true){
						img_NetError.setVisibility(View.GONE);
						fenlei.setVisibility(View.VISIBLE);
						getNetAndInitFenLei();
						isShowFenLei = false;
					}else{
						mProgressBar.setProgress(100);
						mWebView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						// The back tab's icon reflects history: bot_back1 when the view can go
						// back, bot_back2 otherwise. setCompoundDrawables does not size drawables,
						// hence the setBounds calls.
						Resources r = view.getContext().getResources();
						Drawable img_back1 = r.getDrawable(R.drawable.bot_back1);
						Drawable img_back2 = r.getDrawable(R.drawable.bot_back2);  
						img_back1.setBounds(0, 0, img_back1.getMinimumWidth(), img_back1.getMinimumHeight());  
						img_back2.setBounds(0, 0, img_back2.getMinimumWidth(), img_back2.getMinimumHeight());  
						if(mWebView.canGoBack()){
							mCheckBox2.setCompoundDrawables(null, img_back1, null, null);
						}else{
							mCheckBox2.setCompoundDrawables(null, img_back2, null, null);
						}
					}
				}
			}
		};
		CordovaChromeClient chromeClient = new CordovaChromeClient((CordovaInterface) getActivity(), mWebView){
			// While the page shows a custom view (for example full-screen video), the top and
			// bottom bars are hidden. onHideCustomView restores them, and both changes are posted
			// to the UI thread.
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl_top.setVisibility(View.GONE);
						rl_bot.setVisibility(View.GONE);
					}
				});
				
			};
			public void onHideCustomView() {
				super.onHideCustomView();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl_top.setVisibility(View.VISIBLE);
						rl_bot.setVisibility(View.VISIBLE);
					}
				});
			 
			};
			public void onCloseWindow(WebView window) {
				// Closing a script-opened window reloads the current page.
				mWebView.reload();
				super.onCloseWindow(window);
			};
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
			}
		};
		// Reads the Cordova config (plugins, whitelists, preferences) that mWebView.init needs.
		// This must happen before any URL is loaded, so it runs before onCheckBot below.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(getActivity());
		Config.init(getActivity());
		mWebView.init((CordovaInterface) getActivity(), mWebViewClient, chromeClient, parser.getPluginEntries(), parser.getInternalWhitelist(), parser.getExternalWhitelist(), parser.getPreferences());
		// Selects tab 1, which loads the push URL if there is one and the home page otherwise.
		onCheckBot(mCheckBox1.getId());
	}
	/**
	 * 底部按钮点击
	 * @param vId
	 */
	public void onCheckBot(int vId){
		// Every id, including the non-tab buttons, first shows the web view, hides fenlei and
		// stops shake detection. The cases below then override what they need.
		mWebView.setVisibility(View.VISIBLE);
		fenlei.setVisibility(View.GONE);
		if(mShakeListener != null){
			mShakeListener.stop();
		}
		switch (vId) {
		case R.id.checkBox1:
			// Each tab case checks exactly one box, so the six behave like a radio group.
			mCheckBox1.setChecked(true);
			mCheckBox2.setChecked(false);
			mCheckBox3.setChecked(false);
			mCheckBox4.setChecked(false);
			mCheckBox5.setChecked(false);
			mCheckBox6.setChecked(false);
			// A non-empty push URL takes precedence. onClick clears it before a manual tap on tab
			// 1, so only programmatic selection uses it.
			if(!"".equals(CustomScaleAnimation.jpush_url)){
				mWebView.loadUrl(CustomScaleAnimation.jpush_url);
			}else{
				mWebView.loadUrl(initUrl);
			}
			break;
		case R.id.checkBox2:
			mCheckBox1.setChecked(false);
			mCheckBox2.setChecked(true);
			mCheckBox3.setChecked(false);
			mCheckBox4.setChecked(false);
			mCheckBox5.setChecked(false);
			mCheckBox6.setChecked(false);
			// The back tab either returns to the settings screen through the fragment tagged
			// "menu", passing isSMRecordView, or steps back in web history.
			if(MainFragmentActivity.backToSetting){
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment fragment = fm.findFragmentByTag("menu");
				if(fragment instanceof MenuFragment){
					MenuFragment temp = (MenuFragment) fragment;
					temp.switchFragment(R.id.rl_shezhi,MainFragmentActivity.isSMRecordView);
				}
			}else{
				mWebView.goBack();
			}
			break;
		case R.id.checkBox3:
			mCheckBox1.setChecked(false);
			mCheckBox2.setChecked(false);
			mCheckBox3.setChecked(true);
			mCheckBox4.setChecked(false);
			mCheckBox5.setChecked(false);
			mCheckBox6.setChecked(false);
			mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/tvShortVideo.htm"+ endUrl);
			break;
		case R.id.checkBox4:
			mCheckBox1.setChecked(false);
			mCheckBox2.setChecked(false);
			mCheckBox3.setChecked(false);
			mCheckBox4.setChecked(true);
			mCheckBox5.setChecked(false);
			mCheckBox6.setChecked(false);
			// The web view is hidden and the current page reloaded only so that onPageFinished
			// runs again, sees isShowFenLei and opens the category panel instead.
			mWebView.setVisibility(View.GONE);
			isShowFenLei = true;
			mWebView.reload();
			break;
		case R.id.checkBox5:
			mCheckBox1.setChecked(false);
			mCheckBox2.setChecked(false);
			mCheckBox3.setChecked(false);
			mCheckBox4.setChecked(false);
			mCheckBox5.setChecked(true);
			mCheckBox6.setChecked(false);
			mWebView.loadUrl("http://m.mall.example/mall/mp/touch/order/cart.htm"+endUrl);
			break;
		case R.id.checkBox6:
			mCheckBox1.setChecked(false);
			mCheckBox2.setChecked(false);
			mCheckBox3.setChecked(false);
			mCheckBox4.setChecked(false);
			mCheckBox5.setChecked(false);
			mCheckBox6.setChecked(true);
			mWebView.loadUrl("http://m.mall.example/mall/mp/touch/myzone/myMain.htm"+endUrl);
			break;
		case R.id.img_NetError:
			// Retry from the error image. When online, it reopens the category panel if tab 4 is
			// current, otherwise it reloads the page. When offline, both stay hidden, leaving the
			// error image in view.
			if(((AppContext)getActivity().getApplication()).checkNetConnection() == true){
				if(mCheckBox4.isChecked()){
					img_NetError.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					fenlei.setVisibility(View.VISIBLE);
					getNetAndInitFenLei();
				}else{
					img_NetError.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					fenlei.setVisibility(View.GONE);
					mWebView.reload();
				}
			}else{
				mWebView.setVisibility(View.GONE);
				fenlei.setVisibility(View.GONE);
			}
			break;
		case R.id.btnCloseFullScreen:
			// Undoes the FULLSCREEN message: restores both bars and steps back in history.
			btnCloseFullScreen.setVisibility(View.GONE);
			rl_bot.setVisibility(View.VISIBLE);
			rl_top.setVisibility(View.VISIBLE);
			mWebView.goBack();
			break;
		case R.id.img_pinglun:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag("menu");
			if(fragment instanceof MenuFragment){
				MenuFragment temp = (MenuFragment) fragment;
				// Asks the menu fragment to switch to rl_sao.
				temp.switchFragment(R.id.rl_sao);
			}
			break;
		case R.id.img_initSeach:
			// The search bar slides in here and slides out in the img_closeseach case, which also
			// clears the typed text.
			rl_initSeach.setVisibility(View.VISIBLE);
			Animation animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.seach_in); //初始化动画
			rl_initSeach.setAnimation(animationIn);//传到你需要该变地画面控件
			animationIn.start(); //动画开始
			break;
		case R.id.img_closeseach:
			et_seach.setText("");
			rl_initSeach.setVisibility(View.GONE);
			Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.seach_out); //初始化动画
			rl_initSeach.setAnimation(animationOut);//传到你需要该变地画面控件
			animationOut.start(); //动画开始
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == mCheckBox1.getId()){
			// Clearing the push URL here makes a user tap on tab 1 always load the home page.
			CustomScaleAnimation.jpush_url = "";
		}
		onCheckBot(v.getId());
	}
	/**
	 * 接受 activity返回的数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@SuppressLint("SimpleDateFormat")
	public void onResult(int requestCode, final int resultCode,Intent data) {
		switch (requestCode) {
		case CODE.SCANNING_REQUEST_CODE: //扫描返回
			// A scan is always saved with a 14-digit local timestamp, but only an http or https
			// result is opened. Plain text is stored and not loaded.
			if (resultCode == getActivity().RESULT_OK) {
				String result = data.getExtras().getString("result");
				DataBaseHelp dbHelp = DataBaseContext.getInstance(getActivity());
				SMRecord smRecord = new SMRecord();
				smRecord.setUrl(result);
				Date date = new Date();
				SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				smRecord.setTime(myFormat.format(date));
				dbHelp.insertSMRecord(smRecord);
				Log.d("sanjia", result);
				if (URLUtil.isNetworkUrl(result)) {
					mWebView.loadUrl(result);//加载返回网址啊
				}
			} 
			break;
		case CODE.SETTING_CODE:
			// A network URL from settings is loaded. isSMRecordView is updated only on RESULT_OK
			// and defaults to false when the extra is absent.
			if (resultCode == getActivity().RESULT_OK) {
				String url = data.getStringExtra("url");
				if (URLUtil.isNetworkUrl(url)) {
					mWebView.loadUrl(url);
				}
				if(data.hasExtra("isSMRecordView")){
					MainFragmentActivity.isSMRecordView = data.getBooleanExtra("isSMRecordView", false);
				}else{
					MainFragmentActivity.isSMRecordView = false;
				}
			}
			break;
	
		default:
			/**
			 * 支付结果
			 */
			if(data==null || !data.getExtras().containsKey("pay_result"))
				break;
			String str = data.getExtras().getString("pay_result");
			
			// The comparison ignores case. "success" maps to r=0, "fail" to r=1 and "cancel" to
			// r=-1, and any other value loads nothing.
			if(str.equalsIgnoreCase("success")){
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/order/upmpResultFront.htm?r=0");
				break;
			}
			if(str.equalsIgnoreCase("fail")){
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/order/upmpResultFront.htm?r=1");
				break;
			}
			if(str.equalsIgnoreCase("cancel")){
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/order/upmpResultFront.htm?r=-1");
				break;
			}
			break;
		}
	}
	//接收webView 返回的消息
	public Object onMessage(String id, Object data) {
		// Returns null for every id and data.
		return null;
	}
	/**
	 * 摇一摇功能
	 */
	private void doYaoyiYao(){
		mVibrator = (Vibrator)getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(getActivity());
		// Each shake stops listening, plays sound and vibrates, then 2000 ms later reloads the
		// shake page with mode=abcs, cancels vibration and listens again. This allows one shake
		// per two seconds.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				mShakeListener.stop();
				startVibrato(); //开始 震动
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/shake.htm"+ endUrl+"&mode=abcs");
						mVibrator.cancel();
						mShakeListener.start();
					}
				}, 2000);
			}
		});
		
	}
	public void startVibrato() {
		// Each call creates a new player, which releases itself once playback completes.
		final MediaPlayer mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.shake_sound_male);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mMediaPlayer.start();
		// The pattern alternates off and on, starting with off: wait 500 ms, vibrate 200 ms, pause
		// 500 ms, vibrate 200 ms, for 1400 ms in all.
		long[] pattern = { 500, 200, 500, 200 }; 
		mVibrator.vibrate(pattern, -1); //-1 不重复
	}
	/**
	 * 网络请求 分类数据
	 */
	private void getNetAndInitFenLei() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Nothing changes if the request fails.
		asyncHttpClient.get("http://m.mall.example/xml/appcategoryjson.htm"+ endUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					// Line breaks are stripped before parsing. The "catelist" member holds the
					// category array.
					String jsonstring = new String(responseBody, "utf-8").replaceAll("\n", "").replaceAll("\r", "");
					String jsonArray = GsonUtil.getJsonObject(jsonstring).get("catelist").toString();
					// mList is replaced in place, and a new list adapter is built on it for each
					// fetch.
					mList.clear();
					mList.addAll(GsonUtil.json2ListClassify(jsonArray));
					ListView mListView	= (ListView)fenlei.findViewById(R.id.listView1);
					classfityListAdapter = new ClassfityListAdapter(getActivity(), mList);
					mListView.setAdapter(classfityListAdapter);
					mListView.setOnItemClickListener(HomeFragment.this);
					// The grid starts on the first category's sub-items. With an empty list,
					// mSubList keeps its previous contents.
					if(mList.size() > 0){
						mSubList.clear();
						Classify temp = mList.get(0);
						mSubList.addAll(temp.getmSubList());
					}
					GridView mGridView	= (GridView)fenlei.findViewById(R.id.gridView1);
					classfityGridAdapter = new ClassfityGridAdapter(getActivity(), mSubList);
					mGridView.setAdapter(classfityGridAdapter);
					mGridView.setOnItemClickListener(HomeFragment.this);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	@SuppressLint("NewApi")
	public void toMySanjia(String type) {
		// "login" behaves like a tap on tab 6 through onClick. "zhuxiao" loads the logout page,
		// and any other value does nothing.
		if("login".equals(type)){
			onClick(mCheckBox6);
		}else if("zhuxiao".equals(type)){
			mWebView.loadUrl("http://m.mall.example/mall/mp/touch/customer/logout.htm?srcAddr=/mall/mp/touch/index.htm");
		}
	}
	@SuppressLint("NewApi") @Override
	public void onResume() {
		// Forwards the fragment lifecycle to the Cordova web view, both here and in onPause.
		mWebView.onResume();
		super.onResume();
	}
	@SuppressLint("NewApi") @Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Stops shake sensing once the fragment leaves its activity.
		if(mShakeListener != null){
			mShakeListener.stop();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list and the grid share this listener, and the adapter tells them apart. A list
		// click refills mSubList in place, and the grid adapter sees the change because it was
		// built on that same list; for example, row 2 shows mList.get(2)'s sub-items.
		if(classfityListAdapter.equals(parent.getAdapter())){
			classfityListAdapter.upDateViewStyle(position);
			mSubList.clear();
			mSubList.addAll(mList.get(position).getmSubList());
			classfityGridAdapter.notifyDataSetChanged();
		}
		if(classfityGridAdapter.equals(parent.getAdapter())){
			// The web view is hidden at this point, and onPageFinished shows it once the loaded
			// page completes.
			mWebView.loadUrl(mSubList.get(position).getUrl());
			fenlei.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on the Enter key-down, so the matching key-up does not search twice.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			//隐藏软键盘
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String seachText = et_seach.getText().toString().trim();
			try {
				// Encodes as form data, so "red shoes" becomes "red+shoes".
				String text = URLEncoder.encode(seachText, "utf-8");
				mWebView.setVisibility(View.VISIBLE);
				fenlei.setVisibility(View.GONE);
				mWebView.loadUrl("http://m.mall.example/mall/mp/touch/disp/search.htm"+endUrl+"&searchKeyword="+text);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the EditText still handle the key itself.
		return false;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// FULLSCREEN hides both bars and shows the close button, which the btnCloseFullScreen case
		// undoes. CHANGE_LOGIN_STATE relabels the shared login button.
		case CODE.FULLSCREEN:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btnCloseFullScreen.setVisibility(View.VISIBLE);
					rl_bot.setVisibility(View.GONE);
					rl_top.setVisibility(View.GONE);
				}
			});
			break;
		case CODE.CHANGE_LOGIN_STATE:
			AppContext.btnLogin.setText("注销");
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
