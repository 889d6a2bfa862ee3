/*
 * Turns a JSON command with action, target and optional extra into navigation. The action chooses
 * one of three handlers: jump opens an in-app screen, webview opens a page inside the app with
 * common query parameters added, and browser hands the target to the system. Each handler reads
 * its own fields from extra. The outer catch in cmdUtil absorbs any exception a handler lets
 * escape, so a bad command opens nothing and only prints a trace.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.CommodityDetailActivity;
import com.pelralia.peanutbaby.UI.ConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultRecordActivity;
import com.pelralia.peanutbaby.UI.CouponActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.MustReadArticleActivity;
import com.pelralia.peanutbaby.UI.MyPointsActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.RechargeActivity;
import com.pelralia.peanutbaby.UI.SetNickNameActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.UI.UserBalanceActivity;
import com.pelralia.peanutbaby.UI.WriteFeedbackActivity;
import com.pelralia.peanutbaby.UI.hometools.Contractions;
import com.pelralia.peanutbaby.UI.hometools.DeliveryPackage;
import com.pelralia.peanutbaby.UI.hometools.FetalMove;
import com.pelralia.peanutbaby.UI.hometools.InspectionSchedule;
import com.pelralia.peanutbaby.UI.hometools.InspectionSheet;
import com.pelralia.peanutbaby.UI.hometools.TypeBSheet;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.exodemo.SampleChooserActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CMDUtil {
    /**
     * action and target are both required. getString throws JSONException if either is missing,
     * which is caught below and drops the whole command. extra stays null when absent, and an
     * unknown action does nothing.
     */
    public static void cmdUtil(Context context, JSONObject msgData){
        if (msgData == null) {
            return;
        }
        try {
            String action = msgData.getString("action");
            String target = msgData.getString("target");
            Logger.d(msgData.toString());
            JSONObject extra = null;
            if (msgData.has("extra")) {
                extra = msgData.getJSONObject("extra");
            }
            switch (action) {
                case "jump":
                    dealJumpAction(context,target,extra);
                    break;
                case "webview":
                    dealWebviewAction(context,target,extra);
                    break;
                case "browser":
                    dealBrowserAction(context,target,extra);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // This also catches exceptions from the handlers. An example is the
            // NullPointerException raised when a handler reads extra from a command that had none.
            e.printStackTrace();
        }


    }
    /**
     * The work runs in two steps: the target string is first mapped to an index, and the index
     * then picks the screen. A target not listed keeps index -1, which matches no case, so nothing
     * opens. For example "thread_detail" maps to 12 and "post_detail" to 19, and both reach
     * PostDetailActivity.
     */
    private static void dealJumpAction(Context context, String target, JSONObject extra) {
        try {
            int index = -1;
            switch (target) {
                case "article":
                    index = 2;
                    break;
                case "video_album":
                    index = 3;
                    break;
                case "post_must":
                    index = 4;
                    break;
                case "consult":
                    index = 5;
                    break;
                case "cst_order":
                    index = 6;
                    break;
                case "cst_history":
                    index = 7;
                    break;
                case "course":
                    index = 8;
                    break;
                case "course_detail":
                    index = 9;
                    break;
                case "circle":
                    index = 10;
                    break;
                case "circle_detail":
                    index = 11;
                    break;
                case "thread_detail":
                    index = 12;
                    break;
                case "coupon_list":
                    index = 13;
                    break;
                case "point":
                    index = 14;
                    break;
                case "my_balance":
                    index = 15;
                    break;
                case "feedback":
                    index = 16;
                    break;
                case "charge":
                    index = 17;
                    break;
                case "change_nickname":
                    index = 18;
                    break;
                case "post_detail":
                    index = 19;
                    break;
                case "shop_detail":
                    index = 20;
                    break;
                case "inspection_schedule":
                    index = 21;
                    break;
                case "type_b":
                    index = 22;
                    break;
                case "uterine_contraction":
                    index = 23;
                    break;
                case "quickening":
                    index = 24;
                    break;
                case "delivery_package":
                    index = 25;
                    break;
                case "laboratory_sheet":
                    index = 26;
                    break;
                case "qa_question":
                    index = 0;
                    break;
                case "course_detail_v2":
                    index = 1;
                    break;
            }
            switch (index) {
                // Needs extra.question_id. If it is missing, getString throws, the catch below
                // absorbs it, and no activity starts.
                case 0:
                    Intent intentQADetial = new Intent(context,QAActicityDetial.class);
                    intentQADetial.putExtra("questionId",extra.getString("question_id"));
                    context.startActivity(intentQADetial);
                    break;
                case 1:
                    Intent intent = new Intent(context,ClassDetialActivity.class);
                    intent.putExtra("videoId", extra.getString("id"));
                    context.startActivity(intent);
                    break;
                // id is required here, but desc uses optString, so a missing desc is passed as an
                // empty string rather than aborting the jump.
                case 2:
                    TodaySuggestionActivity.intentTo(context,extra.getString("id"),extra.optString("desc"));
                    break;
                case 3:
                    LessonVideosActivity.intentTo(context,extra.getString("albumid"),extra.optString("img"));
                    break;
                case 4:
                    MustReadArticleActivity.intentTo(context);
                    break;
                case 5:
                    ConsultActivity.intentTo(context);
                    break;
                case 6:
                    SubmitOrderActivity.intentTo(context,false,"");
                    break;
                case 7:
                    ConsultRecordActivity.intentTo(context);
                    break;
                // Both branches launch MainActivity on the lesson tab. When ActivityFactory
                // already holds a MainActivity, setCurrentTab is also called to switch its tab.
                case 8:
                    if (ActivityFactory.mainActivity != null){
                        MainActivity.intentTo(context,MainActivity.Main_Lesson_Tab_Position);
                        MainActivity.setCurrentTab(MainActivity.Main_Lesson_Tab_Position);
                    }else {
                        MainActivity.intentTo(context,MainActivity.Main_Lesson_Tab_Position);
                    }
                    break;
                case 9:
                    // Converts extra.value through BasicTool.getVideoUrl, and the result is passed
                    // to the player screen as video_url.
                    String videoPath = BasicTool.getVideoUrl(extra.getString("value"));
                    Log.i("CMDUtil", "video   " + videoPath);
                    context.startActivity(new Intent(context, SampleChooserActivity.class).putExtra("video_url", videoPath));
                    break;
                case 10:
                    if (ActivityFactory.mainActivity != null){
                        MainActivity.intentTo(context,MainActivity.Main_Circle_Tab_Position);
                        MainActivity.setCurrentTab(MainActivity.Main_Circle_Tab_Position);
                    }else {
                        MainActivity.intentTo(context,MainActivity.Main_Circle_Tab_Position);
                    }
                    break;
                case 11:
                    CirclePostListActivity.intentTo(context,extra.getString("circleid"));
                    break;
                // Targets 12 and 19 share this branch, and both need extra.id.
                case 12:
                case 19:
                    PostDetailActivity.intentTo(context,extra.getString("id"));
                    break;
                case 13:
                    CouponActivity.intentTo(context);
                    break;
                case 14:
                    MyPointsActivity.intentTo(context);
                    break;
                case 15:
                    UserBalanceActivity.intentTo(context);
                    break;
                case 16:
                    WriteFeedbackActivity.intentTo(context);
                    break;
                case 17:
                    // Login state comes from initiativelyExit, which defaults to "true", so a
                    // never-set value counts as logged out. In that case the user gets a toast and
                    // the login screen instead of recharge. CheckAccessToken writes "true" here
                    // when the token check fails.
                    String initiativelyExit = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"initiativelyExit","true");
                    if(!initiativelyExit.equals("true")){
                        RechargeActivity.intentTo(context,"0");
                    }else {
                        ToastUtils.showShort(R.string.not_login);
                        LogInActivity.intentTo(context);
                    }
                    break;
                case 18:
                    SetNickNameActivity.intentTo(context);
                    break;
                case 20:
                    CommodityDetailActivity.intentTo(context,extra.getString("url"));
                    break;
                case 21:
                    // The tool screens from 21 to 26 need no extra and start with a plain intent.
                    Intent inspectionIntent = new Intent(context, InspectionSchedule.class);
                    context.startActivity(inspectionIntent);
                    break;
                case 22:
                    Intent typeBIntent = new Intent(context, TypeBSheet.class);
                    context.startActivity(typeBIntent);
                    break;
                case 23:
                    Intent contractionIntent = new Intent(context, Contractions.class);
                    context.startActivity(contractionIntent);
                    break;
                case 24:
                    Intent fetalMoveIntent = new Intent(context, FetalMove.class);
                    context.startActivity(fetalMoveIntent);
                    break;
                case 25:
                    Intent deliveryPackageIntent = new Intent(context, DeliveryPackage.class);
                    context.startActivity(deliveryPackageIntent);
                    break;
                case 26:
                    Intent inspectionSheetIntent = new Intent(context, InspectionSheet.class);
                    context.startActivity(inspectionSheetIntent);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dealWebviewAction(Context context, String target, JSONObject extra) {
        // Common parameters are joined with "&" when the target already has a query and with "?"
        // otherwise. For example, page?a=1 becomes page?a=1&<params>, and page becomes
        // page?<params>.
        String webUrl;
        if (target.contains("?")) {
            webUrl = target + "&" + GetCommonUrlParam.getWebviewCommonUrlParam(context);
        } else {
            webUrl = target + "?" + GetCommonUrlParam.getWebviewCommonUrlParam(context);
        }
        try {
            Intent intent = new Intent(context, ApplistAlertActivity.class);
            intent.putExtra("url", webUrl);
            // title is the only required field: without it JSONException is caught here and
            // nothing starts. A null extra throws NullPointerException instead, which reaches the
            // catch in cmdUtil.
            intent.putExtra("title", extra.getString("title"));
            intent.putExtra("desc", extra.optString("desc"));
            intent.putExtra("share_enabled", extra.optString("share_enabled"));

            // Absent fields fall back to defaults: false for login_must and set_cookie, 0 for
            // expire, and an empty string for domain, desc and share_enabled.
            intent.putExtra("login_must", extra.optBoolean("login_must", false));
            intent.putExtra("set_cookie", extra.optBoolean("set_cookie", false));
            intent.putExtra("domain", extra.optString("domain"));
            intent.putExtra("expire", extra.optInt("expire"));
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dealBrowserAction(Context context, String target, JSONObject extra) {
        // The system resolves the target URI with ACTION_VIEW. If no app can handle it, the
        // resulting ActivityNotFoundException is caught in cmdUtil.
        Uri uri = Uri.parse(target);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
