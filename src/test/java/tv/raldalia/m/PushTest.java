/*
 * Drives the app's push handling under Robolectric by sending broadcasts with the JPush actions
 * and extras, as the push service would. A custom message makes the app start CustomPushService.
 * The test then builds that service from the started intent and checks the dialog it shows, the
 * picture beside its text and what a click on the text opens. An opened notification is checked to
 * start the main screen on the link from the extra JSON.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.raldalia.m.service.CustomPushService;

public class PushTest extends AppTestBase {
	/**
	 * Link carried in the extras; both tests expect it back as the "jpush_url" extra of the
	 * started main screen.
	 */
	private static final String LINK = "http://m.mall.example/mall/mp/touch/disp/newItems.htm";

	/** Sends a broadcast as the push service does and returns the service the app started. */
	private static Intent broadcast(Intent push) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push);
		// Robolectric delivers broadcasts on the main looper, so without idling the receiver would
		// not yet have run and no started service would be found.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	/** The colour in the middle of the picture left of the push text. */
	private static int leftPicture(TextView text) {
		// Index 0 of getCompoundDrawables is the left drawable; the test treats pixel (160, 160)
		// as its centre.
		return ((BitmapDrawable) text.getCompoundDrawables()[0]).getBitmap().getPixel(160, 160);
	}

	@Test
	public void customMessageShowsDialogWhoseClickOpensMainScreenOnLink() throws Exception {
		Intent service = broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新品上架").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		// Robolectric only records a started service, so the test builds the service from that
		// intent and runs onStartCommand itself.
		Robolectric.buildService(CustomPushService.class, service).create().startCommand(0, 1);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pd_context);
		assertEquals("新品上架", text.getText().toString());
		// The extra here is "{}", so there is no image URL, and the left picture is expected to
		// have this first colour.
		assertEquals(Color.rgb(0xe0, 0x40, 0x30), leftPicture(text));

		service = broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新品上架")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"linkUrl\":\"" + LINK + "\",\"imgUrl\":\"http://m.mall.example/img/push.png\"}"));
		assertEquals(CustomPushService.class.getName(), service.getComponent().getClassName());
		// held, as the system holds a running service
		CustomPushService running = Robolectric.buildService(CustomPushService.class, service).create().startCommand(0, 1).get();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final TextView pushed = (TextView) dialog.findViewById(R.id.pd_context);
		// The image named by imgUrl arrives asynchronously, so the looper is idled until the left
		// picture changes from the first colour to the one expected of the served image.
		idleUntil(new Condition() {
			public boolean holds() {
				return leftPicture(pushed) == Color.rgb(0xf3, 0x9c, 0x12);
			}
		});
		assertNotNull(running);

		pushed.performClick();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomScaleAnimation.class.getName(), main.getComponent().getClassName());
		assertEquals(LINK, main.getStringExtra("jpush_url"));
		// An activity started from a non-activity context such as a service needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openedNotificationOpensMainScreenOnLink() {
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"linkUrl\":\"" + LINK + "\"}"));
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomScaleAnimation.class.getName(), main.getComponent().getClassName());
		assertEquals(LINK, main.getStringExtra("jpush_url"));
		// The started intent is handed to mainScreen, and the last URL that screen loads must be
		// the link itself.
		assertEquals(LINK, lastUrl(mainScreen(main)));
	}
}
