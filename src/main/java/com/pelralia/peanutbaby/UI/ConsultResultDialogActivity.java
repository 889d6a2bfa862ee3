/*
 * Shows a title-less activity that exists only to host a non-cancelable alert about a finished
 * consultation order. The intent's type extra picks between two forms: "complete" leads to
 * CompleteConsultActivity, and any other value leads to ConsultCallFailActivity. Both pass on the
 * orderId extra. Each dialog logs an AlertShow event when shown and an AlertEnter event when
 * confirmed, each with its channel. After the dialog is shown, the order id is saved as
 * lastAlertIdString.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;

import java.util.HashMap;

public class ConsultResultDialogActivity extends Activity {

	private final String TAG = "ConsultResultDialogActivity";

	Context m_Context;
	/**
	 * Filled from the orderId extra in onCreate and forwarded unchanged to whichever screen the
	 * positive button opens.
	 */
	String orderIdString="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consult_result_dialog);
		
		Intent intent=getIntent();
		orderIdString=intent.getStringExtra("orderId");
		String typeString=intent.getStringExtra("type");
		m_Context = this;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		// Back and outside touches cannot dismiss the dialog, so this activity ends only through
		// one of its two buttons, and each of them calls finish.
		builder.setCancelable(false);
		// Only the exact string "complete" selects the completion dialog; every other type value
		// falls through to the failure dialog.
		if(typeString.equals("complete")){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("Channel", getString(R.string.event_order_complete));
			MobclickAgent.onEvent(m_Context,"AlertShow", map);
			
			builder.setTitle(getString(R.string.alert_order_complete_title));
			builder.setMessage(getString(R.string.alert_order_complete_text));
			builder.setPositiveButton(getString(R.string.alert_order_complete_look),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("Channel", getString(R.string.event_order_complete));
					MobclickAgent.onEvent(m_Context,"AlertEnter", map);
					
					dialog.dismiss();
					Intent intent=new Intent(m_Context,CompleteConsultActivity.class);
					intent.putExtra("orderId", orderIdString);
					startActivity(intent);
					// Finishing after the launch keeps this empty dialog activity out of the back
					// stack.
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.alert_order_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//取消弹出框 
	                dialog.dismiss(); 
	                finish();
				}
			});
			builder.show();
			
			// Saved right after showing, which marks this order id as the last one alerted in
			// shared preferences.
			APP_Sharedpreference.saveSharedpreferences(m_Context,"lastAlertIdString",orderIdString);
		}
		else{
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("Channel", getString(R.string.event_order_fail));
			MobclickAgent.onEvent(m_Context,"AlertShow", map);
			
			builder.setTitle(getString(R.string.alert_order_fail_title));
			builder.setMessage(getString(R.string.alert_order_fail_text));
			builder.setPositiveButton(getString(R.string.alert_order_fail_look),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("Channel", getString(R.string.event_order_fail));
					MobclickAgent.onEvent(m_Context,"AlertEnter", map);
					
					dialog.dismiss();
					// The failure path mirrors the completion path but opens the call-failure
					// screen for the same order id.
					Intent intent=new Intent(m_Context,ConsultCallFailActivity.class);
					intent.putExtra("orderId", orderIdString);
					startActivity(intent);
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.alert_order_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//取消弹出框 
	                dialog.dismiss(); 
	                finish();
				}
			});
			builder.show();
			
			APP_Sharedpreference.saveSharedpreferences(m_Context,"lastAlertIdString",orderIdString);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
		MobclickAgent.onPageStart("ConsultResultDialogActivity");
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
		MobclickAgent.onPageEnd("ConsultResultDialogActivity");
	}
	
}
