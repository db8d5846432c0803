package com.app.nongyongjixie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: the app runs against the stub portal (stubs/), which must be up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabActivity.class, HostShadows.RealActivityGroup.class,
		HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.ParentActivity.class, HostShadows.NoSandbox.class })
public abstract class PortalTest {

	/** As on a device that is touched: no list row is selected, so a list stays at its top. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a bottom bar button and returns the tab activity it shows. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T clickTab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return (T) main.getCurrentActivity();
	}

	/** A view of the shown tab's activity (its window starts a new id namespace). */
	static <T extends View> T tabView(MainActivity main, int id) {
		return main.getTabHost().getCurrentView().findViewById(id);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
