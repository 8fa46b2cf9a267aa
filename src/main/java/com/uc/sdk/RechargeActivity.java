/*
 * Screen that starts a payment as soon as it is created and ends by returning a result code to its
 * caller. Payment goes through SDKHelper.pay. A token-based user lookup runs GetUserInfoTask, and
 * its callback either stores the returned id in JsUtils.qhUid and starts payment again or reports
 * failure. payResult clears the shared server and amount fields in JsUtils, puts the code in the
 * "name" extra and finishes.
 */
package com.uc.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import com.telderia.sanguo.qh360.ljws.R;
import com.telderia.sanguo.utils.JsUtils;
import com.test.sdk.task.GetUserInfoTask;
import com.test.sdk.task.TaskTermination;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity {

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static RechargeActivity instance;

	ProgressDialog progressDialog;



	/**
	 * An empty map, which GetUserInfoTask returns on any failure, is ignored here. A JSON body
	 * containing "id" leads to payment. A body with no "id", a body that is not JSON, or a missing
	 * "data" entry ends with code 2.
	 */
	private TaskTermination taskTermination = new TaskTermination() {
		@Override
		public void callBack(Map<String, String> result) {
			if(!result.isEmpty()){
				hideLoading();
				String myData = null;
				try {
					myData = result.get("data");
					JSONObject response = new JSONObject(myData);
					if (response.has("id")) {
						JsUtils.qhUid = response.getString("id");
						qh360Pay();
					} else {
						// If "error" is also absent, getString throws JSONException and the catch
						// below still ends with code 2.
						Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_LONG).show();
						payResult(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payResult(2);
				} catch (NullPointerException e) {
					e.printStackTrace();
					payResult(2);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// 在 android 引入 SDK 依赖包的 activity 里应重写该方法
		qh360Pay(); // 调用支付接口
		JsUtils.qhUid.length();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	protected void showLoading(){
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("正在加载...");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}

	protected void hideLoading(){
		if(null != progressDialog){
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * A null or empty token does nothing. Only the id, name, avatar, sex and area fields are
	 * requested. The callback runs on the main thread after this method returns, so it always
	 * comes after showLoading.
	 */
	private void getLoginInfo(String token){
		if(!TextUtils.isEmpty(token)){
			String url = "https://openapi.360.cn/user/me.json?access_token=" + token;
			url += "&fields=id,name,avatar,sex,area";
			GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
			getUserInfoTask.execute(taskTermination, null, new String[]{url});
			showLoading();

		}
	}




	public void qh360Pay() {
		SDKHelper.pay(this);
	}


	/**
	 * Always reports RESULT_OK to the caller. The real outcome travels as a string in the "name"
	 * extra; for example, 2 becomes "2".
	 */
	public void payResult(int resultCode) {
		JsUtils.ServerID = 0;
		JsUtils.RecargeAmount = 0;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", String.valueOf(resultCode));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}




	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
