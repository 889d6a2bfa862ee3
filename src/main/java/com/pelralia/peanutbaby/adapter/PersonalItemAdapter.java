/*
 * Fills the rows of a personal-center list from a list of maps, where each map's "itemTag" string
 * selects what a row becomes: downloads, purse, due date, questions, favourites, consultation
 * record, profile, campaign, settings or feedback. getView reuses row views through a holder
 * stored in the view's tag and resets the shared parts. It then runs the tag checks in turn, and
 * the matching block sets the title, info text, left icon, red dot and a click listener that
 * starts the matching screen. Login state, the due date and red-dot flags come from the
 * MyApplication instance, while the profile URL and the campaign command are read from shared
 * preferences.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ConsultRecordActivity;
import com.pelralia.peanutbaby.UI.DueActivity;
import com.pelralia.peanutbaby.UI.FavouriteActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.PersonalProfileActivity;
import com.pelralia.peanutbaby.UI.SettingAndHelpActivity;
import com.pelralia.peanutbaby.UI.UserBalanceActivity;
import com.pelralia.peanutbaby.UI.WriteFeedbackActivity;
import com.pelralia.peanutbaby.UI.xx.MyDownLoad;
import com.pelralia.peanutbaby.UI.xx.MyQAActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.GetCommonUrlParam;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalItemAdapter extends BaseAdapter{
	private Context m_Context;
	private LayoutInflater m_Inflater = null;
    /**
     * Holder of the row being bound in the current getView call. It is reassigned on every call,
     * so it is only valid during that call; the click listeners capture m_Context and m_App, not
     * this field.
     */
    private PersonalItemHolder m_ItemView;
    /**
     * The context's application context must be a MyApplication, or the cast in the constructor
     * throws ClassCastException.
     */
    private MyApplication m_App;
    private String TAG = "PersonalItemAdapter";
    /**
     * Each map must hold a String under "itemTag"; without one, getView fails inside its try block
     * and the row is left unbound.
     */
    private ArrayList<HashMap<String, Object>> personalListItems;
	
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	public PersonalItemAdapter(Context p_Context, ArrayList<HashMap<String, Object>> p_List) {
		m_Context = p_Context;
		m_Inflater = LayoutInflater.from(p_Context);
		personalListItems = p_List;
		m_App = (MyApplication)p_Context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return personalListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return personalListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int p_Pos, View p_View, ViewGroup parent) {
		try{
	        // Only a new row is inflated and has its subviews looked up; a recycled row gets its
	        // holder back from the tag.
	        if (p_View == null) {
	        	// Inflating with a null parent means the layout root's own layout parameters are
	        	// not applied.
	        	p_View = m_Inflater.inflate(R.layout.personal_list_item, null);
	        	m_ItemView = new PersonalItemHolder();
	        	m_ItemView.personalItem_Back = (LinearLayout) p_View.findViewById(R.id.personalItem_Back);
				m_ItemView.personalItem_Left = (ImageView) p_View.findViewById(R.id.personalItem_Left);
				m_ItemView.personalItem_Title = (TextView) p_View.findViewById(R.id.personalItem_Title);
				m_ItemView.personalItem_Right = (ImageView) p_View.findViewById(R.id.personalItem_Right);
				m_ItemView.personalItem_Info = (TextView) p_View.findViewById(R.id.personalItem_Info);
				m_ItemView.personalItem_RedPoint = (ImageView) p_View.findViewById(R.id.personalItem_RedPoint);
				m_ItemView.personalItemBottomLine = (ImageView) p_View.findViewById(R.id.personalItemBottomLine);
	        	p_View.setTag(m_ItemView);
	        } else {
	        	m_ItemView =  (PersonalItemHolder)p_View.getTag();
	        }
	        // Reset on every row, because a recycled view may come from any entry.
	        m_ItemView.personalItem_Title.setVisibility(View.VISIBLE);
	        m_ItemView.personalItem_Right.setVisibility(View.VISIBLE);
	        
	        // The last row hides its divider, and INVISIBLE keeps its space. Example: with 9
	        // items, only position 8 hides it.
	        if (p_Pos == (personalListItems.size() - 1)) {
	        	m_ItemView.personalItemBottomLine.setVisibility(View.INVISIBLE);
			}
	        else {
	        	m_ItemView.personalItemBottomLine.setVisibility(View.VISIBLE);
			}
	        
	        BasicTool.showDrawablePic(m_ItemView.personalItem_Right, R.drawable.personal_right_arrow_small, false);
	        
	        // The checks below are separate ifs, but at most one matches because the tags differ.
	        // A row whose tag matches none keeps what the layout or an earlier binding left.
	        String itemTag = (String) personalListItems.get(p_Pos).get("itemTag");
	        if (itemTag.equals("myDownLoad")) {
	        	m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	        	m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_my_download));
	        	m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
				m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(m_Context, MyDownLoad.class);
						m_Context.startActivity(intent);
					}
				});
				BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_profile, false);
			}
	        if (itemTag.equals("myPurse")) {
	        	m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	        	m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_my_purse));
	        	BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.person_wallet, false);
	        	m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
				m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A personal state of 0 sends the user to the login screen instead of the
						// balance screen.
						if (m_App.getPersonalState() == 0) {
							Intent intent=new Intent(m_Context, LogInActivity.class);
							m_Context.startActivity(intent);
						}
						else
						{
							Intent intent=new Intent(m_Context, UserBalanceActivity.class);
							m_Context.startActivity(intent);
						}
					}
				});
			}
	        if (itemTag.equals("myDueDate")) {
	        	m_ItemView.personalItem_Info.setVisibility(View.VISIBLE);
	            m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_my_due_date));
	            // The stored due date is read again on every bind, so a changed date shows once
	            // the list is redrawn.
	            m_ItemView.personalItem_Info.setText(getMyDueDateInfo());
	            m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	            m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // Opens the due-date screen with userLogState set to 0; any failure while
	                    // starting it is printed, not thrown.
	                    try {
							Intent intent=new Intent(m_Context, DueActivity.class);
							intent.putExtra("userLogState", 0);
							m_Context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}   
	                }
	            });
	            BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_set_due, false);
	        }
	        if (itemTag.equals("myTopic")) {
	        	m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	            m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_my_qa));
	            m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	            m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
						Intent intent = new Intent(m_Context, MyQAActivity.class);
						m_Context.startActivity(intent);
	                }
	            });
	            BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_topic, false);
	        }
	        if (itemTag.equals("myFavourite")) {
	        	m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	        	m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_my_favourite));
	        	m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	        	m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(m_Context,FavouriteActivity.class);
						m_Context.startActivity(intent);
					}
				});
				BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_favourite, false);
			}
	        if (itemTag.equals("consultationRecord")) {
	          m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	          m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_consultation_record));
	          m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(m_Context,ConsultRecordActivity.class);
					m_Context.startActivity(intent);
				}
	          });
	          // The dot follows the application's consult flag at bind time, so it only changes
	          // when the row is bound again.
	          if (m_App.getRedPoint_Consult()) {
	        	  m_ItemView.personalItem_RedPoint.setVisibility(View.VISIBLE);
			  }
	          else {
	        	  m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
			  }
	          BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_consult_record, false);
	        }
	        if (itemTag.equals("personalProfile")) {
	            m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	            m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_profile_title));
	            m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {	
	                @Override
	                public void onClick(View v) {	            	
	                	Intent intent = new Intent(m_Context,PersonalProfileActivity.class);
	                	// Read at click time. Example: a stored "page?id=1" gets "&" and the
	                	// common parameters, while a stored "page" gets "?". An empty stored value
	                	// yields "?" followed by the parameters alone.
	                	String profileUrl = APP_Sharedpreference.getSharedpreferences(m_Context,"startup_profile_page_url","");
	                	String wholeProfileUrl = "";
	                	if (profileUrl.contains("?")) {
	                		wholeProfileUrl = profileUrl + "&" +  GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
						}
	                	else {
	                		wholeProfileUrl = profileUrl + "?" +  GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
						}	                	
	            		intent.putExtra("url", wholeProfileUrl);	            		
	                    m_Context.startActivity(intent);
	                }
	            });
	            m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	            BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_profile, false); 
	        }
	        if (itemTag.equals("personalActivity")) {
	        	// Read at bind time and captured by the listener, so a click runs the command that
	        	// was current when the row was drawn.
	        	final String cmdString = APP_Sharedpreference.getSharedpreferences(m_Context,"startup_activity_cmd","");
	        	// An empty or "{}" command leaves the row as the layout or an earlier binding left
	        	// it.
	        	if (TextUtils.isEmpty(cmdString) || cmdString.equals("{}")) {
					
				}
	        	else {
					m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
					// The title falls back to a built-in default when no campaign title is stored.
					m_ItemView.personalItem_Title.setText(APP_Sharedpreference
							.getSharedpreferences(m_Context,"startup_activity_title","活动"));
					m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {	
					    @Override
					    public void onClick(View v) {	            	
					    	try{
							// If the stored command is not valid JSON, parsing throws before
							// anything is saved or run, so the dot is not cleared.
							JSONObject cmdObject = new JSONObject(cmdString);
							// 点开过的活动不再显示红点
							APP_Sharedpreference.saveSharedpreferences(m_Context, "Applist_ActivityRedPointId", cmdString);
							// Passes the parsed command and the context to CMDUtil.cmdUtil.
							CMDUtil.cmdUtil(m_Context, cmdObject);
							}catch(JSONException e){
								e.printStackTrace();
							}
					    }
					});
					BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_activity, false);
					// Hidden first, then shown below only when the current id differs from the
					// stored one.
					m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
					// The campaign's red-point id is its command. The dot shows until that campaign
					// is opened (its id stored); when nothing is stored, "no" is compared instead.
					m_App.setActivityRedpointID(cmdString);
					String applistActivityRedPoint = APP_Sharedpreference.getSharedpreferences(m_Context,"Applist_ActivityRedPointId","no");
					if (!m_App.getActivityRedpointID().equals(applistActivityRedPoint)){
						m_ItemView.personalItem_RedPoint.setVisibility(View.VISIBLE);
					}
				}
	        }
	        if (itemTag.equals("settingAndHelp")) {
	            m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	            m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_setting_and_help));
	            m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	            m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	Intent intent = new Intent(m_Context,SettingAndHelpActivity.class);
	                    m_Context.startActivity(intent);
	                }
	            });
	            BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_setting_and_help, false);
	        }
	        if (itemTag.equals("suggestion")) {
	          m_ItemView.personalItem_Info.setVisibility(View.INVISIBLE);
	          m_ItemView.personalItem_Title.setText(m_Context.getString(R.string.personal_suggestion));
	          m_ItemView.personalItem_RedPoint.setVisibility(View.GONE);
	          m_ItemView.personalItem_Back.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  // Records a "ClickAdvise" event through Umeng analytics before opening the
	            	  // feedback screen.
	            	  MobclickAgent.onEvent(m_Context, "ClickAdvise");
	            	  WriteFeedbackActivity.intentTo(m_Context);
	              }
	          });
	          BasicTool.showDrawablePic(m_ItemView.personalItem_Left, R.drawable.personal_feedback, false);
	        }
		} catch (Exception e) {
			// Any exception during binding is printed, and the partly bound view is still
			// returned.
			e.printStackTrace();
		}	
		return p_View;
	}

	/**
	 * Reads "myDueDate" from preferences, using the default_due_date string when nothing is
	 * stored, and writes it into the application on each call. It returns the no_due_date string
	 * when the value equals that default or is empty, and otherwise returns the stored date text.
	 */
	private String getMyDueDateInfo() {
		m_App.setMyDueDate(APP_Sharedpreference.getSharedpreferences(m_Context, "myDueDate", m_Context.getString(R.string.default_due_date)));
		if (m_App.getMyDueDate().equals(m_Context.getString(R.string.default_due_date)) || m_App.getMyDueDate().equals("")) {
			return m_Context.getString(R.string.no_due_date);
		}
		else {
			return m_App.getMyDueDate();
		}
	}
	
	private String getAccountBalanceText()
	{
		return "";
	}
	
	private String getMyPointsText()
	{
		return "";
	}
	
	private String getDiscountText()
	{
		return "";
	}
	
	/**
	 * Subviews of one row, kept as the row view's tag. personalItem_Back is the container that
	 * takes clicks, Info is the side text and RedPoint is the unread dot.
	 */
	private class PersonalItemHolder {
		public LinearLayout personalItem_Back;
		public ImageView personalItem_Left;
		public ImageView personalItem_Right;
		public TextView personalItem_Title;
		public TextView personalItem_Info;
		public ImageView personalItem_RedPoint;
		public ImageView personalItemBottomLine;
	}
}
