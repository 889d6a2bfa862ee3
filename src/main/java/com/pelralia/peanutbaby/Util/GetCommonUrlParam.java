/*
 * Builds URL-encoded common request values: app name, version, device id, market channel, and a
 * query fragment for web views. getCommonVersion, getCommonUdid and getCommonMarket set a static
 * Context that the methods share. getAppVersionName and saveUdid read that Context, so one of
 * those setters must run first. The device id is the MD5 of ANDROID_ID written as 32 uppercase hex
 * characters. After the first computation it is cached in shared preferences under "udid".
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class GetCommonUrlParam
{
	private static String charSetString = "UTF-8";
	private static Context m_Context;
	
	public static String getCommonAppName(Context in_Context) throws Exception
	{
		return java.net.URLEncoder.encode(in_Context.getResources().getString(R.string.app_name_en), charSetString);
	}

	public static String getCommonVersion(Context in_Context) throws Exception
	{
		m_Context = in_Context;

		return java.net.URLEncoder.encode(getAppVersionName(), charSetString);
	}

	public static String getCommonUdid(Context in_Context) throws Exception
	{
		m_Context = in_Context;

		// An empty cached value triggers a fresh computation, which also stores the result. If
		// hashing fails, the encoded value is empty and nothing is cached.
		String udidString = APP_Sharedpreference.getSharedpreferences(m_Context, "udid", "");
		if(udidString.equals(""))
		{
			udidString = getDeviceID(m_Context);
		}

		return java.net.URLEncoder.encode(udidString, charSetString);
	}

	public static String getCommonMarket(Context in_Context) throws Exception
	{
		m_Context = in_Context;

		return java.net.URLEncoder.encode(BasicTool.getChannelName(in_Context,"UMENG_CHANNEL"), "UTF-8");

	}

	/**
	 * 添加webview通用参数
	 * @return 通用参数字符串
	 */
	public static String getWebviewCommonUrlParam(Context context){
		String webviewCommonUrlParam = "";
		try{
			// For a logged-in user, the access token and user id are appended as extra encoded
			// parameters after the common ones. Any exception resets the string to the common
			// parameters alone.
			if(BasicTool.isLoginState(context)){
				webviewCommonUrlParam = CommonParam.commonParam();

				/**
				 * 添加access token
				 */
				String accessToken = APP_Sharedpreference.getSharedpreferences(context, "token", "");
				webviewCommonUrlParam += "&access=" + URLEncoder.encode(accessToken, "UTF-8");

				/**
				 * 添加userId
				 */
				String userId = APP_Sharedpreference.getSharedpreferences(context, "userid", "");
				webviewCommonUrlParam += "&userid=" + URLEncoder.encode(userId, "UTF-8");
			}else{
				webviewCommonUrlParam = CommonParam.commonParam();
			}
		}catch (Exception e){
			e.printStackTrace();
			webviewCommonUrlParam = CommonParam.commonParam();
		}

		return webviewCommonUrlParam;
	}

	
    /**
     * Returns the package versionName. It returns an empty string when the name is missing, empty
     * or the lookup fails. m_Context must be set first.
     */
    public static String getAppVersionName() {
        String VerName = "";
        try {
            PackageManager packManager = m_Context.getPackageManager();
            PackageInfo packInfo = packManager.getPackageInfo(m_Context
                    .getPackageName(), 0);
            VerName = packInfo.versionName;
            if (VerName == null || VerName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.d("VersionInfo", "Exception", e);
            return "";
        }
        return VerName;
    }
    
    public static String getDeviceID(Context ctx) {

		String androidPhoneId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		StringBuffer finalID = new StringBuffer();
		finalID.append(androidPhoneId);
		String resultMd532;
		try {
			MessageDigest mdi = MessageDigest.getInstance("MD5");
			mdi.update(finalID.toString().getBytes("ISO-8859-1"));
			byte[] mdByte32 = mdi.digest();
			resultMd532 = bytes2hexString(mdByte32);
			
			// This write uses m_Context, so calling getDeviceID directly also needs one of the
			// setters to have run.
			saveUdid(resultMd532);

		} catch (Exception e) {
			resultMd532 = "";
		}

		return resultMd532;

	}

	/**
	 * Maps each byte to two uppercase hex digits, high nibble first. For byte -93 (0xA3), the int
	 * shift gives 0x0FFFFFFA, which the mask turns into 0xA, so the output is 'A' then '3'. A
	 * 16-byte MD5 digest becomes 32 characters.
	 */
	public static String bytes2hexString(byte[] bytes) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] result = new char[2 * bytes.length];
		int k = 0;
		for (int i = 0; i < bytes.length; ++i) {
			byte b = bytes[i];
			result[k++] = hexDigits[b >>> 4 & 0x0f];
			result[k++] = hexDigits[b & 0x0f];
		}
		return new String(result);
	}

	private static void saveUdid(String udidString)
	{
		APP_Sharedpreference.saveSharedpreferences(m_Context, "udid", udidString);
	}
	
	
}
