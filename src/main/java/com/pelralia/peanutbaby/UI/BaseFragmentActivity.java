package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.MyApplication;

/**
 * FragmentActivity base that keeps the same app-wide "active" flag in MyApplication. On resume,
 * when the flag is clear, it sets it, fetches the consult record and updates device information
 * immediately, then fetches the consult record again 3 seconds later through the handler. onStop
 * clears the flag when the app is no longer in the foreground.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private final String TAG = "BaseFragmentActivity";
    protected Context m_Context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Context = this;
    }

    @Override
    protected void onResume() {
        // Any exception during resume, including one from super.onResume, is only printed.
        try{
            super.onResume();
            MyApplication m_App = (MyApplication) this.getApplication();
            if(!m_App.getActive())
            {
                m_App.setActive(true);
                BasicTool.getConsultRecord(m_Context);
                BasicTool.updateDeviceInformation(m_Context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler_requestStatus.sendEmptyMessage(0);
                    }
                }, 3000);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!BasicTool.isAppOnForeground(m_Context)) {
            MyApplication m_App = (MyApplication) this.getApplication();
            m_App.setActive(false);
        }
    }

    /**
     * Message 0 triggers the delayed second consult-record fetch; other codes are ignored.
     */
    private Handler handler_requestStatus = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    BasicTool.getConsultRecord(m_Context);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };



}
