/*
 * Holds static slots, one per screen, through which other code can reach a live activity instance.
 * The fields start null and nothing here sets or clears them.
 */
package com.pelralia.peanutbaby.Util;

import com.pelralia.peanutbaby.UI.CompleteConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultCallFailActivity;
import com.pelralia.peanutbaby.UI.ConsultCallingActivity;
import com.pelralia.peanutbaby.UI.ConsultWaitActivity;
import com.pelralia.peanutbaby.UI.FindSecretActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.RegisterCaptchaActivity;
import com.pelralia.peanutbaby.UI.RegisterPhoneActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.UI.TodayActivity;

public class ActivityFactory {
    /**
     * CMDUtil checks this for null on tab jumps: when it is set, MainActivity.setCurrentTab is
     * called after MainActivity.intentTo.
     */
    public static MainActivity mainActivity;
    public static LogInActivity logInActivity;
    public static RegisterPhoneActivity registerPhoneActivity;
    public static RegisterCaptchaActivity registerCaptchaActivity;
    public static FindSecretActivity findSecretActivity;
    public static ConsultCallingActivity consultCallingActivity;
    public static ConsultWaitActivity consultWaitActivity;
    public static ConsultCallFailActivity consultCallFailActivity;
    public static TodayActivity todayActivity;
    public static CompleteConsultActivity completeConsultActivity;

    public static SubmitOrderActivity submitOrderActivity;


}
