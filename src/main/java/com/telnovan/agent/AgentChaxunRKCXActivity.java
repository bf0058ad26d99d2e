/*
 * Shows an agent's inbound (入库) records for a chosen month in a horizontally scrollable table with
 * a fixed header row. onCreate and the query buttons start QueryTongjiAsyncTask, which posts the
 * month to the server off the main thread. Its onPostExecute hands the JSON reply to
 * doQueryResult, which refills the shared queryListdata list and posts the record total to the
 * main-thread handler. MyAdapter holds that same list, so notifyDataSetChanged is enough to redraw
 * it. The header's horizontal scroll view drives the scroll views of every row, and touches on the
 * list are forwarded to the header, so all columns move together.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.SuccessAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentChukuSuccess;
import com.telnovan.agent.entity.AgentTj_RKCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代理商查询 入库查询
 */
public class AgentChaxunRKCXActivity extends BaseActivity {
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;
	private EditText et_agent_tj_rkd;
	private EditText et_agent_tj_month;
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	/**
	 * Rows shown in the table, one per run of adjacent records with the same inbound number;
	 * MyAdapter reads this list itself, so it must be changed in place, never replaced.
	 */
	List<AgentTj_RKCX> queryListdata = new ArrayList<AgentTj_RKCX>();
	/** The running query's dialog; onDestroy closes it while the window is still there. */
	ProgressDialog pd;
	RelativeLayout mHead;
	ListView mListView1;
	LinearLayout main;
	MyAdapter myAdapter;
	private int size;

	private TextView sum;// 总计
	private TextView  fangdatishi;
	private static String LogTag = "代理商查询-入库查询";
	/**
	 * Bound to the main looper so the total label can be set from any thread; message what 1
	 * carries the record count in arg1.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1 ){
				sum.setText("总计："+msg.arg1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_rk);

		initView();

		// The header and the list both get the touch forwarder, so a horizontal swipe on either
		// one scrolls the header, which then scrolls every row.
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_rkcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		View view = mHead.findViewById(R.id.view_line);
		view.setVisibility(View.GONE);
		mListView1 = (ListView) findViewById(R.id.agent_tj_rkcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		myAdapter = new MyAdapter(AgentChaxunRKCXActivity.this,
				R.layout.agent_tj_item_rkcx, queryListdata);
		mListView1.setAdapter(myAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String value = queryListdata.get(position).getRKDH();
			}
		});
		// The month field has just been filled with the current year-month by initView, so the
		// first query runs for the current month with its dashes removed, as "yyyyMM".
		String month = et_agent_tj_month.getText().toString().trim()
				.replace("-", "");
		new QueryTongjiAsyncTask().execute(month, "");
	}

	/**
	 * Must run before the header and list setup in onCreate, because onCreate reads
	 * et_agent_tj_month right after this.
	 */
	public void initView() {
		sum=(TextView) findViewById(R.id.agent_rkcx_sum);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		// 查询
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		et_agent_tj_rkd = (EditText) findViewById(R.id.et_agent_tj_rkd);
		et_agent_tj_month = (EditText) findViewById(R.id.et_agent_tj_month);
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());

		// TYPE_NULL stops the soft keyboard, so the month can only be set through the picker
		// opened by etReqDate.
		et_agent_tj_month.setInputType(InputType.TYPE_NULL);// 设置文本框不可编辑
		et_agent_tj_month.setOnClickListener(new etReqDate());// 弹出日期
		title_tv.setText("入库查询");
		// Department and device labels are filled only when both shared values are set; otherwise
		// they keep their layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {//用于该界面的显示
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);

		}
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		fangdatishi.setText("月份查询");
	}
	/**
	 * Opens a month-mode picker starting at the current time and writes the chosen month, as
	 * yyyy-MM, back into the month field.
	 */
	private class etReqDate implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			final int viewId = view.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunRKCXActivity.this, System.currentTimeMillis(),
					"MONTH");
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					// The id is read before the dialog opens so the callback writes only when the
					// listener is attached to the month field.
					if (viewId == R.id.et_agent_tj_month) {
						et_agent_tj_month.setText(getStringDate(date));
					}
				}
			});
			dialog.show();
		}
	}

	// 将时间戳转为字符串
	// yyyy-MM

	private String getStringDate(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM"); // 设置时间显示格式
		return formatter.format(date);
	}

	/**
	 * 点击事件
	 */
	public void ClickQuery(View view) {
		String value = "";
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:// 根据月份查询
			// 页面选择的月份
			value = et_agent_tj_month.getText().toString().trim();
			if (null != value && !"".equals(value)) {
				// The picker writes yyyy-MM, but the request sends the month with its dash
				// removed, as six digits.
				value = value.replace("-", "");
				new QueryTongjiAsyncTask().execute(value, "");
			} else {
				showToast("请先选择月份！", Toast.LENGTH_LONG);
			}
			break;
		case R.id.btn_agent_tj_chaxunrkd:// 根据入库单号查询
			String rkd = et_agent_tj_rkd.getText().toString().trim();
			if (null != rkd && !"".equals(rkd)) {
				// The month slot is left empty and the inbound number goes in the second
				// parameter.
				new QueryTongjiAsyncTask().execute("", rkd);
			} else {
				showToast("请先输入入库单！", Toast.LENGTH_LONG);
			}
			break;
		}
	}

	/**
	 * 查询结果的展示
	 */
	 List tempList = new ArrayList();
	/**
	 * Expects a reply object with string fields "status" and "data"; a missing key or malformed
	 * JSON throws and shows the server error, leaving the table as it was.
	 */
	public void doQueryResult(String result) {
		try {
			JSONObject jsObject = new JSONObject(result);
			String status = jsObject.getString("status");
			String data = jsObject.getString("data");

			if ("success".equals(status)) {
				// Both an empty string and an empty JSON array count as no data.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {// 有数据
					tempList = new ArrayList();
					JSONArray array = new JSONArray(data);
					ObjectMapper objectMapper = new ObjectMapper();
					// The table is refilled only after every record has parsed and merged, so a
					// failure in this block leaves it and its total as they were.
					List<AgentTj_RKCX> rows = new ArrayList<AgentTj_RKCX>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = Tools.transObject(array
								.getJSONObject(i));
						AgentTj_RKCX model = gson.fromJson(
								jsonObject.toString(), AgentTj_RKCX.class);
						tempList.add(model);
					}
					Message message = Message.obtain();
					message.what = 1 ;
					// The total counts the raw records before merging, so it can be larger than
					// the number of rows shown.
					message.arg1 = tempList.size();
					
					// 按入库单号合并相邻记录，数量字段累加
					String currentRkdh = null;
					AgentTj_RKCX mergedRow = null;
					for (int i = 0; i < tempList.size(); i++) {
						AgentTj_RKCX item = (AgentTj_RKCX) tempList.get(i);
						// A new row starts on the first record or whenever the inbound number
						// changes from the previous record.
						if (currentRkdh == null || (!currentRkdh.equals(item.getRKDH()))) {
							Log.i("HYJ", "doQueryResult2: " + item.getBarcode());
							mergedRow = new AgentTj_RKCX();
							Log.i("HYJ", "doQueryResult3: " + mergedRow);
							rows.add(mergedRow);

							currentRkdh = item.getRKDH();
						}
						mergedRow.setRKDH(currentRkdh);
						// The first record of a run copies its value; each later record in the run
						// adds its value to it.
						if (mergedRow.getBarcode() == null) {
							mergedRow.setBarcode(item.getBarcode());
						} else {
							mergedRow.setBarcode(Integer.parseInt(mergedRow.getBarcode()) + Integer.parseInt(item.getBarcode())+ "");
						}
						if (mergedRow.getMatnr() == null) {
							mergedRow.setMatnr(item.getMatnr());
						} else {
							mergedRow.setMatnr(Integer.parseInt(mergedRow.getMatnr()) + Integer.parseInt(item.getMatnr()) + "");
						}
						if (mergedRow.getDescr() == null) {
							mergedRow.setDescr(item.getDescr());
						} else {
							mergedRow.setDescr(Integer.parseInt(mergedRow.getDescr()) + Integer.parseInt(item.getDescr()) + "");
						}
						// Date, customer and delivery number are overwritten on each record, so a
						// merged row shows the last record's values.
						mergedRow.setCradate(item.getCradate());
						mergedRow.setKunnr(item.getKunnr());
						mergedRow.setDelivery(item.getDelivery());
					}
					handler.sendMessage(message);
					queryListdata.clear();
					queryListdata.addAll(rows);
					myAdapter.notifyDataSetChanged();
				} else {//没数据
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					  Message message = Message.obtain();
					  message.what = 1 ;
					  message.arg1 = 0 ;
					  handler.sendMessage(message);
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}
			} else {
				// On a non-success status the data field is shown to the user as the message.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 展示出库成功的列表
	 */
	private void loadSuccessDialog(String data) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.agent_chuku_success_list,
					null);

			ListView mListView = (ListView) view
					.findViewById(R.id.agent_chuku_success_listvalue);

			List<AgentChukuSuccess> list = new ArrayList<AgentChukuSuccess>();
			JSONArray array = new JSONArray(data);
			ObjectMapper objectMapper = new ObjectMapper();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = Tools.transObject(array
						.getJSONObject(i));
				AgentChukuSuccess model = objectMapper.readValue(jsonObject
						.toString(), AgentChukuSuccess.class);
				list.add(model);

			}
			SuccessAdapter adapter = new SuccessAdapter(
					AgentChaxunRKCXActivity.this, list);
			// 加载listview的适配器
			mListView.setAdapter(adapter);
			// 加载布局
			builder.setView(view);
			builder.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != dbManager) {
			dbManager.closeDatabase();
		}
		// Drops any pending total update so the handler does not touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Holds the list it is given rather than a copy, so rows added to or cleared from
	 * queryListdata show up after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		public List<AgentTj_RKCX> mHolderList = new ArrayList<AgentTj_RKCX>();

		LayoutInflater mInflater;
		int id_row_layout;

		public MyAdapter(Context context, int id_row_layout,
				List<AgentTj_RKCX> holderList) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.mHolderList = holderList;
		}

		@Override
		public int getCount() {
			return this.mHolderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Item clicks read queryListdata by position directly, so getItem and getItemId are
			// not used to find a row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each new row view is inflated once and its views cached in a ViewHolder; recycled
			// views reuse the holder from their tag.
			if (convertView == null) {
				synchronized (AgentChaxunRKCXActivity.this) {
					convertView = mInflater.inflate(this.id_row_layout, null);
					holder = new ViewHolder();
					// 获取滚动视图
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;

					holder.rkdh = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_rkdh);
					holder.kunnr = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_kunnr);
					holder.cradate = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_cradate);
					holder.barcode = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_code);
					holder.mathr = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_mathr);
					holder.descr = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_descr);
					holder.delivery = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_delivery);
					// 获取头布局的滚动视图
					MyHScrollView headSv = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);

					// 监听滚动事件，来设置头布局和ListView中item的滚动视图的同步
					headSv.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
							scrollView1));
					convertView.setTag(holder);
					convertView.setBackgroundColor(Color.argb(250, 224, 243,
							250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.rkdh.setText(mHolderList.get(position).getRKDH());
			// The customer value goes through Tools.formatGuige with mode 1 before it is shown;
			// the other columns are shown as stored.
			holder.kunnr.setText(Tools.formatGuige(mHolderList.get(position).getKunnr(), 1));
			holder.cradate.setText(mHolderList.get(position).getCradate());
			holder.barcode.setText(mHolderList.get(position).getBarcode());
			holder.mathr.setText(mHolderList.get(position).getMatnr());
			holder.descr.setText(mHolderList.get(position).getDescr());
			holder.delivery.setText(mHolderList.get(position).getDelivery());
			
			holder.rkdh.setTextColor(getResources().getColor(R.color.content_text));
			holder.kunnr.setTextColor(getResources().getColor(R.color.content_text));
			holder.cradate.setTextColor(getResources().getColor(R.color.content_text));
			holder.barcode.setTextColor(getResources().getColor(R.color.content_text));
			holder.mathr.setTextColor(getResources().getColor(R.color.content_text));
			holder.descr.setTextColor(getResources().getColor(R.color.content_text));
			holder.delivery.setTextColor(getResources().getColor(R.color.content_text));
			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView rkdh; // 入库单号
			TextView kunnr;
			TextView cradate; //入库时间
			TextView barcode;// 条码扫描
			TextView mathr;//物料
			TextView descr;//  物料描述
			TextView delivery;// 对应交货单号
		}

		/**
		 * Copies the header's scroll position to one row's scroll view.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};
	}

	/**
	 * Passes every touch on the header or list to the header's scroll view, which scrolls the rows
	 * through their listeners.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// 当在列表头 或 ListView控件上touch时，将这个touch的事件分发给 ScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the list still handles vertical
			// scrolling and item clicks.
			return false;
		}
	}

	/**
	 * Posts a request of type 305 with the device, MAC and department values plus the delivery
	 * number in params[0], and shows the success list dialog when the reply status is "success".
	 */
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunRKCXActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = Constants.URL_AGENT_QuerySjsl;
				StringBuffer buffer = new StringBuffer();
				buffer.append("type=" + 305);
				buffer.append("&dcode=" + Constants.DEVICEID);
				buffer.append("&mac=" + Constants.MAC);
				buffer.append("&depart_code=" + Constants.DEPARTURE_CODE);
				buffer.append("&depart_type=" + Constants.DEPART_TYPE);
				buffer.append("&delivery=" + params[0]);
				result = NetHelper.httpStringPost(url, buffer.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				return result;
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null result from a failed request or an empty reply both show the network or
			// server error toast; a non-success status shows nothing.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsObject = new JSONObject(result);
					String status = jsObject.getString("status");
					String data = jsObject.getString("data");
					if ("success".equals(status)) {
						loadSuccessDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Posts query type 361 with the department code as kunnr, then passes any non-empty reply to
	 * doQueryResult on the main thread.
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunRKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = Constants.URL_AGENT_TJ_RKCX;
				StringBuffer buffer = new StringBuffer();
				buffer.append("type=" + 361);
				buffer.append("&kunnr=" + Constants.DEPARTURE_CODE);
				// The month goes in params[0] and the inbound number in params[1]; either may be empty.
				buffer.append("&month=" + params[0]);// 月份
				buffer.append("&rkdh=" + params[1]);// 入库单号
				System.out.println(buffer);

				result = NetHelper.httpStringPost(url, buffer.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				// A failed request returns null, which onPostExecute reports as a network or
				// server error.
				return result;
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Once onDestroy has closed the dialog, the screen is gone and the reply is dropped.
			if (!pd.isShowing()) {
				return;
			}
			// The dialog is dismissed before the reply is processed, so it closes even if parsing
			// fails.
			pd.dismiss();
			Log.i("HYJ", "入库查询结果：" + result);
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}
}
