package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void appStartsFromLauncherAndReachesMainScreenWithHomePage() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelComeActivity.class);
		WelComeActivity welcome = launch(WelComeActivity.class, launcher);
		Intent next = nextStarted();
		assertEquals(CustomScaleAnimation.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		CustomScaleAnimation main = mainScreen(next);
		assertTrue(lastUrl(main).startsWith("http://m.mall.example?type=a&UDID=A"));
	}
}
