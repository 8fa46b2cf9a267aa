/*
 * Hook that replaces the game activity's own onDestroy cleanup and process kill.
 */
package com.ucweb.h5runtime;

public interface H5OnDestroyListener {

	public void onDestroy();
}
