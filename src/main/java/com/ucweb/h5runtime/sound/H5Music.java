/*
 * Plays one background track at a time on a single MediaPlayer, prepared synchronously from a
 * path. Preloading replaces the player only when the path changes. Playing always seeks to the
 * start. Stopping releases the player, so the next play prepares a new one. volume carries over to
 * each new player. paused records only pauses made here, so resume does nothing after a stop or
 * before any play. When a track ends, its path is queued to H5GLSurfaceView.
 */
package com.ucweb.h5runtime.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.ucweb.h5runtime.egl.H5GLSurfaceView;

/**
 * Background music on one MediaPlayer; the path of a track that ends is reported to the engine.
 */
public class H5Music implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "H5Music";

	private final Context context;
	private MediaPlayer player;
	private String currentPath;
	private float volume = 0.5f;
	private boolean paused = false;

	public H5Music(Context context) {
		this.context = context;
	}

	public void preloadBackgroundMusic(String path) {
		// With the same path, the prepared player is kept and nothing is reloaded.
		if (currentPath == null || !currentPath.equals(path)) {
			release();
			player = createPlayer(path);
			// If preparing fails, both player and currentPath stay null, so the next call tries
			// again.
			currentPath = player != null ? path : null;
		}
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (player == null) {
			return;
		}
		player.setLooping(isLoop);
		// The seek makes a replay of a preloaded or finished track start over.
		player.seekTo(0);
		player.start();
		paused = false;
	}

	public void stopBackgroundMusic() {
		if (player != null) {
			player.stop();
			// A stopped player must be prepared again before it can play.
			release();
			paused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (currentPath != null) {
			// The current loop flag is kept. After a stop, release has cleared currentPath, so a
			// rewind does nothing.
			playBackgroundMusic(currentPath, player != null && player.isLooping());
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return player != null && player.isPlaying();
	}

	public float getBackgroundVolume() {
		return volume;
	}

	public void setBackgroundVolume(float volume) {
		// For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (player != null) {
			player.setVolume(this.volume, this.volume);
		}
	}

	public void end() {
		release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		H5GLSurfaceView.queueOnMusicCompeleted(currentPath);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// currentPath is cleared even when there is no player, so preload always loads again.
		currentPath = null;
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			// prepare() blocks the calling thread until the file is ready to play.
			mp.prepare();
			mp.setVolume(volume, volume);
			mp.setOnCompletionListener(this);
			return mp;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			mp.release();
			return null;
		}
	}
}
