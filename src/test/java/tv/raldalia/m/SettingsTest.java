/*
 * Exercises the settings screen and the QR scanner under Robolectric, with DataBaseContext holding
 * the scan records that both use. A scan is simulated by encoding a URL with ZXing into an NV21
 * camera frame, passing it to the capture activity's preview callback, and handing the result back
 * to the main screen by hand. Other tests click each settings row and check the result URL, the
 * backToSetting flag and the cleared login. The remaining tests cover the scan record list, the
 * clear-history confirmation, and the push switch saved in the "tz" preferences and applied
 * through JPushInterface.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlevo.qr_codescan.MipcaActivityCapture;
import com.renlevo.sanjia.util.DataBaseContext;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.raldalia.m.bean.SMRecord;

public class SettingsTest extends AppTestBase {
	/**
	 * Every row's result URL must start with this prefix, followed by the page path and "type=a".
	 */
	private static final String STORE = "http://m.store.example/mall/mp/touch/";

	private static SettingActivity settings() {
		// setup runs the activity through create, start, resume and visible, so each call returns
		// a freshly shown screen; the row loop needs a new one per row because each click finishes
		// it.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void saveRecord(String url, String time) {
		SMRecord record = new SMRecord();
		record.setUrl(url);
		record.setTime(time);
		// Records go straight into the app's database so that a test can start with a filled scan
		// list without scanning.
		DataBaseContext.getInstance(RuntimeEnvironment.getApplication()).insertSMRecord(record);
	}

	private static List<SMRecord> records() {
		return DataBaseContext.getInstance(RuntimeEnvironment.getApplication()).selectSMRecord();
	}

	/** A camera preview frame (NV21) holding the QR code of the text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The matrix is 200 by 200 pixels and is drawn into the top-left corner of the frame.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 is a full-size Y plane of width*height bytes followed by interleaved V/U bytes at
		// quarter resolution (width*height/2), hence 3/2; a 640x480 preview gives 307200 + 153600
		// = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the colour planes carry no colour; the loop below overwrites
		// only the Y plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only luminance is written; every point outside the 200-pixel code is left white
				// around it.
				boolean black = x < 200 && y < 200 && matrix.get(x, y);
				frame[y * width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void scannedCodeIsSavedAndLoaded() throws Exception {
		CustomScaleAnimation main = mainScreen();
		// The scanner can be opened from the menu's rl_sao row and from the home page's
		// img_pinglun; the menu start is only checked, and the home start is the one followed.
		menu(main).getView().findViewById(R.id.rl_sao).performClick();
		ShadowActivity.IntentForResult fromMenu = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), fromMenu.intent.getComponent().getClassName());
		home(main).getView().findViewById(R.id.img_pinglun).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());

		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric's fake holder does not fire its callbacks itself; calling surfaceCreated
		// lets the capture activity open the camera and start the preview, which is asserted next.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The camera is read by reflection from a private field named "camera", so renaming that
		// field breaks this test.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// The frame is sized from the preview parameters so that its length matches what the
		// preview callback receives.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String url = "http://m.mall.example/mall/mp/touch/disp/item.htm?id=7";
		shadowOf(camera).invokePreviewCallback(qrFrame(url, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Robolectric does not route a finished activity's result to its caller, so the result is
		// delivered by hand with the intent that started the capture.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(url, lastUrl(main));
		assertEquals(url, records().get(0).getUrl());

		home(main).getView().findViewById(R.id.img_pinglun).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		// A "file:" result is expected to be ignored, so the loaded URL stays the scanned one.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "file:///sdcard/a.htm"));
		assertEquals(url, lastUrl(main));
	}

	@Test
	public void rowsReturnTheirPagesAndShowUser() {
		mainScreen();
		SettingActivity settings = settings();
		// With no userid saved, the name field shows this text; the version is expected to match
		// the app's version name.
		assertEquals("未登录", ((TextView) settings.findViewById(R.id.tv_uName)).getText().toString());
		assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

		int[] rows = { R.id.rl_liulan, R.id.rl_AbotMe, R.id.rl_GuKeLiuYan, R.id.rl_ShangWu, R.id.reLogin };
		String[] pages = { "appmgr/searchHistory.htm?", "aboutUs.htm?", "customer/leaveMsg.htm?", "customer/leaveMsg.htm?",
				"customer/login.htm?" };
		// Only the first three rows are expected to set backToSetting; the flag is cleared before
		// each click so a leftover true cannot pass.
		boolean[] backToSetting = { true, true, true, false, false };
		// The userid is saved once before the loop so that every fresh screen shows "u1"; the last
		// row, reLogin, is expected to remove it, which is checked after the loop.
		settings.getSharedPreferences("login", 0).edit().putString("userid", "u1").commit();
		for (int i = 0; i < rows.length; i++) {
			MainFragmentActivity.backToSetting = false;
			settings = settings();
			assertEquals("u1", ((TextView) settings.findViewById(R.id.tv_uName)).getText().toString());
			settings.findViewById(rows[i]).performClick();
			assertTrue(settings.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
			// startsWith allows further query parameters after "type=a", e.g. STORE +
			// "aboutUs.htm?type=a&x=1" passes.
			assertTrue(shadowOf(settings).getResultIntent().getStringExtra("url").startsWith(STORE + pages[i] + "type=a"));
			assertEquals(backToSetting[i], MainFragmentActivity.backToSetting);
		}
		assertFalse(settings.getSharedPreferences("login", 0).contains("userid"));
		// AppContext.btnLogin is static, and its text must have changed once the login row cleared
		// the user.
		assertEquals("登录", AppContext.btnLogin.getText().toString());

		settings = settings();
		settings.findViewById(R.id.rl_Kefu).performClick();
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		// The service row is expected to open the dialler through a VIEW intent on a tel: URI.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void scanRecordsListReopensRecordAndCloseLeavesListThenScreen() {
		saveRecord("http://m.mall.example/a.htm", "20260101100000");
		saveRecord("http://m.mall.example/b.htm", "20260102100000");
		SettingActivity settings = settings();
		View list = settings.findViewById(R.id.rl_smRecord_list);
		assertEquals(View.GONE, list.getVisibility());
		settings.findViewById(R.id.rl_SaoMiao).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.scrollView1).getVisibility());
		ListView listView = (ListView) settings.findViewById(R.id.listView1);
		// One list item for each of the two saved records.
		assertEquals(2, listView.getAdapter().getCount());

		// The first close only hides the open list and keeps the screen; the second close, with no
		// list showing, finishes the activity.
		settings.findViewById(R.id.tv_close).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(settings.isFinishing());
		settings.findViewById(R.id.tv_close).performClick();
		assertTrue(settings.isFinishing());

		Intent recordView = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("isSMRecordView", true);
		// Started with isSMRecordView, the screen opens straight on the record list.
		settings = Robolectric.buildActivity(SettingActivity.class, recordView).setup().get();
		listView = (ListView) settings.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_smRecord_list).getVisibility());
		// Position 0 is expected to be b.htm, the record saved last, so the list shows the newest
		// record first.
		listView.performItemClick(null, 0, 0);
		Intent result = shadowOf(settings).getResultIntent();
		assertEquals("http://m.mall.example/b.htm", result.getStringExtra("url"));
		assertTrue(result.getBooleanExtra("isSMRecordView", false));
		// A record opened from this view is expected to set backToSetting and to echo
		// isSMRecordView in the result.
		assertTrue(MainFragmentActivity.backToSetting);
	}

	@Test
	public void clearHistoryEmptiesRecordsAndSaysSo() {
		saveRecord("http://m.mall.example/a.htm", "20260101100000");
		settings().findViewById(R.id.rl_ClearLiShi).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion and toast may be posted to the main looper, so the looper is idled before
		// the record list and the toast are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(records().isEmpty());
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSwitchIsSavedAndApplied() {
		SettingActivity settings = settings();
		CheckBox push = (CheckBox) settings.findViewById(R.id.ch_push);
		// The first click turns push off: it saves false under "isinit" and stops JPush, and a
		// newly built screen reads the saved value and starts unchecked.
		push.performClick();
		assertFalse(settings.getSharedPreferences("tz", 0).getBoolean("isinit", true));
		assertTrue(JPushInterface.isPushStopped(settings));
		assertFalse(((CheckBox) settings().findViewById(R.id.ch_push)).isChecked());
		// The second click on the original screen turns push back on and resumes it.
		push.performClick();
		assertTrue(settings.getSharedPreferences("tz", 0).getBoolean("isinit", false));
		assertFalse(JPushInterface.isPushStopped(settings));
	}
}
