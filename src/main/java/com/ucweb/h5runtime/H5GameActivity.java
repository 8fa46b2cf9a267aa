/*
 * Hosts the game screen: a GL surface view with a hidden edit box and a hidden select list,
 * stacked in one frame layout and driven by callbacks from native code. Native calls arrive
 * through the H5RuntimeCallback methods, most of which post their work to the UI thread with
 * runOnUiThread. Results from started activities go back to native code through glView.queueEvent.
 * onCreate finishes at once when H5runtimeActivity.runtimeInstance is null, and openGame returns
 * control to that activity by handing it a URL and finishing with RESULT_OK.
 */
package com.ucweb.h5runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ucweb.h5accelerator.R;
import com.ucweb.h5runtime.accelerometer.H5AcceleromenterHelper;
import com.ucweb.h5runtime.activity.H5BrowserActivity;
import com.ucweb.h5runtime.activity.H5ErrorActivity;
import com.ucweb.h5runtime.egl.H5GLSurfaceView;
import com.ucweb.h5runtime.jni.H5RuntimeCallback;
import com.ucweb.h5runtime.jni.H5RuntimeCallbackMessage;
import com.ucweb.h5runtime.jni.H5RuntimeNativeApi;
import com.ucweb.h5runtime.utility.BitmapUtils;
import com.ucweb.h5runtime.utility.ShortcutUtils;
import com.ucweb.h5runtime.widget.H5EditText;
import com.ucweb.h5runtime.widget.H5SelectList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameActivity extends Activity implements H5RuntimeCallback{
	private static final String TAG = "H5GameActivity";
	/**
	 * Last created game activity, read by openDialog, OpenWebViewBrowser and the application's SDK
	 * callback; it is cleared in onDestroy only when no destroy listener is installed.
	 */
	public static H5GameActivity sInstance;
	private static final int REQUEST_CODE_OPEN_BROWSER = 1;
	private static final int REQUEST_CODE_START_ACTIVITY = 2;

	private H5GLSurfaceView glView = null;
	private H5SelectList selectList; 
	private H5EditText editText;
	private NotificationManager nm;
	private String url;
	private Notification notification;
	private PendingIntent pendingIntent;
	private Intent intent;
	/**
	 * Grows by one entry per JavaScript error for the life of this activity, and the whole list is
	 * sent to the error screen each time.
	 */
	private ArrayList<String> errorMsgs = new ArrayList<String>();
	private H5ExitCompleteListener exitCompleteListener;
	private OnKeyBackDownListener onKeyBackDownListener;
	private boolean isBoostrapView;
	private H5OnDestroyListener h5OnDestroyListener;
	/**
	 * Set before each deliberate finish; while it is false, onDestroy kills the process.
	 */
	private boolean normalExit = false;
	/**
	 * Static, so one listener serves every instance and must be registered before onCreate runs,
	 * as the application does.
	 */
	private static H5GameOnCreateCompleteListener createCompleteListener;
	/**
	 * Filled from the intent in initScreenOriention (default true) and applied again in onResume.
	 */
	private boolean landscape = true;
	
	/**
	 * Builds a notice dialog on sInstance from the noticeUrl field; a missing field prints the
	 * stack trace and shows nothing. A game activity must already exist, since sInstance is the
	 * dialog's context.
	 */
	public static void openDialog(JSONObject jsonObject){

		Dialog dialog = null;  

				try {
					dialog = new MyDialog(sInstance, R.style.MyDialog,jsonObject.getString("noticeUrl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				if(dialog == null){
					return;
				}
				dialog.setContentView(R.layout.mydialog);  
				dialog.show();  
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before the early-finish branch as well, so sInstance points to this activity even
		// when it closes at once.
		sInstance = this;
		// With no runtime activity this screen closes itself, and normalExit stops onDestroy from
		// killing the process.
		if(H5runtimeActivity.runtimeInstance == null){
			
			normalExit = true;
			super.onCreate(savedInstanceState);
			finish();
		}else{

			// Registers this activity as the receiver of native callbacks before any view exists.
			H5RuntimeCallbackMessage.setH5RuntimeCallback(this);

			initScreenOriention();
			requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					WindowManager.LayoutParams.FLAG_FULLSCREEN);   //去掉信息栏 
			// Runs after the window feature and flags are set; requestWindowFeature must come
			// before setContentView, which initLayout calls later.
			super.onCreate(savedInstanceState);
			
			// An uncaught exception on any thread ends the whole process through caughtException
			// instead of the default handler.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

				@Override
				public void uncaughtException(Thread thread, Throwable ex) {   
					caughtException(thread,ex);  
					
				}

			});
			
			url = getIntent().getStringExtra("url");
			isBoostrapView = getIntent().getBooleanExtra("isBoostrap", false);
			
			// With no url extra, no layout or notification manager is built, so glView, editText,
			// selectList and nm stay null; the callbacks that use them need a url to have been
			// passed.
			if(url != null ){
				nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				initLayout();
			}
			// Fires the shared listener; the application uses it to start the SDK with sInstance.
			if(createCompleteListener != null){
				createCompleteListener.onComplete();
			}

		}

	}  
	
	public static void setH5GameOnCreateCompleteListener(H5GameOnCreateCompleteListener l){
		createCompleteListener = l;
	}
	
	/**
	 * Reads the landscape extra (default true) and locks the requested orientation to match.
	 */
	private void initScreenOriention(){
		landscape = getIntent().getBooleanExtra("landscape", true);
		if(landscape){//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{//默认竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Children stack in add order: the GL view fills the screen, the edit box covers it, and the
	 * select list sits top-centre. Both widgets start hidden until native code asks for them.
	 */
	private void initLayout(){
		root = new FrameLayout(this);
		FrameLayout.LayoutParams glViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams editLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams selectLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

		glView = new H5GLSurfaceView(this,2);
		
		glView.setEnterUrl(url);
		glView.setIsLandscape(landscape);
		
		
		
		editText = new H5EditText(this);
		selectList = new H5SelectList(this);
		
		
		glView.setLayoutParams(glViewLayoutParams);
		root.setLayoutParams(glViewLayoutParams);
		editText.hide();
		selectList.hide();
		editText.setLayoutParams(editLayoutParams);
		selectList.setLayoutParams(selectLayoutParams);
		root.addView(glView);
		root.addView(editText);
		root.addView(selectList);
		setContentView(root);
	}
	
	/**
	 * Created in initLayout; null when no url extra was given.
	 */
	FrameLayout root;
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is forwarded; any other result is dropped without telling native code.
		switch (resultCode) 
		{
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_OPEN_BROWSER:
				// Queues the native callback on the GL view instead of calling it on the UI
				// thread.
				glView.queueEvent(new Runnable() {
					public void run() {
						H5RuntimeNativeApi.nativeOnOpenBrowserCallback();
					}
				});
				break;
			case REQUEST_CODE_START_ACTIVITY:
				// Expects the returned intent to carry a name extra, which is handed to native
				// code.
				final String name = data.getStringExtra("name");
				glView.queueEvent(new Runnable() {
					public void run() {
						H5RuntimeNativeApi.nativeOnStartActivityCallback(name);
					}
				});
				break;

			}
			break;
		}

	}
	
	public void setH5ExitCompleteListener(H5ExitCompleteListener listener){
		exitCompleteListener = listener;
	}
	
	public void setOnKeyBackDownListener(OnKeyBackDownListener keyBackDownListener){
		this.onKeyBackDownListener = keyBackDownListener;
	}
	
	
	/**
	 * Back is always consumed: a registered listener replaces the confirm dialog entirely, and
	 * otherwise confirming runs the exit listener first, then native exit. Other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(onKeyBackDownListener != null)
			{
				onKeyBackDownListener.onKeyBackDown();
			}
			else
			{
				new AlertDialog.Builder(this).
					setMessage("确定退出吗?").
					setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i("MainActivity", "exit onClick start");

							if(exitCompleteListener != null)
							{
								exitCompleteListener.onComplete();
							}
							H5RuntimeNativeApi.nativeExit();
							Log.i("MainActivity", "exit onClick end");
						}
					}).
					setNegativeButton("取消", null).
					setTitle("提示").
					create().
					show();
			}	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Accelerometer and GL view pause together; glView is null when no url was given.
		H5AcceleromenterHelper.onPause();
		if(glView != null)
		{
			glView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests the orientation chosen in onCreate again, only when the current request
		// differs.
		if(landscape){
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		H5AcceleromenterHelper.onResume();
		if(glView != null){
			glView.onResume();
		}
	}
	
	public void setH5OnDestroyListener(H5OnDestroyListener listener){
		h5OnDestroyListener = listener;
	}
	


	@Override
	protected void onDestroy() {
		System.out.println("h5gameactivity ondestroy");
		super.onDestroy();
		// An installed destroy listener takes over completely: sInstance and glView stay set and
		// the process is not killed. Otherwise the process is killed unless a deliberate finish
		// set normalExit.
		if(h5OnDestroyListener != null){
			h5OnDestroyListener.onDestroy();
		}else{
			sInstance = null;
			glView = null;
			if(!normalExit){
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		
	}


	/**
	 * Only logs the current orientation before the default handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {  
		Configuration c = getResources().getConfiguration();  
		Log.i(TAG, "onConfigurationChanged Configuration orientation: "+c.orientation+"     "+this);  
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE){  
		}  
		else if(config.orientation != Configuration.ORIENTATION_PORTRAIT){  
		}  
		super.onConfigurationChanged(config);  
	}
	
	
	/**
	 * Logs the thread id and message, then kills the process; the exception goes to no other
	 * handler.
	 */
	public void caughtException(Thread thread, Throwable ex) {   
		Log.i("caugthexception", " Thread is "+thread.getId()+
				" message "+ex.getMessage());
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	
	/****************************H5RuntimeCallback************************************/
	@Override
	public void onShowMessageBox(final String text) 
	{
		// Posted to the UI thread, where the dialog has to be built.
		runOnUiThread(new Runnable(){
			public void run(){
				showDialog(text);
			}
		});
	}
	
	/**
	 * The OK listener is empty, so pressing it just closes the dialog.
	 */
	private void showDialog(String msg){
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(msg)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
				}
			}).create();
			dialog.show();
	}
	
	@Override
	public void onShowEditText(String text, String content, int type) 
	{
		// Arguments are packed into a bundle that the UI-thread runnable reads.
		final Bundle b = new Bundle();
		b.putString("defaultText", text);
		b.putString("content", content);
		b.putInt("type", type);
		runOnUiThread(new Runnable(){
			public void run(){
				showEditText(b);
			}
		});
	}
	
	/**
	 * Must run on the UI thread, as onShowEditText ensures; after showing the box it asks the
	 * input method to open the soft keyboard for it.
	 */
	public void showEditText(Bundle b) 
	{
		String text = b.getString("defaultText");
		String content = b.getString("content");
		int type = b.getInt("type");
		editText.show(text,content,type);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	

	@Override
	public void onOpenBrowser(final String url)
	{
		// Null or empty URLs are dropped before posting; openBrowser checks again for direct
		// callers.
		if( null == url || url.length() < 1 ){
			return;
		}
		
		runOnUiThread(new Runnable(){
			public void run(){
				openBrowser(url);
			}
		});
	}
	
	/**
	 * Opens the url field on sInstance and returns "open browser" even when there is no activity
	 * or the url is empty; only a JSON error changes the reply. openBrowser runs on the calling
	 * thread, not posted to the UI thread.
	 */
	public static String OpenWebViewBrowser(final JSONObject args) {
		String response = "";
		try {
			String url = (String)args.get("url");
			Log.i("Test","Url ->" + url);
			if(sInstance != null && url.length() > 0){
				sInstance.openBrowser(url);
			}
			response = "open browser";
		} catch (JSONException e) {
			e.printStackTrace();
			response = "open browser failure!";
		}
		return response;
	}
	
	public void openBrowser(String url) 
	{
		if( null == url || url.length() < 1 ){
			return;
		}
			
		final Intent viewIntent = new Intent();
		viewIntent.putExtra("url", url);
		viewIntent.setClass(this, H5BrowserActivity.class);
		// Request code 1 makes onActivityResult relay the browser's OK result to native code.
		startActivityForResult(viewIntent, REQUEST_CODE_OPEN_BROWSER);
	}

	public void onStartActivity(final String activityName)
	{
		runOnUiThread(new Runnable(){
			public void run(){
				startActivity(activityName);
			}
		});
	}
	
	/**
	 * Starts a class of this package by name; its OK result, with a name extra, is relayed to
	 * native code.
	 */
	public void startActivity(String activityName) 
	{
		final Intent viewIntent = new Intent();
		viewIntent.setClassName(this, activityName);
		startActivityForResult(viewIntent, REQUEST_CODE_START_ACTIVITY);
	}

	@Override
	public void onJavaScriptError(final String msg) 
	{
		runOnUiThread(new Runnable(){
			public void run(){
				sendJavaScriptErrorNotification(msg);
			}
		});
	}
	
	public void sendJavaScriptErrorNotification(String msg) 
	{
		// The list is never trimmed, so the count in the text is a running total: the third error
		// shows 3.
		errorMsgs.add(msg);
		
		intent = new Intent(this,H5ErrorActivity.class);
		intent.putExtra("errorMsgs", errorMsgs);
		
		// Request code 0 reuses the existing PendingIntent; FLAG_UPDATE_CURRENT gives it the new list.
		pendingIntent = PendingIntent.getActivity(this,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.tickerText = "JavaScript错误";
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, "JavaScript错误"," 错误 " + errorMsgs.size() + " 内容: " + msg, pendingIntent);
		// Notification id 0 each time, so each new error replaces the previous notification rather
		// than adding another.
		nm.notify(0, notification);
	}

	@Override
	public void onOpenGame(final String originUrl)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				openGame(originUrl);
			}
		});
	}

	/**
	 * Hands the URL, possibly null, to the runtime activity and finishes with RESULT_OK;
	 * normalExit stops onDestroy from killing the process. Does nothing when no runtime activity
	 * exists.
	 */
	private void openGame(final String originUrl)
	{
		if(H5runtimeActivity.runtimeInstance != null)//没有实例不进行跳转
		{
			H5runtimeActivity.runtimeInstance.setOpenGameUrl(originUrl);
			normalExit = true;
			setResult(RESULT_OK);
			finish();
		}
	}
	

	@Override
	public void onTerminateProcess() 
	{
		runOnUiThread(new Runnable(){
			public void run(){
				terminateProcess();
			}
		});
	}
	
	public void terminateProcess() 
	{
		// Reuses openGame with a null URL, so it only finishes this screen when a runtime activity
		// exists.
		openGame(null);
	}
	
	@Override
	public void onHideLoading() 
	{
		runOnUiThread(new Runnable(){
			public void run(){
				//暂时不支持隐藏loading
			}
		});
	}

	@Override
	public boolean onCreateUcAppShortCut(final String startupUrl, final String name,final String path, final boolean isNeedAlert) {
		createUcAppShortCut(startupUrl,name,path,isNeedAlert);
		// Always reports true, whether or not the user later confirms.
		return true;
	}


	public void createUcAppShortCut(final String startupUrl, final String name, final String path,final boolean hasAlert){
		// Without an alert the shortcut is made on the calling thread; with one, a confirm dialog
		// is posted to the UI thread and the shortcut is made only on confirm.
		if(!hasAlert)
			createUCShortcut(this, startupUrl, name, path);
		else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					new AlertDialog.Builder(H5GameActivity.this).
					setMessage("是否为\""+name+"\"创建桌面快捷方式").
					setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							createUCShortcut(H5GameActivity.this,startupUrl,name,path);
						}
					}).
					setNegativeButton("取消", null).
					setTitle("提示").
					create().
					show();
				}
			});
		}
		
	}
	
	
	/*
	 * 建立UC应用快捷方式
	 * */
	public static void createUCShortcut(Context context,String startupUrl,String name,String path){
		// The shortcut relaunches the runtime activity with the startup URL as its url extra.
		Intent launch = new Intent(context, H5runtimeActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.putExtra("url", startupUrl);
		// Uses the image at path when it decodes, else the launcher icon; context must be an
		// Activity when an image is found, because of the cast.
		Bitmap icon = path == null ? null : BitmapFactory.decodeFile(path);
		if(icon != null){
			ShortcutUtils.createShortcut(context, launch, name, BitmapUtils.scaleShortcutBmp((Activity)context, icon));
		}else{
			ShortcutUtils.createShortcut(context, launch, name, R.drawable.ic_launcher);
		}
	}

	/**
	 * Hides the select list on the UI thread.
	 */
	public void onDetachSelectListMessage(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectList.hide();
			}
		});
	}
	
	@Override
	public void onShowSelectList(String jsonData, String defaultText, String title) {
		final Bundle b = new Bundle();
		b.putString("jsonData", jsonData);
		b.putString("defaultText", defaultText);
		b.putString("title", title);
		runOnUiThread(new Runnable(){
			public void run(){
				showSelectList(b);
			}
		});
	}

	/*
	 *选择框,json串
	 */
	private void showSelectList(Bundle b){
		String jsonData = b.getString("jsonData");
		String defaultVal = b.getString("defaultText");
		String title = b.getString("title");
		
		// jsonData is passed on to the select list unparsed.
		selectList.show(jsonData,defaultVal,title);
	}
	
}
