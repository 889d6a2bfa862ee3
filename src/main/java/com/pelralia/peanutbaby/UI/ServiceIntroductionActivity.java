/*
 * Reuses DoctorAdviceActivity entirely and overrides only getTitleId to supply the service
 * introduction title.
 */
package com.pelralia.peanutbaby.UI;

import com.pelralia.peanutbaby.R;

/**
 * 服务说明页: 载入 SubmitOrderActivity 传入的 url，与医生建议页相同，只是标题不同。
 */
public class ServiceIntroductionActivity extends DoctorAdviceActivity {

    @Override
    protected int getTitleId() {
        return R.string.service_introduction_title;
    }
}
