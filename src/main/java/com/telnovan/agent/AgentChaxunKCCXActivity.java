/*
 * Shows a month's rows fetched from a server in a table whose columns scroll sideways together. On
 * create the month field is filled and wired to a month picker, and the list is bound to an
 * adapter that holds the activity's own list. A query then runs at once for that month.
 * QueryTongjiAsyncTask posts the request behind a blocking progress dialog and hands the reply to
 * doQueryResult, which turns the JSON into AgentTj_KCCX rows and refreshes the list. Touches on
 * the header or list are forwarded to the header's scroll view, and every row's scroll view
 * follows the header through a listener.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentTj_KCCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunKCCXActivity extends BaseActivity{

	private static String LogTag = "代理商查询-库存查询";
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	EditText et_agent_tj_month;

	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;

	private LinearLayout agent_tj_chaxun_month;
	private LinearLayout agent_tj_chaxun_rkd;

	ListView mListView1;	//表格列表
	KccxAdapter myAdapter;
	RelativeLayout mHead;
	LinearLayout main;

	/**
	 * This manager is only touched in onDestroy, where it is closed.
	 */
	private HankooktiredbManager dbManager=new HankooktiredbManager();
	/** 查询数据到集合 */
	List<AgentTj_KCCX> queryListdata=new ArrayList<AgentTj_KCCX>();
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, or in onDestroy while the window is
	 * still there. It is not cancelable, so the screen stays blocked until the request returns.
	 */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agent_tj_kccx);

		//初始化组件
		initView();

		//初始化表格头部
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_kccx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		View head_line = mHead.findViewById(R.id.view_line);
		head_line.setVisibility(View.GONE);
		//初始化列表
		mListView1 = (ListView) findViewById(R.id.agent_tj_kccx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The adapter gets this same list instance, so doQueryResult can clear and refill
		// queryListdata and call notifyDataSetChanged to redraw; assigning a new list to the field
		// would leave the adapter showing the old one.
		myAdapter = new KccxAdapter(this,R.layout.agent_tj_item_kccx,queryListdata);
		mListView1.setAdapter(myAdapter);

		// Runs after initView has set the field to the current year-month. Stripping "-" turns
		// yyyy-MM text into the yyyyMM form sent as the month parameter.
		String register_month = et_agent_tj_month.getText().toString().trim().replace("-", "");
		// Only params[0] is read in doInBackground, so the empty second element has no effect.
		new QueryTongjiAsyncTask().execute(new String[]{register_month,""});

	}

	/**
	 * 初始化页面
	 * **/
	public void initView() {

		title_tv = (TextView) this.findViewById(R.id.titleName);
		tv_departname = (TextView) this.findViewById(R.id.departName);
		tv_deviceid = (TextView) this.findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) this.findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) this.findViewById(R.id.btn_agent_tj_chaxunrkd);

		agent_tj_chaxun_rkd = (LinearLayout) this.findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) this.findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("库存查询");
		// Both values must be non-null before either is shown; otherwise both text views keep
		// their layout text.
		if(Constants.DESTINATION!=null && Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		//日期查询
		et_agent_tj_month = (EditText) findViewById(R.id.et_agent_tj_month);
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// TYPE_NULL keeps the soft keyboard away, so the month can change only through the picker
		// dialog.
		et_agent_tj_month.setInputType(InputType.TYPE_NULL);
		et_agent_tj_month.setOnClickListener(new etReqDate());

	}

	/**
	 * 时间设置
	 */
	private class etReqDate implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The id is captured in a final local so the anonymous callback can check it and write
			// only to the month field.
			final int viewId = v.getId();
			// The picker opens at the current time.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(AgentChaxunKCCXActivity.this, System.currentTimeMillis(), "MONTH");
			dateTimePickerDialog.setOnDateTimeSetListener(
					new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							if (viewId == R.id.et_agent_tj_month) {
								et_agent_tj_month.setText(getStringDate(date));
							}
						}
					});
			dateTimePickerDialog.show();
		}
	}

	private String getStringDate(long date){
		// A yyyy-MM pattern, matching the hyphen stripping done before a query. The long is boxed
		// to a Long, which DateFormat formats as epoch milliseconds in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		return format.format(date);
	}

	/**
	 * Chooses by view id. Only the month button starts a query; the other button id does nothing
	 * here.
	 */
	public void ClickQuery(View v){
		switch (v.getId()) {
			case R.id.btn_agent_tj_chaxunmonth:
				String register_month = et_agent_tj_month.getText().toString().trim().replace("-", "");
				new QueryTongjiAsyncTask().execute(new String[]{register_month,""});
				break;
			case R.id.btn_agent_tj_chaxunrkd:
				break;
			default:
				break;
		}
	}

	/**
	 * 查询返回结果
	 * @param result
	 */
	public void doQueryResult(String result) {
		Log.i("test", "result:"+result);
		try {
			// getString throws if "status" or "data" is missing. The catch below then shows the
			// server error toast, and the table stays as it was.
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			String data = json.getString("data");
			if ("success".equals(status)) {
				// An empty string or "[]" clears the table and shows a toast instead of keeping
				// the previous month's rows.
				if(data==null||"".equals(data)||"[]".equals(data)){
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}else{
					JSONArray arry = new JSONArray(data);
					ObjectMapper mapper = new ObjectMapper();
					// Cleared just after the loop. If one element fails to map, the catch is
					// reached with the earlier rows still in the list.
					List<AgentTj_KCCX> rows = new ArrayList<AgentTj_KCCX>();
					for(int i=0;i<arry.length();i++){
						JSONObject obj = arry.getJSONObject(i);
						JSONObject transObject = Tools.transObject(obj);

						// Jackson binds the string form of the object returned by
						// Tools.transObject, not the raw server object.
						AgentTj_KCCX tempmodel = mapper.readValue(transObject.toString(), AgentTj_KCCX.class);
						rows.add(tempmodel);
					}
					queryListdata.clear();
					queryListdata.addAll(rows);
					myAdapter.notifyDataSetChanged();
				}
			}else{
				// When the status is not "success", the data text is shown as the toast message.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 查询月统计任务类
	 * **/
	class QueryTongjiAsyncTask extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunKCCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the post throws, and onPostExecute treats null or empty as a network
			// or server error.
			String result = null;
			try {
				String urlStr = Constants.URL_AGENT_TJ_KCCX;
				StringBuffer buf = new StringBuffer();
				// Builds the body as key=value pairs joined by "&". Values are appended exactly as
				// stored, with no encoding.
				buf.append("type=" + "360");
				buf.append("&dcode="+Constants.DEVICEID);
				buf.append("&mac="+Constants.MAC);
				buf.append("&depart_code=" + Constants.DEPARTURE_CODE);
				buf.append("&depart_type=" + Constants.DEPART_TYPE);
				buf.append("&month="+params[0]);
				System.out.println(buf);
				result = NetHelper.httpStringPost(urlStr,buf.toString());
			}catch (Exception e) {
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
			pd.dismiss();
			Log.i(TAG, String.valueOf(result));
			if(result==null||"".equals(result)){
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}else{
				doQueryResult(result);
			}
		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false after feeding the event to the header lets the touched view still
			// handle it. The list keeps its vertical scrolling while the header scrolls
			// horizontally.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbManager!=null) dbManager.closeDatabase();
		if (pd != null) {
			pd.dismiss();
		}
	}

	public class KccxAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * This initial list is replaced in the constructor by the list passed in.
		 */
		public List<AgentTj_KCCX> mHolderList=new ArrayList<AgentTj_KCCX>();
		int id_row_layout;
		public KccxAdapter(Context context,int id_row_layout,List<AgentTj_KCCX> queryListdata) {
			this.id_row_layout=id_row_layout;
			mInflater = LayoutInflater.from(context);
			this.mHolderList=queryListdata;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			//如果缓存convertView为空，则需要创建View
			if(convertView == null){
				synchronized (AgentChaxunKCCXActivity.this) {
					// A row is inflated only when there is no recycled view. Recycled views get
					// their holder back from the tag, so each row view is set up once.
					convertView =mInflater.inflate(id_row_layout, null);
					holder=new ViewHolder();
					//表格滚动
					final MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
					holder.scrollView=scrollView1;
					holder.guige=(TextView)convertView.findViewById(R.id.agent_kccx_item_guige);
					holder.sykcl=(TextView)convertView.findViewById(R.id.agent_kccx_item_sykcl);
					holder.byrkl=(TextView)convertView.findViewById(R.id.agent_kccx_item_byrkl);
					holder.byckl=(TextView)convertView.findViewById(R.id.agent_kccx_item_byckl);
					holder.bykcl=(TextView)convertView.findViewById(R.id.agent_kccx_item_bykcl);
					MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
					// Each new row view adds one listener to the header's scroll view. When the
					// header scrolls, every inflated row follows it.
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
					convertView.setTag(holder);
					// Set only at inflation; recycled rows keep this background.
					convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
				}
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			//加载控件值
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(),1));
			holder.sykcl.setText(mHolderList.get(position).getSykcl());
			holder.byrkl.setText(mHolderList.get(position).getByrkl());
			holder.byckl.setText(mHolderList.get(position).getByckl());
			holder.bykcl.setText(mHolderList.get(position).getBykcl());

			holder.guige.setTextColor(getResources().getColor(R.color.content_text));
			holder.sykcl.setTextColor(getResources().getColor(R.color.content_text));
			holder.byrkl.setTextColor(getResources().getColor(R.color.content_text));
			holder.byckl.setTextColor(getResources().getColor(R.color.content_text));
			holder.bykcl.setTextColor(getResources().getColor(R.color.content_text));

			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			public TextView guige,sykcl,byrkl,byckl,bykcl;

		}

		class  OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener{
			MyHScrollView mScrollViewArg;
			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The header's new scroll offsets (l, t) are copied to this row's scroll view, so
				// a header scrolled to x = 120 moves each row to x = 120 too.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}

	}
}
