/*
 * Keeps a pool of prepared MediaPlayer instances for one sound so the effect can overlap with
 * itself. Each constructor loads up to buffor players and skips any that fail. play starts the
 * first idle player and takes it out of the pool; onCompletion rewinds it and puts it back.
 * recycle releases whichever players are idle at that moment.
 */
package pl.pelnofen.bullrush;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Vector;

public class Sample implements MediaPlayer.OnCompletionListener {
		
	private final Vector<MediaPlayer> players;
			
	public Sample(Context context, int id, int buffor) {
		// A player that fails to load is not added, so the pool can end up smaller than buffor, or
		// empty.
		this.players = new Vector<MediaPlayer>(buffor);	
		for (int i = 0; i < buffor; i++) {
			MediaPlayer mp = getPlayer(context, id);	
			if(mp != null){
				mp.setOnCompletionListener(this);
				mp.setVolume(0.9f, 0.9f);
				players.add(mp);
			}
		}				
	}

	public Sample(Context context, String assetName, int buffor) {
		this.players = new Vector<MediaPlayer>(buffor);	
		for (int i = 0; i < buffor; i++) {
			MediaPlayer mp = getPlayer(context, assetName);
			if(mp != null){
				mp.setOnCompletionListener(this);
				mp.setVolume(0.9f, 0.9f);
				players.add(mp);
			}			
		}		
	}
	
	/**
	 * On failure the player is released and null is returned; the caller must check.
	 */
	public static MediaPlayer getPlayer(Context context, String assetName) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			AssetFileDescriptor fd = context.getAssets().openFd(assetName);
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
				fd.getLength());
			fd.close();
			mp.prepare();
		} catch (Exception ex) {
			Log.d("TEST", "getPlayer " + assetName);
			if (mp != null) {
				mp.release();
				mp = null;
			}
		}
		return mp;
	}
		
	public static MediaPlayer getPlayer(Context context, int id) {
		MediaPlayer mp = null;
		try {
			// If create yields null, the prepare call throws and null is returned.
			mp = MediaPlayer.create(context, id);
			mp.prepare();		
		} catch (Exception ex) {
			Log.d("TEST", "getPlayer " + id);
		}
		return mp;
	}

	public boolean play() {
		boolean odp = true;
		try {
			// When every player is busy the pool is empty, so the sound is skipped and true is
			// still returned; false comes only from an exception.
			if (!players.isEmpty()) {
				players.firstElement().start();
				players.remove(0);
			}
		} catch (Exception ex) {
			odp = false;
			Log.d("TEST", "play");
		}
		return odp;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			mp.seekTo(0);
			players.add(mp);
		} catch (Exception ex) {
			Log.d("TEST", "onCompletion " + mp.toString());
		}
	}

	public void recycle() {
		while (!players.isEmpty()) {
			MediaPlayer temp = players.firstElement();
			players.remove(temp);
			if(temp != null){
				temp.release();			
			}
		}		
	}
}
