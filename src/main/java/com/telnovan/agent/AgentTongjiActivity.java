/*
 * Shows a statistics screen for the current device and department, and asks the server for
 * statistics when the screen opens and on each button press. onCreate fills the header from the
 * static Constants values, then requests stat flag "1" at once. onClickQuery re-highlights the
 * chosen button and requests flag "1" or "2". QueryTongjiAsyncTask blocks the screen with a
 * non-cancelable progress dialog while NetHelper.httpStringPost runs, and tells the user only
 * about an empty or failed reply. Sliding the root layout ends the activity through SlidingFinish.
 */
package com.telnovan.agent;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.net.URLEncoder;

/**
 * 代理商统计
 */
public class AgentTongjiActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {

	private SlidingRelativeLayout base_layout;
	// 标题名称
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private Button btn_agent_tongji_chuku, btn_agent_tongji_ruku;

	/**
	 * Created with the activity and closed in onDestroy, so its lifetime is tied to this screen.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();

	/** 日志记录标记 */
	private static String LogTag = "代理商查询";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tongji);
		initView();
		// Arguments are stat_flag, date_start and date_end, in that order. The first load asks for
		// flag "1" from today's date with an empty end date, the same request the
		// btn_agent_tongji_chuku button sends.
		new QueryTongjiAsyncTask().execute("1", Tools.getCurrentDate(), "");
	}

	/**
	 * 初始化界面组件
	 */
	public void initView() {
		base_layout = (SlidingRelativeLayout) findViewById(R.id.activity_agent_tongji_id);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		btn_agent_tongji_chuku = (Button) findViewById(R.id.btn_agent_tongji_chuku);// 查询出库
		btn_agent_tongji_ruku = (Button) findViewById(R.id.btn_agent_tongji_ruku);// 查询入库

		title_tv.setText(R.string.tongji_dls);
		// Both values must be set before the header is filled; if either is null the header keeps
		// its layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		base_layout.SetOnTouchActivitySlidingListener(this);
	}

	/**
	 * 查询统计信息
	 * 
	 * @param v
	 */
	public void onClickQuery(View v) {
		// Each case highlights the pressed button, resets the other to the normal background and
		// starts a new task; only the stat_flag argument differs, "1" or "2".
		switch (v.getId()) {
		case R.id.btn_agent_tongji_chuku:
			btn_agent_tongji_chuku.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_bg_selected));
			btn_agent_tongji_ruku.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_xmlbg));
			new QueryTongjiAsyncTask().execute("1", Tools.getCurrentDate(), "");
			break;
		case R.id.btn_agent_tongji_ruku:
			btn_agent_tongji_ruku.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_bg_selected));
			btn_agent_tongji_chuku.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_xmlbg));
			new QueryTongjiAsyncTask().execute("2", Tools.getCurrentDate(), "");
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器查询统计信息的异步任务
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentTongjiActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				String url = Constants.URL_Logistics_Rukudan;
				StringBuffer sb = new StringBuffer();
				// Every value is URL-encoded into a form-style body. A null Constants value makes
				// URLEncoder.encode throw, and the catch below turns that into a null result.
				sb.append("type=" + URLEncoder.encode("211", "UTF-8"));
				sb.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				// params[1] and params[2] are the date range and params[0] is the stat flag; an
				// empty end date is sent as "date_end=" with no value.
				sb.append("&date_start=" + URLEncoder.encode(params[1], "UTF-8"));
				sb.append("&date_end=" + URLEncoder.encode(params[2], "UTF-8"));
				sb.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				sb.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&stat_flag=" + URLEncoder.encode(params[0], "UTF-8"));
				System.out.println(sb);
				str = NetHelper.httpStringPost(url, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			pd.dismiss();
			Log.i(TAG, String.valueOf(msg));
			// Null and empty replies are treated alike as a network or server failure, and are
			// both logged under LogTag and shown as a toast.
			if (msg == null || "".equals(msg)) {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				AgentTongjiActivity.this.showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

	@Override
	public void SlidingFinish() {
		super.finish();
	}
}
