package pl.pelnofen.bullrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric as Android would, from its launcher activity: not a test, run
 * only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The host plays the sound assets; Robolectric needs to be told that they are media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show(logo);
		Intent next = null;
		// Waits with no time limit until the logo starts another screen, so the run never ends if
		// it never does. The sleep lets real time pass before idle() runs what is queued on the
		// main looper.
		while (next == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
		}
		System.out.println("After the logo's delay it opened " + next.getComponent().getShortClassName()
				+ (logo.isFinishing() ? " and finished." : "."));
		// The next screen is whatever class the logo's intent names, built with that intent so it
		// gets the intent's extras.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(screen, next).setup().get());
	}

	private static void show(Activity activity) {
		System.out.println("Screen shown: " + activity.getClass().getSimpleName());
		list(activity.getWindow().getDecorView());
	}

	private static void list(View view) {
		// Lists only ids from the app's own resources (package byte 0x7f), skipping views without
		// an id and framework ids.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			System.out.println("  " + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId())
					+ (view.hasOnClickListeners() ? " (button)" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				list(((ViewGroup) view).getChildAt(i));
	}
}
