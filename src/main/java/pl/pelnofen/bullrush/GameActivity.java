/*
 * Runs one board of the game. It reads the world, the board and the extra flag from the launching
 * intent, has the Scena view load that board, and switches between the start, play, loading and
 * game-over overlays. The sound, vibration and melody flags are read from DataBase at creation and
 * written back each time their buttons are toggled. Background music plays only while MELODY is
 * set, and it is stopped on pause, at game over and on destroy. setOver posts its work to the
 * handler, so the game-over screen is built on that handler's thread.
 */
package pl.pelnofen.bullrush;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameActivity extends Activity implements View.OnClickListener {

	/**
	 * Zero-based board index within the world. It is shown to the player as BOARD + 1, and
	 * DataBase is queried with BOARD + 1.
	 */
	public int BOARD;
	/**
	 * Zero-based world index. Only 0, 1 and 2 map to tile and background drawables.
	 */
	public int WORLD;
	/**
	 * Selects the extra boards. The limits in setOver and onClick give extra worlds boards 0..5
	 * and regular worlds boards 0..17.
	 */
	public boolean EXTRA;
	private Scena scena;

	private final Handler handler = new Handler();
	/**
	 * Shared instance, opened and closed around each use. setOver and the next button create their
	 * own instances instead.
	 */
	private final DataBase db = new DataBase(this);

	/**
	 * Null whenever no music player exists. startMusic relies on this so it never creates a second
	 * player.
	 */
	private MediaPlayer music;

	public boolean SOUNDS;
	public boolean MELODY;
	public boolean VIBRATION;

	private Sample j1, j2;

	// banners
	private ImageView banner;
	private ImageView s1;
	private ImageView s2;
	private ImageView s3;
	private ImageView his1;
	private ImageView his2;
	private ImageView his3;

	// text views
	private TextView world_board;

	// info
	private TextView score;
	private TextView hiscore;

	// buttons
	private ImageButton replay;
	private ImageButton start;
	private ImageButton next;
	private ImageButton menu;
	private ImageButton back;
	private ImageButton pause;
	private ImageButton start_replay;

	// image view
	private ImageView helpImage;

	// layouts
	private RelativeLayout lstart;
	private RelativeLayout lplay;
	private RelativeLayout lloading;
	private RelativeLayout lover;

	// sounds buttons
	private ImageButton sound;
	private ImageButton vibra;
	private ImageButton melody;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// init variables
		banner = (ImageView) findViewById(R.id.IMAGE_VIEW_over_banner);
		s1 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_1);
		s2 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_2);
		s3 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_3);
		his1 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_hi_1);
		his2 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_hi_2);
		his3 = (ImageView) findViewById(R.id.IMAGE_VIEW_star_hi_3);

		// texts views
		world_board = (TextView) findViewById(R.id.TEXTVIEW_world_board);

		// info
		score = (TextView) findViewById(R.id.TEXT_VIEW_score);
		hiscore = (TextView) findViewById(R.id.TEXT_VIEW_hi_score);

		// layouts
		lstart = (RelativeLayout) findViewById(R.id.LAYOUT_GAME_START);
		lplay = (RelativeLayout) findViewById(R.id.LAYOUT_GAME_PLAY);
		lover = (RelativeLayout) findViewById(R.id.LAYOUT_GAME_OVER);
		lloading = (RelativeLayout) findViewById(R.id.LAYOUT_LOADING);

		// buttons
		replay = (ImageButton) findViewById(R.id.BUTTON_replay);
		replay.setOnClickListener(this);
		start = (ImageButton) findViewById(R.id.BUTTON_start);
		start.setOnClickListener(this);
		next = (ImageButton) findViewById(R.id.BUTTON_next);
		next.setOnClickListener(this);
		menu = (ImageButton) findViewById(R.id.BUTTON_menu);
		menu.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.BUTTON_back);
		back.setOnClickListener(this);
		pause = (ImageButton) findViewById(R.id.BUTTON_pause);
		pause.setOnClickListener(this);
		start_replay = (ImageButton) findViewById(R.id.BUTTON_start_replay);
		start_replay.setOnClickListener(this);

		helpImage = (ImageView) findViewById(R.id.IMAGE_VIEW_lesson);
		helpImage.setOnClickListener(this);

		// scena
		scena = (Scena) findViewById(R.id.scena);
		scena.setGameActivity(this);

		// If the intent has no extras, the defaults of 0 and false open regular board 0 of world
		// 0.
		WORLD = getIntent().getIntExtra(WorldsMenuActivity.WORLD, 0);
		BOARD = getIntent().getIntExtra(WorldsMenuActivity.BOARD, 0);
		EXTRA = getIntent().getBooleanExtra(WorldsMenuActivity.EXTRA, false);

		Log.d("EXTRA", EXTRA ? "extra" : "not extra");

		// Must run after WORLD, BOARD and EXTRA are read, because the help picture depends on all
		// three.
		checkHelpImage();

		loadBoard();
		setReady(false);

		// The flags are read before the buttons are drawn and before startMusic, which checks
		// MELODY.
		db.open();
		SOUNDS = db.getSoundState();
		VIBRATION = db.getVibraState();
		MELODY = db.getMelodyState();
		db.close();

		sound = (ImageButton) findViewById(R.id.IMAGE_BUTTON_game_sound);
		sound.setOnClickListener(this);
		upDateSound(SOUNDS);

		vibra = (ImageButton) findViewById(R.id.IMAGE_BUTTON_game_vibration);
		vibra.setOnClickListener(this);
		upDateVibra(VIBRATION);

		melody = (ImageButton) findViewById(R.id.IMAGE_BUTTON_game_melody);
		melody.setOnClickListener(this);
		upDateMelody(MELODY);

		j1 = new Sample(this, "j1.mp3", 1);
		j2 = new Sample(this, "j2.mp3", 1);

		startMusic();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and home are consumed here, so the player leaves only through the on-screen menu or
		// back buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		startMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sound samples and the bitmaps held by Scena's graph.
		stopMusic();
		j1.recycle();
		j2.recycle();
		scena.getGraph().recycleAll();
	}

	/**
	 * Any exception from stop or release is ignored. The field is still cleared, so a later
	 * startMusic can create a fresh player.
	 */
	public void stopMusic() {
		if (music != null) {
			try {
				music.stop();
				music.release();
			} catch (Exception e) {
			}
			music = null;
		}
	}

	public void startMusic() {
		// A player is created only when the melody is enabled and none exists. This makes repeated
		// calls from onResume and the replay buttons harmless.
		if (MELODY && music == null) {

			music = Sample.getPlayer(this, "m3.ogg");
			if (music != null) {
				music.setVolume(0.9f, 0.9f);
				music.setLooping(true);
				music.start();
			}
		}

	}

	/**
	 * Maps world 0..2 to its tiles drawable. Any other world gets -1, which is passed to loadAsset
	 * unchanged, as in the two background lookups below.
	 */
	public int getTilesId(int world) {

		//@formatter:off
		switch (world) {
			case 0:		return R.drawable.tiles1;
			case 1:		return R.drawable.tiles2;
			case 2:		return R.drawable.tiles3;
			default:	return -1;
		}
		//@formatter:on

	}

	public int getBackgroundId(int world) {

		//@formatter:off
		switch (world) {
		case 0:		return R.drawable.bg1;
		case 1:		return R.drawable.bg2;
		case 2:		return R.drawable.bg3;
		default:	return -1;
	}
		//@formatter:on

	}

	public int getBackground2Id(int world) {

		//@formatter:off
		switch (world) {
			case 0:		return R.drawable.bgb1;
			case 1:		return R.drawable.bgb2;
			case 2:		return R.drawable.bgb3;
			default:	return -1;
		}
		//@formatter:on
	}

	private void checkHelpImage() {

		// Hidden first, so a board without help never keeps the previous board's picture.
		helpImage.setVisibility(View.GONE);

		// Help pictures exist only for regular boards 0, 1 and 3 of world 0.
		if (WORLD == 0 && !EXTRA) {

			switch (BOARD) {

			case 0:
				helpImage.setImageResource(R.drawable.help1);
				helpImage.setVisibility(View.VISIBLE);
				break;

			case 1:
				helpImage.setImageResource(R.drawable.help2);
				helpImage.setVisibility(View.VISIBLE);
				break;

			case 3:
				helpImage.setImageResource(R.drawable.help3);
				helpImage.setVisibility(View.VISIBLE);
				break;

			}

		}

	}

	private void loadBoard() {
		scena.getBoard().loadAsset(WORLD, BOARD, EXTRA, getTilesId(WORLD),
				getBackgroundId(WORLD), getBackground2Id(WORLD));
	}

	public void setOver(final boolean won) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				stopMusic();

				if (won) {
					banner.setBackgroundResource(R.drawable.cleared);
					if (SOUNDS || MELODY)
						j1.play();
				} else {
					banner.setBackgroundResource(R.drawable.failed);
					if (SOUNDS || MELODY)
						j2.play();
				}

				// The score text is filled in before the overlay appears. The remaining views are
				// all updated before lover is shown at the end.
				score.setText("" + scena.getSheep().getScore());

				lstart.setVisibility(View.GONE);
				lplay.setVisibility(View.GONE);

				DataBase db = new DataBase(GameActivity.this);
				db.open();
				hiscore.setText(""
						+ db.getBoardHiScore(WORLD, BOARD + 1, EXTRA));

				if (scena.getSheep().NEW_HI_SCORE) {
					TextView his = (TextView) findViewById(R.id.TEXT_VIEW_txt_hi_score);
					his.setText(R.string.NEW_HI_SCORE);
					his.setTextColor(Color.RED);
					hiscore.setTextColor(Color.RED);
				} else {
					TextView his = (TextView) findViewById(R.id.TEXT_VIEW_txt_hi_score);
					his.setText(R.string.HI_SCORE);
					his.setTextColor(0xFF909090);
					hiscore.setTextColor(0xFF909090);
				}

				// A state below 4 is drawn as that many filled stars out of three. A state of 4 or
				// more skips the update and leaves the previous images in place. The same below-4
				// test decides the next button further down.
				int stars = db.getBoardState(WORLD, BOARD + 1, EXTRA);

				if (stars < 4) {

					if (stars > 0) {
						his1.setBackgroundResource(R.drawable.star1);
					} else {
						his1.setBackgroundResource(R.drawable.star0);
					}

					if (stars > 1) {
						his2.setBackgroundResource(R.drawable.star1);
					} else {
						his2.setBackgroundResource(R.drawable.star0);
					}

					if (stars > 2) {
						his3.setBackgroundResource(R.drawable.star1);
					} else {
						his3.setBackgroundResource(R.drawable.star0);
					}

				}

				LinearLayout ll_stars = (LinearLayout) findViewById(R.id.LAYOUT_win_stars);

				if (won) {
					ll_stars.setVisibility(View.VISIBLE);

					// Three stars minus the bonuses that were not picked up. For example,
					// TOTAL_BONUS 5 and TOTAL_PICKUP 4 give 3 - 1 = 2 stars. Missing three or more
					// gives 0 or less, which draws three empty stars.
					stars = 3
							- (scena.getBoard().TOTAL_BONUS - scena.getSheep().TOTAL_PICKUP);

					if (stars < 4) {

						if (stars > 0) {
							s1.setBackgroundResource(R.drawable.star1);
						} else {
							s1.setBackgroundResource(R.drawable.star0);
						}

						if (stars > 1) {
							s2.setBackgroundResource(R.drawable.star1);
						} else {
							s2.setBackgroundResource(R.drawable.star0);
						}

						if (stars > 2) {
							s3.setBackgroundResource(R.drawable.star1);
						} else {
							s3.setBackgroundResource(R.drawable.star0);
						}

					}
				} else {
					ll_stars.setVisibility(View.GONE);
				}

				boolean temp = false;

				// Boards before the last one (17 for regular, 5 for extra) show next when the
				// following board, stored as BOARD + 2, has a state below 4.
				if (BOARD < (EXTRA ? 5 : 17)) {

					if (db.getBoardState(WORLD, BOARD + 2, EXTRA) < 4)
						temp = true;
					else
						temp = false;

				} else {
					// Both branches give 2, so only worlds 0 and 1 can continue into a next world;
					// from world 2's last board, next stays hidden. In the extra case, both
					// regular board 11 and extra board 1 of the next world must have a state below
					// 4.
					if (WORLD < (EXTRA ? 2 : 2)) {
						if (EXTRA) {
							if (db.getBoardState(WORLD + 1, 11, false) < 4
									&& db.getBoardState(WORLD + 1, 1, EXTRA) < 4)
								temp = true;
							else
								temp = false;
						} else {
							if (db.getBoardState(WORLD + 1, 1, EXTRA) < 4)
								temp = true;
							else
								temp = false;
						}

					}
				}

				db.close();

				// INVISIBLE keeps the button's space in the layout, so the other buttons do not
				// move.
				next.setVisibility(temp ? View.VISIBLE : View.INVISIBLE);
				lover.setVisibility(View.VISIBLE);

			}

		});

	}

	/**
	 * Shows the start overlay with the board number. showReplay is true only when called from
	 * pause.
	 */
	public void setReady(boolean showReplay) {

		world_board.setText(String.valueOf(BOARD + 1));

		start_replay.setVisibility(showReplay ? View.VISIBLE : View.GONE);

		lplay.setVisibility(View.GONE);
		lover.setVisibility(View.GONE);
		lloading.setVisibility(View.GONE);
		lstart.setVisibility(View.VISIBLE);

	}

	private final void upDateSound(boolean temp) {

		if (temp)
			sound.setBackgroundResource(R.drawable.sound1);
		else
			sound.setBackgroundResource(R.drawable.sound0);

	}

	private final void upDateVibra(boolean temp) {

		if (temp)
			vibra.setBackgroundResource(R.drawable.vibra1);
		else
			vibra.setBackgroundResource(R.drawable.vibra0);

	}

	private final void upDateMelody(boolean temp) {

		if (temp)
			melody.setBackgroundResource(R.drawable.music1);
		else
			melody.setBackgroundResource(R.drawable.music0);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.BUTTON_start:
			lstart.setVisibility(View.GONE);
			lplay.setVisibility(View.VISIBLE);
			// Clearing scena.PAUSE resumes the game behind the play overlay.
			scena.PAUSE = false;
			break;

		case R.id.BUTTON_start_replay:
		case R.id.BUTTON_replay:

			startMusic();

			// The loading overlay is set before the work is posted. The runnable then waits 500
			// ms, resets and reloads the board, and setReady hides loading again.
			lloading.setVisibility(View.VISIBLE);
			lover.setVisibility(View.GONE);
			lstart.setVisibility(View.GONE);

			handler.post(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}

					scena.reset();
					loadBoard();
					setReady(false);

				}

			});

			break;

		case R.id.BUTTON_next: {

			startMusic();
			DataBase db = new DataBase(this);
			db.open();

			// Advances within the world, or wraps to board 0 of the next world. For example,
			// regular board 17 of world 0 becomes board 0 of world 1.
			if (BOARD < (EXTRA ? 5 : 17)) {
				BOARD++;
			} else {
				WORLD++;
				BOARD = 0;
			}

			db.close();

			// Recomputed for the new board before it loads.
			checkHelpImage();

			lloading.setVisibility(View.VISIBLE);
			lover.setVisibility(View.GONE);
			lstart.setVisibility(View.GONE);

			handler.post(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}

					scena.reset();
					loadBoard();
					setReady(false);

				}

			});

			break;
		}

		case R.id.BUTTON_menu:
		case R.id.BUTTON_back:
			finish();
			break;

		case R.id.BUTTON_pause:

			// Pausing sets scena.PAUSE and returns to the start overlay with the replay button
			// shown. Pressing start unpauses.
			scena.PAUSE = true;

			setReady(true);

			break;

		case R.id.IMAGE_BUTTON_game_sound:
			db.open();
			// The negated value is stored before the field flips, so the database and memory end
			// up equal. The melody and vibration toggles below follow the same order.
			db.updateSounds(!SOUNDS);
			SOUNDS = !SOUNDS;
			upDateSound(SOUNDS);
			db.close();
			break;

		case R.id.IMAGE_BUTTON_game_melody:
			db.open();
			db.updateMelody(!MELODY);
			MELODY = !MELODY;
			// Turning the melody off or on stops or starts the music immediately, not only on the
			// next round.
			if (!MELODY)
				stopMusic();
			else
				startMusic();

			upDateMelody(MELODY);
			db.close();
			break;

		case R.id.IMAGE_BUTTON_game_vibration:
			db.open();
			db.updateVibrations(!VIBRATION);
			VIBRATION = !VIBRATION;
			upDateVibra(VIBRATION);
			db.close();
			break;

		case R.id.IMAGE_VIEW_lesson:
			helpImage.setVisibility(View.GONE);
			break;

		}

	}

}
