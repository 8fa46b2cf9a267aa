/*
 * Runs app-update work as intents handled by this service. The static helpers checkUpdate,
 * startDownload and startAppStoreToUpdate pack their arguments into an intent with a private
 * action and start the service, and onHandleIntent sends each action to its handler. A check
 * fetches update JSON over HTTP and, when a newer version exists, shows an activity or a
 * notification. A download saves to a temp file, moves it to its destination and may install it.
 * Results go back through the caller's ResultReceiver as a Bundle carrying error_code -1 or 2, and
 * the static sIsDownloading flag makes check requests be skipped while a download runs.
 */
package com.qihoo.appstore.updatelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CheckUpdateService extends MultiIntentService {
    private static final String TAG = "CheckUpdateService";
    private static final String ACTION_START_APPSTORE = "com.qihoo.checkupdate.sdk.ACTION_START_APPSTORE";
    private static final String ACTION_DOWNLOAD = "com.qihoo.checkupdate.sdk.ACTION_DOWNLOAD";
    private static final String ACTION_CHECKUPDATE = "com.qihoo.checkupdate.sdk.ACTION_CHECKUPDATE";
    /**
     * This is the only action that is not private; its handler reads the APK location from the
     * intent data and reads an optional DownloadInfo extra.
     */
    final static String ACTION_INSTALL_OR_OPEN_APPSTORE="com.qihoo.checkupdate.sdk.ACTION_INSTALL_OR_OPEN_APPSTORE";
    
    private static final String EXTRA_AUTO_DOWNLOAD = "AutoDownload";
    private static final String EXTRA_RESULT_RECEIVER = "ResultReceiver";
    private static final String EXTRA_NOTIFICATION = "notification";
    
    /**
     * Shared by every instance of the service: set at the start of doDownload and cleared when it
     * finishes, and read in onHandleIntent to drop check requests in between.
     */
    private static AtomicBoolean sIsDownloading=new AtomicBoolean(false);
    /**
     * 是否自动在后台检查完成后,通知或弹出对话框
     */
    private static final String EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION = "autoShowDialogOrNotification";

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    public CheckUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no action gives null, which matches no branch and is only logged in debug
        // mode.
        String action = intent.getAction();
       
        if (ACTION_START_APPSTORE.equals(action)) {
            doStartAppStore(intent);
        }
        else if (ACTION_DOWNLOAD.equals(action)) {
            doDownload(intent);
        }
        else if (ACTION_CHECKUPDATE.equals(action)) {
            // A check that arrives during a download is dropped, not queued, and its
            // ResultReceiver gets no reply.
            if(sIsDownloading.get()){
                if(UpdateManager.isDebug())Log.d(TAG,"onStart doCheckupdate downloading. skip");
            }else{
                doCheckupdate(intent);
            }
        }else if(ACTION_INSTALL_OR_OPEN_APPSTORE.equals(action)) {
        	// Any exception from the handler is printed instead of propagating out of
        	// onHandleIntent.
        	try {
        		doNotifyDownloadComplete(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        else {
            if(UpdateManager.isDebug()){
                Log.d(TAG,"onStart intent="+intent.toUri(0)+",fail,no action...");
            }
        }
    }

	/**
	 * Handles a finished download. If the APK parses as the app store package, the installed store
	 * is asked to update the app named in DownloadInfo, or the APK is opened with ACTION_VIEW when
	 * the store is absent. Any other APK is opened for install only when isMyNewPackage accepts
	 * its package name and version code. A missing or unparseable file leaves packageInfo null, so
	 * neither install path runs.
	 */
	protected void doNotifyDownloadComplete(Intent intent) {
		DownloadInfo info;
		Uri data=intent!=null?intent.getData():null;
		String path = data!=null?data.getPath():null;
		PackageInfo packageInfo=null;
		
		if(path!=null&&new File(path).exists()){
			packageInfo=getPackageManager().getPackageArchiveInfo(path, 0);
		}
		if(packageInfo!=null&&"com.qihoo.appstore".equals(packageInfo.packageName)){//是应用商店(app store)的安装包
			if(UpdateManager.isAppStoreInstalled(this)){//已安装应用商店,调用应用商店升级
				
				info = intent.getParcelableExtra("DownloadInfo");
				if(info!=null&&info.updateInfo!=null){
					AppInfo updateInfo=info.updateInfo;
					Utils.startAppStoreToUpdate(this, updateInfo, updateInfo.packageName,
								!Utils.isMyNewVersion(this, updateInfo));
				}
				
			}else{//否则,调用安装器安装
				if(path!=null&&new File(path).exists()){
	        		try {
			            Intent in = new Intent(Intent.ACTION_VIEW);
			            // NEW_TASK is needed because the activity is started from a service
			            // context rather than from an activity.
			            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            // The MIME type is copied from the incoming intent, together with its data
			            // URI.
			            in.setDataAndType(data, intent.getType());
			            this.startActivity(in);
	        		} catch (Exception e) {
	        			if(UpdateManager.isDebug()){
	        				e.printStackTrace();
	        			}
	        		}
	        	}
				
			}
			
		}else{//普通下载并安装应用类型	
			info = intent.getParcelableExtra("DownloadInfo");
			if(path!=null&&new File(path).exists()&&info!=null&&packageInfo!=null&&Utils.isMyNewPackage(this, packageInfo.packageName, packageInfo.versionCode)){//是本应用的新版本包,调用安装器安装
				try {
		            Intent in = new Intent(Intent.ACTION_VIEW);
		            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            in.setDataAndType(data, intent.getType());
		            this.startActivity(in);
        		} catch (Exception e) {
        			if(UpdateManager.isDebug()){
        				e.printStackTrace();
        			}
        		}
			}
		}
	}
    
    
    /**
     * 启动应用商店升级, 或调用应用商店触发其升级应用功能
     */
    static void startAppStoreToUpdate(Context context, AppInfo updateInfo,boolean autoDownload){
    	// The package name travels as a package: URI, and doStartAppStore reads it back with
    	// getEncodedSchemeSpecificPart; for example, package:com.example.app yields
    	// com.example.app.
    	Intent intent = new Intent(context, CheckUpdateService.class);
        intent.setAction(ACTION_START_APPSTORE);
        intent.setData(Uri.parse("package:" + updateInfo.packageName));
        intent.putExtra(EXTRA_AUTO_DOWNLOAD, autoDownload);
        intent.putExtra("UpdateInfo", updateInfo);
        context.startService(intent);
    }
    

    /**
     * 在service中启动下载,下载完成后,通过autoInstall/autoInstallAndOpen决定是否自动安装
     */
    static void startDownload(Context context, DownloadInfo info, ResultReceiver rs) {
        Intent intent = new Intent(context, CheckUpdateService.class);
        intent.setAction(ACTION_DOWNLOAD);
        
        intent.putExtra("DownloadInfo", info);
        // Results arrive on rs as code 17 when the download starts, 18 on each whole-percent
        // progress change, and 19 with the final error_code.
        intent.putExtra(EXTRA_RESULT_RECEIVER, rs);
         context.startService(intent);
    }
 
    
    /**
     * 在service中启动检查升级
     * @param context
     * @param packageName 要检查的包名
     * @param notification true:以通知提示, false:弹出对话框
     * @param rs 接收检查结果
     * @param autoShowDialogOrNotification
     */
    static void checkUpdate(Context context,String packageName, boolean notification, ResultReceiver rs,boolean autoShowDialogOrNotification) {
        Intent intent = new Intent(context, CheckUpdateService.class);
        intent.setAction(ACTION_CHECKUPDATE);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION, autoShowDialogOrNotification);
        // Without a receiver the check still runs, but its result Bundle is built and then
        // discarded.
        if (rs != null) {
            intent.putExtra(EXTRA_RESULT_RECEIVER, rs);
        }
        intent.setData(Uri.parse("package:" + packageName));
        context.startService(intent);
    }

    private void doStartAppStore(Intent intent) {
        try {
            Uri data = intent.getData();
            final String packagename = data != null ? data.getEncodedSchemeSpecificPart() : null;
            if (!TextUtils.isEmpty(packagename)) {
                AppInfo updateInfo = intent.getParcelableExtra("UpdateInfo");
                // autoDownload defaults to true when the extra is absent; any exception is caught
                // below and only logged in debug mode.
                Utils.startAppStoreToUpdate(this, updateInfo, packagename, intent
                        .getBooleanExtra(EXTRA_AUTO_DOWNLOAD, true));
            } else {
                if (UpdateManager.isDebug())
                    Log.e(TAG, "doStartAppStore packagename is null");
            }
        } catch (Exception e) {
            if (UpdateManager.isDebug())
                Log.e(TAG, "doStartAppStore", e);
        }
    }

    /**
     * 检查运行中的程序是否有新版本,如果有,显示升级提示
     */
    private synchronized void doCheckupdate(Intent intent) {
    	ResultReceiver rs= null;
    	if(intent!=null){
    		rs=intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
    	}
    	final Bundle rstData=new Bundle();
    	// -1: 成功, 2: 失败
    	int result=2;
        try {
            Uri data = intent.getData();
            final String packagename = data != null ? data.getEncodedSchemeSpecificPart() : null;
            boolean notification;
            boolean autoShowDialogOrNotification;
            notification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
            // Automatic display defaults to on and notification to off, so an intent without these
            // extras shows the dialog activity.
            autoShowDialogOrNotification = intent.getBooleanExtra(EXTRA_AUTO_SHOW_DIALOG_OR_NOTIFICATION, true);
            
            
            if (TextUtils.isEmpty(packagename)) {
                if (UpdateManager.isDebug())
                    Log.w(TAG, "doCheckupdate packageName is null,return");
                rstData.putString("error_msg", "doCheckupdate packageName is null,return");
                return;
            }
            final String url = Utils.getCheckUpdateUrl(CheckUpdateService.this,packagename);
            String strJson = HttpHelper.get(this,url);
            // An empty response body is reported as a failure; a body that does not parse as JSON
            // throws into the catch below.
            if (!TextUtils.isEmpty(strJson)) {
                JSONObject jo = new JSONObject(strJson);
                AppInfo updateInfo = new AppInfo(jo);
                // The requested package name is set on the AppInfo, so the activity, the
                // notification and the result all carry it.
                updateInfo.packageName=packagename;
                rstData.putParcelable("UpdateInfo", updateInfo);
                if (updateInfo.isNewVersion && autoShowDialogOrNotification) {
                    if (!notification) {
                    	Intent intent2=new Intent(CheckUpdateService.this,CheckUpdateAcitivty.class);
                    	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	intent2.putExtra("UpdateInfo", updateInfo);
                    	startActivity(intent2);
                    } else{
                    	NotificationHelper.notifyNewUpdate(CheckUpdateService.this, updateInfo);
                    }
                }
                // Success here means the server answered. It is -1 whether or not a new version
                // exists, and callers read that from the UpdateInfo extra.
                result=-1;
            } else {
                if (UpdateManager.isDebug()) {
                    Log.e(TAG, "doCheckupdate HTTP response is null");
                }
                rstData.putString("error_msg", "HTTP response is null");
            }
        } catch (Throwable e) {
            if (UpdateManager.isDebug()) {
                Log.e(TAG, "doCheckupdate", e);
            }
            // The full stack trace is written to a string and stored under both error_msg and
            // ExceptionStackTrace, with the class name under Exception.
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            e.printStackTrace(pw);
            rstData.putString("error_msg", sw.toString());
            rstData.putString("Exception",e.getClass().getName());
            rstData.putString("ExceptionStackTrace", sw.toString());
        }finally{
        	if(rs!=null){
        		try {
        			// The empty catch keeps the sendResult call below reachable even if putInt
        			// throws.
        			rstData.putInt("error_code", result);
        		} catch (Exception e) {
        		}
        		sendResult(rs, 19, rstData);
        	} 
        }
    }
    /**
     * Lets callers pass the receiver taken from the intent without checking it for null.
     */
    private void sendResult(ResultReceiver rs,int resultCode,Bundle resultData){
    	if(rs!=null)
    		rs.send(resultCode, resultData);
    }
    
    /**
     * 下载文件并且通知下载完成
     */
    private void doDownload(Intent intent) {
    	sIsDownloading.set(true);
        final Bundle rstData=new Bundle();
        ResultReceiver rs = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        DownloadInfo info = intent.getParcelableExtra("DownloadInfo");
        if(info!=null)rstData.putParcelable("UpdateInfo", info.updateInfo);
        // Copies every incoming extra, including DownloadInfo and the ResultReceiver itself, into
        // the Bundle returned to the caller.
        rstData.putAll(intent.getExtras());
        
        String destFile = info!=null ? info.file : null;        
        // Missing info or a missing destination path fails at once. The flag is cleared here
        // because the try/finally below is never reached.
        if(info==null || TextUtils.isEmpty(destFile)){
        	rstData.putString("error_msg", "DownloadInfo or file path is null");
        	rstData.putInt("error_code", 2);
        	sIsDownloading.set(false);
        	sendResult(rs, 19, rstData);
        	return;
        }
        File dest = new File(destFile);
        
        // -1: 成功, 2: 失败
        int resultCode=2;
        
        try {
        	String httpUrl=info.downloadUrl;
        	// Returning here still runs the finally block, which clears sIsDownloading and, unless
        	// autoInstallAndOpen is set, sends code 19 with error_code 2 and this message.
        	if(TextUtils.isEmpty(httpUrl)){
                rstData.putString("error_msg", "服务器没有返回下载地址");
        		return;
        	}

            if(info.showNotification)NotificationHelper.notifyDownloadProgress(this, info.title, 0, 0);
            
			rstData.putLong("progress", 0);
			rstData.putLong("max", 0);
            // Code 17 announces the start, with progress and max both 0.
            sendResult(rs, 17, rstData);
			File temp;
			// The temp file name is derived from the URL. For the app store's own download URL the
			// name is derived from the address that getReslUrl resolves, while the download itself
			// still uses httpUrl.
			if (TextUtils.isEmpty(httpUrl)||!httpUrl.equals(info.updateInfo.appStoreDownloadUrl)) {
				temp = new File(Utils.getUpdateTempFile(this,
						httpUrl));
			} else {//应用商店的下载地址先经 getReslUrl 转换
				temp = new File(Utils.getUpdateTempFile(this,
						HttpHelper.getReslUrl(this, httpUrl)));
			}
			
			// Creates the destination directory and deletes any previous file at dest before the
			// rename below.
			File parentDir = dest.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			
			if (dest.exists()) {
				dest.delete();
			}
			// The path returned after the download is renamed onto dest below.
			String path = HttpHelper.get(this,httpUrl, temp,new HttpHelper.ProgressListener() {
				private int mLastProgress = -1;

				@Override
				public void onProgressChanged(long send, long total) {
					// Converts to a whole percent; for example, 512 of 2048 bytes gives 25.
					// mLastProgress starts at -1, so the first callback always reports, and later
					// callbacks within the same percent are skipped.
					int progress = (int) (100.0F * send / total);
					if (mLastProgress != progress) {

						if(info.showNotification)NotificationHelper.notifyDownloadProgress(CheckUpdateService.this,
                                        info.title, send, total);
						mLastProgress = progress;
						rstData.putLong("progress", send);
						rstData.putLong("max", total);
						sendResult(rs, 18, rstData);
					}
				}
			});
			File pathFile = new File(path);
			pathFile.renameTo(dest);
			// A failed rename leaves dest missing, which is reported as failure instead of
			// throwing.
			if (dest.exists()) {
				// Sets mode 755 on the APK and on its directory, waiting for each chmod to finish,
				// before any install starts.
				Runtime.getRuntime()
						.exec("chmod 755 " + dest.getPath()).waitFor();
				Runtime.getRuntime().exec(
						"chmod 755 " + dest.getParent()).waitFor();
				
				// With autoInstall the installer is started, the code falls through to success,
				// and the finally block sends the result.
				if(info!=null&&info.autoInstall){
					Utils.installApk(this, dest.getPath());
				}else if(info!=null&&info.autoInstallAndOpen){
					// 在启动安装前,先以下载完成通知并回调结果
					sIsDownloading.set(false);
					if(info.showNotification)NotificationHelper.notifyDownloadComplete(CheckUpdateService.this, info, dest);
			        resultCode=-1;
			        try {
						rstData.putInt("error_code", resultCode);
					} catch (Exception e) {
					}
					sendResult(rs, 19, rstData);
					
					
					
					final String finalPkgName = info.updateInfo!=null?info.updateInfo.packageName:null;
					// Blocks this handler for up to 240000 ms (four minutes). The store is asked
					// to update with autoDownload true only if the package is installed
					// afterwards.
					boolean successInstall = installAndWaitComplete(this,dest.getPath(),240*1000);
					if(successInstall){
						Utils.startAppStoreToUpdate(this, info.updateInfo, finalPkgName, true);
					}
				}

                resultCode=-1;
			} else {
		        resultCode=2;
                rstData.putString("error_msg", "Dest file not exists");
			}

            
        } catch (Throwable e) {
            // Deletes the partial or already moved file. For autoInstallAndOpen the failure result
            // is sent from this catch, because the finally block will not send it; the error
            // details below are added after that send.
            resultCode=2;
            if (dest != null) {
                dest.delete();
            }

            if (UpdateManager.isDebug()) {
                Log.e(TAG, "doDownload", e);
            }
            if(info!=null&&info.autoInstallAndOpen){
            	if(info.showNotification)NotificationHelper.notifyDownloadComplete(CheckUpdateService.this, info, dest);
            	try {
					rstData.putInt("error_code", resultCode);
				} catch (Exception e2) {
				}
            	sendResult(rs, 19, rstData);
            }
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            e.printStackTrace(pw);
            rstData.putString("error_msg", sw.toString());
            rstData.putString("ExceptionClassName",e.getClass().getName());
            rstData.putString("ExceptionStackTrace", sw.toString());

        } finally {
            // In every mode except autoInstallAndOpen, the single final result is sent here with
            // the -1 or 2 set by the try or the catch.
            if(!(info!=null&&info.autoInstallAndOpen)){
            	 if(info.showNotification)NotificationHelper.notifyDownloadComplete(CheckUpdateService.this, info, dest);
                 try {
                     rstData.putInt("error_code", resultCode);
                 } catch (Exception e2) {
                 }
                 sendResult(rs, 19, rstData);
            }
            sIsDownloading.set(false);
        }
    }


    /**
     * 安装并等待安装完成.<br>
     * <b>注意:务必在后台线程中执行</b><br>
     * @param context
     * @param file
     * @param timeout
     * @return 等待结束后该包是否已安装
     */
    private static boolean installAndWaitComplete(final Context context, String file,final long timeout) {
    	// Parses the APK first to get its package name. An unparseable file throws, and
    	// doDownload's catch reports that as a failure.
    	PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file, 0);
    	if(info==null){
    		throw new AndroidRuntimeException("Can not parse the file "+file+" as apk");
    	}
    	final String packageName = info.packageName;
    	final Object lock = new Object();
    	// Wakes the waiting thread when a PACKAGE_ADDED broadcast names the same package, ignoring
    	// case, and then unregisters itself. The outer code also unregisters, so either call may
    	// find the receiver already gone, which is why both catches are empty.
    	BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (lock) {
        			String pkg = intent.getData().getSchemeSpecificPart();
        			if(packageName.equalsIgnoreCase(pkg)){
        				lock.notifyAll();
        				try {
        					context.getApplicationContext().unregisterReceiver(this);
        				} catch (Exception e) {
        				}
        			}
				}
			}
		};
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        // Registration and both unregister calls use the application context, so they refer to the
        // same registration.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    	
        Utils.installApk(context,file);
        
        synchronized (lock) {
			try {
				// Returns when notified or after timeout ms; an interruption is swallowed.
				lock.wait(timeout);
			} catch (Throwable e) {
			}
		}
        
        try {
        	context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
        
        // The result comes from checking installation now, so an install that finished without a
        // matching broadcast still counts as success.
        return Utils.isPackageInstalled(context, packageName);
    }
}
