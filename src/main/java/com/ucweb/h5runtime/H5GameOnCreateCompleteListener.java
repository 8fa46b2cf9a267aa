/*
 * Callback fired at the end of onCreate when the runtime activity exists.
 */
package com.ucweb.h5runtime;

public interface H5GameOnCreateCompleteListener {
	public void onComplete();
}
