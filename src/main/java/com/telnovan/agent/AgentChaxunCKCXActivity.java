/*
 * Runs the outbound ("出库") query: the user picks a month and optionally a store by category and
 * name, and the server's rows fill a list. The list has a fixed header whose horizontal scroll is
 * mirrored to every row. onCreate builds the views, loads store categories from
 * HankooktiredbManager and binds CkcxAdapter to queryListdata. It then queries the current month
 * with an empty store code. QueryTongjiAsyncTask posts the form off the UI thread, and
 * doQueryResult refills the shared list and notifies the adapter. The database manager is closed
 * in onDestroy.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.SearchAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentTj_CKCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出库查询
 */
public class AgentChaxunCKCXActivity extends BaseActivity {
	private TextView	title_tv							= null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private LinearLayout agent_tj_chaxun_month;
	private LinearLayout agent_tj_chaxun_rkd;
	private static String	LogTag	= "代理商查询-出库查询";
	private static String	TAG		= "AgentChaxunCKCXActivity";
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private TextView     spinner_zmdtype;     //专卖店类别选择
	private AutoCompleteTextView spinner_zmdname;     //专卖店名称输入
	private ArrayAdapter<String> spinner_zmdname_adapter;
	EditText et_agent_tj_month;
	ListView      				mListView1;
	CkcxAdapter myAdapter;
	RelativeLayout					mHead;
	LinearLayout					main;
	private TextView				fangdatishi;
	/**
	 * Serves the store category and name lookups for the lifetime of the activity and is closed in
	 * onDestroy.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	//声明mapType
	private Map<String, String> maptype;
	//声明listType
	private List<String> listType = new ArrayList<String>();
	//声明listName
	private List<String> listName = new ArrayList<String>();
	//声明map
	private Map<String, String> mapname;
	/**
	 * The same list object is handed to CkcxAdapter, so doQueryResult clears and refills it in
	 * place rather than replacing it.
	 */
	List<AgentTj_CKCX> queryListdata = new ArrayList<AgentTj_CKCX>();
	/** The running query's dialog; onDestroy closes it while the window is still there. */
	ProgressDialog pd;
	private final static String[][] zmdname_list_info = new String[][]{
			{"B0234234234234231", "B02", "B03", "B04", "B05", "B06", "B07", "B08", "B09", "B10", "B08", "B09", "B08", "B09", "B08", "B09", "B11"},
			{"2222222", "B02", "B03", "B04", "B05", "B06", "B07", "B08", "B09", "B10", "B08", "B09", "B08", "B09", "B08", "B09", "B11"},
			{"C3333333", "C02", "C03", "C04", "C05", "B06", "B07", "B08", "B09", "B10", "B08", "B09", "B08", "B09", "B08", "B09", "C11"}};
	private SearchAdapter<String> searchAdapter;
	/**
	 * Stays empty until a name is picked from the dropdown, and is sent as the zmdcode parameter;
	 * choosing another category empties it again.
	 */
	private String ZMDCODE = "";
	private Map<String,Map> allnameMap = new HashMap<>();
	/**
	 * Backs the name suggestions; it starts empty, so the dropdown offers nothing until a category
	 * has been chosen.
	 */
	private String[] zmdname_default_info = new String[0];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_ck);
		// Must run before the query at the end of onCreate, because it creates et_agent_tj_month
		// and fills it with the current year-month.
		initView();
		//初始化专卖店类别
		initZmdcode();
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_ckcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The head and the list share this listener type, so a touch on either one drives the
		// header's horizontal scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		View view_line = mHead.findViewById(R.id.view_line);
		view_line.setVisibility(View.GONE);
         /*
        滚动区域
         */
		mListView1 = (ListView) findViewById(R.id.agent_tj_ckcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		myAdapter = new CkcxAdapter(this,R.layout.agent_tj_item_ckcx,queryListdata);
		mListView1.setAdapter(myAdapter);
		// Dashes are removed before sending, so a "yyyy-MM" value goes out as "yyyyMM".
		String month= et_agent_tj_month.getText().toString().trim().replace("-", "");
		new QueryTongjiAsyncTask().execute(month, ZMDCODE);
	}
	
	public void initView() {
		title_tv 					= (TextView) findViewById(R.id.titleName);
		tv_departname 				= (TextView) findViewById(R.id.departName);
		tv_deviceid 				= (TextView) findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth) ;
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd) ;
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("出库查询");
		if(com.telnovan.agent.common.Constants.DESTINATION != null && com.telnovan.agent.common.Constants.DEVICEID != null) {
			tv_departname.setText(com.telnovan.agent.common.Constants.DESTINATION);
			tv_deviceid.setText(com.telnovan.agent.common.Constants.DEVICEID);
		}

		et_agent_tj_month = (EditText)findViewById(R.id.et_agent_tj_month);
		//设置月份为当前月
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// With TYPE_NULL no keyboard appears, so the month changes only through the date picker.
		et_agent_tj_month.setInputType(InputType.TYPE_NULL);//禁止弹出键盘
		//给按钮设置单击监听器
		et_agent_tj_month.setOnClickListener(new etReqDate());
	}

	private void initZmdcode() {
		this.listType.clear();
		// listType takes the category names in the map's iteration order; the dialog index later
		// maps back through this list to a member code.
		this.maptype = this.dbManager.queryZmd_type();
//		遍历map为list赋值
		for (Map.Entry<String, String> entry : this.maptype.entrySet()) {
			this.listType.add(entry.getKey());
		}
		this.allnameMap = this.dbManager.queryZmd_name();
		//根据id在Acitivity中获得对应的TextView
		this.spinner_zmdtype = (TextView) findViewById(R.id.spinner_zmdtype);
		this.spinner_zmdname = (AutoCompleteTextView) findViewById(R.id.spinner_zmdname);
		// Suggestions start after a single typed character.
		this.spinner_zmdname.setThreshold(1);
		//为专卖店名称输入框绑定适配器
		String[] zmdname_info = listName.toArray(new String[listName.size()]);
		searchAdapter = new SearchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zmdname_default_info,-1);
		this.spinner_zmdname.setAdapter(this.searchAdapter);
		//为TextView设置点击监听器
		this.spinner_zmdtype.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new AlertDialog.Builder(AgentChaxunCKCXActivity.this).setTitle("专卖店类别").setItems(listType.toArray(new String[listType.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes the same array shown in the dialog, so listType and
						// maptype must stay unchanged while it is open.
						String memberCode = maptype.get(listType.toArray(new String[listType.size()])[which]);
						spinner_zmdtype.setText(listType.toArray(new String[listType.size()])[which]);
						listName.clear();
						clearMap(mapname);
						try {
							Map allMap = dbManager.queryZmd_name(memberCode);
							// The per-category result is keyed "专卖店_" plus the member code, and
							// its value maps store name to store code.
							mapname = (Map<String, String>) allMap.get("专卖店_"+memberCode);
							if(mapname == null || mapname.isEmpty()){
								showToast("该类别下专卖店为空！",Toast.LENGTH_SHORT);
								clearMap(mapname);
							}
							// The keys are copied into an array sized to the map, and that array
							// becomes the new suggestion source.
							Iterator it = mapname.entrySet().iterator();
							zmdname_default_info = new String[mapname.size()];
							int i=0;
							while(it.hasNext()){
								Map.Entry entry = (Map.Entry) it.next();
								zmdname_default_info[i] = (String)entry.getKey();
								i++;
							}
						}catch (Exception e){
							e.printStackTrace();
							mapname = null;
							zmdname_default_info = new String[0];
						}
						// The suggestion array was replaced, so a new adapter is built; the name
						// field and its store code are cleared to match the new category.
						searchAdapter = new SearchAdapter<String>(AgentChaxunCKCXActivity.this, android.R.layout.simple_dropdown_item_1line, zmdname_default_info,-1);
						spinner_zmdname.setAdapter(searchAdapter);
						spinner_zmdname.setText("");
						ZMDCODE = "";
						spinner_zmdname.setFocusable(true);
					}
				}).show();
			}
		});
		this.spinner_zmdname.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty category label means none has been chosen yet, so the dropdown stays
				// closed.
				if(("").equals(spinner_zmdtype.getText().toString())){
					showToast("请选择专卖店类别",Toast.LENGTH_LONG);
				}else{
					spinner_zmdname.showDropDown();
				}
			}
		});
		this.spinner_zmdname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text just placed by the selection is looked up in mapname to get the store
				// code used by the next query.
				ZMDCODE = mapname.get(spinner_zmdname.getText().toString());
			}
		});
	}

	private void clearMap(Map map){
		if(map != null && !map.isEmpty()){
			map.clear();
		}
	}

	/**
	 * Turns the picker's milliseconds into "yyyy-MM" for display; the dash is removed only when
	 * the query is sent.
	 */
	private String getStringDate(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	public void ClickQuery(View view) {
		switch (view.getId()) {
			case R.id.btn_agent_tj_chaxunmonth:
				//按月份查询
				String month= et_agent_tj_month.getText().toString().trim().replace("-", "");
				// Hides the keyboard before the query starts.
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				// A new task is created on each click, because an AsyncTask instance runs only
				// once.
				new QueryTongjiAsyncTask().execute(month, ZMDCODE);

				break;

			default:
				break;
		}
	}
	/**选时间类**/
	private class etReqDate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The id is captured as final so the picker callback can check which field opened it.
			final int viewId = v.getId();
			DateTimePickerDialog dateTimePickerDialog =
					new DateTimePickerDialog(AgentChaxunCKCXActivity.this,System.currentTimeMillis(),"MONTH");
			dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if(viewId == R.id.et_agent_tj_month){
						et_agent_tj_month.setText(getStringDate(date));
					}
				}
			});
			dateTimePickerDialog.show();
		}
	}
	/*
	发送数据
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunCKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			// Stays null if the request throws, and onPostExecute reports that as a network or
			// server error.
			String result = null;
			try {
				String urlString = Constants.URL_AGENT_TJ_CKCX;
				StringBuffer sb = new StringBuffer();

				// arg[0] is the dashless month and arg[1] the store code, which may be empty; the
				// other values come from Constants.
				sb.append("type=" + 360);
				sb.append("&dcode=" + Constants.DEVICEID);
				sb.append("&mac=" + Constants.MAC);
				sb.append("&depart_code=" + Constants.DEPARTURE_CODE);
				sb.append("&depart_type=" + com.telnovan.agent.common.Constants.DEPART_TYPE);
				sb.append("&month=" + arg[0]);
				sb.append("&zmdcode=" + arg[1]);
				Log.i("MAC", "doInBackground: "+com.telnovan.agent.common.Constants.MAC);
				result = NetHelper.httpStringPost(urlString, sb.toString());

				Log.i(TAG, result);

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Once onDestroy has closed the dialog, the screen is gone and the reply is dropped.
			if (!pd.isShowing()) {
				return;
			}
			// The dialog is dismissed first, so it closes whatever the result holds.
			pd.dismiss();
			Log.i(TAG, "入库查询结果："+result);
			if(result == null || "".equals(result) || "".equals(result)) {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else {
				doQueryResult(result);
			}

		}
	}

	/**
	 * Expects a JSON object with string fields "status" and "data". On "success", an empty data
	 * string or "[]" clears the list. Otherwise each array element passes through
	 * Tools.transObject and is mapped by Jackson into an AgentTj_CKCX. For any other status the
	 * data text is shown as the message. A reply that does not parse keeps the rows and shows the
	 * network or server error.
	 */
	public void doQueryResult(String result) {
		Log.i(TAG,"result:"+result);
		try {
			JSONObject json = new JSONObject(result);

			String status =json.getString("status");
			// getString throws if the key is absent, and the catch at the end of this method takes
			// over.
			String data = json.getString("data");
			if("success".equals(status)) {

				if(data == null || "".equals(data)||"[]".equals(data)) {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}
				else {
					JSONArray jArray = new JSONArray(data);
					ObjectMapper objectMapper = new ObjectMapper();
					// The list is cleared only after every element has mapped, so malformed data
					// leaves the earlier rows in place.
					List<AgentTj_CKCX> rows = new ArrayList<AgentTj_CKCX>();
					for (int i = 0; i < jArray.length(); i++) {
						AgentTj_CKCX agentTj_CKCX = objectMapper.readValue(Tools.transObject(jArray.getJSONObject(i)).toString(),AgentTj_CKCX.class);
						rows.add(agentTj_CKCX);

					}
					queryListdata.clear();
					queryListdata.addAll(rows);
					myAdapter.notifyDataSetChanged();
				}
			}
			else {
				showToast(data, Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/*
    列表横向滚动同步
     */
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
		/**
		 * The row's scroll view, which follows the header.
		 */
		MyHScrollView mScrollViewArg;


		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;

		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {

			// Copies the header's new offset to this row, so every registered row scrolls with the
			// header.
			mScrollViewArg.smoothScrollTo(l, t);

		}

	}
	public  class CkcxAdapter extends BaseAdapter  {


		public List< AgentTj_CKCX> mHolderList = new ArrayList<AgentTj_CKCX>();
		LayoutInflater mInflater;
		int id_row_layout;

		public CkcxAdapter(Context context,int idrowlayout,List<AgentTj_CKCX> HolderList) {
			id_row_layout = idrowlayout;
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list, not a copy, so notifyDataSetChanged reflects
			// the activity's refills.
			mHolderList = HolderList;
		}

		@Override
		public int getCount() {
			return mHolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			MyHScrollView rowScrollView;
			// Only a newly inflated row registers a follower with the header; a recycled view
			// already has one and reuses its holder.
			if (convertView == null) {
				synchronized (AgentChaxunCKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);

					holder = new ViewHolder();
					holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
					rowScrollView = (MyHScrollView) holder.scrollView;
					holder.tv_lsd = (TextView) convertView.findViewById(R.id.agent_ckcx_item_lsd);
					holder.tv_lsdcode = (TextView) convertView.findViewById(R.id.agent_ckcx_item_lsdcode);
					holder.tv_guige = (TextView) convertView.findViewById(R.id.agent_ckcx_item_guige);
					holder.tv_sl = (TextView) convertView.findViewById(R.id.agent_ckcx_item_sl);

			/*得到头滚动的得到插件*/

					MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				/*设置新的监听*/
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(rowScrollView));

					convertView.setTag(holder);
					convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		   /*绑定列表内容*/
			holder.tv_lsd.setText(mHolderList.get(position).getLsd());
			holder.tv_lsdcode.setText(mHolderList.get(position).getLsdcode());
			// Guige text is shown through Tools.formatGuige with argument 1 rather than as raw
			// text.
			holder.tv_guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(),1));
			holder.tv_sl.setText(mHolderList.get(position).getSl());

			holder.tv_lsdcode.setTextColor(getResources().getColor(R.color.content_text));
			holder.tv_lsd.setTextColor(getResources().getColor(R.color.content_text));
			holder.tv_guige.setTextColor(getResources().getColor(R.color.content_text));
			holder.tv_sl.setTextColor(getResources().getColor(R.color.content_text));

			return convertView;

		}


		class ViewHolder {

			TextView tv_lsdcode;
			TextView tv_guige;
			TextView tv_lsd;
			TextView tv_sl;
			HorizontalScrollView scrollView;
		}
	}

	/**
	 * Forwards every touch on the head or the list to the header's HorizontalScrollView. It
	 * returns false so the touched view still handles the event, which lets the list keep
	 * scrolling vertically while the header, and through it each row, scrolls horizontally.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			/*当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView*/
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database that the store lookups used.
		if(this.dbManager != null){
			this.dbManager.closeDatabase();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
