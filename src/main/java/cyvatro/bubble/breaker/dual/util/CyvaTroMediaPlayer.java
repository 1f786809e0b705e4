/*
 * Plays short effect sounds and a cycling background-music playlist through Android MediaPlayer,
 * gated by the active player's sound and music settings. Each effect sound gets its own player,
 * which frees itself on completion. Background music uses one shared static player and a static
 * position in the playlist. Each finished track's completion callback advances that position and
 * calls playBackgroundMusic again, so the playlist keeps cycling until stopPlayBackgroundMusic
 * releases the player.
 */
package cyvatro.bubble.breaker.dual.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;

public class CyvaTroMediaPlayer {
	/**
	 * Twelve break effects addressed by index through playSoundInAudioList, so valid indexes run
	 * from 0 to 11.
	 */
	private static List<Integer> _audioList = Arrays.asList(R.raw.break1, R.raw.break2, R.raw.break3, R.raw.break4, 
														    R.raw.break5, R.raw.break6, R.raw.break7, R.raw.break8, 
															R.raw.break9, R.raw.break10, R.raw.break11, R.raw.break12);
	
	private static MediaPlayer mediaBackgroundPlayer;
	private static List<Integer> _playList = new ArrayList<Integer>(); 
	/**
	 * The playlist is rebuilt on every playBackgroundMusic call, but this index survives between
	 * calls, which is how playback moves on to the next entry.
	 */
	private static int _currentPlayIndex = 0;
	
    public static void playSound(final int resourceId, final Context context) {
    	if (AppSettings.get().getActivePlayerInfo().isSoundOff()) {
    		return;
    	}
    	
        // MediaPlayer.create returns null when the resource can't be prepared, and in that case
        // nothing plays.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
        if (mediaPlayer == null) {
        	return;
        }
    	
        // Each effect player releases itself when done, so overlapping sounds each hold their own
        // player only while they play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}

        });
        
        mediaPlayer.start();
    }
    
    public static void playBackgroundMusic(final Context context) {
    	if (!AppSettings.get().getActivePlayerInfo().isBackgroundMusic()) {
    		return;
    	}
    	
    	try {
    		_playList.clear();
    		
    		// One flag character per track, in the fixed order below. The string needs at least
    		// five characters because charAt(4) is read; a shorter one throws into the outer
    		// catch, which logs it. For example, "10100" builds [romance4, empty, caprichoarabe,
    		// empty].
    		String _playString = AppSettings.get().getActivePlayerInfo().getPlayList();
    		if (_playString.charAt(0) == '1') {
    			_playList.add(R.raw.romance4);
    			_playList.add(R.raw.empty); // sound to place between 2 tracks
    		}
    		if (_playString.charAt(1) == '1') {
    			_playList.add(R.raw.peterforchau4);
    			_playList.add(R.raw.empty); // sound to place between 2 tracks
    		}
    		if (_playString.charAt(2) == '1') {
    			_playList.add(R.raw.caprichoarabe);
    			_playList.add(R.raw.empty); // sound to place between 2 tracks
    		}
    		if (_playString.charAt(3) == '1') {
    			_playList.add(R.raw.hatrang);
    			_playList.add(R.raw.empty); // sound to place between 2 tracks
    		}
    		
    		if (_playString.charAt(4) == '1') {
    			_playList.add(R.raw.movietheme1);
    			_playList.add(R.raw.empty); // sound to place between 2 tracks
    		}
    		
    		if (_playString.length() == 0) {
    			return;
    		}
    		
    		// Wraps back to the start: with the four-entry list above, index 4 becomes 0. If no
    		// flag is set the list is empty, so get throws and the outer catch logs it.
    		if (_currentPlayIndex >= _playList.size()) {
				_currentPlayIndex = 0;
			}
    		
    		mediaBackgroundPlayer = MediaPlayer.create(context, _playList.get(_currentPlayIndex));
    		if (mediaBackgroundPlayer == null) {
    			return;
    		}
        	mediaBackgroundPlayer.setLooping(false);
            mediaBackgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                	try {
                		mp.stop();
                		mp.release();
                		// Advancing the index and then re-entering plays the next entry with a
                		// freshly rebuilt list, so a change to the playlist setting takes effect
                		// from the next track.
                		_currentPlayIndex++;
                		playBackgroundMusic(context);
                	} catch (Exception e) {	}
                }

            });
        	mediaBackgroundPlayer.start();
    	} catch (Exception e) { 
    		Log.d("CyvaTro", e.getMessage());
    	}
    	
    }
    
    public static void stopPlayBackgroundMusic() {
    	if (mediaBackgroundPlayer != null) {
    		try {
    			mediaBackgroundPlayer.stop();
    	    	mediaBackgroundPlayer.release();
    		} catch (Exception e) {	}
    		// Clearing the reference makes a repeated stop call do nothing.
    		mediaBackgroundPlayer = null;
    	}
    }
    
    public static void playSoundInAudioList(int soundIndex, final Context context) {
    	int resourceId = _audioList.get(soundIndex);
    	playSound(resourceId, context);
    }
    
    public static void stopThenPlayBackgroundMusic(Context context) {
    	// Stopping first drops the current player, so only one background player runs. The
    	// playlist index is kept, so playback restarts at the same entry.
    	stopPlayBackgroundMusic();
    	if (AppSettings.get().getActivePlayerInfo().isBackgroundMusic()) {
    		playBackgroundMusic(context);
    	}
    }
}
