/*
 * onCreate first fills the static ConstData paths and screen size. It then starts a worker thread
 * that downloads and SAX-parses the startup XML. The result is posted to startupHandler on the
 * main thread, which applies it to MyApplication and the shared preferences before navigating. A
 * failure takes the same navigation path with nothing applied. Every exit from the worker thread
 * sends exactly one message, so the welcome page always moves on once the request ends.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.startup.StartupDataHandler;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 启动页：取启动数据（XML，StartupDataHandler 解析），设置 MyApplication 的启动状态后，
 * 第一次运行进入预产期设置，否则进入 MainActivity。取数据失败时照常进入（没有启动数据，
 * MainActivity 用默认的 tab 显示方式），离线也能使用。
 *
 * 启动数据 data 段除 alert、moreBadge、ratingURL、shareTxt 外，还可以带以下元素（名字即偏好键）：
 * consult_tab_show_type（0/1/2，咨询 tab 显示方式）、hide_circle_tab（1 隐藏、0 显示圈子 tab）、
 * startup_hide_activity_item、startup_hide_profile_item（"false" 时显示对应的“我”页面条目）、
 * startup_profile_page_url、startup_activity_cmd（CMD 的 JSON 文本）、startup_activity_title、
 * startup_consult_btn_type、sp_goods_badge_img_url、sp_goods_title。
 */
public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";

    /**
     * Not in StartupPrefKeys, so its value is collected separately and only applied to
     * MyApplication, never saved to preferences.
     */
    private static final String HideCircleTab = "hide_circle_tab";
    // 启动数据里原样存进偏好的元素
    private static final String[] StartupPrefKeys = {
            ConstData.StartupHideConsultTab,
            ConstData.StartupHideActivityItem,
            ConstData.StartupHideProfileItem,
            ConstData.StartupProfilePageUrl,
            ConstData.StartupActivityCMD,
            ConstData.StartupActivityTitle,
            ConstData.StartupConsultButtonType,
            "sp_goods_badge_img_url",
            "sp_goods_title"
    };

    /**
     * Application object that receives the startup state later read by MainActivity.
     */
    private MyApplication m_App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        m_App = (MyApplication) getApplication();
        // Runs before the request so that ConstData paths and screen size are ready before any
        // later page reads them.
        initAppPath();
        getStartupData();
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
     * 本地文件目录（录音、今日文章等存放在 AppPath + AppDirName 下）和屏幕尺寸
     */
    private void initAppPath() {
        ConstData.AppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        ConstData.AppDirName = "peanutobstetrics";
        // Also creates any missing parent directories; if the folder already exists, it is left as
        // it is.
        new File(ConstData.AppPath + ConstData.AppDirName).mkdirs();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ConstData.ScreenWidth = displayMetrics.widthPixels;
        ConstData.ScreenHeight = displayMetrics.heightPixels;
    }

    /*
    功能：子线程获取并解析启动数据，结果交给 startupHandler
     */
    private void getStartupData() {
        // The network call runs off the main thread because Android does not allow network access
        // on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = ConstData.GetStartUpURLHead + CommonParam.commonParam();
                    String xmlString = BasicTool.GETRequestForJson(urlString);
                    // The text "-1" is treated as a failed request and takes the same path as an
                    // exception.
                    if (xmlString.equals("-1")) {
                        startupHandler.sendEmptyMessage(-1);
                    } else {
                        // StartupDataHandler 按 localName 匹配，解析器必须开启命名空间
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        StartupHandler handler = new StartupHandler();
                        // Parsing is synchronous on this thread, so the handler's values map is
                        // complete before the message is sent.
                        factory.newSAXParser().parse(new InputSource(new StringReader(xmlString)), handler);

                        // what 0 marks success; obj carries the filled parser so the main thread
                        // can read its results.
                        Message msg = startupHandler.obtainMessage(0, handler);
                        startupHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error or any other exception still sends -1, so the user is never
                    // left on the welcome page.
                    startupHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    // what: 0 获取成功（obj 为解析结果），-1 获取失败
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dealStartupData((StartupHandler) msg.obj);
            }
            // Reached for both 0 and -1, so navigation happens whether or not the data arrived.
            goToNextPage();
        }
    };

    private void dealStartupData(StartupHandler handler) {
        m_App.setStartupData(handler.getData());
        // The success flag is set after the data, so anything checking the flag finds the data
        // already in place.
        m_App.setGetStartupDataSuccessfully(true);

        Map<String, String> values = handler.values;
        // Only keys present in the reply are written; a key the server leaves out keeps whatever
        // value was stored earlier.
        for (String key : StartupPrefKeys) {
            if (values.containsKey(key)) {
                APP_Sharedpreference.saveSharedpreferences(this, key, values.get(key));
            }
        }

        if (values.containsKey(ConstData.StartupHideConsultTab)) {
            try {
                // For example, "2" becomes 2. Text such as "abc" is only logged and the show type
                // is left unchanged, although the raw text was still saved above.
                m_App.setConsultTabShowType(Integer.parseInt(values.get(ConstData.StartupHideConsultTab)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (values.containsKey(HideCircleTab)) {
            String hide = values.get(HideCircleTab);
            // "0" or "false" shows the tab; anything else, such as "1", "true" or an empty
            // element, hides it.
            m_App.setHideCircleTab(!(hide.equals("0") || hide.equals("false")));
        }
    }

    private void goToNextPage() {
        // MainActivity 在 notTerminated 为 false 时会退回启动页
        m_App.setNotTerminated(true);
        // If the activity is already finishing, for instance after back was pressed during the
        // request, no next page is started, but notTerminated is still set.
        if (isFinishing()) {
            return;
        }

        // The default "true" means a run counts as the first run until something stores "false"
        // under this key.
        if (APP_Sharedpreference.getSharedpreferences(this, "FirstStartApp", "true").equals("false")) {
            startActivity(MainActivity.newIntent(this, MainActivity.Main_Home_Tab_Position));
        } else {
            startActivity(new Intent(this, SetDueDataActivity.class));
        }
        // Finishing removes the welcome page from the back stack, so back from the next page does
        // not return here.
        finish();
    }

    /**
     * 在 StartupDataHandler 之外，再记下 data 段里启动状态元素的文字
     */
    private static class StartupHandler extends StartupDataHandler {
        /**
         * Maps an element's local name to its trimmed text; filled during parsing and read by the
         * outer class.
         */
        private Map<String, String> values = new HashMap<String, String>();
        /**
         * Collects the characters since the last end tag, because SAX may deliver one element's
         * text in several characters calls.
         */
        private StringBuilder text = new StringBuilder();

        @Override
        public void characters(char[] ch, int start, int length) {
            super.characters(ch, start, length);
            // The base handler is called first so it sees the same text as this subclass.
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (localName.equals(HideCircleTab)) {
                values.put(localName, text.toString().trim());
            }
            // A name matching one of the preference keys is stored under that key.
            for (String key : StartupPrefKeys) {
                if (localName.equals(key)) {
                    values.put(key, text.toString().trim());
                }
            }
            // Cleared at every end tag, so each value is the text collected since the previous end
            // tag; surrounding whitespace is removed by trim.
            text.setLength(0);
        }
    }
}
