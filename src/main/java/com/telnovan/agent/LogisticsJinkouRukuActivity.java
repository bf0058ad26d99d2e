/*
 * Runs an Android screen for querying inbound logistics orders and their tyre-size lines from a
 * server. A query goes either by date range or by one typed order number, optionally filtered by
 * an order type chosen in a spinner. QueryRukudanAsyncTask posts the query, and factoryRuku parses
 * the JSON into rukuList for the upper list. Tapping an order stores its row in the static
 * currentCkdhIndex and starts QueryGuigeAsyncTask, which fills factoryGuigeList through
 * factoryGuige. Tapping a size line opens the detail screen with fields from both lists, and
 * onResume re-fetches the selected order's sizes on return.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.agent.adapter.FactoryGuigeListAdapter;
import com.telnovan.agent.adapter.LogisticsRukuListAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_Delivery;
import com.telnovan.agent.entity.Factory_Delivery_Detail;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流入库
 */
public class LogisticsJinkouRukuActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private static String LogTag = "物流入库";
	private SlidingRelativeLayout ll_wlrk_sledinglayout;
	/**
	 * Static, so the value outlives this activity instance. -1 means no order is selected; the
	 * back button, back key, slide-to-close and every new query reset it, and onResume uses it to
	 * decide whether to re-query.
	 */
	public static int currentCkdhIndex = -1; // 入库单
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private EditText et_wuliu_ruku_ckdh = null;
	private Spinner ckd_type;
	private EditText et_ruku_date_start = null;
	private EditText et_ruku_date_end = null;
	private ListView lv_rukudan = null;
	private ListView lv_ruku_guige = null;
	private TextView fangdatishi;

	private LinearLayout ll_chaxun_data;
	private LinearLayout ll_chaxun_ckd;

	private ImageView iv_back = null;

	private LogisticsRukuListAdapter logisticsRukuAdapter;
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	/**
	 * Filled only by factoryRuku after QueryRukudanAsyncTask.onPostExecute has cleared it, so each
	 * query replaces the previous rows.
	 */
	private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
	/**
	 * Holds the size lines of the order at currentCkdhIndex; cleared before each size query and
	 * before each order query.
	 */
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();

	private HankooktiredbManager db = new HankooktiredbManager();
	/**
	 * Maps a spinner label to the order-type code sent as ckd_type. initView adds the entry "全部"
	 * with an empty code, so picking it sends an empty filter.
	 */
	private Map<String, String> map;
	private ArrayAdapter<String> arryadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_jinkouruku);
		initView();
		initEvent();

		// Toggles between the date panel and the order-number panel; the label always names the
		// mode a tap switches to. Entering order-number mode empties the order list. Returning to
		// date mode runs a query at once with the current dates. Each switch first clears the
		// selection and the size list, as a new query does.
		fangdatishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCkdhIndex = -1;
				factoryGuigeList.clear();
				factoryGuigeAdapter.notifyDataSetChanged();
				if (ll_chaxun_data.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					rukuList.clear();
					logisticsRukuAdapter.notifyDataSetChanged();
				} else {
					fangdatishi.setText("入库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);

					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					new QueryRukudanAsyncTask().execute(date_start, date_end);
				}
			}
		});
	}

	private void initView() {
		ll_wlrk_sledinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_wlrk_sledinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		et_ruku_date_start = (EditText) findViewById(R.id.et_ruku_date_start);
		et_ruku_date_end = (EditText) findViewById(R.id.et_ruku_date_end);
		lv_rukudan = (ListView) findViewById(R.id.lv_rukudan);
		lv_ruku_guige = (ListView) findViewById(R.id.lv_ruku_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		et_wuliu_ruku_ckdh = (EditText) findViewById(R.id.et_wuliu_ruku_ckdh0);
		iv_back = (ImageView) findViewById(R.id.back);
		ckd_type = (Spinner) findViewById(R.id.rk_ckd_type);

		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);

		ll_chaxun_data = (LinearLayout) findViewById(R.id.wl_ll_chaxun_date);
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.wlrk_ll_chaxun_ckd);

		title_tv.setText(R.string.jinkouruku_wl);
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		// Both date fields start at today, so the first date query covers a single day.
		et_ruku_date_start.setText(Tools.getCurrentDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());

		ll_wlrk_sledinglayout.SetOnTouchActivitySlidingListener(this);

		map = db.queryCkd_type();
		List<String> data_list = new ArrayList<String>();
		data_list.add("全部");
		for (Map.Entry<String, String> entry : map.entrySet()) { //遍历map中的键
			data_list.add(entry.getKey());
		} 
		
		map.put("全部", "");
		arryadapter = new ArrayAdapter<String>(LogisticsJinkouRukuActivity.this,
				android.R.layout.simple_spinner_item, data_list);
		arryadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ckd_type.setAdapter(arryadapter);
	}

	private void initEvent() {
		// TYPE_NULL keeps the soft keyboard from opening, so the date picker is the only way to
		// edit these fields.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnClickListener(new etReqDate());
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new etReqDate());

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCkdhIndex = -1;
				LogisticsJinkouRukuActivity.this.finish();
			}
		});

		logisticsRukuAdapter = new LogisticsRukuListAdapter(this, rukuList);
		lv_rukudan.setAdapter(logisticsRukuAdapter);
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on a different row records it, refreshes the highlight and fetches that
				// order's sizes. A repeat tap on the selected row only refreshes the list and
				// sends no new request.
				String ruku_ckdh = rukuList.get(position).getDELIVERY();
				if (position != currentCkdhIndex) {
					currentCkdhIndex = position;
					Log.i("test", "当前选择入库单item：" + currentCkdhIndex);
					logisticsRukuAdapter.notifyDataSetChanged();
					new QueryGuigeAsyncTask().execute(ruku_ckdh);
				}
				currentCkdhIndex = position;
				logisticsRukuAdapter.notifyDataSetChanged();
			}
		});
		factoryGuigeAdapter = new FactoryGuigeListAdapter(this,
				factoryGuigeList);
		lv_ruku_guige.setAdapter(factoryGuigeAdapter);
		lv_ruku_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String ckdh = factoryGuigeList.get(position).getDELIVERY();

				Log.i("test", "索引：" + currentCkdhIndex);
				// The order date and the planned and actual quantities (xqsl, sjsl) come from the
				// selected order row. Delivery number, company, size and codes come from the
				// tapped size line.
				String ckrq = rukuList.get(currentCkdhIndex).getDD();

				String wlgs = factoryGuigeList.get(position).getCUSTNAME();
				String guige = factoryGuigeList.get(position).getDESCR();
				guige = getGuigeStr(guige);
				factoryGuigeList.get(position).getRQ();
				factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);
				bundle.putString("ckrq", ckrq);
				bundle.putString("wlgs", wlgs);
				bundle.putString("guige", guige);

				bundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
				bundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				startSubActivity(LogisticsJinkouRukuDetailActivity.class,
						bundle);
			}
		});
	}

	/**
	 * One listener class serves both date fields. The tapped view's id is captured so the picker
	 * callback can tell which field to fill.
	 */
	private class etReqDate implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			final int viewId = v.getId();
			DateTimePickerDialog mDateTimePicker = new DateTimePickerDialog(
					LogisticsJinkouRukuActivity.this, System.currentTimeMillis());
			mDateTimePicker
					.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog,
								long date) {
							switch (viewId) {
							case R.id.et_ruku_date_start:
								et_ruku_date_start.setText(getStringDate(date));
								break;
							case R.id.et_ruku_date_end:
								et_ruku_date_end.setText(getStringDate(date));
								break;
							default:
								break;
							}
						}
					});
			mDateTimePicker.show();
		}
	}

	/**
	 * 返回日期的字符串形式
	 * 
	 * @param date
	 *            ---毫秒数
	 * @return String
	 */
	private String getStringDate(long date) {
		// Formats epoch milliseconds as year-month-day with zero-padded fields; DateFormat accepts
		// a Number here and treats it as milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * Steps only the start date, through Tools.BackDate. The end date is left as it is.
	 */
	public void btn_lasttime(View v) {
		String date_start = et_ruku_date_start.getText().toString().trim();
		et_ruku_date_start.setText(Tools.BackDate(date_start));
	}

	public void btn_nexttime(View v) {
		String date_start = et_ruku_date_start.getText().toString().trim();
		et_ruku_date_start.setText(Tools.AddDate(date_start));
	}

	/**
	 * 查询入库单
	 * 
	 * @param v
	 */
	public void ClickQuery(View v) {
		// In order-number mode an empty number stops the query with a prompt. In date mode the
		// number field is not checked and is sent as typed.
		if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
			if ("".equals(et_wuliu_ruku_ckdh.getText().toString())) {
				showToast("请输入入库单号", Toast.LENGTH_LONG);
				return;
			}
		}
		// Clears the selection and the size list first, so no stale sizes stay shown next to the
		// new orders.
		currentCkdhIndex = -1;
		factoryGuigeList.clear();
		factoryGuigeAdapter.notifyDataSetChanged();
		String date_start = et_ruku_date_start.getText().toString().trim();
		String date_end = et_ruku_date_end.getText().toString().trim();
		new QueryRukudanAsyncTask().execute(date_start, date_end);
	}

	/**
	 * 解析入库单查询结果
	 * 
	 * @param response
	 */
	public void factoryRuku(String response) {

		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			String data = jsonObject.getString("data");
			if ("success".equals(status)) {
				// An empty string and an empty JSON array are both treated as "no orders". Rows
				// are appended, relying on the caller having cleared rukuList.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					rukuList.addAll((List<Factory_Delivery>) gson.fromJson(
							data, new TypeToken<List<Factory_Delivery>>() {
							}.getType()));
					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					HankookLog
							.info(LogTag, "查询入库单，" + date_start + "," + "出库单位： "
									+ Constants.DEPARTURE_CODE + " 共 "
									+ rukuList.size() + " 条入库单！");
				} else {
					this.showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					et_wuliu_ruku_ckdh.setText("");
					HankookLog.info(
							LogTag,
							"查询入库单，" + date_start + "," + "出库单位："
									+ Constants.DEPARTURE_CODE + " 共 0  条入库单！");
				}
			} else {
				// On a non-success status the data field is shown to the user as the message.
				this.showToast(data, Toast.LENGTH_SHORT);
			}
			// Runs on every parsed response, so the typed order number is cleared after each
			// query. A JSONException leaves the list empty and is shown as a server error.
			et_wuliu_ruku_ckdh.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 查询轮胎规格
	 * 
	 * @param response
	 */
	public void factoryGuige(String response, String deliveryNo) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			String data = jsonObject.getString("data");
			if ("success".equals(status)) {
				// Same empty checks as factoryRuku. Lines are appended to factoryGuigeList, which
				// the size task's onPostExecute has just cleared.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					factoryGuigeList
							.addAll((List<Factory_Delivery_Detail>) gson
									.fromJson(
											data,
											new TypeToken<List<Factory_Delivery_Detail>>() {
											}.getType()));
					HankookLog.info(LogTag, "查询规格信息,入库单：" + deliveryNo + ",共 "
							+ factoryGuigeList.size() + " 条规格信息!");
				} else {
					this.showToast("无此入库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询规格信息,入库单：" + deliveryNo
							+ ",共  0  条规格信息!");
				}
			} else {
				this.showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "查询规格信息,入库单：" + deliveryNo + ","
						+ data + "---失败!");
			}
		} catch (JSONException e) {
			HankookLog.info(LogTag, "查询规格信息,入库单：" + deliveryNo
					+ "---网络或服务器异常!");
			e.printStackTrace();
		}
	}

	/**
	 * 查询入库单
	 * 
	 */
	class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsJinkouRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the user must wait for the order query to finish.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// Looks up the code for the selected spinner label. Any exception in building or
				// sending the request, such as encoding a null value, is caught, and null is
				// returned.
				String ckd_type_code = map.get(ckd_type.getSelectedItem()
						.toString());

				String url = Constants.URL_Logistics_JinkouRukudan;
				Log.i(TAG, url);
				StringBuffer sb = new StringBuffer();
				sb.append("type=" + URLEncoder.encode("221", "UTF-8"));
				sb.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&date_start=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&date_end=" + URLEncoder.encode(params[1], "UTF-8"));
				sb.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				sb.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&ckd_type=" + URLEncoder.encode(ckd_type_code, "UTF-8"));
				// deli carries the typed order number in both modes. In date mode it is usually
				// empty, because each parsed response clears the field.
				sb.append("&deli="
						+ URLEncoder.encode(et_wuliu_ruku_ckdh.getText()
								.toString(), "UTF-8"));
				System.out.println(sb);
				return NetHelper.httpStringPost(url, sb.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i(TAG, String.valueOf(result));
			rukuList.clear();
			// A null or empty result is reported as a network or server error. In that case the
			// list stays empty, because it was cleared just above.
			if (result != null && !"".equals(result)) {
				factoryRuku(result);
			} else {
				String date_start = et_ruku_date_start.getText().toString()
						.trim();
				String date_end = et_ruku_date_end.getText().toString().trim();
				HankookLog.info(LogTag, "查询入库单，" + date_start + "-" + date_end
						+ " " + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			logisticsRukuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查询规格
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsJinkouRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Cancelable here, but cancelling only closes the dialog; nothing here cancels
			// the task, so onPostExecute still fills the list unless the selection was cleared.
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = Constants.URL_Logistics_JinkouGuige;
				Log.i(TAG, url);
				StringBuffer sb = new StringBuffer();
				sb.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&type=" + URLEncoder.encode("222", "UTF-8"));
				sb.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				System.out.println(sb);
				return NetHelper.httpStringPost(url, sb.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test", "查规格详情：" + result);
			// A selection cleared meanwhile (the dialog cancelled, then a new query or a mode
			// switch) has already emptied the size list: the late reply is dropped.
			if (currentCkdhIndex == -1) {
				return;
			}
			factoryGuigeList.clear();
			// The order number for logging and parsing is read from the selection at completion
			// time, not from the number the request was sent with.
			String ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();
			if (result != null && !"".equals(result)) {
				factoryGuige(result, ckdh);
			} else {
				HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			factoryGuigeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回时重新查询当前选中入库单的规格
		if (currentCkdhIndex != -1 && rukuList != null
				&& currentCkdhIndex < rukuList.size()
				&& rukuList.get(currentCkdhIndex) != null) {
			String ruku_ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();
			logisticsRukuAdapter.notifyDataSetChanged();
			new QueryGuigeAsyncTask().execute(ruku_ckdh);
		}
	}

	/**
	 * 滑动关闭当前界面
	 */
	@Override
	public void SlidingFinish() {
		super.finish();
		currentCkdhIndex = -1;
		LogisticsJinkouRukuActivity.this.finish();
	}

	/**
	 * 按键监听：返回键清除选择，137/138 键切换开始日期
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Clears the selection before the default back handling runs. Every key, handled or
			// not, is also passed on to super.onKeyDown.
			currentCkdhIndex = -1;
			break;
		case KeyEvent.KEYCODE_F7:
			String date_start = et_ruku_date_start.getText().toString().trim();
			et_ruku_date_start.setText(Tools.BackDate(date_start));
			break;
		case KeyEvent.KEYCODE_F8:
			String date_start_1 = et_ruku_date_start.getText().toString()
					.trim();
			et_ruku_date_start.setText(Tools.AddDate(date_start_1));
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database that initView used for the order-type lookup.
		if (db != null) {
			db.closeDatabase();
		}
	}
}
