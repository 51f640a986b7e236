/*
 * Shows the extra-worlds menu, with six boards per world as text views, and starts a game for an
 * unlocked board. Each refresh reads DataBase. An extra world is shown only when the eleventh
 * board of the matching regular world has a star value below 4. Each of its boards then shows its
 * number and a star image once its own value is below 4. While a network is active, the unlock
 * button opens the store page and marks the first extra board open. Background music plays between
 * onResume and onPause when the melody option is on.
 */
package pl.pelnofen.bullrush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExtraWorldsMenuActivity extends Activity implements
		View.OnClickListener {
	
	public static final int EXTRA_MAX_BOARDS_BY_WORLD = 6;
	public static final int EXTRA_MAX_WORLDS = 3;

	/**
	 * Rows are extra worlds and columns are boards, so numbers[i][j] must match loops bounded by
	 * EXTRA_MAX_WORLDS and EXTRA_MAX_BOARDS_BY_WORLD.
	 */
	private static final int[][] numbers = 
		{  
			{R.id.TEXT_VIEW_EXTRA_W1B1,R.id.TEXT_VIEW_EXTRA_W1B2,R.id.TEXT_VIEW_EXTRA_W1B3,R.id.TEXT_VIEW_EXTRA_W1B4,R.id.TEXT_VIEW_EXTRA_W1B5,R.id.TEXT_VIEW_EXTRA_W1B6},
			{R.id.TEXT_VIEW_EXTRA_W2B1,R.id.TEXT_VIEW_EXTRA_W2B2,R.id.TEXT_VIEW_EXTRA_W2B3,R.id.TEXT_VIEW_EXTRA_W2B4,R.id.TEXT_VIEW_EXTRA_W2B5,R.id.TEXT_VIEW_EXTRA_W2B6},
			{R.id.TEXT_VIEW_EXTRA_W3B1,R.id.TEXT_VIEW_EXTRA_W3B2,R.id.TEXT_VIEW_EXTRA_W3B3,R.id.TEXT_VIEW_EXTRA_W3B4,R.id.TEXT_VIEW_EXTRA_W3B5,R.id.TEXT_VIEW_EXTRA_W3B6}
		};

	/**
	 * Indexed by a board's star value; only 0–3 are used, since 4 marks a locked board.
	 */
	private static final int[] stars = { R.drawable.s1, R.drawable.s2,
		R.drawable.s3, R.drawable.s4, R.drawable.s5 };
	private final DataBase db = new DataBase(this);
	private MediaPlayer music;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_menu_worlds);
		Button back = (Button) findViewById(R.id.BUTTON_extra_menu_worlds_back);
		back.setOnClickListener(this);
		Button unlock = (Button) findViewById(R.id.BUTTON_extra_unlock);
		unlock.setOnClickListener(this);
		for (int i=0;i<EXTRA_MAX_WORLDS;i++) {
			for (int j=0;j<EXTRA_MAX_BOARDS_BY_WORLD;j++) {
				TextView tv = (TextView)findViewById(numbers[i][j]);
				tv.setOnClickListener(this);
			}
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBoards();
		// melody
		if (music == null) {
			db.open();
			if (db.getMelodyState()) {
				music = Sample.getPlayer(this, "m2.mp3");
				if (music != null) {
					music.setVolume(0.9f, 0.9f);
					music.setLooping(true);
					music.start();
				}
			}
			db.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// melody
		if (music != null) {
			music.release();
			music = null;
		}
	}
	
	private void updateBoards() {
		db.open();
		// extra worlds already unlocked: hide the unlock button
		if (db.getBoardState(0, 1, true)<4) {
			RelativeLayout back = (RelativeLayout)findViewById(R.id.LAYOUT_extra_button);
			back.setVisibility(View.GONE);
		}
		for (int i=0;i<EXTRA_MAX_WORLDS;i++) {
			// getBoardState returns -1 for a missing row, which also passes this check.
			if (db.getBoardState(i, 11, false)<4) {
				Cursor cursor = db.getExtraWorld(i);
				if (cursor.moveToFirst()) {
					// j follows the cursor row, so the table must hold no more rows than the world
					// has views.
					int j=0;
					do {
						int Column = cursor.getColumnIndex(DataBase.KEY_STARS);
						if (Column != -1) {
							TextView tv = (TextView)findViewById(numbers[i][j]);
							int number = (cursor.getInt(Column));
							if (number<4) {
								tv.setText((Integer.toString(j+1)));
								tv.setBackgroundResource(stars[number]);
							}
						}
						j++;
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		db.close();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True whenever any active network is reported.
		return netInfo != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BUTTON_extra_unlock:
			db.open();
			if (isOnline()) {
				// The store page opens only after the eleventh board of the first regular world
				// has left the locked value 4.
				if (db.getBoardState(0, 11, false)<4) {
					finish();
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=pl.pelnofen.bullrush")));
					// finish and startActivity only queue work, so this update still runs before
					// db.close.
					db.updateBoard(0, 1, 0, true);
				}
			}
			db.close();
			return;
		case R.id.BUTTON_extra_menu_worlds_back:
			finish();
			return;
		default:
			db.open();
			for (int i=0;i<EXTRA_MAX_WORLDS;i++) {
				if (db.getBoardState(i, 11, false)<4) {
					for (int j=0;j<EXTRA_MAX_BOARDS_BY_WORLD;j++) {
						if (v.getId() == numbers[i][j]) {
							// j is the 0-based view index, but getBoardState takes a 1-based row,
							// hence j+1; the intent still passes the 0-based j.
							if (db.getBoardState(i, j+1, true)<4) {
								Intent extra = new Intent(this, GameActivity.class);
								extra.putExtra(WorldsMenuActivity.WORLD, i);
								extra.putExtra(WorldsMenuActivity.BOARD, j);
								extra.putExtra(WorldsMenuActivity.EXTRA, true);
								startActivity(extra);
							}
						}
					}
				}
			}
			db.close();
		}
	}
}
