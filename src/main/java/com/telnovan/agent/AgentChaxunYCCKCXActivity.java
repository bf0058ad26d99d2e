/*
 * Queries one day's records from a server and shows them in a table whose columns scroll sideways
 * in step with a header row. On creation the table is filled with 100 copies of one placeholder
 * record and a background query runs at once for the date in the date field; the query button
 * repeats it for whatever date the picker has set. The parsed reply refills queryListdata in
 * place, the same list the adapter holds, and notifyDataSetChanged redraws the rows. Each inflated
 * row's scroll view follows the header's scroll view, and touches on the header and list are
 * forwarded to the header's scroll view.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentTj_YCCKCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.DateTimePickerDialog.OnDateTimeSetListener;
import com.telnovan.agent.view.MyHScrollView;
import com.telnovan.agent.view.MyHScrollView.OnScrollChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunYCCKCXActivity extends BaseActivity {
	private static String LogTag = "代理商查询-异常出库查询";
	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;
	private TextView fangdatishi;
	YcckcxAdapter myAdapter;// 适配器
	RelativeLayout mHead;
	ListView mListView1;
	LinearLayout main;
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;

	/**
	 * The adapter keeps this same list object as mHolderList, so results must be cleared and added
	 * in place; assigning a new list here would leave the table showing old rows.
	 */
	List<AgentTj_YCCKCX> queryListdata = new ArrayList<AgentTj_YCCKCX>();
	/** The running query's dialog; onDestroy closes it while the window is still there. */
	ProgressDialog pd;

	EditText et_agent_tj_date; // 时间

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agent_tj_ycckcx);
		// initView must run first because it sets et_agent_tj_date, which is read below to build
		// the first query.
		initView();
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_ycckcx_head);

		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(this.getResources().getColor(R.color.head_bg));
		// The header and the list share one kind of touch listener, so a drag on either moves the
		// header's scroll view and, through it, every row.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		View vlineView = mHead.findViewById(R.id.view_line);
		vlineView.setVisibility(View.GONE);
		
		mListView1 = (ListView) findViewById(R.id.agent_tj_ycckcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		
		// 初始占位数据
		AgentTj_YCCKCX agentYcckcxData = new AgentTj_YCCKCX("234234", "333",
				"333", "333");
		// All 100 entries are references to one object; they stay only until the first successful
		// query clears the list.
		for (int i = 0; i < 100; i++) {
			queryListdata.add(agentYcckcxData);
		}

		myAdapter = new YcckcxAdapter(AgentChaxunYCCKCXActivity.this,
				R.layout.agent_tj_item_ycckcx, queryListdata);
		mListView1.setAdapter(myAdapter);
		// When the text came from getStringDate it is in yyyy-MM-dd form, and removing the dashes
		// leaves yyyyMMdd, the querydate sent to the server.
		String inputDate = et_agent_tj_date.getText().toString().trim()
				.replace("-", "");
		new QueryTongjiAsyncTask().execute(inputDate);

	}

	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);

		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);
		title_tv.setText("异常出库查询");
		// Both values must be non-null; otherwise the two labels keep whatever text the layout
		// gives them.
		if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION); /** 代理商ID */
			tv_deviceid.setText(Constants.DEVICEID); /** 设备ID */
		}
		
		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		et_agent_tj_date.setText(Tools.getCurrentDate());
		// TYPE_NULL keeps the soft keyboard from opening, so the date can only change through the
		// picker opened on click.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);
		et_agent_tj_date.setOnClickListener(new etReqDate());

	}

	/**
	 * 日期时间选择监听方法
	 */
	private class etReqDate implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// The id is captured as final so the picker callback can check that the clicked view
			// was the date field before writing to it.
			final int viewId = arg0.getId();

			// The picker always starts at the current time, not at the date already in the field.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
					AgentChaxunYCCKCXActivity.this, System.currentTimeMillis());

			dateTimePickerDialog
					.setOnDateTimeSetListener(new OnDateTimeSetListener() {

						@Override
						public void OnDateTimeSet(AlertDialog dialog,
								long date) {

							if (viewId == R.id.et_agent_tj_date) {
								et_agent_tj_date.setText(getStringDate(date));
							}

						}
					});

			dateTimePickerDialog.show();
		}

	}

	/**
	 * 获取时间
	 * 
	 * @param date
	 * @return
	 */
	private String getStringDate(long date) {
		// DateFormat.format accepts the long as a Number of milliseconds, so the result looks like
		// yyyy-MM-dd in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * Only the view with id btn_agent_tj_chaxunmonth starts a query; any other view passed in is
	 * ignored.
	 */
	public void ClickQuery(View v) {
		if (v.getId() == R.id.btn_agent_tj_chaxunmonth) {

			String inputDate = et_agent_tj_date.getText().toString().trim()
					.replace("-", "");
			new QueryTongjiAsyncTask().execute(inputDate);
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call made in
	 * doInBackground, so the dialog blocks the screen for exactly the length of the request.
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunYCCKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// A non-cancelable dialog keeps the user from starting a second query before
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult = null;

			String postdata = new StringBuffer().append("type=360")
					.append("&dcode=" + Constants.DEVICEID)
					.append("&mac=" + Constants.MAC)
					.append("&depart_code=" + Constants.DEPARTURE_CODE)
					.append("&depart_type=" + Constants.DEPART_TYPE)
					.append("&querydate=" + params[0]).toString();
			try {
				// If the post throws, strResult stays null, and onPostExecute reports it as a
				// network or server error.
				strResult = NetHelper.httpStringPost(
						Constants.URL_AGENT_TJ_YCCKCX, postdata);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {

			super.onPostExecute(strResult);
			// Once onDestroy has closed the dialog, the screen is gone and the reply is dropped.
			if (!pd.isShowing()) {
				return;
			}
			pd.dismiss();
			// A null reply and an empty reply are treated the same, as a failed request.
			if (strResult == null || "".equals(strResult)) {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else {
				doQueryResult(strResult);
			}
		}

	}

	/**
	 * Expects an object with string fields status and data; a missing key or bad JSON throws, and
	 * the catch below shows the server error, so the table keeps its earlier rows.
	 */
	public void doQueryResult(String strResult) {
		try {
			JSONObject json = new JSONObject(strResult);

			String status = json.getString("status");
			String strData = json.getString("data");

			if ("success".equals(status)) {
				// An array written as "[]" counts as no data, just like an empty string.
				if ((strData != null) && (!"".equals(strData))
						&& (!"[]".equals(strData))) {

					JSONArray queryData = new JSONArray(strData);

					ObjectMapper mapper = new ObjectMapper();
					// The old rows are dropped only after every element has gone through
					// Tools.transObject and been mapped by Jackson onto an AgentTj_YCCKCX.
					List<AgentTj_YCCKCX> rows = new ArrayList<AgentTj_YCCKCX>();
					for (int i = 0; i < queryData.length(); i++) {
						JSONObject dataObj = queryData.getJSONObject(i);
						dataObj = Tools.transObject(dataObj);
						AgentTj_YCCKCX row = mapper.readValue(
								dataObj.toString(), AgentTj_YCCKCX.class);
						rows.add(row);
					}
					queryListdata.clear();// 清空数据
					queryListdata.addAll(rows);
					// 更新数据
					myAdapter.notifyDataSetChanged();

				} else {
					// An empty result still clears the table, so rows from an earlier date don't
					// stay on screen.
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}
			} else {
				// 弹出服务器返回的提示文字
				showToast(strData, Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/******************************************* 适配器(数据与显示对接) **************************/

	public class YcckcxAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this initial list with the activity's queryListdata, so
		 * getCount follows that list's size.
		 */
		public List<AgentTj_YCCKCX> mHolderList = new ArrayList<AgentTj_YCCKCX>();
		LayoutInflater mInflater;
		int id_row_layout;

		public YcckcxAdapter(Context context, int id_row_layout,
				List<AgentTj_YCCKCX> queryListdata) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			mHolderList = queryListdata;
		}

		@Override
		public int getCount() {
			return mHolderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		class ViewHolder {
			TextView barcode;// 条码
			TextView guige;// 规格
			TextView scsj;// 生成时间
			TextView ycqk; // 异常情况
			HorizontalScrollView scrollView;// 这个是自定义控件
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				synchronized (AgentChaxunYCCKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					viewHolder = new ViewHolder();
					// This row's scroll view is registered as a listener on the header's scroll
					// view just below; that happens only when a row is inflated, so recycled rows
					// keep the registration they got when first created.
					MyHScrollView rowScrollView = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					viewHolder.scrollView = rowScrollView;

					viewHolder.barcode = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_barcode);
					viewHolder.guige = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_guige);
					viewHolder.scsj = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_scsj);
					viewHolder.ycqk = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_ycqk);

					((MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1))
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									rowScrollView));
					convertView.setTag(viewHolder);
					
					// Every newly inflated row gets the same fixed background color; recycled rows
					// keep it.
					convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// All four fields and their colors are rewritten on every bind, because a recycled row
			// still shows the previous record's text.
			viewHolder.barcode.setText(mHolderList.get(position).getBarcode());
			viewHolder.guige.setText(Tools.formatGuige(mHolderList
					.get(position).getGuige(), 1));
			viewHolder.scsj.setText(Tools.formatTime(mHolderList.get(position)
					.getScsj(), 1));
			viewHolder.ycqk.setText(mHolderList.get(position).getYcqk());
			
			viewHolder.barcode.setTextColor(getResources().getColor(R.color.content_text));
			viewHolder.guige.setTextColor(getResources().getColor(R.color.content_text));
			viewHolder.scsj.setTextColor(getResources().getColor(R.color.content_text));
			viewHolder.ycqk.setTextColor(getResources().getColor(R.color.content_text));

			return convertView;
		}

		class OnScrollChangedListenerImp implements OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {

				// Copies the header's new scroll offset onto this row, so the row's columns stay
				// lined up under the header.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	class ListViewAndHeadViewTouchLinstener implements
			OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			((HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1))
					.onTouchEvent(event);
			// Returning false lets the header and the list still handle the event themselves;
			// forwarding it only drives the header's horizontal scroll.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
	}
}
