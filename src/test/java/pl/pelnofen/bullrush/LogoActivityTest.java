/*
 * Checks the splash screen: the logo shows, back presses neither finish it nor start anything, and
 * after its delay it starts MainMenuActivity and finishes. The wait uses real sleeps of 100 ms,
 * idling the main looper after each, up to 50 times, until a started intent appears.
 */
package pl.pelnofen.bullrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Test
	public void logoOpensTheMainMenuAfterItsDelayAndIgnoresBack() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertTrue(logo.findViewById(R.id.IMAGEVIEW_logo).isShown());

		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logo.isFinishing());
		assertNull(shadowOf(logo).getNextStartedActivity());

		Intent started = null;
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(logo).getNextStartedActivity();
		}
		assertEquals(MainMenuActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}
}
