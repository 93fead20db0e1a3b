/*
 * Hosts the sliding-menu screen and serves as the Cordova host for the web content. onCreate wraps
 * menu_frame and content_frame in a SlidingMenu, applies the transformer passed in at construction
 * to the menu behind, and places MenuFragment in the menu frame. switchContent replaces whatever
 * fragment fills the content frame. Activity results and plugin messages go either to a pending
 * CordovaPlugin or to the HomeFragment when it is the current content.
 */
package tv.raldalia.m;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * 主界面：菜单(MenuFragment，tag "menu")在内容之后，按给定的效果滑出；内容区显示 switchContent 放入的页面
 */
public class MainFragmentActivity extends FragmentActivity implements CordovaInterface {
	/** 从设置页打开的网页，返回键回到设置页 */
	public static boolean backToSetting = false;
	/** 设置页是否先显示扫描记录 */
	public static boolean isSMRecordView = false;

	private SlidingMenu.CanvasTransformer mTransformer;
	private SlidingMenu mSlidingMenu;
	/**
	 * Lives as long as the activity and is handed to plugins through getThreadPool.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * The plugin waiting for the next activity result; startActivityForResult or
	 * setActivityResultCallback sets it, and a result clears it.
	 */
	private CordovaPlugin activityResultCallback;

	public MainFragmentActivity(SlidingMenu.CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(View.inflate(this, R.layout.menu_frame, null));
		mSlidingMenu.setContent(View.inflate(this, R.layout.content_frame, null));
		mSlidingMenu.setBehindCanvasTransformer(mTransformer);
		setContentView(mSlidingMenu);
		// commit runs later on the main thread, so the menu fragment does not yet exist when
		// onCreate returns.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment(), "menu").commit();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	public void ExitApp() {
		finish();
	}

	private HomeFragment getHomeFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return fragment instanceof HomeFragment ? (HomeFragment) fragment : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 片段发出的请求已由片段处理，其余(如银联支付控件的结果)交给首页
		if ((requestCode >> 16) != 0) {
			// The support library marks requests started by a fragment in the upper 16 bits, so
			// request 10 made by the activity gives 0 and goes on, while a fragment's request
			// stops here.
			return;
		}
		HomeFragment homeFragment = getHomeFragment();
		if (activityResultCallback != null) {
			CordovaPlugin callback = activityResultCallback;
			// Cleared before the call so that a plugin starting a new request from its handler
			// keeps its new callback.
			activityResultCallback = null;
			callback.onActivityResult(requestCode, resultCode, data);
		} else if (homeFragment != null) {
			// A pending plugin takes the result ahead of the home page; with neither present, the
			// result is dropped.
			homeFragment.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		HomeFragment homeFragment = getHomeFragment();
		// Only the home page answers messages; any other content gets null.
		return homeFragment == null ? null : homeFragment.onMessage(id, data);
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
