/*
 * Asks the server whether the stored token is still valid. The request carries the token, the user
 * id and the days left until the due date. On an "ok" reply, any new token and expire sent back
 * are saved. On any other reply, the token and expire are cleared and initiativelyExit is set to
 * "true", which CMDUtil reads as logged out. One overload reports the outcome to a caller's
 * AccessCheckResult, and the other opens the login screen itself.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Intent;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAccessToken {

	/**
	 * Both overloads write these statics on every call, so concurrent calls overwrite each other's
	 * url and token values before the request is built.
	 */
	private static MyApplication m_App;
	private static String AssionId = "";
	private static String UserId = "";
	private static int predict_days_left;
    private static String url;

	/**
	 * Only an "ok" reply or an explicit non-ok reply reaches the callback. A network failure only
	 * shows a toast, and an unparsable reply only prints a trace, so neither checkSucccess nor
	 * checkFailed runs in those cases.
	 */
	public static void getAccessCheck(AccessCheckResult accessCheckResult) {
		m_App = MyApplication.getInstance();
		int temp = CalculateDays.caculate(m_App.getMyDueDate());
		if(temp <= 0){
			temp = 0;
		}
		predict_days_left = temp;
		AssionId = APP_Sharedpreference.getSharedpreferences(m_App,"token", "");
		UserId = APP_Sharedpreference.getSharedpreferences(m_App,"userid","");
        // The url carries the common parameters, status=pregnant, the clamped day count, the
        // stored token as access and the user id. With nothing stored, access and userid are sent
        // empty.
        url = ConstData.AccessIsEffective + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left +
                "&access=" + AssionId +"&userid="+ UserId;
		WebResponse webResponse = new WebResponse() {
			@Override
			public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(resultBean);
					if(jsonObject.getString("result").equals("ok")){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						// The reply may omit accesstoken; the existing token is then kept and
						// success is still reported.
						if (jsonData.has("accesstoken")){
							JSONObject accessTokenJson = jsonData.getJSONObject("accesstoken");
							APP_Sharedpreference.saveSharedpreferences(m_App, "token", accessTokenJson.getString("token"));
							APP_Sharedpreference.saveSharedpreferences(m_App, "expire", "" + accessTokenJson.getInt("expire"));
						}
						accessCheckResult.checkSucccess();
					}else {
						// Clearing the token and setting initiativelyExit makes later checks, such
						// as the recharge jump in CMDUtil, treat the user as logged out.
						ToastUtils.showShort(R.string.access_outout_of_time);
						APP_Sharedpreference.saveSharedpreferences(m_App, "token", "");
						APP_Sharedpreference.saveSharedpreferences(m_App, "expire", "");
						APP_Sharedpreference.saveSharedpreferences(m_App, "initiativelyExit", "true");
						accessCheckResult.checkFailed();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(Call call, IOException e, int requestCode) {
				ToastUtils.showShort(R.string.no_net);
			}
		};
		// The request goes through BasicTool.getSidUrl with tag 1, and the reply arrives in
		// webResponse.
		OkHttpUtils.getInstance().getStringWithGet(webResponse, BasicTool.getSidUrl(url), 1);
	}

	public interface AccessCheckResult {
		void checkSucccess();

		void checkFailed();
	}


	/**
	 * Does the same request and the same storage updates, but with no callback. On failure it
	 * starts LogInActivity directly from the Application context.
	 */
	public static void getAccessCheck() {
		m_App = MyApplication.getInstance();
		int temp = CalculateDays.caculate(m_App.getMyDueDate());
		if(temp <= 0){
			temp = 0;
		}
		predict_days_left = temp;
		AssionId = APP_Sharedpreference.getSharedpreferences(m_App,"token", "");
		UserId = APP_Sharedpreference.getSharedpreferences(m_App,"userid","");
        url = ConstData.AccessIsEffective + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left +
                "&access=" + AssionId +"&userid="+ UserId;
		WebResponse webResponse = new WebResponse() {
			@Override
			public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(resultBean);
					if(jsonObject.getString("result").equals("ok")){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData.has("accesstoken")){
							JSONObject accessTokenJson = jsonData.getJSONObject("accesstoken");
							APP_Sharedpreference.saveSharedpreferences(m_App, "token", accessTokenJson.getString("token"));
							APP_Sharedpreference.saveSharedpreferences(m_App, "expire", "" + accessTokenJson.getInt("expire"));
						}
					}else {
						ToastUtils.showShort(R.string.access_outout_of_time);
						APP_Sharedpreference.saveSharedpreferences(m_App, "token", "");
						APP_Sharedpreference.saveSharedpreferences(m_App, "expire", "");
						APP_Sharedpreference.saveSharedpreferences(m_App, "initiativelyExit", "true");
						Intent intent = new Intent(m_App, LogInActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
						// Application context rather than an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						m_App.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(Call call, IOException e, int requestCode) {
				ToastUtils.showShort(R.string.no_net);
			}
		};
		OkHttpUtils.getInstance().getStringWithGet(webResponse, BasicTool.getSidUrl(url), 1);
	}
}
