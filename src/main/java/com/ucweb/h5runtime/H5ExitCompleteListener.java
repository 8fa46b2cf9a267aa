/*
 * Callback run when the user confirms exit, before native exit.
 */
package com.ucweb.h5runtime;

public interface H5ExitCompleteListener {
	
	public void onComplete();
	
}
