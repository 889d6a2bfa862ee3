/*
 * Runs off the main thread. It builds the registration URL from the common parameters, type "mb",
 * the phone number, the stored vcidString and the entered code, each URL-encoded. It then posts
 * the pre-encrypted password JSON to that URL, signed over the same body, and reports through
 * registerHandler.
 */
package com.pelralia.peanutbaby.UI;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.PrefUtils;

import java.net.URLEncoder;

/**
 * 子线程提交注册：手机号、验证码（codeid 为获取验证码时得到的 vcid）和密码。
 * 密码与登录时一样先经 Password.preEncrypt，放在 POST 的 JSON 里，地址按请求体签名。
 * 结果交给 registerHandler。
 */
class RegisterRequestTask implements Runnable {

	private RegisterActivity activity;
	private String phoneNum, captcha, secret;

	RegisterRequestTask(RegisterActivity activity, String phoneNum, String captcha, String secret) {
		this.activity = activity;
		this.phoneNum = phoneNum;
		this.captcha = captcha;
		this.secret = secret;
	}

	@Override
	public void run() {
		try {
			String registUrlString = ConstData.UserRegistURLHead + CommonParam.commonParam()
					+ "&type=" + URLEncoder.encode("mb", "UTF-8")
					+ "&regstr=" + URLEncoder.encode(phoneNum, "UTF-8")
					+ "&codeid=" + URLEncoder.encode(PrefUtils.getString(activity, "vcidString", ""), "UTF-8")
					+ "&code=" + URLEncoder.encode(captcha, "UTF-8");
			// The same body string is used to sign the URL and as the POST body, so the two always
			// match.
			String body = activity.buildPasswordJson(Password.preEncrypt(secret));
			String jsonString = BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(registUrlString, body), body);
			// A "-1" from the POST helper and any exception both send empty message -1. Otherwise
			// message 0 carries the raw JSON text for the handler to parse on the main thread.
			if (jsonString.equals("-1")) {
				activity.registerHandler.sendEmptyMessage(-1);
			} else {
				activity.registerHandler.sendMessage(activity.registerHandler.obtainMessage(0, jsonString));
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.registerHandler.sendEmptyMessage(-1);
		}
	}
}
