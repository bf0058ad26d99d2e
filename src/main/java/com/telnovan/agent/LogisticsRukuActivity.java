/*
 * Lets the user look up inbound receipt documents on a server, either by date range and document
 * type or by a typed document number, and opens a detail screen for the chosen one. onCreate
 * builds the views, the spinner and the listeners. QueryRukudanAsyncTask posts form-encoded
 * parameters on a background thread. Its onPostExecute clears rukuList and passes the JSON to
 * factoryRuku, which parses it with gson and refills the list in place. The static
 * currentCkdhIndex holds the tapped row: it is reset to -1 by back, sliding finish and new
 * queries, and onResume re-runs the query whenever it is not -1. QueryGuigeAsyncTask and
 * factoryGuige fill factoryGuigeList in the same clear-then-parse way.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.telnovan.agent.view.DateTimePickerDialog.OnDateTimeSetListener;
import com.telnovan.agent.view.SlidingRelativeLayout;
import com.telnovan.agent.view.SlidingRelativeLayout.OnTouchActivitySlidingListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流入库 或者在这里叫工厂收货
 * 
 */
public class LogisticsRukuActivity extends BaseActivity implements
		OnTouchActivitySlidingListener {
	/**
	 * Tag prefixed to every HankookLog entry written by this screen.
	 */
	private static String LogTag = "物流入库";
	private SlidingRelativeLayout ll_wlrk_sledinglayout;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private EditText et_wuliu_ruku_ckdh = null;

	private EditText et_ruku_date_start = null;
	private EditText et_ruku_date_end = null;

	private Spinner ckd_type;
	private ArrayAdapter<String> arryadapter;

	private ListView lv_rukudan = null;
	private ListView lv_ruku_guige = null;
	private ImageView iv_back = null;

	private TextView fangdatishi;
	private LinearLayout ll_chaxun_data;
	private LinearLayout ll_chaxun_ckd;

	/**
	 * Both lists are shared with their adapters and are only changed in place with clear and
	 * addAll, each change followed by notifyDataSetChanged. Assigning a new list here would leave
	 * the adapter showing the old one.
	 */
	private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();

	private FactoryGuigeListAdapter factoryGuigeAdapter;
	private LogisticsRukuListAdapter logisticsRukuAdapter;

	/**
	 * Position in rukuList of the last tapped row, with -1 meaning none. The row click handler
	 * sets it. onResume reads it, and the spec click handler and QueryGuigeAsyncTask index
	 * rukuList with it.
	 */
	public static int currentCkdhIndex = -1;
	/**
	 * Source of the document-type map; the database is closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();

	/**
	 * Maps each spinner label to the type code sent as ckd_type. "全部" maps to "", so choosing it
	 * sends an empty type.
	 */
	private Map<String, String> map;

	/**
	 * The number of the last number-mode query, sent as deli again by the re-query in onResume
	 * after factoryRuku has cleared the field.
	 */
	private String chaxun_ckdh = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_ruku);

		initView();
		initEvent();

		// Hides the soft keyboard that the order-number field could otherwise raise when the
		// screen opens.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(et_wuliu_ruku_ckdh.getWindowToken(), 0);

		// Toggles between the date panel and the order-number panel. The label names the mode the
		// next tap switches to. Entering number mode empties the list. Entering date mode queries
		// at once with the dates currently shown.
		fangdatishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
					// The panels are switched on the lines above before execute, because
					// doInBackground decides between ckd_type and deli by the number panel's
					// visibility.
					new QueryRukudanAsyncTask().execute(date_start, date_end);

				}
			}
		});
	}

	private void initView() {
		// 滑动区域
		ll_wlrk_sledinglayout = (SlidingRelativeLayout) this
				.findViewById(R.id.ll_wlrk_sledinglayout);
		title_tv = (TextView) this.findViewById(R.id.titleName);

		et_ruku_date_start = (EditText) this
				.findViewById(R.id.et_ruku_date_start);
		et_ruku_date_end = (EditText) this.findViewById(R.id.et_ruku_date_end);
		lv_rukudan = (ListView) this.findViewById(R.id.lv_rukudan);
		lv_ruku_guige = (ListView) this.findViewById(R.id.lv_ruku_guige);
		tv_departname = (TextView) this.findViewById(R.id.departName);
		tv_deviceid = (TextView) this.findViewById(R.id.deviceId);
		et_wuliu_ruku_ckdh = (EditText) this
				.findViewById(R.id.et_wuliu_ruku_ckdh);
		iv_back = (ImageView) this.findViewById(R.id.back);
		ckd_type = (Spinner) this.findViewById(R.id.rk_ckd_type);

		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		ll_chaxun_data = (LinearLayout) this
				.findViewById(R.id.wl_ll_chaxun_date);
		ll_chaxun_ckd = (LinearLayout) this
				.findViewById(R.id.wlrk_ll_chaxun_ckd);

		// 初始化 按钮 标题 标题
		title_tv.setText(R.string.ruku);
		// The header shows destination and device only when both are set; otherwise the layout's
		// default text stays.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		// Both ends default to today, so the first date query covers a single day.
		et_ruku_date_start.setText(Tools.getCurrentDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());
		// 设置滑动监听
		ll_wlrk_sledinglayout.SetOnTouchActivitySlidingListener(this);

		// "全部" is placed first and is added to the map only after the loop, so it appears once in
		// the spinner. Example: a db map {A→1, B→2} gives the spinner [全部, A, B] and then the map
		// {A→1, B→2, 全部→""}.
		map = db.queryCkd_type();
		List<String> list = new ArrayList<String>();
		list.add("全部");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(entry.getKey());
		}
		map.put("全部", "");

		arryadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		arryadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置适配器
		ckd_type.setAdapter(arryadapter);
	}

	private void initEvent() {
		// TYPE_NULL keeps the keyboard from opening, so a date can only be set through the
		// etReqDate picker or the shift buttons.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnClickListener(new etReqDate());

		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new etReqDate());

		// Resetting the static index before finishing keeps onResume in any later instance from
		// re-querying on a stale row.
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCkdhIndex = -1;
				finish();
			}
		});

		logisticsRukuAdapter = new LogisticsRukuListAdapter(this, rukuList);
		lv_rukudan.setAdapter(logisticsRukuAdapter);
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {

				// The index is stored before the adapter refresh, and the bundle is built from the
				// same row: ckdh from DELIVERY, xqsl from RQ, sjsl from AQ, kunnr from KUNNR.
				String ckdh = rukuList.get(i).getDELIVERY();
				currentCkdhIndex = i;
				logisticsRukuAdapter.notifyDataSetChanged();

				String xqsl = rukuList.get(currentCkdhIndex).getRQ();
				String sjsl = rukuList.get(currentCkdhIndex).getAQ();
				String kunnr = rukuList.get(currentCkdhIndex).getKUNNR();
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);
				bundle.putString("xqsl", xqsl);
				bundle.putString("sjsl", sjsl);
				bundle.putString("kunnr", kunnr);

				startSubActivity(LogisticsRukuDetailActivity.class, bundle);

			}
		});

		factoryGuigeAdapter = new FactoryGuigeListAdapter(this,
				factoryGuigeList);
		lv_ruku_guige.setAdapter(factoryGuigeAdapter);
		// The bundle mixes the tapped spec row with the selected receipt. ckrq, xqsl and sjsl come
		// from rukuList at currentCkdhIndex, so a receipt must have been selected first.
		lv_ruku_guige
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						String ckdh = factoryGuigeList.get(i).getDELIVERY();
						Log.i("test", "索引：" + currentCkdhIndex);
						String ckrq = rukuList.get(currentCkdhIndex).getDD();
						String wlgs = factoryGuigeList.get(i).getCUSTNAME();

						String descr = factoryGuigeList.get(i).getDESCR();

						// The spec text passed on is derived from DESCR by getGuigeStr rather than
						// sent raw.
						String guige = getGuigeStr(descr);

						String xqsl = factoryGuigeList.get(i).getRQ();
						String sjsl = factoryGuigeList.get(i).getAQ();
						String kunnr = factoryGuigeList.get(i).getKUNNR();
						String ggcode =factoryGuigeList.get(i).getMATRN();
						Bundle bundle = new Bundle();
						bundle.putString("ckdh", ckdh);
						bundle.putString("ckrq", ckrq);
						bundle.putString("wlgs", wlgs);
						bundle.putString("guige", guige);
						bundle.putString("xqsl",
								rukuList.get(currentCkdhIndex).getRQ());
						bundle.putString("sjsl",
								rukuList.get(currentCkdhIndex).getAQ());
						bundle.putString("kunnr", kunnr);
						bundle.putString("ggcode", ggcode);

						startSubActivity(LogisticsRukuDetailActivity.class,
								bundle);
					}
				});

	}

	/**
	 * Only the start date is shifted, by Tools.BackDate; the end date is left unchanged.
	 */
	public void btn_lasttime(View v) {
		et_ruku_date_start.setText(Tools.BackDate(
				et_ruku_date_start.getText().toString().trim()));
	}

	/**
	 * The forward counterpart of btn_lasttime, using Tools.AddDate on the start date alone.
	 */
	public void btn_nexttime(View view) {
		et_ruku_date_start.setText(Tools.AddDate(
				et_ruku_date_start.getText().toString().trim()));
	}

	/**
	 * 查询入库单信息
	 * 
	 * @param view
	 */
	public void ClickQuery(View view) {
		// In number mode an empty field is rejected with a toast. Date mode always queries. The
		// emptiness check uses the untrimmed text.
		if (ll_chaxun_ckd.getVisibility() == View.VISIBLE
				&& ("".equals(et_wuliu_ruku_ckdh.getText().toString()))) {

			showToast("请输入入库单号", Toast.LENGTH_LONG);

		} else {
			// Clearing the selection and the spec list first keeps specs of the previous receipt
			// from staying on screen beside the new results.
			currentCkdhIndex = -1;
			factoryGuigeList.clear();
			factoryGuigeAdapter.notifyDataSetChanged();
			chaxun_ckdh = et_wuliu_ruku_ckdh.getText().toString();
			String date_start = et_ruku_date_start.getText().toString().trim();
			String date_end = et_ruku_date_end.getText().toString().trim();
			new QueryRukudanAsyncTask().execute(date_start, date_end);
		}
	}

	/**
	 * 工厂入库单
	 * 
	 * @param json
	 * 
	 */
	public void factoryRuku(String json) {
		// Expects an object with "status" and "data". A missing key throws JSONException, which is
		// shown as a server error, and the list stays empty as cleared by the caller.
		try {
			JSONObject obj = new JSONObject(json);
			String status = obj.getString("status");
			String data = obj.getString("data");
			if ("success".equals(status)) {
				// An empty string or "[]" counts as no results. Anything else is parsed as a
				// Factory_Delivery array.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					et_wuliu_ruku_ckdh.setText("");
					HankookLog.info(LogTag, "查询入库单，" + date_start + ",出库单位："
							+ Constants.DEPARTURE_CODE + " 共 0  条入库单！");
				} else {
					List<Factory_Delivery> tempList = gson.fromJson(data,
							new TypeToken<List<Factory_Delivery>>() {
							}.getType());
					// The caller cleared rukuList before this call, so the size logged below
					// equals the number of rows in this response.
					rukuList.addAll(tempList);

					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					HankookLog.info(LogTag, "查询入库单，" + date_start + ",出库单位： "
							+ Constants.DEPARTURE_CODE + " 共 " + rukuList.size()
							+ " 条入库单！");
				}
			} else {
				// On any status other than "success", data is shown to the user as the error text.
				showToast(data, Toast.LENGTH_SHORT);
			}
			// The number field is cleared after every parsed response, so a number search must be
			// typed again for the next query.
			et_wuliu_ruku_ckdh.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Mirrors factoryRuku for spec rows. It relies on the caller having cleared factoryGuigeList,
	 * and ckdh is used only in log lines.
	 */
	public void factoryGuige(String json, String ckdh) {
		try {
			JSONObject obj = new JSONObject(json);
			String status = obj.getString("status");
			String data = obj.getString("data");
			if ("success".equals(status)) {
				if (data == null || "".equals(data) || "[]".equals(data)) {
					showToast("无此入库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + ",共  0  条规格信息!");
				} else {
					List<Factory_Delivery_Detail> tempList = gson.fromJson(data,
							new TypeToken<List<Factory_Delivery_Detail>>() {
							}.getType());
					factoryGuigeList.addAll(tempList);

					HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + ",共 "
							+ factoryGuigeList.size() + " 条规格信息!");
				}
			} else {
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "," + data
						+ "---失败!");
			}

		} catch (JSONException e) {
			HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "---网络或服务器异常!");
			e.printStackTrace();
		}
	}

	/**
	 * One listener class serves both date fields. The clicked view's id is captured so the picker
	 * callback writes to the right field.
	 */
	private class etReqDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();

			// The picker always opens at the current time rather than at the date already in the
			// field.
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					LogisticsRukuActivity.this, System.currentTimeMillis());

			dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if (viewId == R.id.et_ruku_date_start)
						et_ruku_date_start
								.setText(LogisticsRukuActivity.this
										.getStringDate(date));
					else if (viewId == R.id.et_ruku_date_end)
						et_ruku_date_end.setText(LogisticsRukuActivity.this
								.getStringDate(date));
				}
			});
			dialog.show();
		}
	}

	/**
	 * 根据指定的格式得到时间的字符串表示
	 * 
	 * @param date
	 *            :时间（毫秒）
	 * @return String
	 */
	private String getStringDate(long date) {

		// Formats epoch milliseconds in the default time zone. For example, 0 becomes "1970-01-01"
		// when that zone is UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is called on every path, so default back handling still runs after the
		// index is reset. The F7 and F8 keys shift the start date like the two buttons.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			currentCkdhIndex = -1;
		} else if (keyCode == KeyEvent.KEYCODE_F7) {
			et_ruku_date_start.setText(Tools.BackDate(
					et_ruku_date_start.getText().toString().trim()));

		} else if (keyCode == KeyEvent.KEYCODE_F8) {
			et_ruku_date_start.setText(Tools.AddDate(
					et_ruku_date_start.getText().toString().trim()));
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped on the first resume after onCreate, because the index is still -1 there. After
		// returning from the detail screen with a row selected, it reloads the list with the
		// current criteria.
		// A new instance (the screen recreated) has no rows yet and skips it.
		if (currentCkdhIndex != -1) {
			if (rukuList != null) {
				if (currentCkdhIndex < rukuList.size() && rukuList.get(currentCkdhIndex) != null) {
					String date_start = et_ruku_date_start.getText().toString()
							.trim();
					String date_end = et_ruku_date_end.getText().toString()
							.trim();
					new QueryRukudanAsyncTask().execute(date_start, date_end);
				}
			}
		}
	}

	@Override
	public void SlidingFinish() {
		// The static index is reset here as well, so a sliding exit leaves the same state as the
		// back button.
		super.finish();
		currentCkdhIndex = -1;
		LogisticsRukuActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened when db was constructed, after queryCkd_type has used it.
		if (db != null) {
			db.closeDatabase();
		}
	}

	/**
	 * 查询规格的异步请求
	 * 
	 * 
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Progress dialog shown for the request; it is cancelable by the user.
		 */
		ProgressDialog pd;

		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(LogisticsRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(true);
			pd.show();
		};

		@Override
		protected String doInBackground(String... params) {

			String json = null;
			try {
				String urlstr = Constants.URL_Logistics_Guige;// 请求的地址
				Log.i(TAG, urlstr);
				StringBuffer sb = new StringBuffer();
				// params[0] is the receipt number sent as ckdcode. Device, MAC and department
				// fields come from Constants.
				sb.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));

				sb.append("&type=" + URLEncoder.encode("212", "UTF-8"));// 请求的类型
				sb.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));// device
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));// 手机设备：设备号
				sb.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));

				System.out.println(sb);
				// Any exception while building or posting leaves json null, which onPostExecute
				// reports as a network or server error.
				json = NetHelper.httpStringPost(urlstr, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			factoryGuigeList.clear();
			// Reads the selected receipt through currentCkdhIndex, so this task assumes a row was
			// selected before it was started.
			String ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();

			if (result == null || "".equals(result)) {
				HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else
				LogisticsRukuActivity.this.factoryGuige(result, ckdh);
			factoryGuigeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 查询入库单信息的异步查询
	 * 
	 * 
	 */
	class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Unlike the spec task, this dialog cannot be cancelled, so the user cannot act on the
		 * list while it is being cleared and refilled.
		 */
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		};

		@Override
		protected String doInBackground(String... params) {

			String json = null;
			try {
				// Reads the spinner from the background thread. The map lookup turns the label
				// into its code, with "" for "全部".
				String type = map.get(ckd_type.getSelectedItem().toString());

				String urlstr = Constants.URL_Logistics_Rukudan;// 请求的地址
				Log.i(TAG, urlstr);
				StringBuffer sb = new StringBuffer();

				sb.append("type=" + URLEncoder.encode("211", "UTF-8"));// 请求的类型
				sb.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));// device
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));// 手机设备：设备号
				sb.append("&date_start="
						+ URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&date_end=" + URLEncoder.encode(params[1], "UTF-8"));

				sb.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));

				sb.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));

				// Both ckd_type and deli are always sent, but only one carries a value. Number
				// mode sends the typed number with an empty type; date mode sends the type code
				// with an empty number.
				if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
					sb.append("&ckd_type=");
					sb.append("&deli="
							+ URLEncoder.encode(chaxun_ckdh, "UTF-8"));
				} else {
					sb.append("&ckd_type=" + URLEncoder.encode(type, "UTF-8"));
					sb.append("&deli=");
				}
				System.out.println(sb);
				json = NetHelper.httpStringPost(urlstr, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			Log.i(TAG, String.valueOf(result));
			// Results replace rather than add to the old list, because the list is cleared here
			// before factoryRuku appends.
			rukuList.clear();

			if (result == null || "".equals(result)) {
				String date_start = et_ruku_date_start.getText().toString()
						.trim();
				String date_end = et_ruku_date_end.getText().toString().trim();
				HankookLog.info(LogTag, "查询入库单，" + date_start + "-" + date_end
						+ " " + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else {
				LogisticsRukuActivity.this.factoryRuku(result);
			}

			// Refreshes the adapter on every path, including errors, so the cleared list is shown
			// when no data arrives.
			logisticsRukuAdapter.notifyDataSetChanged();
		}
	}
}
