/*
 * Shows a splash screen for two seconds. A background thread sleeps and then posts runMainActivity
 * to a handler created on the main thread, which opens MainMenuActivity and finishes the splash.
 * Back, home and touch events are all consumed, so the splash cannot be skipped.
 */
package pl.pelnofen.bullrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;

public class LogoActivity extends Activity {

	private Animation mWaitFadeAnimation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		ImageView logoImage = (ImageView) findViewById(R.id.IMAGEVIEW_logo);
		final Handler handler = new Handler();

		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(2000);
					// startActivity and finish are posted back to the handler instead of being
					// called on the sleeping thread.
					handler.post(new Runnable() {

						public void run() {
							runMainActivity();
						}

					});
				} catch (Exception e) {
				}
			}

		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void runMainActivity() {

		startActivity(new Intent(LogoActivity.this, MainMenuActivity.class));

		// Finishing removes the splash from the back stack, so backing out of the menu does not
		// return here.
		finish();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
