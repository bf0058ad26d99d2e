/*
 * Shows one day of dealer records in a list whose columns scroll sideways together with a fixed
 * header row. onCreate builds the views, binds RbcxAdapter to the shared queryListdata list, and
 * starts a query for the date in the date field. QueryTongjiAsyncTask posts the request off the UI
 * thread, then hands the reply to doQueryResult. doQueryResult refills the shared list and tells
 * the adapter to redraw. Touches on the list or header are forwarded to the header's horizontal
 * scroll view, and each row's scroll view follows the header's scroll position.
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
import com.telnovan.agent.entity.AgentTj_RBCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunRBCXActivity extends BaseActivity {

	/**
	 * Tag used only for the HankookLog message written when the query returns nothing.
	 */
	private static String LogTag = "代理商查询-日别查询";

	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;

	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;

	private EditText et_agent_tj_date;

	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;

	private TextView fangdatishi;
	
	RelativeLayout mHead;
	ListView mListView1;
	RbcxAdapter myAdapter;
	LinearLayout main;
	
	/**
	 * This same list instance is handed to the adapter, so doQueryResult changes the rows on
	 * screen by editing it in place.
	 */
	List<AgentTj_RBCX> queryListdata = new ArrayList<AgentTj_RBCX>();
	/** The running query's dialog; onDestroy closes it while the window is still there. */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_rbcx);
		initView();

		
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_rbcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The header forwards its own touches to its inner scroll view, the same as the list does
		// below.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);
		mListView1 = (ListView) findViewById(R.id.agent_tj_rbcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		// The adapter keeps a reference to queryListdata, not a copy, so later clear and add calls
		// reach it directly.
		myAdapter = new RbcxAdapter(AgentChaxunRBCXActivity.this,
				R.layout.agent_tj_item_rbcx, queryListdata);
		mListView1.setAdapter(myAdapter);
		
		
		// Hyphens are stripped so the picker's "yyyy-MM-dd" text is sent as digits only; the
		// second argument is not read by the task.
		String date = et_agent_tj_date.getText().toString().trim().replace("-", "");
		new QueryTongjiAsyncTask().execute(date, "");

	}
	
	/**
	 * 将触摸事件转发给表头的横向滚动视图
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the ListView still handles vertical
			// scrolling and taps after the header scrolls sideways.
			return false;
		}

	}

	/**
	 * 统计查询适配器
	 */
	public class RbcxAdapter extends BaseAdapter {

		int id_row_layout;
		LayoutInflater mInflater;
		public List<AgentTj_RBCX> mHolderList = new ArrayList<AgentTj_RBCX>();

		public RbcxAdapter(Context context, int id_row_layout,
				List<AgentTj_RBCX> list) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.mHolderList = list;

		}

		@Override
		public int getCount() {
			// The row count always matches the shared list, which is why notifyDataSetChanged must
			// follow every change to it.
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

			ViewHolder holder = null;
			if (convertView == null) {
				// Only newly inflated rows get a listener on the header scroll view; recycled rows
				// reuse the one they already have.
				synchronized (AgentChaxunRBCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;

					holder.tv_lsd = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_lsd);

					holder.tv_lsdcode = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_lsdcode);

					holder.tv_guige = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_guige);

					holder.tv_sl = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_sl);

					// 行的横向滚动跟随表头同步
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each row's scroll view is registered with the header, so a sideways scroll
					// of the header moves every row to the same offset.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));

					// The holder is stored on the view so a recycled convertView skips the
					// findViewById lookups.
					convertView.setTag(holder);
					convertView.setBackgroundColor(Color.argb(250, 224, 243,
							250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text and colour are set on every call because a recycled row still shows the
			// previous record's values.
			holder.tv_lsd.setText(mHolderList.get(position).getLsd());
			holder.tv_lsdcode.setText(mHolderList.get(position).getLsdcode());
			holder.tv_guige.setText(Tools.formatGuige(mHolderList.get(position)
					.getGuige(), 1));
			holder.tv_sl.setText(mHolderList.get(position).getSl());

			holder.tv_lsd.setTextColor(getResources()
					.getColor(R.color.content_text));
			holder.tv_lsdcode.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.tv_guige.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.tv_sl.setTextColor(getResources()
					.getColor(R.color.content_text));

			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView tv_lsd;
			TextView tv_lsdcode;
			TextView tv_guige;
			TextView tv_sl;
		}

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The header's new left and top offsets are copied to this row's scroll view.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};
	}





	public void initView() {

		title_tv = (TextView) this.findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		// The field starts at the current date, so the first query in onCreate runs for today.
		et_agent_tj_date.setText(Tools.getCurrentDate());

		// TYPE_NULL keeps the soft keyboard from opening; the date can only be changed through
		// the picker dialog.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);

		et_agent_tj_date.setOnClickListener(new etReqDate());

		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("日别查询");

		// The department and device labels are only filled when both values are set; otherwise the
		// layout defaults stay.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

	}

	/**
	 * 将长整型数字转换为日期格式的字符串
	 */
	private String getStringDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return sdf.format(date);

	}

	/**
	 * Click handler for the query button; it reads the date field as it stands at click time.
	 */
	public void ClickQuery(View v) {
		switch (v.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			String date_month = et_agent_tj_date.getText().toString().trim()
					.replace("-", "");
			new QueryTongjiAsyncTask().execute(date_month, "");
			break;
		}

	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunRBCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the user waits until onPostExecute dismisses the dialog.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {
				String url = Constants.URL_AGENT_TJ_RBCX;
				StringBuffer sb = new StringBuffer();
				// Form-encoded POST body: device and department values from Constants plus the
				// query date passed as params[0].
				sb.append("type=360");
				sb.append("&dcode=" + Constants.DEVICEID);
				sb.append("&mac=" + Constants.MAC);
				sb.append("&depart_code=" + Constants.DEPARTURE_CODE);
				sb.append("&depart_type=" + Constants.DEPART_TYPE);
				sb.append("&querydate=" + params[0]);

				System.out.println(sb);
				Log.i(TAG, "入库查询：" + sb);

				json = NetHelper.httpStringPost(url, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				// A null return is treated by onPostExecute as a network or server failure.
				return null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Once onDestroy has closed the dialog, the screen is gone and the reply is dropped.
			if (!pd.isShowing()) {
				return;
			}
			pd.dismiss();
			Log.i(TAG, "入库查询结果：" + result);
			// A null or empty reply shows the error toast and leaves the current rows untouched.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}

	}

	public void doQueryResult(String result) {
		try {
			JSONObject resultjson = new JSONObject(result);

			String resultstatus = resultjson.getString("status");

			String resultdata = resultjson.getString("data");

			// The reply must have both "status" and "data" keys; if either is missing, getString
			// throws and the catch below reports the reply as a server error.
			if ("success".equals(resultstatus)) {
				if (resultdata != null && !"".equals(resultdata)
						&& !"[]".equals(resultdata)) {
					JSONArray jsons = new JSONArray(resultdata);
					ObjectMapper mapper = new ObjectMapper();
					// Cleared only after every record has mapped, so a malformed reply keeps the
					// previous rows on screen.
					List<AgentTj_RBCX> rows = new ArrayList<AgentTj_RBCX>();
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject obj = jsons.getJSONObject(i);
						// Each object passes through Tools.transObject before Jackson maps it onto
						// AgentTj_RBCX.
						obj = Tools.transObject(obj);
						AgentTj_RBCX agentTjRbcx = mapper.readValue(
								obj.toString(), AgentTj_RBCX.class);
						rows.add(agentTjRbcx);
					}
					queryListdata.clear();
					queryListdata.addAll(rows);
					myAdapter.notifyDataSetChanged();
				} else {
					// An empty result clears the old rows, so stale data from an earlier date is
					// not left on screen.
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}

			} else {
				// On a non-success status, the data field is shown to the user as the message.
				showToast(resultdata, Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			// A parse or mapping error leaves the rows as they were and is reported like a failed
			// request.
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}

	}

	private class etReqDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// The picker opens at the current time, not at the date already in the field.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
					AgentChaxunRBCXActivity.this, System.currentTimeMillis());
			dateTimePickerDialog
					.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						public void OnDateTimeSet(AlertDialog dialog,
								long opDate) {
							String date = getStringDate(opDate);
							// Only clicks from the date field write the chosen date back.
							if (viewId == R.id.et_agent_tj_date) {
								et_agent_tj_date.setText(date);
							}
						}

					});
			dateTimePickerDialog.show();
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
