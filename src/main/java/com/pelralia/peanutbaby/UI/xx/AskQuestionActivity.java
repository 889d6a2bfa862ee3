/*
 * Lets the user type a question and passes the trimmed text to AddDescribe under the extra
 * "question", then closes itself. A text watcher re-runs the length check on every edit to color
 * the next button. The click repeats the same check, so the color matches what a click will do. If
 * the user is logged out at the moment of the click, the login screen opens and this screen stays
 * with its text. The back button and a successful next both hide the soft keyboard first. The
 * notice icon opens WebViewActivity with type 2.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.BasicTool;

/**
 * 提问第一步：写下问题，点“下一步”到 AddDescribe 补充描述和图片后发布。
 * 入口处已检查登录；下一步时若已退出登录则先去登录。
 */
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 问题至少这么多字才能进入下一步。
     */
    private static final int MIN_LENGTH = 5;

    private EditText editText;
    private TextView nextText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.ask_question_title);
        nextText = findViewById(R.id.next_text);
        nextText.setText(R.string.ask_question_next);
        nextText.setOnClickListener(this);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // 问答须知
        ImageView noticeImg = findViewById(R.id.ask_question);
        noticeImg.setImageResource(R.drawable.ask_question_notice);
        noticeImg.setOnClickListener(this);
        editText = findViewById(R.id.ask_edit);
        editText.setHint(R.string.ask_question_hint);
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting color from whatever text the box holds now, since the watcher only
        // fires on later edits.
        updateNextButton();
    }

    private boolean canGoNext() {
        // Counts characters after trimming, so surrounding spaces don't count: "  abc  " gives 3
        // and fails, "hello" gives 5 and passes.
        return editText.getText().toString().trim().length() >= MIN_LENGTH;
    }

    private void updateNextButton() {
        // Red when next is allowed, light pink otherwise; the button stays clickable in both
        // colors, and onClick repeats the check.
        nextText.setTextColor(getResources().getColor(canGoNext() ? R.color.standard_text_red : R.color.pink_ffbfbf));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                hideKeyboard();
                finish();
                break;
            case R.id.ask_question:
                Intent notice = new Intent(this, WebViewActivity.class);
                // Type 2 makes WebViewActivity ignore any url and title extras and show its fixed
                // notice page.
                notice.putExtra("type", 2);
                startActivity(notice);
                break;
            case R.id.next_text:
                if (!canGoNext()) {
                    break;
                }
                // The login check comes after the length check, so a too-short question does
                // nothing even when logged out; breaking here keeps this screen and its text for
                // when the user comes back.
                if (!BasicTool.isLoginState(this)) {
                    startActivity(new Intent(this, LogInActivity.class));
                    break;
                }
                hideKeyboard();
                Intent intent = new Intent(this, AddDescribe.class);
                intent.putExtra("question", editText.getText().toString().trim());
                startActivity(intent);
                // 发布成功后 AddDescribe 直接打开新问题，不再回到这里
                finish();
                break;
            default:
                break;
        }
    }

    private void hideKeyboard() {
        // getSystemService may return null, and the guarded call then does nothing; the decor
        // view's token works whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
