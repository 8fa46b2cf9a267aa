/*
 * Application entry point that starts the runtime with a fixed version, sets the file root
 * directory, and keeps a static self-reference. It registers a callback so the SDK is initialized
 * with sInstance once a game activity's onCreate sets up its screen.
 */
package com.ucweb.h5runtime;

import android.app.Application;

import com.telderia.sanguo.utils.FileUtils;
import com.uc.sdk.SDKHelper;

public class H5Application extends Application {

	private static final String TAG = "H5Application";
	private static H5Application sH5Application = null;


	@Override
	public void onCreate() {
		super.onCreate();
		sH5Application = this;      
		String version = "1.0.0";
		H5RuntimeApp.init(this,version);
		FileUtils.setRootDir(this);
		// The channel is set up on each game screen once it is built.
		H5GameActivity.setH5GameOnCreateCompleteListener(new H5GameOnCreateCompleteListener() {
			@Override
			public void onComplete() {
				SDKHelper.initSDK(H5GameActivity.sInstance);
			}
		});
	}
	
	
	public static H5Application getInstance()
	{
		
		return sH5Application;
	}

}
