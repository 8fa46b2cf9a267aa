/*
 * Static facade that forwards each background-music call to one shared H5Music and each effect
 * call to one shared H5Sound, passing arguments and return values through unchanged. Both objects
 * are built from the Context given to init. That makes init a precondition for every other method:
 * until it runs, the fields are null and each call throws NullPointerException.
 */
package com.ucweb.h5runtime.sound;

import android.content.Context;

public class H5SoundHelper {
	
	/**
	 * Set only by init; a second init replaces both objects without calling end on the earlier
	 * ones.
	 */
	static private H5Music sH5Music = null;
	static private H5Sound sH5Sound = null;
	
	public static void init(Context pContext){
		sH5Music = new H5Music(pContext);
		sH5Sound = new H5Sound(pContext);
		
	}
	
	public static void preloadBackgroundMusic(String pPath){
		sH5Music.preloadBackgroundMusic(pPath);
	}
	
	public static void playBackgroundMusic(String pPath, boolean isLoop){
		sH5Music.playBackgroundMusic(pPath, isLoop);
	}
	public static void resumeBackgroundMusic(){
		sH5Music.resumeBackgroundMusic();
	}
	
	public static void pauseBackgroundMusic(){
		sH5Music.pauseBackgroundMusic();
	}
	
	public static void stopBackgroundMusic(){
		sH5Music.stopBackgroundMusic();
	}
	
	public static void rewindBackgroundMusic(){
		sH5Music.rewindBackgroundMusic();
	}
	
	public static boolean isBackgroundMusicPlaying(){		
		return sH5Music.isBackgroundMusicPlaying();
	}
	
	public static float getBackgroundMusicVolume(){
		return sH5Music.getBackgroundVolume();
	}
	
	public static void setBackgroundMusicVolume(float volume){
		sH5Music.setBackgroundVolume(volume);
	}

	public static void preloadEffect(String path) {
		sH5Sound.preloadEffect(path);
	}

	/**
	 * The int is whatever H5Sound.playEffect returns; the loop flag is passed through as given.
	 */
	public static int playEffect(String path, boolean isLoop) {
		return sH5Sound.playEffect(path, isLoop);
	}

	public static void resumeEffect(int soundId) {
		sH5Sound.resumeEffect(soundId);
	}
	
	public static void pauseEffect(int soundId) {
		sH5Sound.pauseEffect(soundId);
	}
	
	public static void stopEffect(int soundId) {
		sH5Sound.stopEffect(soundId);
	}

	public static float getEffectsVolume(){
		return sH5Sound.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		sH5Sound.setEffectsVolume(volume);
	}

	public static void unloadEffect(String path) {
		sH5Sound.unloadEffect(path);
	}

	public static void pauseAllEffects() {
		sH5Sound.pauseAllEffects();
	}
	
	public static void resumeAllEffects() {
		sH5Sound.resumeAllEffects();
	}
	
	public static void stopAllEffects() {
		sH5Sound.stopAllEffects();
	}

	/**
	 * Ends music before effects. The fields keep their references afterwards, so later calls still
	 * reach the ended objects until init runs again.
	 */
	public static void end() {
		sH5Music.end();
		sH5Sound.end();
	}
}
