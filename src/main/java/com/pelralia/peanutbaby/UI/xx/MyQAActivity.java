/*
 * Shows a My_QA_Fragment in the content container under the shared title bar. The title comes from
 * the personal_my_qa string, the search and message buttons are hidden, and the back button
 * finishes the activity.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.Fragment.My_QA_Fragment;

public class MyQAActivity extends BaseActivity {
    private TextView titleText;
    private ImageView searchImg;
    private ImageView messageImg;
    private ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qaactivity);
        initView();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.personal_my_qa);
        searchImg = (ImageView) findViewById(R.id.search_btn);
        searchImg.setVisibility(View.GONE);
        messageImg = (ImageView) findViewById(R.id.message_btn);
        messageImg.setVisibility(View.GONE);
        backImg = (ImageView) findViewById(R.id.back_btn);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A plain commit is used here because it runs from onCreate, before any state is saved, so
        // it cannot hit the state-loss exception.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragemnt, new My_QA_Fragment()).commit();
    }
}
