/*
 * Runs the main menu: it sends taps to the play, help and extra screens and flips three stored
 * flags (sound, melody, vibration), with each button's icon showing its flag. On every resume it
 * reads the three flags from DataBase, redraws the icons and, if the melody flag is set, starts
 * looping background music. Pausing stops the music. The goToHelp flag keeps the music playing
 * during a visit to the help screen: set on that tap, it skips stopMusic in the next onPause and
 * startMusic in the next onResume, and is then cleared. The back key asks for confirmation before
 * the activity finishes.
 */
package pl.pelnofen.bullrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainMenuActivity extends Activity implements View.OnClickListener {

	
	/**
	 * The database is opened and closed around each use rather than held open for the activity's
	 * lifetime.
	 */
	private final DataBase db = new DataBase(this);
	private boolean goToHelp = false;
	private ImageButton sound, melody, vibra;
	/**
	 * Null whenever no music plays; startMusic checks this so it never creates a second player.
	 */
	private MediaPlayer music;		

	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.menu);  

		final ImageButton b_play = (ImageButton) findViewById(R.id.IMAGE_BUTTON_play);
		b_play.setOnClickListener(this);
		
		final TextView help = (TextView) findViewById(R.id.TEXT_VIEW_pomoc);
		help.setOnClickListener(this);
		
		final ImageButton ext = (ImageButton) findViewById(R.id.IMAGE_BUTTON_extra);
		ext.setOnClickListener(this);
		
		sound = (ImageButton) findViewById(R.id.IMAGE_BUTTON_main_sound);
		sound.setOnClickListener(this);
		melody = (ImageButton) findViewById(R.id.IMAGE_BUTTON_main_melody);
		melody.setOnClickListener(this);
		vibra = (ImageButton) findViewById(R.id.IMAGE_BUTTON_main_vibration);
		vibra.setOnClickListener(this);
				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();						
		stopMusic();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		db.open();		
		upDateSound(db.getSoundState());
		upDateMelody(db.getMelodyState());
		upDateVibra(db.getVibraState());
		db.close();
		// Music kept playing while help was shown, so it is not started again; clearing the flag
		// lets the next ordinary pause stop it.
		if (!goToHelp)
			startMusic();
		goToHelp = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!goToHelp)
			stopMusic();
	}

	private void startMusic() {
		if (music == null) {
			db.open();
			if (db.getMelodyState()) {
				// A player is made only when the melody flag is set; if getPlayer returns null,
				// music stays null and a later call tries again.
				music = Sample.getPlayer(this, "m1.mp3");
				if (music != null) {
					music.setVolume(0.9f, 0.9f);
					music.setLooping(true);
					music.start();
				}
			}
		}
		db.close();
	}
	
	private void stopMusic() {
		if (music != null) {
			// Releasing frees the player, and the null lets startMusic build a fresh one next
			// time.
			music.release();
			music = null;
		}
	}
		
	private void upDateSound(final boolean temp) {
		if (temp)
			sound.setBackgroundResource(R.drawable.sound1);
		else
			sound.setBackgroundResource(R.drawable.sound0);
	}
	
	private void upDateMelody(final boolean temp) {
		if (temp)
			melody.setBackgroundResource(R.drawable.music1);
		else
			melody.setBackgroundResource(R.drawable.music0);
	}
	
	private void upDateVibra(final boolean temp) {
		if (temp)
			vibra.setBackgroundResource(R.drawable.vibra1);
		else
			vibra.setBackgroundResource(R.drawable.vibra0);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean temp = false;        
		// Returning true consumes the back key, so only the dialog's positive button closes the
		// activity.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			getDialogExit().show();
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);        	
		}
		return temp;
	}
	
	private Dialog getDialogExit() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back or an outside touch cannot dismiss it; only the two buttons
		// close it.
		builder.setMessage(getString(R.string.ON_EXIT)) 
		.setCancelable(false)
		.setPositiveButton(getString(R.string.BUTTON_on_exit_yes), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				finish();
			}
		})
		.setNegativeButton(getString(R.string.BUTTON_on_exit_no), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

	
	@Override
	public void onClick(final View view) {		
		switch (view.getId()) {
		case R.id.IMAGE_BUTTON_play:
			startActivity(new Intent(this, WorldsMenuActivity.class));
			break;
			
		case R.id.TEXT_VIEW_pomoc:
			// Set before starting the activity so the onPause that follows leaves the music
			// running.
			goToHelp = true;
			startActivity(new Intent(this, HelpActivity.class));
			break;
			
		case R.id.IMAGE_BUTTON_extra:
			startActivity(new Intent(this, ExtraWorldsMenuActivity.class));
			break;
			
		case R.id.IMAGE_BUTTON_main_sound:
			db.open();
			final boolean testS = db.getSoundState();
			// Stores and shows the negated flag; for example, stored true writes false and shows
			// sound0.
			db.updateSounds(!testS);
			upDateSound(!testS);
			db.close();
			break;
			
		case R.id.IMAGE_BUTTON_main_melody:
			db.open();
			final boolean testM = db.getMelodyState();
			db.updateMelody(!testM);
			upDateMelody(!testM);
			// testM holds the old state: on becomes off and stops, off becomes on and starts;
			// startMusic re-reads the flag, so the update above must come first.
			if (testM)
				stopMusic();
			else 
				startMusic();
			db.close();
			break;
			
		case R.id.IMAGE_BUTTON_main_vibration:
			db.open();
			final boolean testV = db.getVibraState();
			db.updateVibrations(!testV);
			upDateVibra(!testV);
			db.close();
			break;			
		}		
	}
}
