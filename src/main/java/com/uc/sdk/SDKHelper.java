/*
 * Drives the game's account and payment SDK: it sets up the Matrix SDK and hooks into the H5 game
 * activity, runs login and account switching, starts payments, and handles the quit dialog. Login
 * and switch-account each open an SDK screen and parse an authorization code from its JSON
 * callback. They then fetch token info through SDKInfoTask and store the access token and user id
 * in static fields. Payments later read those fields. initSDK must run first, because it creates
 * mHandler and registers the destroy and back-key listeners. Back-key quitting sets a flag that
 * makes onDestroy kill the process.
 */
package com.uc.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telderia.sanguo.qh360.ljws.R;
import com.telderia.sanguo.utils.JsUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.psdk.QPushAgent;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.ucweb.h5runtime.H5GameActivity;
import com.ucweb.h5runtime.H5OnDestroyListener;
import com.ucweb.h5runtime.OnKeyBackDownListener;
import com.ucweb.h5runtime.jni.H5RuntimeNativeApi;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	/**
	 * Both are set only when token info arrives after login or switching, and are read by
	 * getQihooPay, so a payment made before login carries nulls.
	 */
	static String accessToken;
	static String qihooUserId;
	/**
	 * The single loading dialog shared by showLoading and hideLoading; null means none is showing.
	 */
	private static ProgressDialog progressDialog;

	private static final String TAG = "SDKHelper";

	// 登录返回code，由服务器换取access_token
	protected static final String RESPONSE_TYPE_CODE = "code";

	/**
	 * Copied into JsUtils.type during initSDK.
	 */
	final static String type = "qihu360_client";
	
	private final static boolean ISLANDSCAPE = true; // isLandscape是否横屏（true-横屏，false-竖屏）
	private final static boolean ISFIXED = true; // isFixed是否使用一档支付
	private final static boolean ISBGTRANSPARENT = true; // 透明背景
	
	/**
	 * Default payment notify address; pay overwrites it for good whenever JsUtils.payBackURL is
	 * non-empty.
	 */
	private static String NOTIFYURI = "http://pay.login.example:9010/sanguo_login/pay?plattype=qihu";
    public static String SDKInfoUrl = "https://pay.login.example:9010/sanguo_login/pay?plattype=qihu&dologic=getSDKInfo&code=";
    
    /**
     * Holds the most recent token request, which is replaced on each login or switch and cancelled
     * in onDestroy.
     */
    private static SDKInfoTask mTokenTask;
    
    public static Integer luaFunctionId_login;
	public static Integer luaFunctionId_pay;

	/**
	 * Main-looper handler created by initSDK; onDestroy and the quit-check runnable post to it, so
	 * both need initSDK to have run.
	 */
	static Handler mHandler = null;
	/**
	 * Set by the quit flow so that the next onDestroy also exits the native runtime and kills the
	 * process.
	 */
	static boolean mShouldGameKillProcessExit = false;

	/**
	 * Requires H5GameActivity.sInstance to be non-null, since the listeners are attached to it
	 * directly.
	 */
	public static void initSDK(Activity c) {
		mHandler = new Handler(c.getMainLooper());
		JsUtils.type = type;
		Matrix.init(c, true, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		});
		    // Sends the game activity's destroy event into SDKHelper.onDestroy, where the kill
		    // flag is checked.
		    H5GameActivity.sInstance.setH5OnDestroyListener(new H5OnDestroyListener() {
		        @Override
		        public void onDestroy() {
		            System.out.println("OnDestroyListener");
		        	SDKHelper.onDestroy(H5GameActivity.sInstance);
		        }
		    });
		    
		    // Replaces the back key with the SDK quit dialog shown by onKeyDownBACK.
		    H5GameActivity.sInstance.setOnKeyBackDownListener(new OnKeyBackDownListener(){
		        @Override
		        public void onKeyBackDown() {
		            System.out.println("OnKeyBackDownListener");
		            onKeyDownBACK();
		        }
		    });
		    
		  
		    QPushAgent.init(c);
		    
		    TelephonyManager tm=(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		    System.out.println("aaaaaaaaaaa  getDeviceId==========" + tm.getDeviceId());
		    System.out.println("aaaaaaaaaa  getRegisterId=======" + QPushAgent.getRegisterId(c));
	}

	/**
	 * Always tears down Matrix and cancels any pending token request; the process kill is only
	 * posted, so it runs after this method returns.
	 */
	public static void onDestroy(Activity a) {
        System.out.println("sdkhelper  onDestroy");
        
        if(mShouldGameKillProcessExit) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.err.println("sdkhelper  onDestroy thread run");
                        
                        H5RuntimeNativeApi.nativeExit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        }
		Matrix.destroy(a);
		if(mTokenTask != null) {
			mTokenTask.doCancel();
		}
	}

	/**
	 * Opens the login screen with function code 1 and asks for a "code" response; the rest of the
	 * flow runs in the callback.
	 */
	public static void login(final Activity c) {
		Intent intent = getLoginIntent(c, ISLANDSCAPE, ISBGTRANSPARENT);
		Matrix.invokeActivity(c, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(TAG, "mLoginCallback, data is " + data);
				// May be null if the callback data was empty or reported an error, and the token
				// request is still made with it.
				String authorizationCode = parseAuthorizationCode(c, data);
				showLoading(c);
				mTokenTask = SDKInfoTask.newInstance();
				mTokenTask.doRequest(c, authorizationCode, Matrix.getAppKey(c), new SDKInfoListener()  {

					@Override
					public void onGotTokenInfo(SDKInfo info) {
						hideLoading();
						// A null info only closes the dialog, leaving the user on the login screen
						// with no token stored.
						if(info != null) {
							accessToken = info.getAccessToken();
							qihooUserId = info.getId();
							Log.d(TAG, "accessToken is " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
							Log.d(TAG, "qihooUserId is " + qihooUserId);
							doSdkAntiAddictionQuery(c, qihooUserId, accessToken);
							// The token is handed to the game as a "token_360=<token>" string.
							LoginActivity.instance.startGame("token_360="+accessToken);
						}
					}

				});
			}
		});
	}

	/**
	 * Same bundle as the switch-account intent except for function code 1 in place of 14.
	 */
	private static Intent getLoginIntent(Activity c, boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent",
				isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code",
				1);
		Intent intent = new Intent(c, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Returns data.code only when errno is 0, and null otherwise. For example,
	 * {"errno":0,"data":{"code":"abc"}} gives "abc", while {"errno":1} gives null plus the error
	 * toast.
	 */
	static String parseAuthorizationCode(Activity c, String data) {
		String code = null;
		if (!TextUtils.isEmpty(data)) {
			boolean isCallbackParseOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errCode = jsonRes.getInt("errno");
				if (errCode == 0) {
					JSONObject json = jsonRes.getJSONObject("data");
					if (json != null) {
						code = json.getString("code");
						isCallbackParseOk = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// No toast for empty data: the method just returns null quietly.
			if (!isCallbackParseOk) {
				Toast.makeText(c, c.getString(R.string.data_format_error),
						Toast.LENGTH_LONG).show();
			}
		}
		Log.d(TAG, "parseAuthorizationCode=" + code);

		return code;
	}

	/**
	 * Clears the stored token and user id before the switch screen opens, so payments during the
	 * switch carry nulls. Success ends in SwitchAccountActivity instead of LoginActivity.
	 */
	public static void switchAccount(final Activity c) {
		accessToken = null;
		qihooUserId = null;
		Intent intent = getSwitchAccountIntent(ISLANDSCAPE, ISBGTRANSPARENT);
		
		Matrix.invokeActivity(c, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(TAG, "mAccountSwitchCallback, data is " + data);
				String authorizationCode = parseAuthorizationCode(c, data);
				showLoading(c);
				
				mTokenTask = SDKInfoTask.newInstance();
				mTokenTask.doRequest(c, authorizationCode, Matrix.getAppKey(c), new SDKInfoListener()  {

					@Override
					public void onGotTokenInfo(SDKInfo info) {
						hideLoading();
						if(info != null) {
							accessToken = info.getAccessToken();
							qihooUserId = info.getId();
							Log.d(TAG, "accessToken is " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
							Log.d(TAG, "qihooUserId is " + qihooUserId);
							doSdkAntiAddictionQuery(c, qihooUserId, accessToken);
							SwitchAccountActivity.instance.startGame("token_360="+accessToken);
						}
					}

				});
			}
		});

	}

	private static Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent",
				isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code",
				14);
		// Built on the game activity instead of the caller's activity, so it needs initSDK's
		// sInstance.
		Intent intent = new Intent(H5GameActivity.sInstance, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Reads amount, user id, server id and notify URL from JsUtils. Function code 2 and the
	 * transparent flag are added to the extras after the bundle is attached.
	 */
	public static void pay(Activity context) {
		String money = String.valueOf(JsUtils.RecargeAmount);
		String uid=String.valueOf(JsUtils.Uid);
    	String sid=JsUtils.ServerID+"";
    	String mUrl = JsUtils.payBackURL;
    	if(mUrl!=null && !"".equals(mUrl))
    		NOTIFYURI = mUrl;
    	Intent intent = getPayIntent(context, ISLANDSCAPE, ISFIXED, uid, money, sid);
		intent.putExtra("function_code",
				2);
		intent.putExtra("login_bg_transparent",
				ISBGTRANSPARENT);
		Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d(TAG, "mPayCallback, data is " + data);
				int result = -1;
				boolean isCallbackParseOk = false; // 判断服务器返回是否是正常JSON格式
				try {
					JSONObject jsonRes = new JSONObject(data);
					int errorCode = jsonRes.getInt("error_code");
					// Maps SDK codes to game results: 0 gives 1 (success), -1 gives 0 (cancelled),
					// and 1 or -2 give 2 (failed or pending).
					switch (errorCode) {
					case 0:
						// 支付成功
						isCallbackParseOk = true;
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
								.show();
						result = 1;
						break;
					case -1:
						// 支付取消
						isCallbackParseOk = true;
						Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT)
								.show();
						result = 0;
						break;
					case 1:
						// 支付失败
						isCallbackParseOk = true;
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
								.show();
						result = 2;
						break;
					case -2:
						// 支付进行中
						isCallbackParseOk = true;
						Toast.makeText(context, "支付进行中", Toast.LENGTH_SHORT)
								.show();
						result = 2;
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Any code not in the switch also lands here, because only the known cases set the
				// flag.
				if (!isCallbackParseOk) {
					Toast.makeText(context,
							context.getString(R.string.data_format_error),
							Toast.LENGTH_LONG).show();
				}
				
				// The game is told only for recognized codes; unknown codes and parse errors leave
				// result at -1.
				if(result != -1) {
					RechargeActivity.instance.payResult(result);
				}
			}
		});
	}

	/**
	 * Copies each QihooPayInfo field into the bundle key the SDK payment screen reads.
	 */
	protected static Intent getPayIntent(Activity context,
			boolean isLandScape, boolean isFixed, String uid, String money, String sid) {
		Bundle bundle = new Bundle();
		QihooPayInfo pay = getQihooPayInfo(context, isFixed, uid, money, sid);
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id",
				pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name",
				pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri",
				pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name",
				pay.getAppUserName());
		bundle.putString("app_user_id",
				pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Since ISFIXED is true, pay always takes the fixed branch; the other branch passes "0" as the
	 * amount.
	 */
	protected static QihooPayInfo getQihooPayInfo(Activity context,
			boolean isFixed, String uid, String money, String sid) {
		QihooPayInfo pay;
		if (isFixed) {
			/**
			 * 一档支付获取pay
			 */
			pay = getQihooPay(context, uid, money, sid);
		} else {
			/**
			 * 多档支付获取pay
			 */
			pay = getQihooPay(context, uid, "0", sid);
		}
		return pay;
	}

	/**
	 * Amount is sent in cents and the product is ten units per yuan. For example, money "6" gives
	 * amount "600" and name "60元宝". A money value that is not an integer makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private static QihooPayInfo getQihooPay(Activity context, String uid, String money, String sid) {
		QihooPayInfo qihooPay = new QihooPayInfo();
		qihooPay.setAccessToken(accessToken);
		qihooPay.setQihooUserId(qihooUserId);
		//金额取整100分
		qihooPay.setMoneyAmount(String.valueOf(Integer.parseInt(money)*100));
		// 支付比例1：10
		qihooPay.setExchangeRate("10"); 
		qihooPay.setProductName(Integer.parseInt(money)*10 + "元宝");//玩家购买的商品名称
		qihooPay.setProductId("1");// 该笔订单购买的商品ID
		qihooPay.setNotifyUri(NOTIFYURI); //支付结果通知地址

		qihooPay.setAppName(context.getString(com.ucweb.h5accelerator.R.string.app_name));//充值界面显示的游戏的名字
		qihooPay.setAppUserName("猎人");
		qihooPay.setAppUserId(uid);//通知给服务器的userid
		qihooPay.setAppExt1(sid);//透传参数，用于确定充值的用户信息
		qihooPay.setAppExt2("");
		// Each call makes a new random order id, so retries are separate orders.
		qihooPay.setAppOrderId(UUID.randomUUID().toString());//该笔定单的应用方订单号

		return qihooPay;
	}

	/**
	 * Shows a modal spinner that can't be cancelled; only hideLoading removes it.
	 */
	protected static void showLoading(Activity context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The null check makes repeat calls harmless, and clearing the field marks the dialog as gone.
	 */
	protected static void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Shows the SDK quit dialog with function code 9 on the game activity.
	 */
	public static void onKeyDownBACK() {
		Intent intent = getQuitIntent(H5GameActivity.sInstance, true);
		Matrix.invokeActivity(H5GameActivity.sInstance, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				try {
					JSONObject jsonRes = new JSONObject(data);
					int which = jsonRes.optInt("which", -1);
					jsonRes.optString("label");
					// A which of 0 keeps the game running; any other value, including -1 when the
					// key is missing, starts the exit.
					switch (which) {
					case 0:
						break;
					default:
						doGameKillProcessExit();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// These fields belong to this callback instance, so each back press starts with fresh
			// counters.
			private boolean mHaveShowedChooser = false;
			private int mTestIfTopChooserCount = 0;

            // Checks whether the top task belongs to the "android" package and returns true only
            // in two cases. The first is that the chooser was never seen after more than two
            // checks: three false calls raise the count to 3, and the fourth returns true. The
            // second is that the chooser was seen earlier and is no longer on top.
            final boolean canDoGameKillProcessExit() {
                String topPkgName = "";
                ActivityManager am = ((ActivityManager) H5GameActivity.sInstance.getSystemService(Context.ACTIVITY_SERVICE));
                List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                if(runningTasks != null){
                        ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
                        if(taskInfo != null) {
                                ComponentName component = taskInfo.topActivity;
                                if(component != null) {
                                        topPkgName = component.getPackageName();
                                }
                        }
                }
    
                Log.d(TAG, "topPkgName = "+ topPkgName);
                boolean isCurrTopChooser = ("android").equals(topPkgName);
                Log.d(TAG, "isCurrTopChooser = "+ isCurrTopChooser);
                if(isCurrTopChooser)  {
                    mHaveShowedChooser = true;
                }
                
                boolean result = false;
                // Once the count exceeds 2 and the chooser has been seen, execution keeps going
                // through the else branch.
                if(mTestIfTopChooserCount > 2 && !mHaveShowedChooser) {
                    result = true;
                } else {
                    mTestIfTopChooserCount ++;
                    Log.d(TAG, "mTestIfTopChooserCount = "+ mTestIfTopChooserCount);
                    Log.d(TAG, "mHasShowChooser = "+ mHaveShowedChooser);
                            
                    if(!mHaveShowedChooser) {
                        result = false;
                    } else {
                        if(isCurrTopChooser ) {
                                result = false;
                        } else  {
                               result = true;
                        }
                    }   
                }
                return result;
            }
            
            // finish() only schedules destruction, so the flag set next is already true when the
            // destroy listener calls onDestroy.
            final void doGameKillProcessExit() {
                    Log.d(TAG, "doGameKillProcessExit");
                    H5GameActivity.sInstance.finish();
                 
                    mShouldGameKillProcessExit = true;
            }
            
            // Polls every 200 ms until canDoGameKillProcessExit allows the exit.
            Runnable mTestIfTopChooser = new Runnable() {
                    
                @Override
                public void run() {
                        System.out.println("mTestIfTopChooser run");
                        if(canDoGameKillProcessExit()) {
                                doGameKillProcessExit();
                        } else  {
                                mHandler.postDelayed(mTestIfTopChooser, 200);
                        }
                }       
        };          
					
			
		});
	}

	/**
	 * 返回逻辑，可另行编写
	 */
	private static Intent getQuitIntent(Activity c, boolean isLandScape) {
		// Only orientation and function code 9 are sent.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code",
				9);
		Intent intent = new Intent(c, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 防沉迷检测
	 */
	protected static void doSdkAntiAddictionQuery(Activity c,
			String qihooUserId, String accessToken) {

		// Runs through Matrix.execute rather than invokeActivity, with function code 11.
		Intent intent = getAntiAddictionIntent(c, qihooUserId, accessToken);

		Matrix.execute(c, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				JSONObject jsonRes;
				// Empty data shows nothing at all, not even the error toast.
				boolean empty = TextUtils.isEmpty(data);
				try {
					if (!empty) {
						jsonRes = new JSONObject(data);
						int error_code = jsonRes.getInt("error_code");
						if (error_code == 0) {
							JSONObject jsonContent = jsonRes
									.getJSONObject("content");
							JSONArray dataRet = jsonContent.getJSONArray("ret");
							Log.d(TAG, "ret data = " + dataRet);
							// Only the first entry of content.ret is read; an empty array throws
							// JSONException and shows the error toast.
							int status = dataRet.getJSONObject(0).getInt(
									"status");
							Log.d(TAG, "status = " + status);
							// Statuses 0, 1 and 2 show the same message, and any other status
							// shows none.
							if (status == 0) {
								Toast.makeText(c, "未成年人家长监护工程",
										Toast.LENGTH_SHORT).show();
							} else if (status == 1) {
								Toast.makeText(c, "未成年人家长监护工程",
										Toast.LENGTH_SHORT).show();
							} else if (status == 2) {
								Toast.makeText(c, "未成年人家长监护工程",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(c, "防沉迷查询数据错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// Covers any missing or mistyped field in the response.
					Toast.makeText(c, "防沉迷查询数据错误", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
		});

	}

	// 防沉迷intent
	private static Intent getAntiAddictionIntent(Activity c,
			String qihooUserId, String accessToken) {
		// The user id and token are passed in explicitly rather than read from the static fields.
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);

		bundle.putString("qihoo_user_id", qihooUserId);

		bundle.putInt("function_code",
				11);
		Intent intent = new Intent(c, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
