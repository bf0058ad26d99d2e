/*
 * Shows a list of AgentTj_YCRKCX records for the date in a read-only field, which starts at
 * today's date and is changed through a picker dialog. The query runs once on start and again from
 * the month button. An AsyncTask posts that date, with its dashes removed, together with the
 * device and depart constants to a server URL. The JSON reply is mapped into the shared list
 * queryListdata, which the adapter reads directly, so refilling it and calling
 * notifyDataSetChanged redraws the rows. Each row's horizontal scroll view follows the header's
 * scroll view, and touches on the header or the list are passed to the header, so the columns stay
 * aligned.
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
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentTj_YCRKCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunYCRKCXActivity extends BaseActivity {
	/**
	 * Tag for the HankookLog entry written when the request returns nothing.
	 */
	private static String LogTag = "代理商查询-异常入库查询";
	private TextView title_tv = null;// 标题
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private EditText et_agent_tj_date;
	private Button btn_agent_tj_chaxunmonth, btn_agent_tj_chaxunrkd;
	private TextView fangdatishi;
	private LinearLayout agent_tj_chaxun_rkd, agent_tj_chaxun_month;

	RelativeLayout mHead;// 表头布局
	ListView mListView1;// 数据源列表
	LinearLayout main;// 父层布局
	YcrkcxAdapter myAdapter;
	// 查询结果集合
	List<AgentTj_YCRKCX> queryListdata = new ArrayList<AgentTj_YCRKCX>();
	/** The running query's dialog; onDestroy closes it while the window is still there. */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_ycrkcx);
		initView();
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_ycrkcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The header forwards its own touches to its scroll view through the same listener the
		// list uses.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);

		mListView1 = (ListView) findViewById(R.id.agent_tj_ycrkcx_listvalue);
		//设置监听
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		//设置数据源
		myAdapter = new YcrkcxAdapter(this, R.layout.agent_tj_item_ycrkcx,
				queryListdata);
		mListView1.setAdapter(myAdapter);
		// This relies on initView having already filled the field, so a field showing yyyy-MM-dd
		// is sent as yyyyMMdd.
		String date = et_agent_tj_date.getText().toString().trim()
				.replace("-", "");
		new QueryTongjiAsyncTask().execute(new String[] { date });
	}

	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);
		title_tv.setText("异常入库查询");
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		et_agent_tj_date.setText(Tools.getCurrentDate());
		// TYPE_NULL keeps the soft keyboard closed, so the date changes only through the picker
		// opened by the click listener.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);
		et_agent_tj_date.setOnClickListener(new etReqDate());
	}

	private class etReqDate implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			final int viewId = v.getId();
			// The picker always opens at the current time, not at the date already in the field.
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunYCRKCXActivity.this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog,
						long date) {
					String stringDate = getStringDate(date);
					// The listener is attached only to et_agent_tj_date, so this check matches
					// whenever the picker is confirmed.
					if (viewId == R.id.et_agent_tj_date) {
						et_agent_tj_date.setText(stringDate);
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Formats a millisecond timestamp in the default time zone using the same yyyy-MM-dd form as
	 * the field, whose dashes are removed before sending.
	 */
	private String getStringDate(long date) {
		Date d = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	public void ClickQuery(View v) {
		// Only the month button starts a query; any other view passed in does nothing.
		if (v.getId() == R.id.btn_agent_tj_chaxunmonth) {
			String date = et_agent_tj_date.getText().toString().trim()
					.replace("-", "");
			new QueryTongjiAsyncTask().execute(new String[] { date });
		
		}
	}

	public void doQueryResult(String result) {
		Log.i("test", "result:" + result);
		try {
			// A missing status or data key throws here and is caught below, leaving the list
			// unchanged and showing the server error.
			JSONObject jsonRoot = new JSONObject(result);
			String resultStatus = jsonRoot.getString("status");
			String resultDetail = jsonRoot.getString("data");
			if ("success".equals(resultStatus)) {
				// An empty result still clears the list, so rows from an earlier date do not stay
				// on screen.
				if (resultDetail == null || "".equals(resultDetail)
						|| "[]".equals(resultDetail)) {
					//清空集合
					queryListdata.clear();
					//重新加载
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				} else {
					JSONArray jsonArray = new JSONArray(resultDetail);
					ObjectMapper jsonMapper = new ObjectMapper();
					// The list is cleared only after every element has mapped. If one element fails
					// to map, the earlier rows stay in the list.
					List<AgentTj_YCRKCX> rows = new ArrayList<AgentTj_YCRKCX>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is passed through Tools.transObject and then bound to the
						// entity by Jackson.
						AgentTj_YCRKCX queryData = jsonMapper.readValue(Tools
								.transObject(jsonArray.getJSONObject(i))
								.toString(), AgentTj_YCRKCX.class);
						rows.add(queryData);
					}
					queryListdata.clear();
					queryListdata.addAll(rows);
					myAdapter.notifyDataSetChanged();
				}
			} else {
				// On a non-success status, the server's data text is shown as the message.
				showToast(resultDetail, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunYCRKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// The non-cancelable dialog blocks input until onPostExecute dismisses it, which also
			// prevents a second query from being started.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Produces a form body such as type=360&dcode=…&querydate=yyyyMMdd, with the
				// values appended as they are.
				String postData = new StringBuffer()
						.append("type=360")
						.append("&dcode=" + Constants.DEVICEID)
						.append("&mac=" + Constants.MAC)
						.append("&depart_code=" + Constants.DEPARTURE_CODE)
						.append("&depart_type=" + Constants.DEPART_TYPE)
						.append("&querydate=" + params[0]).toString();
				return NetHelper.httpStringPost(Constants.URL_AGENT_TJ_YCRKCX,
						postData);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// Reached only after an exception; onPostExecute treats null the same as an empty
			// reply.
			return null;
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
			// Null and empty replies both count as a network or server failure, and the list is
			// left as it was.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}

		}
	}

	public class YcrkcxAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		int id_row_layout;
		public List<AgentTj_YCRKCX> mHolderList = new ArrayList<AgentTj_YCRKCX>();

		public YcrkcxAdapter(Context context, int id_row_layout,
				List<AgentTj_YCRKCX> holderList) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			// This replaces the default list with the activity's own list, so getCount follows
			// every change made to queryListdata.
			mHolderList = holderList;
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

			ViewHolder holder;
			// Only newly inflated rows are set up. Recycled views bring their holder through the
			// tag, so each row view registers one header listener.
			if (convertView == null) {
				synchronized (AgentChaxunYCRKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);// 绘制listView_item布局
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;// 滑动部分的滑动监听
					holder.barcode = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_barcode);
					holder.guige = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_guige);
					holder.scsj = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_scsj);
					holder.ycqk = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_ycqk);

					// 设置滑动监听
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Every inflated row adds its own listener to the header, so one header scroll
					// moves all row scroll views together.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));
					convertView.setTag(holder);
					// Every row gets the same fixed light background; text colours are reset below
					// on each bind.
					convertView.setBackgroundColor(Color
							.argb(250, 224, 243, 250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}// 设置资源
			// Every field is rewritten on each bind because a recycled view still holds the values
			// of its previous position.
			holder.barcode.setText(mHolderList.get(position).getBarcode());
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(), 1));
			holder.scsj.setText(Tools.formatTime(mHolderList.get(position).getScsj(), 1));
			holder.ycqk.setText(mHolderList.get(position).getYcqk());
			holder.barcode.setTextColor(getResources().getColor(
			R.color.content_text));
			holder.guige.setTextColor(getResources().getColor(
			R.color.content_text));
			holder.scsj.setTextColor(getResources().getColor(
			R.color.content_text));
			holder.ycqk.setTextColor(getResources().getColor(
			R.color.content_text));
			return convertView;
		}

		class ViewHolder {
			TextView barcode;
			TextView guige;
			TextView scsj;
			TextView ycqk;
			HorizontalScrollView scrollView;
		}

		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {

			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// 滑动同步
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}

	}

	// ListView 中头部横向滚动同步监听
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			// Returning false lets the touched view still handle the event itself, for example
			// vertical scrolling of the list, while the header also scrolls sideways.
			headSrcrollView.onTouchEvent(event);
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
