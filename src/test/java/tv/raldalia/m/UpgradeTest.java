/*
 * Tests the version check and upgrade flow against the XML served at CHECK. The main screen and
 * the settings check row both lead to a non-cancelable upgrade dialog. Its positive button
 * downloads the package to app.apk in external storage, and the installer opens only when that
 * package's signatures match the app's own. serveVersions sets the current and minimum versions in
 * the answer, and after ShopServer.reset the check is expected to offer an upgrade again.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

public class UpgradeTest extends AppTestBase {
	private static final String CHECK = "/mall/mp/touch/appmgr/versionCheck.htm";

	private static void serveVersions(String current, String min) {
		ShopServer.put(CHECK, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Version><CurVersion>" + current
				+ "</CurVersion><MinVersion>" + min + "</MinVersion><AppNotice>n</AppNotice>"
				+ "<AppAction>http://m.mall.example/download/app.apk</AppAction></Version>");
	}

	/**
	 * The check answers asynchronously, so the looper is idled until the dialog shows; each caller
	 * then gets the title and the non-cancelable state checked.
	 */
	private static AlertDialog upgradeDialog() throws Exception {
		idleUntil(new Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本有更新,确认是否升级？", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}

	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "app.apk");
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toastShown(final String text) throws Exception {
		idleUntil(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void newerVersionShowsUpgradeLinesAndUnsignedDownloadShowsError() throws Exception {
		mainScreen();
		AlertDialog dialog = upgradeDialog();
		// With the default served data, the notice is expected to be split into numbered lines.
		assertEquals("1. 修复已知问题\n2. 提升稳定性", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		toastShown("下载地址异常，请稍候再试！");
		// The download dialog reaches 100% before it closes.
		assertEquals("100%", ((TextView) download.findViewById(R.id.textView2)).getText().toString());
		assertFalse(download.isShowing());
		// The saved file must match the served file in size, so the error comes from the signature
		// check and not from the download, and no installer starts.
		assertEquals(new File("stubs/server/www/download/app.apk").length(), apk().length());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void packageSignedLikeTheAppOpensInstaller() throws Exception {
		// The same signature is set on the archive and on the installed package, so the app's
		// comparison matches and the installer opens.
		Signature[] signatures = { new Signature("0a1b2c3d") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "tv.raldalia.m";
		archive.signatures = signatures;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("tv.raldalia.m").signatures = signatures;
		mainScreen();
		press(upgradeDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void belowMinimumVersionForcesUpgradeOrExit() throws Exception {
		// With current and minimum both 1.1, above the installed 1.0.0, the negative button reads
		// as exit, and pressing it finishes the main screen.
		serveVersions("1.1", "1.1");
		CustomScaleAnimation main = mainScreen();
		AlertDialog dialog = upgradeDialog();
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsCheckSaysLatestOrOffersUpgrade() throws Exception {
		// The current version equals the installed 1.0.0, so the check is expected to report that
		// no upgrade is needed.
		serveVersions("1.0.0", "1.0.0");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_checkVerSion).performClick();
		toastShown("您已安装最新应用，无需升级!");

		ShopServer.reset();
		settings.findViewById(R.id.rl_checkVerSion).performClick();
		press(upgradeDialog(), DialogInterface.BUTTON_POSITIVE);
		// No signatures are registered in this test, so the downloaded package fails the check and
		// this toast is expected.
		toastShown("安装包校验失败，请稍候再试！");
	}
}
