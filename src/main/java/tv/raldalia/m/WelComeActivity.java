/*
 * Shows a pager of full-screen welcome images, then opens CustomScaleAnimation. On first launch it
 * shows two bundled guide images and records this in the "appstart" preferences. Later launches
 * build pages from URLs saved in the "loading" preferences, but only inside a saved date window
 * and only for images the image loader's disk cache holds; otherwise a default image is used. Each
 * start also requests fresh image data from a server and saves it for the next launch. While
 * resumed, a scheduled task turns a page every 3 seconds and leaves after the last page, and a
 * left swipe on the last page also leaves.
 */
package tv.raldalia.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renlevo.sanjia.adpter.LoadingAdapter;
import com.renlevo.sanjia.util.GsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * Use a ViewPager's PagerAdapter to make it work.
 * 
 */
public class WelComeActivity extends Activity {
	private ViewPager viewPager;
	/**
	 * One indicator view per page, built by initDots; it stays null when there is only one page.
	 */
	private List<View> dots;
	/**
	 * Page images shared by the adapter, the dots and ViewPagerTask, whose modulo wraps on this
	 * array's length.
	 */
	private Drawable[] drawables;
	private int oldPosition = 0;// 记录上一次点的位置
	/**
	 * Index of the page shown, written by the page listener and by ViewPagerTask and read by
	 * dispatchTouchEvent to detect the last page.
	 */
	private int curPosition = 0;
	/**
	 * X of the latest ACTION_DOWN, compared with the ACTION_UP x to detect a leftward swipe.
	 */
	int lastX;

	private ImageLoader mImageLoader;
	/**
	 * Written by the response handler and read by initDrawables on a later launch.
	 */
	private SharedPreferences spLoading;
	private SharedPreferences.Editor spEditor;
	private AsyncHttpResponseHandler mAsyncHttpResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Must run before initDrawables reads the loader's disk cache and before getUpdateImages
		// uses the loader.
		initImageLoader();
		SharedPreferences preferences = getSharedPreferences("appstart", Context.MODE_PRIVATE);
		spLoading = getSharedPreferences("loading", Context.MODE_PRIVATE);
		spEditor = spLoading.edit();
		// 0 means the guide images have not been shown yet.
		int is_guid = preferences.getInt("is_guid", 0);
		if (is_guid == 0) {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.app_guid_1);
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.app_guid_2);

			drawables = new Drawable[2];
			drawables[0] = drawable1;
			drawables[1] = drawable2;

			// commit writes the flag at once, so the guide is shown on one launch only.
			preferences.edit().putInt("is_guid", 1).commit();
		} else {
			drawables = initDrawables();
		}
		initDots(drawables);
		initPager(drawables);

		// The request runs in the background; the pages are already built, so its results only
		// take effect on the next launch.
		getUpdateImages();

	}

	private void initPager(Drawable[] drawables) {
		// The adapter and page listener are set only when there is at least one image.
		if (drawables.length > 0) {
			LoadingAdapter adapter = new LoadingAdapter(this, drawables);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		}
	}

	/**
	 * Sends device details from AppContext as request parameters, and on success stores the image
	 * window and URLs in spLoading.
	 */
	private void getUpdateImages() {
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("type", AppContext.type);
		mRequestParams.put("UDID", AppContext.udid);
		mRequestParams.put("OSType", AppContext.ostype);
		mRequestParams.put("AppVersion", AppContext.appversion);
		mRequestParams.put("OSVersion", AppContext.osversion);
		mRequestParams.put("IMEI", AppContext.imei);

		mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String str_res = new String(responseBody, "utf-8");
					Log.d("sanjia", str_res);
					// Newlines are stripped before JSON parsing; a body that is empty after this
					// is ignored and the stored values stay as they were.
					str_res = str_res.replace("\n", "");
					if (!"".equals(str_res)) {
						JsonObject jsonAll = GsonUtil.getJsonObject(str_res);
						String start = jsonAll.get("start").getAsString();
						String end = jsonAll.get("end").getAsString();
						int num = jsonAll.get("num").getAsInt();
						JsonArray arr = jsonAll.get("imglist").getAsJsonArray();
						String imgurls = "";
						for (int i = 0; i < arr.size(); i++) {
							String image320 = arr.get(i).getAsJsonObject()
									.get("image320").getAsString();
							String image480 = arr.get(i).getAsJsonObject()
									.get("image480").getAsString();
							String image640 = arr.get(i).getAsJsonObject()
									.get("image640").getAsString();
							String image720 = arr.get(i).getAsJsonObject()
									.get("image720").getAsString();
							String image1080 = arr.get(i).getAsJsonObject()
									.get("image1080").getAsString();
							DisplayMetrics mDisplayMetrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay()
									.getMetrics(mDisplayMetrics);
							// Picks the smallest variant at least as wide as the screen: a width
							// of 600 falls in 481 to 640 and adds image640, and a width of 1080
							// adds image1080. Two items on a 720-pixel screen give ";u1;u2".
							int screenWidth = mDisplayMetrics.widthPixels;
							if (screenWidth <= 320) {
								imgurls += ";" + image320;
							} else if (screenWidth <= 480 && screenWidth > 320) {
								imgurls += ";" + image480;
							} else if (screenWidth <= 640 && screenWidth > 480) {
								imgurls += ";" + image640;
							} else if (screenWidth <= 720 && screenWidth > 640) {
								imgurls += ";" + image720;
							} else if (screenWidth > 720) {
								imgurls += ";" + image1080;
							}
							// Preloads the URL just picked, the one saved and read back from the cache.
							mImageLoader.loadImage(imgurls.substring(imgurls.lastIndexOf(';') + 1), null);
						}
						// Every URL was added with a leading ";", so dropping the first character
						// turns ";a;b" into "a;b" for the split in initDrawables; an empty list stays "".
						imgurls = imgurls.substring(Math.min(1, imgurls.length()));
						// These keys are what initDrawables reads back.
						spEditor.putString("start", start);
						spEditor.putString("end", end);
						spEditor.putInt("num", num);
						spEditor.putString("urls", imgurls);
						spEditor.commit();

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// Nothing is saved on failure, so the next launch uses the values stored earlier.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		};

		mAsyncHttpClient.get("http://m.sample.example/xml/appstartjson.htm",
				mRequestParams, mAsyncHttpResponseHandler);

		mImageLoader.loadImage("", null);

	}

	/**
	 * With more than one page, adds a 10 by 10 pixel dot per page with 5 pixel side margins and
	 * highlights the first. With one page, the dot row is hidden and dots stays null.
	 */
	private void initDots(Drawable[] drawables) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wel_point);
		if (drawables.length != 1) {
			dots = new ArrayList<View>();
			linearLayout.removeAllViews();

			for (int i = 0; i < drawables.length; i++) {
				View view = new View(this);
				view.setBackgroundResource(R.drawable.dot_normal);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						10, 10);
				params.leftMargin = 5;
				params.rightMargin = 5;
				linearLayout.addView(view, params);
				dots.add(view);
			}

			// Page 0 is shown first, so its dot starts focused.
			dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		} else {
			linearLayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private Drawable[] initDrawables() {
		Drawable drawables[] = null;
		String imgurls = spLoading.getString("urls", "");
		if ("".equals(imgurls)) {
			Drawable drawable0 = getResources().getDrawable(R.drawable.loading);
			drawables = new Drawable[1];
			drawables[0] = drawable0;
		} else {
			String imgs[] = imgurls.split(";");
			// Missing dates default to a very wide window.
			String start = spLoading.getString("start", "1990-01-01");
			String end = spLoading.getString("end", "3014-01-01");
			// Start moves to the beginning of its day and end to the last second of its day, so
			// the window includes both whole dates.
			start += " 00:00:00";
			end += " 23:59:59";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				Date t_start = sdf.parse(start);
				Date t_end = sdf.parse(end);

				Date now = new Date();

				// The window is exclusive at its edges: the current time must be strictly after
				// the start and before the end.
				if (now.after(t_start) && now.before(t_end)
						&& imgs.length > 0) {
					drawables = new Drawable[imgs.length];
					for (int i = 0; i < imgs.length; i++) {
						// Each image is read from the loader's disk cache under its URL, so it
						// shows only if an earlier download stored it there; else the default image.
						File file = mImageLoader.getDiskCache().get(imgs[i]);
						String filename = file == null ? "" : file.getAbsolutePath();
						Drawable draw = Drawable.createFromPath(filename);
						drawables[i] = draw == null ? getResources().getDrawable(R.drawable.loading) : draw;
					}
				} else {
					drawables = new Drawable[1];
					Drawable drawable = getResources().getDrawable(
							R.drawable.loading);
					drawables[0] = drawable;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				drawables = new Drawable[] { getResources().getDrawable(R.drawable.loading) };
			}
		}

		return drawables;
	}

	/**
	 * The disk cache names files by the MD5 of the URL, and it is that URL key which initDrawables
	 * passes to getDiskCache().get. LIFO processing runs the newest queued request first.
	 */
	private void initImageLoader() {
		// init image loader
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	/**
	 * Moves the focused dot from the old page to the new one and keeps curPosition in step with
	 * manual swipes.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			curPosition = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	/**
	 * Runs on the executor thread, so each view change or navigation is posted through
	 * runOnUiThread.
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// With 3 pages the ticks give 1, 2, then (2+1)%3 = 0, which leaves 3 seconds after the
			// last page appears. With one page, (0+1)%1 = 0, so the first tick leaves.
			curPosition = (curPosition + 1) % drawables.length;
			if (curPosition == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stops further ticks before finish, so navigation does not repeat.
						if (!scheduledExecutorService.isShutdown()) {
							scheduledExecutorService.shutdown();
						}
						Intent intent = new Intent(WelComeActivity.this,
								CustomScaleAnimation.class);
						WelComeActivity.this.startActivity(intent);
						WelComeActivity.this.finish();
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						viewPager.setCurrentItem(curPosition);
					}
				});
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x = ev.getX();
			// A swipe counts when the finger moves more than 100 pixels left: down at 500 and up
			// at 350 gives 150.
			if (lastX - x > 100) {
				// With 2 pages, leaving needs curPosition 1; swipes on earlier pages just turn the
				// page.
				if (curPosition == viewPager.getAdapter().getCount() - 1) {
					Intent intent = new Intent(WelComeActivity.this,
							CustomScaleAnimation.class);
					WelComeActivity.this.startActivity(intent);
					WelComeActivity.this.finish();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created in onResume and shut down in onPause or when the task navigates away.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// onPause shuts the executor down, and a shut-down executor cannot accept tasks, so each
		// resume creates a new one. The first page turn is 3 s after resume.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3,
				3, TimeUnit.SECONDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
		// Stops the timer while paused, so no page turn or navigation happens in the background.
		if (!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
		JPushInterface.onPause(this);
	}
}
