/*
 * Builds the captcha GET URL from the common parameters plus the phone number, type, purpose and
 * the stored vcidString, fetches it on the calling thread, and reports the outcome to the
 * activity's captchaHandler.
 */
package com.pelralia.peanutbaby.UI;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.PrefUtils;

import java.net.URLEncoder;

/**
 * 子线程请求注册用的短信验证码（与 RegisterPhoneActivity 相同的参数），结果交给 captchaHandler
 */
class CaptchaRequestTask implements Runnable {

	private RegisterActivity activity;
	private String phoneNum;

	CaptchaRequestTask(RegisterActivity activity, String phoneNum) {
		this.activity = activity;
		this.phoneNum = phoneNum;
	}

	@Override
	public void run() {
		try {
			// oldid 带上次的 vcid，没有时为空
			String getCaptchaUrlString = ConstData.GetCaptchaURLHead + CommonParam.commonParam()
					+ "&type=" + URLEncoder.encode("mb", "UTF-8")
					+ "&target=" + URLEncoder.encode(phoneNum, "UTF-8")
					+ "&usefor=" + URLEncoder.encode("regist", "UTF-8")
					+ "&oldid=" + URLEncoder.encode(PrefUtils.getString(activity, "vcidString", ""), "UTF-8");
			String jsonString = BasicTool.GETRequestForJson(getCaptchaUrlString);
			// A body of exactly -1 is treated as a network failure (what -1); any other body goes
			// out as obj with what 0.
			if (jsonString.equals("-1")) {
				activity.captchaHandler.sendEmptyMessage(-1);
			} else {
				activity.captchaHandler.sendMessage(activity.captchaHandler.obtainMessage(0, jsonString));
			}
		} catch (Exception e) {
			// Encoding errors or a null body also end as what -1, so the page still shows the
			// no-network toast.
			e.printStackTrace();
			activity.captchaHandler.sendEmptyMessage(-1);
		}
	}
}
