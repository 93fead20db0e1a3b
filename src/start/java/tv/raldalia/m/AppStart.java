package tv.raldalia.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, as a device runs it: the application, WelComeActivity from
 * the launcher intent, the clock running through the welcome pages to the main screen with its
 * home page requested, the stand-in shop server up. Writes a PNG of each screen it passes to
 * target/screens. Run with: mvn -Pstart test
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelComeActivity.class);
		WelComeActivity welcome = launch(WelComeActivity.class, launcher);
		save(welcome.getWindow().getDecorView(), "1-welcome");
		Intent main = nextStarted();
		CustomScaleAnimation screen = mainScreen(main);
		System.out.println("main screen up, home page requested: " + lastUrl(screen));
		save(screen.getWindow().getDecorView(), "2-main");
		screen.getSlidingMenu().toggle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		save(screen.getWindow().getDecorView(), "3-menu");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "4-upgrade-dialog");
		}
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/screens/" + name + ".png");
	}
}
