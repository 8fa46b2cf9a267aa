/*
 * Plays sound effects through one SoundPool with five streams on the music stream. soundIds maps
 * each path to its loaded sound id, so repeated calls reuse the same sample. streamIds records the
 * streams that have started, so volume changes and stopAllEffects reach them. end releases the
 * pool and empties both collections.
 */
package com.ucweb.h5runtime.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects on a SoundPool: each path is loaded once, and playEffect answers with the stream
 * id that pause, resume and stop take.
 */
public class H5Sound {

	private static final int MAX_STREAMS = 5;

	private SoundPool soundPool;
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> streamIds = new ArrayList<Integer>();
	private float volume = 0.5f;

	public H5Sound(Context context) {
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public int preloadEffect(String path) {
		Integer soundId = soundIds.get(path);
		if (soundId == null) {
			// SoundPool loads in the background, so a play right after the first load can fail and
			// return 0.
			soundId = soundPool.load(path, 1);
			soundIds.put(path, soundId);
		}
		return soundId;
	}

	public int playEffect(String path, boolean isLoop) {
		// A loop value of -1 repeats forever and 0 plays once, at priority 1 and normal speed. A
		// result of 0 means the play failed and is not recorded.
		int streamId = soundPool.play(preloadEffect(path), volume, volume, 1, isLoop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			streamIds.add(streamId);
		}
		return streamId;
	}

	public void pauseEffect(int streamId) {
		soundPool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		soundPool.resume(streamId);
	}

	public void stopEffect(int streamId) {
		soundPool.stop(streamId);
		// Integer.valueOf makes remove drop the matching value. Passing the plain int would remove
		// the element at that index instead.
		streamIds.remove(Integer.valueOf(streamId));
	}

	public float getEffectsVolume() {
		return volume;
	}

	public void setEffectsVolume(float volume) {
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		// The new volume reaches every recorded stream. A stream that ended on its own stays in
		// the list until stopEffect or stopAllEffects removes it.
		for (int streamId : streamIds) {
			soundPool.setVolume(streamId, this.volume, this.volume);
		}
	}

	public void unloadEffect(String path) {
		Integer soundId = soundIds.remove(path);
		if (soundId != null) {
			soundPool.unload(soundId);
		}
	}

	public void pauseAllEffects() {
		// autoPause pauses every active stream of the pool, including streams that are not in
		// streamIds.
		soundPool.autoPause();
	}

	public void resumeAllEffects() {
		soundPool.autoResume();
	}

	public void stopAllEffects() {
		for (int streamId : streamIds) {
			soundPool.stop(streamId);
		}
		streamIds.clear();
	}

	public void end() {
		soundPool.release();
		soundIds.clear();
		streamIds.clear();
	}
}
