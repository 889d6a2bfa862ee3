/*
 * Hosts two tabs, finished and in-progress downloads, over a single fragment container. initView
 * wires the back button and both tab labels to onClick, then opens on the finished tab by
 * selecting it, giving it white text and loading a DownloadedFragment. Each tab tap swaps the
 * selection and text colors and replaces the container with a new fragment instance. Because of
 * that, a tab's fragment state is not kept across switches, even when the tapped tab is already
 * showing.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.Fragment.DownloadedFragment;
import com.pelralia.peanutbaby.UI.Fragment.DownloadingFragment;

public class MyDownLoad extends BaseActivity implements View.OnClickListener {
    private ImageView backImg;
    private TextView download_finish, downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        initView();
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.back_btn);
        backImg.setOnClickListener(this);

        download_finish = (TextView) findViewById(R.id.download_finished);
        download_finish.setOnClickListener(this);
        downloading = (TextView) findViewById(R.id.downloading);
        downloading.setOnClickListener(this);
        download_finish.setSelected(true);
        // The text color is set in code together with the selected state, and onClick swaps both
        // on every switch.
        download_finish.setTextColor(getResources().getColor(R.color.white));
        downloading.setTextColor(getResources().getColor(R.color.text_111));
        // commitAllowingStateLoss lets the replace go through even after the activity state is
        // saved. In that case the transaction can be lost on restore instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.download_content, new DownloadedFragment()).commitAllowingStateLoss();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.download_finished:
                download_finish.setTextColor(getResources().getColor(R.color.white));
                downloading.setTextColor(getResources().getColor(R.color.text_111));
                download_finish.setSelected(true);
                downloading.setSelected(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.download_content, new DownloadedFragment()).commitAllowingStateLoss();
                break;
            case R.id.downloading:
                download_finish.setTextColor(getResources().getColor(R.color.text_111));
                downloading.setTextColor(getResources().getColor(R.color.white));
                download_finish.setSelected(false);
                downloading.setSelected(true);

                getSupportFragmentManager().beginTransaction().replace(R.id.download_content, new DownloadingFragment()).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
