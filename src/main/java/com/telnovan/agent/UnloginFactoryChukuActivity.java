/*
 * Lists outbound delivery orders fetched from a server, either by date or by a typed order number,
 * and on selecting an order fetches its item-spec lines, each of which opens a detail screen when
 * tapped. The two AsyncTasks post form-encoded requests whose endpoint and type code switch on
 * Constants.DEPART_TYPE, and factoryChuku and factoryGuige parse the JSON status/data reply into
 * the shared lists that back the two adapters. The static currentCkdhIndex links the steps: it
 * holds the selected order row, is read when spec results arrive and when a spec row is tapped, is
 * reset to -1 on a new query, a mode switch or on leaving, and drives the spec refresh in onResume after the
 * detail screen returns. The order-type spinner is filled from the local database and maps each
 * shown label to the value sent with the query.
 */
package com.telnovan.agent;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.agent.adapter.FactoryChukuListAdapter;
import com.telnovan.agent.adapter.FactoryGuigeListAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_Delivery;
import com.telnovan.agent.entity.Factory_Delivery_Detail;
import com.telnovan.agent.utils.ReadPropertieUtil;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnloginFactoryChukuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {

	/**
	 * Static, and reassigned in initView for the WL depart type, so the changed tag stays in
	 * effect for later instances in the same process.
	 */
	private static String LogTag = "离线操作-工厂出库";
	private TextView title_tv = null;
	private ListView lv_factory_chukudan, lv_factory_guige;
	private TextView tv_departname = null;
	private TextView tv_deviceId = null;
	private EditText et_chuku_dateStart = null;
	private Button btn_chuku_search = null;
	private ImageView iv_back = null;
	/**
	 * Index of the selected row in factoryChukudanList, with -1 meaning no selection; being static
	 * it outlives this instance, so every exit path resets it.
	 */
	public static int currentCkdhIndex = -1;
	private FactoryChukuListAdapter factoryChukuAdapter;
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	private List<Factory_Delivery> factoryChukudanList = new ArrayList<Factory_Delivery>();
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();
	private LinearLayout ll_chaxun_data, ll_chaxun_ckd;
	private SlidingRelativeLayout ll_chuku_slidinglayout;
	private TextView fangdatishi;
	private Vibrator mVibrator;
	private HankooktiredbManager db = new HankooktiredbManager();
	private Spinner ckd_type;
	/**
	 * Spinner label to order-type value as returned by queryCkd_type; initView adds the "全部" entry
	 * so every spinner label has a value.
	 */
	private Map<String, String> map;
	private ArrayAdapter<String> arryadapter;
	private EditText et_factory_chuku_ckdh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlogin_chuku);
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		initView();
		initEvent();
		
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to order-number mode empties both lists and the selection because they
				// came from a date query; switching back to date mode drops the number query's
				// selection and specs and re-runs the date query at once.
				if (ll_chaxun_data.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					currentCkdhIndex = -1;
					factoryChukudanList.clear();// 清空出库单列表
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeList.clear();// 清空规格列表
					factoryGuigeAdapter.notifyDataSetChanged();
				} else {
					fangdatishi.setText("出库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					currentCkdhIndex = -1;
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
					//查询出库单
					String date_start = et_chuku_dateStart.getText().toString().trim();
					// The empty second argument is sent as date_end, so only the start date
					// constrains the query.
					new QueryChukudanAsyncTask().execute(date_start, "");
				}
			}
		});
	}

	private void initView() {
		ll_chuku_slidinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_chuku_slidinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		title_tv.setText(R.string.unlogin_title);
		et_chuku_dateStart = (EditText) findViewById(R.id.et_factory_chuku_dateStart);
		lv_factory_chukudan = (ListView) findViewById(R.id.lv_factory_chukudan);
		lv_factory_guige = (ListView) findViewById(R.id.lv_factory_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceId = (TextView) findViewById(R.id.deviceId);
		iv_back = (ImageView) findViewById(R.id.back);
		ckd_type = (Spinner) findViewById(R.id.ckd_type);
		ll_chaxun_data = (LinearLayout) findViewById(R.id.ll_chaxun_data);
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.ll_chaxun_ckd);
		et_factory_chuku_ckdh = (EditText) findViewById(R.id.et_factory_chuku_ckdh);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		// The header fields are filled only when both values are non-empty; otherwise both keep
		// the layout's text.
		if (Constants.DESTINATION != null && !"".equals(Constants.DESTINATION) && Constants.DEVICEID != null && !"".equals(Constants.DEVICEID)) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceId.setText(Constants.DEVICEID);
		}
		
		// From here on, HankookLog entries from this screen use the logistics tag.
		if(Constants.DEPART_TYPE_WL.equalsIgnoreCase(Constants.DEPART_TYPE)){
			LogTag="物流出库";
		}
		
		ll_chuku_slidinglayout.SetOnTouchActivitySlidingListener(this);
		
		map = db.queryCkd_type();
		List<String> type_list = new ArrayList<String>();
		type_list.add("全部");
		// Labels follow the map's iteration order after the leading "全部"; that entry is put into
		// the map only after this loop so it is not listed twice.
		for(Map.Entry<String, String> entry : map.entrySet()){
			type_list.add(entry.getKey());
		}
		//“全部”对应空的出库单类型
		map.put("全部", "");
		//创造一个默认的数据适配器
		arryadapter = new ArrayAdapter<String>(UnloginFactoryChukuActivity.this, android.R.layout.simple_spinner_item, type_list);
		//设置一个下拉的样式
		arryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//为spinner设置适配器
		ckd_type.setAdapter(arryadapter);
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentCkdhIndex = -1;
				UnloginFactoryChukuActivity.this.finish();
			}
		});

		// Adapters wrap the same list objects that are later cleared and refilled in place, never
		// reassigned, so notifyDataSetChanged is enough to refresh them.
		factoryChukuAdapter = new FactoryChukuListAdapter(this, factoryChukudanList);
		lv_factory_chukudan.setAdapter(factoryChukuAdapter);
		lv_factory_chukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final String ckdh = factoryChukudanList.get(position).getDELIVERY();
				// Tapping the row already selected does nothing, avoiding a duplicate spec query;
				// otherwise the index changes first and the order list redraws before the specs
				// are fetched.
				if (position != currentCkdhIndex) {
					currentCkdhIndex = position;
					factoryChukuAdapter.notifyDataSetChanged();
					new QueryGuigeAsyncTask().execute(ckdh);
				}
			}
		});

		factoryGuigeAdapter = new FactoryGuigeListAdapter(this, factoryGuigeList);
		lv_factory_guige.setAdapter(factoryGuigeAdapter);
		lv_factory_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ckd = factoryGuigeList.get(position).getDELIVERY();
				// Spec rows exist only after an order was selected, so currentCkdhIndex still
				// points at the order whose specs are shown and supplies that order's date.
				String ckrq = factoryChukudanList.get(currentCkdhIndex).getDD();
				String wlgs = factoryGuigeList.get(position).getCUSTNAME();
				String guige = getGuigeStr(factoryGuigeList.get(position).getDESCR());
				String xqsl = factoryGuigeList.get(position).getRQ();
				String sjsl = factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckd);
				bundle.putString("ckrq", ckrq);
				bundle.putString("wlgs", wlgs);
				bundle.putString("guige", factoryGuigeList.get(position).getDESCR());
				bundle.putString("xqsl", xqsl);
				bundle.putString("sjsl", sjsl);
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				bundle.putString("ordertype", factoryGuigeList.get(position).getORDER_TYPE());
				bundle.putString("tq", factoryGuigeList.get(position).getTQ());
				Intent intent = new Intent(UnloginFactoryChukuActivity.this, FactoryChukuDetailActivity.class);
				intent.putExtra("value", bundle);
				// onActivityResult only calls super; the refresh after returning happens in
				// onResume through currentCkdhIndex.
				startActivityForResult(intent, 3);
			}

		});
	}


	/**
	 * Only shifts the date text one step back through Tools.BackDate; no query runs until the
	 * query button is pressed.
	 */
	public void btn_lasttime(View v) {
		String olddate = et_chuku_dateStart.getText().toString().trim();
		et_chuku_dateStart.setText(Tools.BackDate(olddate));
	}

	/**
	 * Same as btn_lasttime but moves the date forward through Tools.AddDate.
	 */
	public void btn_nexttime(View v) {
		String olddate = et_chuku_dateStart.getText().toString().trim();
		et_chuku_dateStart.setText(Tools.AddDate(olddate));
	}

	//点击查询按钮
	public void onClickQuery(View mView) {
		// In order-number mode an empty number is rejected before any selection or list state is
		// reset.
		if(ll_chaxun_ckd.getVisibility() == View.VISIBLE && "".equals(et_factory_chuku_ckdh.getText().toString())){
			showToast("请输入出库单号", Toast.LENGTH_LONG);
			return;
		}
		currentCkdhIndex = -1;// 只要查询出库单就重置出库单的索引值
		factoryGuigeList.clear();
		factoryGuigeAdapter.notifyDataSetChanged();
		// Called on the now-empty list so the spec adapter's coloring starts over with the new
		// query.
		FactoryGuigeListAdapter.changeColor(factoryGuigeList);// 规格列表重置颜色

		String datestart = et_chuku_dateStart.getText().toString().trim();
		// The date text is sent even in order-number mode; the typed number is read separately
		// inside doInBackground as the deli parameter.
		new QueryChukudanAsyncTask().execute(datestart, "");
	}

	// 查询出库单的AsynTask
	class QueryChukudanAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(UnloginFactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the list cannot be touched while it is being replaced; the spec
			// dialog below can be cancelled.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A null lookup result is encoded as ckd_type below; the "全部" label maps to an empty
			// string, meaning no type filter.
			String ckd_typestr = map.get(ckd_type.getSelectedItem().toString());
			String response = null;
			try {
				String type, url;
				url = Constants.URL_FACTORY_CHUKUDAN;
				// Factory endpoint and type code by default; both are replaced together when the
				// depart type equals DEPART_TYPE_WL.
				type = "101";
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
					url = Constants.URL_WL_CHUKUDAN;
					type = "201";
				}
				Log.i(TAG, url);
				StringBuffer sb = new StringBuffer();
				// Every value passes through URLEncoder; if a Constants value is null, encode
				// throws, the catch logs it, and null is returned, which onPostExecute reports as
				// a network error.
				sb.append("type=" + URLEncoder.encode(type, "UTF-8"));
				sb.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&date_start=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&date_end=" + URLEncoder.encode(params[1], "UTF-8"));
				sb.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				sb.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&ckd_type=" + URLEncoder.encode(ckd_typestr, "UTF-8"));
				sb.append("&deli=" + URLEncoder.encode(et_factory_chuku_ckdh.getText().toString(), "UTF-8"));
				System.out.println(sb);
				response = NetHelper.httpStringPost(url, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing so a result replaces the old rows instead of appending, and a
			// failed request leaves the list empty.
			factoryChukudanList.clear();
			if (result != null && !"".equals(result)) {
				factoryChuku(result);// 先获取到出库单号
			} else {
				String dateStart = et_chuku_dateStart.getText().toString().trim();
				HankookLog.info(LogTag, "查询出库单，" + dateStart + " ,出库单位：" + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			factoryChukuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone; SimpleDateFormat.format
	 * accepts the long as a Number.
	 */
	private String getStringDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	// 根据查询出库单的返回数据解析
	public void factoryChuku(String result) {
		// Expects an object with "status" and "data"; a missing key or malformed text throws
		// JSONException, which is only printed, leaving the list empty.
		try {
			JSONObject jsonobj = new JSONObject(result);
			String status = jsonobj.getString("status"); 
			String data = jsonobj.getString("data");
			if ("success".equals(status)) {
				// data holds the JSON array as text, so an empty array arrives as the string "[]"
				// and is treated like no data.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					factoryChukudanList.addAll((List<Factory_Delivery>) gson.fromJson(data, new TypeToken<List<Factory_Delivery>>() {}.getType()));
					String dateStart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag, "查询出库单，" + dateStart + " ,出库单位：" + Constants.DEPARTURE_CODE + " 共 " + factoryChukudanList.size() + " 条出库单！");
				} else {
					String dateStart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag, "查询出库单，" + dateStart + " ,出库单位：" + Constants.DEPARTURE_CODE + " 共 0  条出库单！");
					factoryChukudanList.clear();
					factoryGuigeList.clear();
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeAdapter.notifyDataSetChanged();
					// With no orders found, both lists are emptied and the typed order number is
					// cleared for the next entry.
					et_factory_chuku_ckdh.setText("");
					showToast("无出库单信息", Toast.LENGTH_SHORT);
				}
			} else {
				// On any status other than success, data is shown to the user as the error
				// message.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 查询规格
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(UnloginFactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				String type, url;
				url = Constants.URL_FACTORY_GUIGE;
				type = "102";
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
					url = Constants.URL_WL_GUIGE;
					type = "202";
				}
				StringBuffer sb = new StringBuffer();
				sb.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&type=" + URLEncoder.encode(type, "UTF-8"));
				sb.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				System.out.println(sb);
				response = NetHelper.httpStringPost(url, sb.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return response;
		}
		
		@SuppressWarnings("unused")
		private StringBuffer parsePrams(String type, String... values) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException{
			// Builds a query string from the properties entry for type: comma-separated key:value
			// pairs, each needing a colon. A value with "$" after its first character takes the
			// next element of values in order, a value starting with "{" names a static String
			// field of Constants read by reflection, and anything else is sent literally. Example:
			// "a:x$,b:{MAC},c:1" with values ("7") gives "a=7&b=" plus the encoded MAC plus
			// "&c=1".
			Map map = ReadPropertieUtil.readPropertieFileAllMap(getClass(), "params.properties");
			String params = (String) map.get(type);
			String[] params_array = params.split(",");
			StringBuffer sb = new StringBuffer();
			//定义参数的顺序
			int index = 0;
			for(int i=0;i<params_array.length;i++){
				String str = params_array[i];
				String[] str_array = str.split(":");
				String key = str_array[0];
				String value = str_array[1];
				if(i!=0){
					sb.append("&");
				}
				if(value.indexOf("$") > 0){
					sb.append(key + "=" + URLEncoder.encode(values[index], "UTF-8"));
					index++;
				}else if(value.startsWith("{") ){
					String fieldName = value.replaceAll("\\{", "").replaceAll("\\}", "");
					Class<?> forName = Class.forName("com.telnovan.agent.common.Constants");
					Field field = forName.getDeclaredField(fieldName);
					sb.append(key + "=" + URLEncoder.encode((String)field.get(null), "UTF-8"));
				}else{
					sb.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
				}
			}
			return sb;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// The dialog was cancelled and the selection reset to -1 (a new query, a mode switch or
			// leaving) before the reply came: it belongs to no shown order.
			if (currentCkdhIndex == -1) {
				return;
			}

			factoryGuigeList.clear();
			// The order number is used only for logging.
			String ckd = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();
			if (result != null && !"".equals(result)) {
				factoryGuige(result, ckd);
			} else {
				HankookLog.info(LogTag, "查询规格信息     出库单：" + ckd + "---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			factoryGuigeAdapter.notifyDataSetChanged();
			// Recoloring runs after the adapter is notified and always receives the freshly filled
			// or emptied list.
			FactoryGuigeListAdapter.changeColor(factoryGuigeList);
		}
	}

	// 查询规格信息
	public void factoryGuige(String result, String ckd) {
		try {
			JSONObject jsonobj = new JSONObject(result);
			String status = jsonobj.getString("status"); 
			String data = jsonobj.getString("data");
			if ("success".equals(status)) {
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					factoryGuigeList.addAll((List<Factory_Delivery_Detail>) gson.fromJson(data, new TypeToken<List<Factory_Delivery_Detail>>() {}.getType()));
					HankookLog.info(LogTag, "查询规格信息,出库单：" + ckd + ",共 " + factoryGuigeList.size() + " 条规格信息!");
				} else {
					showToast("无此出库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询规格信息,出库单：" + ckd + ",共  0  条规格信息!");
				}
			} else {
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "查询规格信息     出库单：" + ckd + "," + data + "---失败!");
			}
			// Runs after every parsed reply, success or failure, so the typed order number is
			// always cleared once specs are loaded.
			et_factory_chuku_ckdh.setText("");
		} catch (JSONException e) {
			HankookLog.info(LogTag, "查询规格信息     出库单：" + ckd + "---网络或服务器异常!");
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("test", "keycode==" + keyCode);

		// On back the selection is reset and super then performs the default back handling;
		// every key falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			currentCkdhIndex = -1;
		} else if (keyCode == KeyEvent.KEYCODE_F7) {// 日期前翻
			String olddate = et_chuku_dateStart.getText().toString().trim();
			et_chuku_dateStart.setText(Tools.BackDate(olddate));
		} else if (keyCode == KeyEvent.KEYCODE_F8) {// 日期后翻
			String olddate = et_chuku_dateStart.getText().toString().trim();
			et_chuku_dateStart.setText(Tools.AddDate(olddate));
		}

		return super.onKeyDown(keyCode, event);
	}

	// 执行到onResume的时候currentCkdhIndex索引已经从FactoryChukuDetailActivity返回， 出库单应该从内存中加载出来
	@Override
	protected void onResume() {
		super.onResume();
		// The size check guards against a static index left from another instance or a list
		// emptied meanwhile; with -1 or an empty list nothing is queried.
		if (currentCkdhIndex != -1) {
			// 刷新规格列表单数
			if (factoryChukudanList != null && currentCkdhIndex < factoryChukudanList.size() && factoryChukudanList.get(currentCkdhIndex) != null) {
				String ckdh = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();
				factoryChukuAdapter.notifyDataSetChanged();
				new QueryGuigeAsyncTask().execute(ckdh);
			}
		}
	}

	public void startVibrato() {
		// Pattern is off 500 ms, on 200 ms, off 500 ms, on 200 ms; repeat index -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	// 从明细里返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 滑动关闭事件的监听
	@Override
	public void SlidingFinish() {
		super.finish();
		// Reset so the next opening of this screen starts with no selected order.
		currentCkdhIndex = -1;
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database object is created with the activity and used by initView for the spinner
		// types, so it is closed together with the activity.
		if(db != null){
			db.closeDatabase();
		}
	}

}
