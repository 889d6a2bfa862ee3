/*
 * First-run screen that offers two ways to get a due date, entering it directly or calculating it.
 * Opening it stores "FirstStartApp" as "false", so that key reads "false" from then on. Both
 * buttons open DueActivity, and the "statue" extra ("set" or "count") tells it which mode to use.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;

public class SetDueDataActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "SetDueDataActivity";

    /**
     * Static handle to the live instance so other code can reach it; onDestroy sets it back to
     * null.
     */
    public static SetDueDataActivity m_Context;

    ImageView img_set_due_data,// 设置预产期按钮
            img_calculate_due_data;// 计算预产期按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_duedata);

        // Written before the views are set up, so the first-run flag is stored as soon as this
        // screen is created.
        APP_Sharedpreference.saveSharedpreferences(this, "FirstStartApp", "false");
        m_Context = this;
        initView();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 初始化布局控件的点击事件
     */
    private void initEvents() {
        img_set_due_data.setOnClickListener(this);
        img_calculate_due_data.setOnClickListener(this);
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        img_set_due_data = (ImageView) findViewById(R.id.img_set_due_data);
        img_calculate_due_data = (ImageView) findViewById(R.id.img_calculate_due_data);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one intent; only the "statue" value differs, and unknown view ids
        // start nothing.
        Intent intent = new Intent(SetDueDataActivity.this, DueActivity.class);

        switch (v.getId()) {
            case R.id.img_set_due_data:
                intent.putExtra("statue", "set");
                startActivity(intent);
                break;

            case R.id.img_calculate_due_data:
                intent.putExtra("statue", "count");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Context = null;
    }

}
