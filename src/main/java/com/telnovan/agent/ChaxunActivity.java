/*
 * Lets the user look up a document number and lists the tire specification rows the server returns
 * for it. The "crk_type" extra sets the screen mode, which decides the title, the log prefix and
 * the ckdtype request field. Query checks the input and starts QueryAsyncTask, which posts the
 * number in the background. Its onPostExecute clears factoryGuigeList, lets factoryGuige parse the
 * JSON reply into it and then refreshes ChaxunListAdapter. Network, server and parse failures are
 * logged under LogTag, and most are also shown as toasts.
 */
package com.telnovan.agent;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.agent.adapter.ChaxunListAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_Delivery_Detail;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出库单货物信息查询页面
 */
public class ChaxunActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {
	// 界面组件
	private SlidingRelativeLayout activity_chaxun_id;
	private TextView titleName;// 标题单位
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private EditText chaxun_et_dh;// 输入框
	private ListView chaxun_lv;// 工厂规格表
	//出入库标识
	private String crk_type;

	// 工厂出库单适配器
	private ChaxunListAdapter factoryGuigeAdapter;
	// 工厂出库单集合
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();

	/**
	 * Stays empty until onCreate picks a prefix from crk_type.
	 */
	private String LogTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaxun);
		// Keeps the soft keyboard hidden on entry and pans the window, instead of resizing it,
		// when the keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initview();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			crk_type = bundle.getString("crk_type");
		}
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		// Any value other than "1", including a missing extra, selects the second mode.
		if("1".equals(crk_type)){
			LogTag = "主界面查询出库单-";
			titleName.setText("出库查询");
		}else{
			LogTag = "主界面查询入库单-";
			titleName.setText("入库查询");
		}
		// 初始化光标
		chaxun_et_dh.requestFocus();
	}

	/**
	 * 初始化界面组件
	 */
	public void initview() {
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		activity_chaxun_id = (SlidingRelativeLayout) findViewById(R.id.activity_chaxun_id);
		activity_chaxun_id.SetOnTouchActivitySlidingListener(this);
		chaxun_et_dh = (EditText) findViewById(R.id.chaxun_dh);
		chaxun_lv = (ListView) findViewById(R.id.chaxun_lv);
		titleName = (TextView) findViewById(R.id.titleName);

		// The adapter shows factoryGuigeList directly, so every change to that list must be
		// followed by notifyDataSetChanged on the UI thread.
		factoryGuigeAdapter = new ChaxunListAdapter(ChaxunActivity.this,factoryGuigeList);
		chaxun_lv.setAdapter(factoryGuigeAdapter);
	}

	/**
	 * 查询工厂规格
	 * 
	 * @param v
	 */
	public void Query(View v) {
		// 获取要查询的工厂出库单据编号
		String ckdh = chaxun_et_dh.getText().toString().trim();
		// Input of only whitespace also counts as empty, because the text was trimmed.
		if ("".equals(ckdh)) {
			showToast("请输入要查询的单号！", Toast.LENGTH_LONG);
		} else {
			new QueryAsyncTask().execute(ckdh);
		}
	}

	/**
	 * 将查询到的轮胎规格解析成JSON对象
	 */
	class QueryAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChaxunActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Cancelable, so the user can dismiss the dialog; the request still finishes and
			// onPostExecute still updates the list.
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				String url = Constants.URL_QUERY_BYDH;
				Log.i(TAG, url);
				StringBuffer sb = new StringBuffer();

				sb.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&type=" + URLEncoder.encode("906", "UTF-8"));
				sb.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				// If crk_type is null, URLEncoder.encode throws, the catch leaves str null, and
				// the user sees the network error toast.
				sb.append("&ckdtype=" + URLEncoder.encode(crk_type, "UTF-8"));
				Log.i("test", "factoryGuigeParam" + sb);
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
			Log.i("test", "查规格详情：" + msg);
			// Cleared before any check, so an old result never stays on screen after a new query,
			// even one that fails.
			factoryGuigeList.clear();
			// 返回的结果不为空，对结果进行处理
			if (msg != null && !"".equals(msg)) {
				// The number is read again from the field, and factoryGuige uses it only for
				// logging.
				factoryGuige(msg, chaxun_et_dh.getText().toString().trim());
			} else {
				// 网路异常情况下提示信息并记录
				HankookLog.info(LogTag, "单号："
						+ chaxun_et_dh.getText().toString().trim()
						+ "---网络或服务器异常!");
				ChaxunActivity.this.showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			// Runs on every path so the list view matches factoryGuigeList after the clear.
			factoryGuigeAdapter.notifyDataSetChanged();
		}
	}

	public void factoryGuige(String str, String ckdh) {
		try {
			// Expects an object with string fields "status" and "data"; a missing field or invalid
			// JSON goes to the JSONException branch.
			JSONObject obj = new JSONObject(str);
			String statu = obj.getString("status");
			String data = obj.getString("data");
			// 返回结果是success状态，获取数据
			if ("success".equals(statu)) {
				// 根据出库单编号查询不到相关规格时，提示用户
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					// On success, data holds a JSON array of Factory_Delivery_Detail rows. Gson
					// maps it through a TypeToken because a generic List type cannot be passed as
					// a plain class.
					factoryGuigeList.addAll(gson.fromJson(data,
							new TypeToken<List<Factory_Delivery_Detail>>() {
							}.getType()));
					HankookLog.info(LogTag, "查询规格信息,出库单：" + ckdh + ",共 "
							+ factoryGuigeList.size() + " 条规格信息!");
				} else {
					// An empty string or "[]" both mean no rows for this number, and the user is
					// told so.
					showToast("无此出库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "单号：" + ckdh + ",共  0  条规格信息!");
				}
			} else {
				// 失败提示错误信息
				showToast(data, Toast.LENGTH_SHORT);
				// On failure, data holds the server's message, which was just shown unchanged as
				// the toast.
				HankookLog.info(LogTag, " 单号：" + ckdh + "," + data + "---失败!");
			}
		} catch (JSONException e) {
			// Parse errors are only logged, with no toast, so the list stays empty.
			HankookLog.info(LogTag, " 单号：" + ckdh + "---网络或服务器异常!");
			e.printStackTrace();
		}
	}

	@Override
	public void SlidingFinish() {
		super.finish();
	}
}
