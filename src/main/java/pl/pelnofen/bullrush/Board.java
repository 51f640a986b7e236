/*
 * Holds one level as a grid of tile indexes read from a text asset, scrolls it right on each
 * update, draws the visible cells, and turns taps into crate breaks or fire removal. The board
 * array stays null until loadAsset has run, so loadAsset must come before render or touchEvent.
 * reset should run before loadAsset, because loading only adds to TOTAL_BONUS. surfaceChanged sets
 * the tile pixel size and the scroll speed from the screen height. upDate moves OFFSET_X, the
 * bonus wave phase and the tile animations, and render reads that same state, pushing the scroll
 * forward by the interpolation fraction.
 */
package pl.pelnofen.bullrush;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import pl.pelnofen.bullrush.tile.ObjectBitmap;

public class Board {
    /**
     * The grid always gets this many rows, whatever the level file holds, and surfaceChanged
     * divides the screen height by it, so ten rows fill the height.
     */
    private static final int BOARD_ROWS = 10; // Klasycznie wiersze = 10
    public int WORLD          = 0;            // Aktualny swiat
    public int BOARD          = 0;            // Aktualna plansza
    public boolean EXTRA       = false;        // Wlaczony/wylaczony dodatkowe levele
    public int HI_SCORE       = 0;            // Hi Score czytane z bazy

    /**
     * loadAsset increments this once for each heart or daisy cell; nothing in this class lowers it
     * except reset.
     */
    public int TOTAL_BONUS    ;               // Ilosc bonusow na planszy

    // Parametry planszy granie
    public int BOARD_TILE_WIDTH  = 10;       // Ilosc kolumn planszy
    /**
     * loadAsset replaces the column count with the length of the level's first row.
     */
    public int BOARD_TILE_HEIGHT = BOARD_ROWS;

    /**
     * Pixel size of one square tile; surfaceChanged sets it to height / BOARD_ROWS.
     */
    public int TILE_DIMENS       = 16;       // Rozdzielczosc pol

    /**
     * Pixels per update; surfaceChanged overwrites it with TILE_DIMENS / 10.
     */
    public float AUTO_SCROLL      = 3.5f;     // Domyslna predkosc przewijania
    /**
     * getScrollSpeed halves the speed for -1 and doubles it for 1; any other value gives the plain
     * speed.
     */
    public int ACTUAL_SPEED      = 0;        // 0 domyslna, 1 szybciej, -1 wolniej

    // Ogolne
    public float OFFSET_X = 0.0f;         // Aktualne przesuniecie widoku
    public float OFFSET_Y = 0.0f;

    /**
     * move sets this once the right edge is reached; it then stops scrolling in upDate and the
     * interpolation shift in render.
     */
    public boolean SCROLL_OVER   = false;    // Koniec planszy, przewijanie zatrzymane

    /**
     * Offset of the second background, moving at a third of the scroll speed and wrapped to one
     * screen width.
     */
    private float bgb_xpos = 0.0f;  // Odsuniecie tla od lewej i zawijanie, pozycja

    // Mapa planszy przechowuje kafle od której wybieramy indexy do wyswietlenia
    // WIERSZE | KOLUMNY
    private int[][] board;

    // Daje informacje i obsluguje liste animacji
    private final HashMap<Integer, Anime> hashMap = new HashMap<Integer, Anime>();

    // Referencja do glownego kanwasu
    private final Scena scena;

    // Grafika
    private final ObjectBitmap background;
    /**
     * All six bitmaps are registered in the scene's graph map under Scena keys, so surfaceChanged
     * can look them up there and rescale them.
     */
    private final ObjectBitmap background2;
    private final ObjectBitmap tiles;
    private final ObjectBitmap flash;
    private final ObjectBitmap owca;
    private final ObjectBitmap krowa;

    // Wspolpracuje z ObjectBitmap tiles
    private final Sprite sprite;

    /**
     * Size of the tile sheet counted in tiles; surfaceChanged scales the sheet to tileWidth *
     * TILE_DIMENS by tileHeight * TILE_DIMENS pixels.
     */
    private final int tileWidth;
    private final int tileHeight;

    /**
     * Played by touchEvent when a crate breaks or a fire is put out, and released in destroy.
     */
    private final Sample sampleDestroy;
    private final Sample sampleFire;

    /**
     * render skips negative indexes, so empty cells draw nothing.
     */
    public static final int TILE_PUSTY      = -1;

    /**
     * Tile values double as frame numbers in the tile sheet, passed straight to sprite.setFrame.
     */
    public static final int TILE_ZIEMIA_1   = 0;

    public static final int TILE_ZIEMIA_2   = 1;
    public static final int TILE_ZIEMIA_3   = 2;
    public static final int TILE_KAMIEN     = 3;
    public static final int TILE_SERCE      = 4;

    public static final int TILE_RAMPA_1    = 5;

    public static final int TILE_RAMPA_2    = 6;
    public static final int TILE_STOKROTKA  = 7;
    public static final int TILE_ZIEMIA_4   = 8;

    public static final int TILE_ZIEMIA_5   = 9;

    public static final int TILE_ZIEMIA_6   = 10;
    public static final int TILE_SKRZYNIA   = 11;
    /**
     * The water animation covers frames 12 through 15, four frames in all.
     */
    public static final int TILE_WODA_ST    = 12;  // WODA START
    // 13, 14 zarezerwowane
    public static final int TILE_WODA_ED    = 15; // WODA STOP
    public static final int TILE_SKRZYDLA   = 16;
    public static final int TILE_CIASTKO    = 17;
    public static final int TILE_CZAS       = 18;
    public static final int TILE_CZAS_UJEMNY = 19;
    public static final int TILE_SKRZYNIA_USZKODZONA_CALA   = 20;
    public static final int TILE_SKRZYNIA_USZKODZONA_RESZTKI  = 21;
    public static final int TILE_TUJA_1 = 22;
    public static final int TILE_WODA_PELNA = 23;
    /**
     * The fire animation covers frames 24 through 26; the grid only ever stores the start value,
     * and the animation changes just the drawn frame.
     */
    public static final int TILE_OGIEN_ST  = 24; // OGIEN START
   // 25 zarezerwowane
    public static final int TILE_OGIEN_ED  = 26;
    public static final int TILE_PUSZKA_Z_WODA = 27;
    public static final int TILE_TRAWA_DUZA = 28;
    public static final int TILE_TRAWA_MALA = 29;
    public static final int TILE_TUJA_2 = 30;
    public static final int TILE_TRAWA_MALA_1 = 31;

    // Znaki w pliku planszy
    public static final char SRC_ZIEMIA_1        = 'a';
    /**
     * loadAsset reads the level file byte by byte and maps each of these characters to a TILE_
     * value; any other character becomes an empty cell.
     */
    public static final char SRC_ZIEMIA_2        = 'b';
    public static final char SRC_ZIEMIA_3        = 'C';
    public static final char SRC_ZIEMIA_4        = 'd';
    public static final char SRC_ZIEMIA_5        = 'e';
    public static final char SRC_ZIEMIA_6        = 'f';
    public static final char SRC_WODA_PELNA      = 'g';
    public static final char SRC_WODA_ANIM       = 'h';
    public static final char SRC_KAMIEN          = 'i';
    public static final char SRC_SERCE           = 'j';
    public static final char SRC_STOKROTKA       = 'k';
    public static final char SRC_RAMPA_1         = 'l';
    public static final char SRC_RAMPA_2         = 'm';
    public static final char SRC_SKRZYNIA        = 'n';
    public static final char SRC_SKRZYNIA_USZKODZONA_CALA  = 'o';
    public static final char SRC_SKRZYNIA_USZKODZONA_RESZTKI   = 'p';
    public static final char SRC_OGIEN_ANIM      = 'q';
    public static final char SRC_TRAWA_DUZA      = 'r';
    public static final char SRC_TRAWA_MALA      = 's';
    public static final char SRC_TRAWA_MALA_1    = 't';
    public static final char SRC_TUJA_1          = 'u';
    public static final char SRC_TUJA_2 = 'v';
    public static final char SRC_PUSZKA_Z_WODA   = 'w';
    public static final char SRC_SKRZYDLA        = 'x';

    public static final char SRC_CIASTKO         = 'y';
    public static final char SRC_CZAS            = 'z';
    public static final char SRC_CZAS_UJEMNY     = 'A';
    /**
     * Sets the cow actor's column and row and leaves the cell empty.
     */
    public static final char SRC_KROWA           = 'B'; // Krowa, nie jest kaflem planszy

    /**
     * 'D' closes a row and 'E' closes a level; carriage returns and newlines are ignored.
     */
    public static final char SRC_ENTER           = 'D'; // Koniec wiersza
    public static final char SRC_KONIEC_PLANSZY  = 'E'; // Koniec planszy

    /**
     * Bob offset in pixels, stepped by 0.5 per update; it turns after passing ±2, so it ranges
     * from -2.5 to 2.5.
     */
    private float falowanieBonusow = 0.0f;
    private boolean kierunekFalowania = false;

    /**
     * Creates empty bitmap holders and the two sound samples; the images themselves are only set
     * in loadAsset and resized in surfaceChanged.
     */
    public Board(Scena scena, int tileWidth, int tileHeight) {
        this.scena = scena;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        background = new ObjectBitmap(scena.getContext());
        background2 = new ObjectBitmap(scena.getContext());

        tiles = new ObjectBitmap(scena.getContext());

        flash = new ObjectBitmap(scena.getContext());

        owca = new ObjectBitmap(scena.getContext());

        krowa = new ObjectBitmap(scena.getContext());

        scena.getGraph().put(Scena.BITMAP_BG, background);
        scena.getGraph().put(Scena.BITMAP_BG_2, background2);
        scena.getGraph().put(Scena.BITMAP_TILES, tiles);

        scena.getGraph().put(Scena.BITMAP_FLASH, flash);
        scena.getGraph().put(Scena.BITMAP_OWCA, owca);
        scena.getGraph().put(Scena.BITMAP_KROWA, krowa);

        sprite = new Sprite();

        this.sampleDestroy = new Sample(scena.getContext(), "drag.ogg", 6);
        this.sampleFire    = new Sample(scena.getContext(), "ogien.ogg", 6);
    }

    // Predkosc przewijania zalezna od ACTUAL_SPEED
    public float getScrollSpeed() {
        float speed;

        // For example, with AUTO_SCROLL 4.8 the result is 2.4 when slowed, 9.6 when sped up and
        // 4.8 otherwise.
        switch (ACTUAL_SPEED) {
            case -1:
                speed = AUTO_SCROLL / 2;
                break;
            case 1:
                speed = AUTO_SCROLL * 2;
                break;
            default:
                speed = AUTO_SCROLL;
        }

        return speed;
    }

    /**
     * Zwraca indeks pola dla pozycji w pikselach
     * @param col pozycja w pikselach
     * @return int indeks
     */
    public int pixelToTile(float col) {
        // The cast truncates, so with 16-pixel tiles x = 50 gives column 3.
        return (int)(col / (float)TILE_DIMENS);
    }

    /**
     * Zwraca pixel
     * @param col
     * @return float
     */
    public float tileToPixel(int col) {
        return TILE_DIMENS * col;
    }

    /**
     * Returns the live array itself, so writes by the caller change the level.
     */
    public synchronized int[][] getBoard() {
        return board;
    }

    /**
     * Indexed row first but takes the column first; there is no bounds check, so callers such as
     * render and touchEvent check ranges first.
     */
    public synchronized int getBoardIndex(int col, int row) {
        return board[row][col];
    }

    public synchronized void setBoardIndex(int col, int row, int index) {
        board[row][col] = index;
    }

    /**
     * Porusza plansza - przesuwa offset o podana delte
     * @param x przekazuje delte x
     */
    public synchronized void move(float x, float y) {
        // Clamps OFFSET_X to the range from 0 to the board width minus the screen width. For
        // example, 40 columns of 48 px on an 800 px surface cap it at 1120, and reaching that cap
        // raises SCROLL_OVER. The vertical clamp works the same way but never ends scrolling.
        if (OFFSET_X + x < 0.0f)
            OFFSET_X = 0.0f;
        else if (OFFSET_X + x > Math.max(0, (BOARD_TILE_WIDTH * TILE_DIMENS) - scena.getSurfaceWidth())) { // Szerokosc planszy
            OFFSET_X = (BOARD_TILE_WIDTH * TILE_DIMENS) - scena.getSurfaceWidth();

            SCROLL_OVER = true;
        } else
            OFFSET_X += x;

        if (OFFSET_Y + y < 0.0f)
            OFFSET_Y = 0.0f;
        else if (OFFSET_Y + y > Math.max(0, (BOARD_TILE_HEIGHT * TILE_DIMENS) - scena.getSurfaceHeight()))
            OFFSET_Y = (BOARD_TILE_HEIGHT * TILE_DIMENS) - scena.getSurfaceHeight();
        else
            OFFSET_Y += y;
    }

    /**
     * Called once per game tick, under the same lock as render, so a frame never sees half-updated
     * offsets.
     */
    public synchronized void upDate() {
        // Falowanie bonusow w gore i w dol
        if(!kierunekFalowania) {
            falowanieBonusow -= 0.5f;

            if(falowanieBonusow < -2.0f) kierunekFalowania = true;
        } else {
            falowanieBonusow += 0.5f;

            if(falowanieBonusow > 2.0f) kierunekFalowania = false;
        }

        // Przewijaj plansze
        if(!SCROLL_OVER) {
            // This move may set SCROLL_OVER, which stops all later scrolling until reset.
            move(getScrollSpeed(), 0.0f);

            // Przemies tlo takze
            bgb_xpos += (getScrollSpeed()/3);
            // The modulo keeps the offset within one screen width, so the two copies drawn in
            // render always cover the screen; with an 800 px surface, 801 wraps to 1.
            bgb_xpos = bgb_xpos % scena.getSurfaceWidth();
        }

        // Updajtuj mape z animacjami
        for(Iterator<Anime> iter = hashMap.values().iterator(); iter.hasNext();)
            iter.next().upDate();
    }

    /**
     * Draws the background, then the second background twice side by side, aligned to the bottom
     * edge. It then draws the visible tiles row by row, starting from the cell under the top-left
     * corner. interpolation moves everything ahead by the fraction of a scroll step not yet
     * applied in upDate.
     */
    public synchronized void render(Canvas canvas, float interpolation) {
        // Rysuje tlo
        canvas.drawBitmap(background.bitmap, 0.0f, 0.0f, null);

        // Drugie tlo przesuwane wolniej i zawijane
        canvas.drawBitmap(background2.bitmap, -bgb_xpos - (!SCROLL_OVER ? (getScrollSpeed()/3) * interpolation : 0) , scena.getSurfaceHeight() - background2.height, null);
        // The second copy sits one screen width to the right, filling the gap the first copy
        // leaves once it has moved left.
        canvas.drawBitmap(background2.bitmap, -bgb_xpos - (!SCROLL_OVER ? (getScrollSpeed()/3) * interpolation : 0) + scena.getSurfaceWidth() , scena.getSurfaceHeight() - background2.height, null);

        // Zlicza jaka index pierwszej kolumny ma wygenerowac os X
        int startColumn = pixelToTile(OFFSET_X);
        int startRow = pixelToTile(OFFSET_Y);

        int row = startRow;
        int col = startColumn;
        // Holds the partial-tile shift. For example, OFFSET_X 50 with 16 px tiles starts at column
        // 3 with xpos = 48 - 50 = -2, so the first column is clipped by 2 px.
        float xpos = tileToPixel(col) - OFFSET_X - (!SCROLL_OVER ? (getScrollSpeed()) * interpolation : 0);
        float ypos = tileToPixel(row) - OFFSET_Y;

        float temp = xpos;

        // Works on copies, so the stored wave state is only changed by upDate. Each row steps the
        // copy once before drawing, so neighbouring rows sit one phase step apart.
        float falowanieTemp = falowanieBonusow;
        boolean kierunekTemp = kierunekFalowania;

        for(; ypos < scena.getSurfaceHeight(); ypos += TILE_DIMENS) {
            // Kazdy wiersz faluje z przesunieciem
            if(!kierunekTemp) {
                falowanieTemp -= 0.5f;

                if (falowanieTemp < -2.0f) kierunekTemp = true;
            } else {
                falowanieTemp += 0.5f;

                if (falowanieTemp > 2.0f) kierunekTemp = false;
            }

            // Szerokosci
            // Stops at the right edge of the screen or of the grid, so rows and columns outside
            // the board are never read.
            while(xpos < scena.getSurfaceWidth() && col >= 0 && col < BOARD_TILE_WIDTH && row >= 0 && row < BOARD_TILE_HEIGHT) {
                // Animated cell types share one Anime per start index, so every water or fire cell
                // shows the same frame.
                int index = getBoardIndex(col, row);
                if(index >= 0) {
                    Anime anime = hashMap.get(index);

                    if (anime != null)
                        index = anime.getDrawFrame();

                    sprite.setFrame(index);

                    // Bonusy faluja
                    if(index == TILE_SKRZYDLA || index == TILE_CIASTKO || index == TILE_CZAS || index == TILE_CZAS_UJEMNY || index == TILE_SERCE || index == TILE_STOKROTKA || index == TILE_PUSZKA_Z_WODA)
                        sprite.offsetTo(xpos, ypos + falowanieTemp);
                    else
                        sprite.offsetTo(xpos, ypos);

                    sprite.draw(canvas, null);
                }

                xpos += TILE_DIMENS;
                col++;
            }

            // The loop returns to the first column and its saved x position, because the inner
            // loop moved both to the right edge.
            col = startColumn;
            row++;

            xpos = temp;
        }
    }

    /**
     * Handles taps only while the bull walks; returns true only when a tile was
     * destroyed.
     */
    public synchronized boolean touchEvent(MotionEvent event) {
        // Converts screen coordinates to grid cells by adding the view offset; taps count only
        // when the bull's action is BULL_WALK.
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Tylko gdy byk nie wykonuje zadnej akcji
                if (scena.getSheep().getAction() == Sheep.BULL_WALK) {
                    int row = pixelToTile(y + OFFSET_Y);
                    int col = pixelToTile(x + OFFSET_X);

                    if (row >= 0 && row < BOARD_TILE_HEIGHT && col >= 0 && col < BOARD_TILE_WIDTH) {
                        int index = getBoardIndex(col, row);

                        switch (index) {
                            // Breaking a damaged crate leaves its remnant, scores 50 and lets
                            // crates higher in the column drop down through checkSkrzynki.
                            case TILE_SKRZYNIA_USZKODZONA_CALA:
                                setBoardIndex(col, row, TILE_SKRZYNIA_USZKODZONA_RESZTKI);
                                scena.getSheep().addScore(50);
                                scena.playSounds(sampleDestroy);

                                checkSkrzynki(col);

                                scena.makeVibration(70);

                                return true;
                            // Fire is matched by its stored start value, which never changes while
                            // it animates; removing it empties the cell.
                            case TILE_OGIEN_ST:
                                setBoardIndex(col, row, TILE_PUSTY);
                                scena.getSheep().addScore(50);
                                scena.makeVibration(70);
                                scena.playSounds(sampleFire);
                                return true;
                            default:

                                break;
                        }
                    }
                }

            // DOWN and MOVE reach here by fall-through when no tile was broken, so they return
            // false just like every other action.
            default:
                return false;
        }
    }

    /**
     * Opuszcza skrzynki w kolumnie na wolne miejsca pod nimi
     * @param col kolumna
     */
    private void checkSkrzynki(int col) {
        // Scans the column bottom to top. doWypelnienia holds the lowest free row seen since the
        // last solid tile. For example, with stone in row 9, a fresh remnant in row 8 and a whole
        // crate in row 7, the remnant becomes the target, the crate is copied into row 8, row 7 is
        // emptied and the target moves up to row 7.
        int index;
        // Set while a heart or daisy has been passed with no crate or other tile since; the first
        // remnant above it is then cleared instead of kept.
        boolean skrzynkaOK = false;
        int doWypelnienia = -1; // Pierwsza zlapana pusta czesc

        if(col >= 0 && col < BOARD_TILE_WIDTH) {
            int r = BOARD_TILE_HEIGHT - 1;

            for(; r >= 0; r--) {
                index = getBoardIndex(col, r);

                switch(index) {
                    case TILE_SKRZYNIA_USZKODZONA_CALA:
                        skrzynkaOK = false;

                        // Przesun skrzynke na wolne miejsce
                        if(doWypelnienia != -1) {
                            setBoardIndex(col, doWypelnienia, TILE_SKRZYNIA_USZKODZONA_CALA);
                            setBoardIndex(col, r, TILE_PUSTY);
                            doWypelnienia--;
                        }
                        break;
                    case TILE_SKRZYNIA_USZKODZONA_RESZTKI:
                        if(doWypelnienia == -1) {
                            doWypelnienia = r; // Pierwsze zlapane miejsce

                            if(skrzynkaOK) {
                                setBoardIndex(col, r, TILE_PUSTY); // Wyczysc gorna czesc skrzynki
                            }
                        } else {
                            setBoardIndex(col, r, TILE_PUSTY);

                            if(!skrzynkaOK) {
                                setBoardIndex(col, doWypelnienia, TILE_SKRZYNIA_USZKODZONA_RESZTKI);
                            }
                        }
                        break;
                    case TILE_SERCE:
                    case TILE_STOKROTKA:
                        skrzynkaOK = true;
                        break;
                    case TILE_PUSTY:
                        if(doWypelnienia == -1)
                            doWypelnienia = r;
                        break;
                    // Any other tile, such as ground or stone, closes the gap, so nothing falls
                    // through solid tiles.
                    default:
                        doWypelnienia = -1;
                        skrzynkaOK = false;
                        break;
               }
            }
        }
    }

    /**
     * Clears the view, speed and counters only; the grid and the animation map are left as they
     * are until the next loadAsset.
     */
    public void reset() {
        // Reset offsetu
        OFFSET_X = 0;
        OFFSET_Y = 0;

        SCROLL_OVER = false;
        ACTUAL_SPEED = 0;

        TOTAL_BONUS = 0;

        bgb_xpos = 0.0f;
    }

    /** Laduje grafiki i plansze z data.bin lub extradata.bin */
    public void loadAsset(int worldId,
                          int boardId,
                          boolean extraId,
                          int resourceTiles,
                          int resourcesBG,
                          int resourcesBGB) {
        // Zaladuj obrazek do segmentow
        tiles.setBitmap(resourceTiles);
        // Slices the tile sheet into squares of the current TILE_DIMENS; surfaceChanged slices it
        // again after rescaling.
        sprite.setBitmap(tiles.bitmap, TILE_DIMENS, TILE_DIMENS);

        // Zaladuj tlo
        background.setBitmap(resourcesBG);

        background2.setBitmap(resourcesBGB);

        flash.setBitmap(R.drawable.flash);

        owca.setBitmap(R.drawable.bull);
        // The bull and cow sheets go straight to the scene's actors, using each actor's own frame
        // size.
        scena.getSheep().setBitmap(owca.bitmap, scena.getSheep().getTileWidth(), scena.getSheep().getTileHeight());

        krowa.setBitmap(R.drawable.cow);
        scena.getCow().setBitmap(krowa.bitmap, scena.getCow().getTileWidth(), scena.getCow().getTileHeight());

        WORLD = worldId;
        BOARD = boardId;

        EXTRA = extraId;

        DataBase db = new DataBase(scena.getContext());
        db.open();
        // The database lookup takes the board number plus one.
        HI_SCORE = db.getBoardHiScore(WORLD, BOARD + 1, EXTRA);
        db.close();

        String url = EXTRA ? "extradata.bin" : "data.bin";

        // Position of the wanted level in the file, counted from 0 by 'E' markers. With N boards
        // per world, world 2 board 3 is level 2N + 3.
        int planszaNum = (WORLD * (EXTRA ? ExtraWorldsMenuActivity.EXTRA_MAX_BOARDS_BY_WORLD : WorldsMenuActivity.MAX_BOARDS_BY_WORLD)) + boardId; // Rozpoznawaj jaka plansze odczytac

        int znak = 0;
        int planszaActual = 0;

        // Level 0 comes first in the file, so its rows are collected from the first byte.
        boolean jestPlansza = planszaNum == 0;

        int m = 0;
        Vector<Integer> tab = new Vector<Integer>();

        InputStream is = null;

        AssetManager assetManager = scena.getResources().getAssets();

        try {
            is = assetManager.open(url);

            // Tu przekazuj assety
            while( ( znak = is.read() ) != -1 )
            {
                switch(znak) {
                    // Each 'E' advances the count. Once the wanted level is finished, the method
                    // returns at once; the finally block still closes the stream.
                    case SRC_KONIEC_PLANSZY:
                        planszaActual++;

                        // Wybrana plansza
                        if(planszaActual == planszaNum) {
                            jestPlansza = true;
                        } else {
                            // Wybrana plansza wczytana w calosci
                            if (jestPlansza)
                                return;
                        }

                        break;
                    case '\n':
                    case '\r':
                        break;
                    // On 'D', the buffered characters become one grid row. The first row fixes the
                    // array at BOARD_ROWS by its length. A longer later row, or more than ten
                    // rows, throws and ends in the catch below, while a shorter row leaves its
                    // tail at 0, which is TILE_ZIEMIA_1.
                    case SRC_ENTER:
                        if(jestPlansza) {
                            int col = tab.size();

                            if (m == 0) {
                                board = new int[BOARD_ROWS][col];

                                BOARD_TILE_WIDTH = col;
                            }

                            for(int mp = 0; mp < col; mp++) {
                                switch ((int) tab.elementAt(mp)) {
                                    case SRC_ZIEMIA_1:
                                        board[m][mp] = TILE_ZIEMIA_1;
                                        break;
                                    case SRC_ZIEMIA_2:
                                        board[m][mp] = TILE_ZIEMIA_2;
                                        break;
                                    case SRC_ZIEMIA_3:
                                        board[m][mp] = TILE_ZIEMIA_3;
                                        break;
                                    case SRC_ZIEMIA_4:
                                        board[m][mp] = TILE_ZIEMIA_4;
                                        break;
                                    case SRC_ZIEMIA_5:
                                        board[m][mp] = TILE_ZIEMIA_5;
                                        break;
                                    case SRC_ZIEMIA_6:
                                        board[m][mp] = TILE_ZIEMIA_6;
                                        break;
                                    case SRC_WODA_PELNA:
                                        board[m][mp] = TILE_WODA_PELNA;
                                        break;
                                    case SRC_WODA_ANIM:
                                        // One Anime per animated type; a later cell of the same
                                        // type replaces it, restarting its frame count.
                                        hashMap.put(TILE_WODA_ST, new Anime(TILE_WODA_ST, TILE_WODA_ED));

                                        board[m][mp] = TILE_WODA_ST;
                                        break;
                                    case SRC_KAMIEN:
                                        board[m][mp] = TILE_KAMIEN;
                                        break;
                                    case SRC_SERCE:
                                        board[m][mp] = TILE_SERCE;

                                        // Only hearts and daisies count toward TOTAL_BONUS.
                                        TOTAL_BONUS++;
                                        break;
                                    case SRC_STOKROTKA:
                                        board[m][mp] = TILE_STOKROTKA;

                                        TOTAL_BONUS++;
                                        break;
                                    case SRC_RAMPA_1:
                                        board[m][mp] = TILE_RAMPA_1;
                                        break;
                                    case SRC_RAMPA_2:
                                        board[m][mp] = TILE_RAMPA_2;
                                        break;
                                    case SRC_SKRZYNIA: // Skrzynki
                                        board[m][mp] = TILE_SKRZYNIA;
                                        break;
                                    case SRC_SKRZYNIA_USZKODZONA_CALA:
                                        board[m][mp] = TILE_SKRZYNIA_USZKODZONA_CALA;
                                        break;
                                    case SRC_SKRZYNIA_USZKODZONA_RESZTKI:
                                        board[m][mp] = TILE_SKRZYNIA_USZKODZONA_RESZTKI;
                                        break;
                                    case SRC_OGIEN_ANIM:
                                        hashMap.put(TILE_OGIEN_ST, new Anime(TILE_OGIEN_ST, TILE_OGIEN_ED));

                                        board[m][mp] = TILE_OGIEN_ST;
                                        break;
                                    case SRC_TRAWA_DUZA:
                                        board[m][mp] = TILE_TRAWA_DUZA;
                                        break;
                                    case SRC_TRAWA_MALA:
                                        board[m][mp] = TILE_TRAWA_MALA;
                                        break;
                                    case SRC_TRAWA_MALA_1:
                                        board[m][mp] = TILE_TRAWA_MALA_1;
                                        break;
                                    case SRC_TUJA_1:
                                        board[m][mp] = TILE_TUJA_1;
                                        break;
                                    case SRC_TUJA_2:
                                        board[m][mp] = TILE_TUJA_2;
                                        break;
                                    case SRC_PUSZKA_Z_WODA:
                                        board[m][mp] = TILE_PUSZKA_Z_WODA;
                                        break;
                                    case SRC_SKRZYDLA:
                                        board[m][mp] = TILE_SKRZYDLA;
                                        break;
                                    case SRC_CIASTKO:
                                        board[m][mp] = TILE_CIASTKO;
                                        break;
                                    case SRC_CZAS:
                                        board[m][mp] = TILE_CZAS;
                                        break;
                                    case SRC_CZAS_UJEMNY:
                                        board[m][mp] = TILE_CZAS_UJEMNY;
                                        break;
                                    case SRC_KROWA:
                                        scena.getCow().COLUMN = mp;
                                        scena.getCow().ROW = m;

                                        // The actor is reset only when isEmpty is false, then
                                        // added to the scene's actors.
                                        if(!scena.getCow().isEmpty())
                                            scena.getCow().reset();

                                        scena.addActor(scena.getCow());

                                        // NIE NA PLANSZY
                                        board[m][mp] = TILE_PUSTY;
                                        break;
                                    default:
                                        board[m][mp] = TILE_PUSTY;
                                        break;
                                }
                            }

                            tab.removeAllElements();

                            m++;
                        }
                        break;
                    default:
                        if(jestPlansza) {
                            // Any other byte is buffered as its character code until the row's
                            // 'D'.
                            tab.add(new Integer(znak));
                        }
                }
            }
        }
        catch( Exception ex )
        {
            // Any failure while reading only logs the last byte and stops loading, keeping the
            // rows filled so far.
            Log.d( "ERROR TAB", (char)znak + " " + znak + " " + "LOAD asset " + ex.toString() );
        }
        finally
        {
            if(is != null)
                try {
                    is.close();
                } catch (Exception e) {

                }
        }

        // Reached only when the file ends without the wanted level being closed by 'E'.
        Log.d("WCZYTAL ASSET", "size " + tab.size());
    }

    // Wywolywane po zmianie rozdzielczosci
    public synchronized void surfaceChanged(int width, int height) {
        // Integer division sets the tile size: a height of 480 or 485 gives 48.
        TILE_DIMENS = height / BOARD_ROWS;

        ObjectBitmap temp;

        // Przypisz nowy bitmap
        temp  = scena.getGraph().get(Scena.BITMAP_TILES);
        if(temp != null) {
            // Rescales the tile sheet to the new tile size and re-slices the sprite, so frame
            // indexes keep pointing at the same tiles.
            temp.set(tileWidth * TILE_DIMENS, tileHeight * TILE_DIMENS, true);  // dobrze skaluj
            sprite.setBitmap(temp.bitmap, TILE_DIMENS, TILE_DIMENS);
        }

        // Przypisz nowy bitmap
        temp  = scena.getGraph().get(Scena.BITMAP_BG);
        if(temp != null)
            temp.set(width, height, true);

        // Przypisz nowy bitmap
        temp  = scena.getGraph().get(Scena.BITMAP_BG_2);
        if(temp != null)
            temp.set(width, height/2, true);

        // Scroll speed follows the tile size, so a tile takes ten updates to pass at normal speed;
        // 48 px tiles give 4.8.
        AUTO_SCROLL = TILE_DIMENS / 10.0f;
    }

    /** Zwalnia sample */
    public void destroy() {
        // Frees both samples; touchEvent must not play them after this.
        sampleDestroy.recycle();
        sampleFire.recycle();
    }

    // Animowane kafle
    private class Anime {
        // Tylko do odczytu
        public final int frameStart;
        /**
         * Both ends are inclusive frame numbers in the tile sheet.
         */
        public final int frameEnd;

        /**
         * Inclusive count: water 12..15 gives 4 and fire 24..26 gives 3.
         */
        private final int frames;

        /**
         * Offset from frameStart, kept from 0 to frames - 1.
         */
        public int frame = 0;

        private int counter = 0;

        public Anime(int st, int ed) {
            frameStart = st;
            frameEnd = ed;

            this.frames = (frameEnd - frameStart) + 1;
        }

        /**
         * Counts up to 4 and resets, so the frame advances once every fourth game update.
         */
        public void upDate() {
            counter++;

            if(counter % 4 == 0) {
                counter = 0;

                nextFrame();
            }
        }

        /**
         * For example, the fire animation at offset 2 draws frame 26.
         */
        public int getDrawFrame() {
            return frameStart + frame;
        }

        // Nastepna klatka
        public void nextFrame() {
            // Wraps back to the first frame after the last.
            frame++;

            if(frame >= frames)
                frame = 0;
        }
    }
}
