/*
 * Shows the level-select grid of three worlds with eighteen boards each, sets each board's
 * background from its stored star value, and starts GameActivity when a playable board is tapped.
 * onCreate attaches click listeners to the back button and to every board view listed in the id
 * table. onResume hides the loading overlay, repaints the boards from DataBase and starts looping
 * music if the stored melody setting is on. onPause releases the player, so the next onResume
 * creates a new one.
 */
package pl.pelnofen.bullrush;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WorldsMenuActivity extends Activity implements View.OnClickListener
{
    public static final String WORLD = "WORLD";
    public static final String BOARD = "BOARD";
    public static final String EXTRA = "EXTRA";
    public static final int MAX_BOARDS_BY_WORLD = 18;
    public static final int MAX_WORLDS = 3;

    /**
     * Indexed as numbers[world][board] with both indices zero-based; updateBoards and onClick both
     * read it this way.
     */
    private static final int[][] numbers =
    {
        {
            R.id.TEXT_VIEW_W1B1, R.id.TEXT_VIEW_W1B2, R.id.TEXT_VIEW_W1B3,
            R.id.TEXT_VIEW_W1B4, R.id.TEXT_VIEW_W1B5, R.id.TEXT_VIEW_W1B6,
            R.id.TEXT_VIEW_W1B7, R.id.TEXT_VIEW_W1B8, R.id.TEXT_VIEW_W1B9,
            R.id.TEXT_VIEW_W1B10, R.id.TEXT_VIEW_W1B11, R.id.TEXT_VIEW_W1B12,
            R.id.TEXT_VIEW_W1B13, R.id.TEXT_VIEW_W1B14, R.id.TEXT_VIEW_W1B15,
            R.id.TEXT_VIEW_W1B16, R.id.TEXT_VIEW_W1B17, R.id.TEXT_VIEW_W1B18
        },
        {
            R.id.TEXT_VIEW_W2B1, R.id.TEXT_VIEW_W2B2, R.id.TEXT_VIEW_W2B3,
            R.id.TEXT_VIEW_W2B4, R.id.TEXT_VIEW_W2B5, R.id.TEXT_VIEW_W2B6,
            R.id.TEXT_VIEW_W2B7, R.id.TEXT_VIEW_W2B8, R.id.TEXT_VIEW_W2B9,
            R.id.TEXT_VIEW_W2B10, R.id.TEXT_VIEW_W2B11, R.id.TEXT_VIEW_W2B12,
            R.id.TEXT_VIEW_W2B13, R.id.TEXT_VIEW_W2B14, R.id.TEXT_VIEW_W2B15,
            R.id.TEXT_VIEW_W2B16, R.id.TEXT_VIEW_W2B17, R.id.TEXT_VIEW_W2B18
        },
        {
            R.id.TEXT_VIEW_W3B1, R.id.TEXT_VIEW_W3B2, R.id.TEXT_VIEW_W3B3,
            R.id.TEXT_VIEW_W3B4, R.id.TEXT_VIEW_W3B5, R.id.TEXT_VIEW_W3B6,
            R.id.TEXT_VIEW_W3B7, R.id.TEXT_VIEW_W3B8, R.id.TEXT_VIEW_W3B9,
            R.id.TEXT_VIEW_W3B10, R.id.TEXT_VIEW_W3B11, R.id.TEXT_VIEW_W3B12,
            R.id.TEXT_VIEW_W3B13, R.id.TEXT_VIEW_W3B14, R.id.TEXT_VIEW_W3B15,
            R.id.TEXT_VIEW_W3B16, R.id.TEXT_VIEW_W3B17, R.id.TEXT_VIEW_W3B18
        }
    };
    /**
     * Indexed directly by the stars value read from the database, so that value must lie in 0..4
     * or the lookup throws.
     */
    private static final int[] stars =
    {
        R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5
    };
    /**
     * This instance is used only for the melody setting in onResume; updateBoards and onClick each
     * open their own DataBase.
     */
    private final DataBase db = new DataBase(this);
    private MediaPlayer music;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_worlds);
        ((Button) findViewById(R.id.BUTTON_menu_worlds_back)).setOnClickListener(this);
        for (int i=0; i<MAX_WORLDS; i++)
            for (int j=0; j<MAX_BOARDS_BY_WORLD; j++)
            {
                TextView tv = (TextView) findViewById(numbers[i][j]);
                tv.setOnClickListener(this);
            }
        System.gc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((LinearLayout) findViewById(R.id.LOADING_SCREEN)).setVisibility(View.GONE);
        updateBoards();
        // music is null on the first resume and after every onPause, so at most one player exists
        // while the activity is visible.
        if (music == null)
        {
            db.open();
            if (db.getMelodyState())
            {
                music = Sample.getPlayer(this, "m2.mp3");
                if (music != null)
                {
                    music.setVolume(0.9f, 0.9f);
                    music.setLooping(true);
                    music.start();
                }
            }
            db.close();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (music != null)
        {
            music.release();
            music = null;
        }
    }

    private void updateBoards()
    {
        final DataBase db = new DataBase(this);
        int temp;
        db.open();
        for (int i = 0; i<MAX_WORLDS; i++)
        {
            Cursor cursor = db.getWorld(i);
            // Rows are assumed to come in board order, and index counts them, so row k paints
            // numbers[i][k]; more than 18 rows for a world would run past the array.
            if (cursor.moveToFirst())
            {
                int index = 0;
                do
                {
                    temp = cursor.getColumnIndex(DataBase.KEY_STARS);
                    if (temp != -1)
                    {
                        TextView tv = (TextView) findViewById(numbers[i][index]);
                        temp = cursor.getInt(temp);
                        tv.setBackgroundResource(stars[temp]);
                        // Values of 4 and above are also the ones onClick refuses to open, and
                        // only values below 4 show the board number; for example the third row
                        // with value 2 gets the text "3".
                        if (temp < 4)
                            tv.setText("" + ( index+1) );
                    }
                    ++index;
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.BUTTON_menu_worlds_back:
                finish();
                break;
            default:
                // Finds the tapped board by a linear search over all 54 ids.
                for (int i=0; i<MAX_WORLDS; i++)
                    for (int b=0; b<MAX_BOARDS_BY_WORLD; b++)
                        if (v.getId() == numbers[i][b])
                        {
                            DataBase db = new DataBase(this);
                            db.open();
                            // getBoardState is given a one-based board number while the intent
                            // carries b zero-based; tapping W2B5 gives i=1 and b=4, checks board 5
                            // and sends BOARD 4.
                            if (db.getBoardState(i, b + 1, false)<4)
                            {
                                ((LinearLayout) findViewById(R.id.LOADING_SCREEN)).setVisibility(View.VISIBLE);
                                Intent intent = new Intent(this, GameActivity.class);
                                intent.putExtra(WORLD, i);
                                intent.putExtra(BOARD, b);
                                intent.putExtra(EXTRA, false);
                                startActivity(intent);
                            }
                            db.close();
                        }
        }
    }
}
