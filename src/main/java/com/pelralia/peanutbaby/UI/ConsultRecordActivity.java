/*
 * Shows the signed-in user's consultation records as a paged pull-to-refresh list, loaded from the
 * consult-history URL, and switches among four full-screen states: list, loading, no data and no
 * network. The first load, pull-down and pull-up all go through getRecordData, which fetches on a
 * plain thread and posts the JSON string to getRecordDataHandler; the handler passes it to
 * getRecordJsonDataSucceeded or getRecordJsonDataFailed on the UI thread. Later visits instead
 * call refreshRecordData, a Volley request that rewrites the rows already shown without changing
 * pagination. All paths share the static consultRecordItems list, which the adapter displays and
 * changeConsultRecordItemsAppraised edits from outside.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.ConsultRecordAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultRecordActivity extends BaseActivity implements XListView.IXListViewListener{
	ImageButton title_btn_left ;
	ImageButton title_btn_right;
	ImageButton title_previous ;
	ImageButton title_next;
	TextView title_title;
	
	private final String TAG = "ConsultRecordActivity";

	private Context m_Context;
	
	private XListView consultRecordList;
	private LinearLayout consultRecordNoDataBack,consultRecordNoNetBack,consultRecordLoadingBack;
	
	/**
	 * Static, so rows outlive this activity and can be edited through
	 * changeConsultRecordItemsAppraised. The adapter is given this same list object in onCreate,
	 * so every path clears and refills it in place rather than replacing it.
	 */
	private static ArrayList<HashMap<String,Object>> consultRecordItems=new ArrayList<HashMap<String,Object>>();
	private ConsultRecordAdapter consultRecordAdapter;
	
	/**
	 * getDataFirstTime stays true until a response with the right result arrives; it picks
	 * full-screen panels over toasts. pullUpToGetData makes a successful load append rather than
	 * replace. haveNoNetPage records that the no-network panel was shown, so the next fetch shows
	 * the loading panel again.
	 */
	private boolean showNoMoreDataToast=false,getDataFirstTime=true,pullUpToGetData=false,haveNoNetPage=false;
	/**
	 * Next page for load-more, taken from the server's page plus one: a response with page 2 makes
	 * the next pull-up request page 3.
	 */
	private int willGetDataPage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_record);

		m_Context = this;
		consultRecordAdapter = new ConsultRecordAdapter(m_Context, consultRecordItems);
		initTitleBar();
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);  
		MobclickAgent.onPageStart("ConsultRecordActivity");
		
		// Until one load has succeeded, start over from page 0 with an empty list; after that,
		// refresh the rows already shown so the scroll position and page count stay as they are.
		if(getDataFirstTime){
			willGetDataPage=0;
			consultRecordItems.clear();
			getRecordData(willGetDataPage);
		}
		else{
			refreshRecordData();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
		MobclickAgent.onPageEnd("ConsultRecordActivity");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the Volley refresh request is cancelled here, and its queue is stopped.
		if(getRecordDataRequest!=null){
			getRecordDataRequest.cancel();
		}
		if(mQueue!=null){
			mQueue.stop();
		}
	}
	
	/**
	 * onCreate takes no extras, so a bare explicit intent is enough.
	 */
	public static Intent newIntent(Context mContext) {
		Intent intent = new Intent(mContext, ConsultRecordActivity.class);
		return intent;
	}
	
	public static void intentTo(Context mContext){
		mContext.startActivity(newIntent(mContext));
	}
	
	/**
	 * Only the back button and the title stay visible, and back just finishes. Any exception while
	 * binding views is printed and swallowed.
	 */
	private void initTitleBar()
	{
		try
		{
			title_btn_left = (ImageButton)findViewById(R.id.title_btn_left);
			title_btn_right =  (ImageButton)findViewById(R.id.title_btn_right);
			title_previous =  (ImageButton)findViewById(R.id.title_previous);
			title_next =  (ImageButton)findViewById(R.id.title_next);
			title_title = (TextView)findViewById(R.id.title_title);
			
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(getString(R.string.consult_title));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
			
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						finish();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the list and the three state panels, starts with only the list visible, and makes this
	 * activity the list's refresh and load-more listener.
	 */
	private void initView(){
		try{
			consultRecordList=(XListView)findViewById(R.id.consultRecordList);
			consultRecordNoDataBack=(LinearLayout)findViewById(R.id.consultRecordNoDataBack);
			consultRecordNoNetBack=(LinearLayout)findViewById(R.id.consultRecordNoNetBack);
			final ImageView consultRecordNoDataImage=(ImageView)findViewById(R.id.consultRecordNoDataImage);
			final ImageView consultRecordNoNetImage=(ImageView)findViewById(R.id.consultRecordNoNetImage);
			consultRecordLoadingBack=(LinearLayout)findViewById(R.id.consultRecordLoadingBack);
			ImageView consultRecordLoadingImage=(ImageView)findViewById(R.id.consultRecordLoadingImage);
			
			consultRecordList.setPullLoadEnable(true);
			consultRecordList.setXListViewListener(this);

			BasicTool.showDrawablePic(consultRecordNoNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(consultRecordNoDataImage, R.drawable.no_data_consult_result, false);
			BasicTool.showDrawablePic(consultRecordLoadingImage, R.drawable.loading_image, false);

			consultRecordList.setVisibility(View.VISIBLE);
			consultRecordLoadingBack.setVisibility(View.GONE);
			consultRecordNoDataBack.setVisibility(View.GONE);
			consultRecordNoNetBack.setVisibility(View.GONE);
			
			consultRecordNoNetImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the no-network image retries from page 0.
					willGetDataPage=0;
					getRecordData(willGetDataPage);
				}
			});
			consultRecordList.setAdapter(consultRecordAdapter);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
		
	/**
	 * Without a mobile number no request is made and the no-data panel is shown instead. Otherwise
	 * the request runs off the UI thread and always ends in one message to getRecordDataHandler:
	 * what 0 with the JSON string, or -1 on failure.
	 */
	private void getRecordData(final int page){
		if(UserBasicInfo.getMobileNum().equals("")){
			consultRecordNoNetBack.setVisibility(View.GONE);
			consultRecordLoadingBack.setVisibility(View.GONE);
			consultRecordList.setVisibility(View.GONE);
			consultRecordNoDataBack.setVisibility(View.VISIBLE);
			return;
		}
		showNoMoreDataToast=false;
		
		// The loading panel replaces the screen only on a first load or after the no-network
		// panel; pull-down and pull-up rely on the list's own header and footer.
		if(haveNoNetPage||getDataFirstTime){
			consultRecordNoNetBack.setVisibility(View.GONE);
			consultRecordLoadingBack.setVisibility(View.VISIBLE);
			consultRecordNoDataBack.setVisibility(View.GONE);
			consultRecordList.setVisibility(View.GONE);
		}
		
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//访问接口
					String getConsultRecordUrlString= ConstData.ConsultRecordHistoryURLHead+CommonParam.commonParam()+ "&access="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
							+"&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")+ "&page="+URLEncoder.encode(page+"","UTF-8")+ "&from="+URLEncoder.encode("my","UTF-8");
					// The query carries the stored token, the user id, the page and from=my, each
					// URL-encoded. A returned string of "-1" is treated the same as a thrown
					// exception.
					String jsonString = BasicTool.GETRequestForJson(getConsultRecordUrlString);	
					
					if(jsonString.equals("-1")){
						getRecordDataHandler.sendEmptyMessage(-1);
					}
					else{
						Message msg=new Message();
						Bundle bundle=new Bundle();
						bundle.putString("recordDataJsonString", jsonString);
						msg.setData(bundle);
						msg.what=0;
						getRecordDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getRecordDataHandler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler getRecordDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String recordDataJsonString=msg.getData().getString("recordDataJsonString");
				getRecordJsonDataSucceeded(recordDataJsonString);
				break;
			case -1:
				getRecordJsonDataFailed();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A failure with nothing loaded yet takes over the screen with the no-network panel. After
	 * data exists, it only stops the pull indicators and shows a toast, so the rows already shown
	 * stay in place.
	 */
	private void getRecordJsonDataFailed(){
		//增加页面
		if(getDataFirstTime){
			consultRecordNoNetBack.setVisibility(View.VISIBLE);
			consultRecordLoadingBack.setVisibility(View.GONE);
			consultRecordNoDataBack.setVisibility(View.GONE);
			consultRecordList.setVisibility(View.GONE);
			haveNoNetPage=true;
					
		}
		else{
			onLoad();
			if(!showNoMoreDataToast){
				showToast(getString(R.string.toast_no_net));
			}
		}
	}
	
	/**
	 * The pull indicators are stopped only when data already exists; a first load shows the
	 * loading panel, not a pull. The right result appends for load-more and replaces the list
	 * otherwise. The no-more-data code shows the no-data panel on a first load or a toast later.
	 * Other codes go to BasicTool.dealErrorCodeInJson, plus the no-network panel on a first load.
	 */
	private void getRecordJsonDataSucceeded(String recordDataJsonString){
		try{
			if(!getDataFirstTime){
				onLoad();
			}
			JSONObject json=new JSONObject(recordDataJsonString);
			String resultString=json.getString("result");
			if(resultString.equals(ConstData.RightResult)){
				getDataFirstTime=false;
				if(pullUpToGetData){
					dealRecordJsonDataObject(json.getJSONObject("data"));
				}
				else{
					consultRecordItems.clear();
					dealRecordJsonDataObject(json.getJSONObject("data"));
				}
			}
			else{
				int errCode=json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				if(errCode==ConstData.NoMoreDataErrorCode){
					if(getDataFirstTime){
						consultRecordNoNetBack.setVisibility(View.GONE);
						consultRecordNoDataBack.setVisibility(View.VISIBLE);
						consultRecordLoadingBack.setVisibility(View.GONE);
						consultRecordList.setVisibility(View.GONE);
					}
					else{
						showToast(getString(R.string.error_30007));
					}
				}
				else{
					BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
					if(getDataFirstTime){
						consultRecordNoNetBack.setVisibility(View.VISIBLE);
						consultRecordNoDataBack.setVisibility(View.GONE);
						consultRecordLoadingBack.setVisibility(View.GONE);
						consultRecordList.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// The loading panel is visible only during a full-screen load. Forcing
			// getDataFirstTime back to true sends the failure down the full-screen path, and the
			// next onResume starts over.
			if(consultRecordLoadingBack.getVisibility()==View.VISIBLE){
				getDataFirstTime=true;
				getRecordJsonDataFailed();
			}
		}
	}
	
	/**
	 * Turns each entry of data.list into a row map and appends it. A missing key or a wrong type
	 * throws, and the catch below handles it. Both cost values pass through
	 * BasicTool.keepTwoDecimal and removeExcessZero and are stored as strings.
	 */
	private void dealRecordJsonDataObject(JSONObject jsonData){
		try{
			JSONArray dataList=jsonData.getJSONArray("list");
			for(int i=0;i<dataList.length();i++){
				JSONObject recordItemJson=dataList.getJSONObject(i);
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("id", recordItemJson.getString("id"));
				map.put("timestamp", recordItemJson.getLong("timestamp"));
				map.put("status", recordItemJson.getInt("status"));
				map.put("actcost",BasicTool.removeExcessZero(BasicTool.keepTwoDecimal(recordItemJson.getDouble("actcost"))+""));
				map.put("duedur", recordItemJson.getInt("duedur"));
				map.put("precost",BasicTool.removeExcessZero(BasicTool.keepTwoDecimal(recordItemJson.getDouble("precost"))+""));
				map.put("appraised", recordItemJson.getBoolean("appraised"));
				map.put("desc", recordItemJson.getString("desc"));
				map.put("calldur", recordItemJson.getInt("calldur"));
				consultRecordItems.add(map);
			}
			consultRecordAdapter.notifyDataSetChanged();
			if(!consultRecordItems.isEmpty()){
				// Only the newest row, index 0, is passed to BasicTool.checkItemStatus.
				BasicTool.checkItemStatus(m_Context, consultRecordItems.get(0));
			}
			MyApplication m_App = (MyApplication) getApplication();
			m_App.checkNewestStatus();
			
			// A response without page sets the next page to 1, as if page 0 had been returned.
			if(jsonData.has("page")){
				int page=jsonData.getInt("page");
				willGetDataPage=page+1;				
			}
			else{
				willGetDataPage=1;
			}
			
			consultRecordNoNetBack.setVisibility(View.GONE);
			consultRecordLoadingBack.setVisibility(View.GONE);
			// An empty list after a successful load shows the no-data panel instead of an empty
			// list.
			if(consultRecordItems.size()==0){
				consultRecordNoDataBack.setVisibility(View.VISIBLE);
				consultRecordList.setVisibility(View.GONE);
			}
			else{
				consultRecordNoDataBack.setVisibility(View.GONE);
				consultRecordList.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			if(consultRecordLoadingBack.getVisibility()==View.VISIBLE){
				getDataFirstTime=true;
				getRecordJsonDataFailed();
			}
		}
	}
	
	
	private JsonObjectRequest getRecordDataRequest;
	private RequestQueue mQueue;
	/**
	 * Requests page 0 through a Volley queue that is created once and reused. Volley delivers both
	 * callbacks on the main thread, so they update the shared rows and views directly.
	 */
	private void refreshRecordData(){
		try{
			String getConsultRecordUrlString= ConstData.ConsultRecordHistoryURLHead +CommonParam.commonParam()+ "&access="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") 
					+"&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")+ "&page="+URLEncoder.encode("0","UTF-8")+ "&from="+URLEncoder.encode("my","UTF-8");
			if(mQueue==null){
				mQueue = Volley.newRequestQueue(m_Context);
			}
			
			// Kept in a field so onDestroy can cancel it.
			getRecordDataRequest=new JsonObjectRequest(getConsultRecordUrlString, null, new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		            try {
		            	String resultString=response.getString("result");
		            	if(resultString.equals(ConstData.RightResult)){
		            		JSONArray dataList=response.getJSONObject("data").getJSONArray("list");
		            		
		            		// only refresh the items already shown
		            		int minLength=0;
		            		// Only the first min(server rows, shown rows) entries are overwritten,
		            		// by index. With 20 rows shown and 10 returned, rows 10 to 19 keep
		            		// their old values; with 5 shown and 10 returned, no rows are added.
		            		if(dataList.length()<consultRecordItems.size()){
		            			minLength=dataList.length();
		            		}
		            		else{
		            			minLength=consultRecordItems.size();
		            		}
		            		for(int i=0;i<minLength;i++){
		            			JSONObject recordItemJson=dataList.getJSONObject(i);
		            			HashMap<String,Object> map = consultRecordItems.get(i);//获得
		            			map.put("id", recordItemJson.getString("id"));
		            			map.put("timestamp", recordItemJson.getLong("timestamp"));
		            			map.put("status", recordItemJson.getInt("status"));
		            			map.put("actcost",BasicTool.removeExcessZero(BasicTool.keepTwoDecimal(recordItemJson.getDouble("actcost"))+""));
		            			map.put("duedur", recordItemJson.getInt("duedur"));
		            			map.put("precost",BasicTool.removeExcessZero(BasicTool.keepTwoDecimal(recordItemJson.getDouble("precost"))+""));
		            			map.put("appraised", recordItemJson.getBoolean("appraised"));
		            			map.put("desc", recordItemJson.getString("desc"));
		            			map.put("calldur", recordItemJson.getInt("calldur"));
		            		}
		            		consultRecordAdapter.notifyDataSetChanged();
		            		if(!consultRecordItems.isEmpty()){
		            			BasicTool.checkItemStatus(m_Context, consultRecordItems.get(0));
		            		}
		            		
		        			MyApplication m_App = (MyApplication)getApplication();
		        			m_App.checkNewestStatus();
		            	}
		            	else{
		    				// An error result goes to BasicTool.dealErrorCodeInJson, and the rows
		    				// and panels are left as they are.
		    				int errCode=response.getInt("errcode");
		    				String errMsg = response.getString("errmsg");
		    				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
		            	}
		            }
					catch(Exception e){
						e.printStackTrace();
					}
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// A network failure on refresh only logs and shows a toast; the rows and
		        	// panels stay as they were.
		        	Log.e("Record", error.getMessage(), error);
		        	showToast(getString(R.string.toast_no_net));
		        }
		    });
			
			mQueue.add(getRecordDataRequest);
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets appraised on every row whose id matches, even with no instance open. It does not notify
	 * the adapter, so the list shows the change at the next notifyDataSetChanged, for example from
	 * the refresh in onResume.
	 */
	public static void changeConsultRecordItemsAppraised(String changeIdString,boolean changeValue){
		if(consultRecordItems!=null){
			for(int i=0;i<consultRecordItems.size();i++){
				HashMap<String,Object> map = consultRecordItems.get(i);
				if(map.get("id").equals(changeIdString)){
					map.put("appraised", changeValue);
				}
			}
			
		}
		
	}
	
	
	@Override
	public void onRefresh() {
		pullUpToGetData=false;
		getRecordData(0);
		
	}

	/**
	 * Stops both pull indicators and sets the list's update time to the current time, formatted as
	 * year-month-day hours:minutes.
	 */
	private void onLoad() {
		consultRecordList.stopRefresh();
		consultRecordList.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm"); 
        Date updateTime = new Date(System.currentTimeMillis());     
        String updateTimeString=formatter.format(updateTime);
        consultRecordList.setRefreshTime(updateTimeString);
	}

	@Override
	public void onLoadMore() {
		pullUpToGetData=true;
		getRecordData(willGetDataPage);
	}
	
}
