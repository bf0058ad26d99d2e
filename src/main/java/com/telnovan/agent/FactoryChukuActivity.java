/*
 * Lists delivery records fetched from the server, either for a chosen date with an optional type
 * filter or for one typed delivery number, and for a selected record lists its
 * Factory_Delivery_Detail rows. Tapping a detail row opens FactoryChukuDetailActivity with that
 * row's fields in a Bundle. Two AsyncTasks post form-encoded parameters through
 * NetHelper.httpStringPost and parse a JSON reply with status and data into two lists shared with
 * the adapters. The static currentCkdhIndex holds the selected record; onResume uses it to reload
 * the detail rows after returning from the detail screen, and every exit path resets it to -1.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.DateTimePickerDialog.OnDateTimeSetListener;
import com.telnovan.agent.view.SlidingRelativeLayout;
import com.telnovan.agent.view.SlidingRelativeLayout.OnTouchActivitySlidingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryChukuActivity extends BaseActivity implements OnTouchActivitySlidingListener{
	
	/**
	 * Static, so once initView swaps it for the other tag when DEPART_TYPE matches DEPART_TYPE_WL,
	 * later instances in the same process also log under the swapped tag.
	 */
	private static String LogTag = "工厂出库";
	
	private SlidingRelativeLayout ll_chuku_slidinglayout;
	private ImageView iv_back;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceId = null;
	private EditText et_chuku_dateStart = null;
	private Button btn_chuku_search = null;
	private ListView lv_factory_chukudan;			//出库单
	private ListView lv_factory_guige;				//规格
	private Spinner ckd_type;						//出库单类型
	private LinearLayout ll_chaxun_data;			//按区间查询
	private LinearLayout ll_chaxun_ckd;				//按出库单号查询
	private EditText et_factory_chuku_ckdh;			//出库单号
	private TextView fangdatishi;					//查询区间单/出库单单按钮
	private Vibrator mVibrator;
	/**
	 * Position of the selected record in factoryChukudanList, or -1 when none is selected; it is
	 * reset on back, swipe-finish and each new search so a stale position is not reused.
	 */
	public static int currentCkdhIndex = -1;

	private FactoryChukuListAdapter factoryChukuAdapter;
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	
	/**
	 * Both lists are handed to the adapters by reference, so they are only ever cleared and
	 * refilled in place, followed by notifyDataSetChanged; assigning new lists would leave the
	 * adapters showing the old ones.
	 */
	private List<Factory_Delivery> factoryChukudanList = new ArrayList<Factory_Delivery>();
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();
	private ArrayAdapter<String> arryadapter ;
	private HankooktiredbManager db = new HankooktiredbManager();
	/**
	 * Maps each spinner label to the type code sent as ckd_type; initView adds "全部" with an empty
	 * code so that choice sends no type filter.
	 */
	private Map<String,String> map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_factory_chuku);
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		initView();
		initEvent();
		// Toggles between the date search panel and the number search panel; the label shows the
		// mode a click will switch to.
		fangdatishi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(ll_chaxun_data.getVisibility()==View.VISIBLE){
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					// Entering number mode clears both lists and the selection so rows from the date
					// search are not mixed with the coming number search.
					currentCkdhIndex = -1;
					factoryChukudanList.clear();
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
					
				}else{
					fangdatishi.setText("出库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					String dateStart = et_chuku_dateStart.getText().toString().trim();
					// Returning to date mode drops the selection and the detail rows of the number
					// search, then re-runs the date search at once; the end date is always sent empty.
					currentCkdhIndex = -1;
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
					new QueryChukudanAsyncTask().execute(dateStart,"");
				}
			}
		});
	}

	private void initView(){
		ll_chuku_slidinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_chuku_slidinglayout);
		title_tv = (TextView)findViewById(R.id.titleName);
		title_tv.setText(R.string.chuku);

		et_chuku_dateStart = (EditText) findViewById(R.id.et_factory_chuku_dateStart);
		et_chuku_dateStart.setText(Tools.getCurrentDate());
		
		btn_chuku_search = (Button) findViewById(R.id.btn_factory_chuku_search);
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
		//出库单位和设备号
		if (Constants.DESTINATION != null && !"".equals(Constants.DESTINATION)
				&& Constants.DEVICEID != null && !"".equals(Constants.DEVICEID)) {

			tv_departname.setText(Constants.DESTINATION);
			tv_deviceId.setText(Constants.DEVICEID);
			
		}
		
		if(Constants.DEPART_TYPE_WL.equalsIgnoreCase(Constants.DEPART_TYPE)){
			LogTag = "物流出库";
		}
		
		ll_chuku_slidinglayout.SetOnTouchActivitySlidingListener(this);
		// The map's keys become spinner labels after a leading "全部" entry, in the map's own
		// iteration order.
		map = db.queryCkd_type();
		List<String> list = new ArrayList<String>();
		list.add("全部");
		for (Map.Entry<String, String> m :map.entrySet())  {
			list.add(m.getKey());
		}
		 // Added after the label list is built, so "全部" shows only once while still resolving to
		 // an empty code in doInBackground.
		 map.put("全部", "");
		arryadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		//设置下拉列表的风格
		arryadapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		ckd_type.setAdapter(arryadapter);
		
	}
	
	private void initEvent(){
		
		//对日期控件进行锁定，防止键盘弹出

		et_chuku_dateStart.setInputType(InputType.TYPE_NULL);
		et_chuku_dateStart.setOnClickListener(new etReqDate());
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				currentCkdhIndex = -1;
				finish();
			}
		});
		
		factoryChukuAdapter = new FactoryChukuListAdapter(FactoryChukuActivity.this,factoryChukudanList);
		lv_factory_chukudan.setAdapter(factoryChukuAdapter);
		
		//先加载这个list
		lv_factory_chukudan.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final String delivery = factoryChukudanList.get(position).getDELIVERY();
				// Tapping the already-selected record does nothing, so no duplicate detail request
				// is sent; a new selection redraws the list and loads that record's detail rows.
				if(position != currentCkdhIndex){	//重新选择出库单号
					currentCkdhIndex=position;
					factoryChukuAdapter.notifyDataSetChanged();
					new QueryGuigeAsyncTask().execute(delivery);
				}
			}
		});
		
		//规格的list
		factoryGuigeAdapter = new FactoryGuigeListAdapter(FactoryChukuActivity.this, factoryGuigeList);
		lv_factory_guige.setAdapter(factoryGuigeAdapter);
		
		lv_factory_guige.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				
				// The delivery date comes from the selected record rather than the detail row, so
				// currentCkdhIndex must point at the record whose details are shown; detail rows
				// are loaded only after a selection sets it.
				String ckdh=factoryGuigeList.get(position).getDELIVERY();
				String ckrq = factoryChukudanList.get(currentCkdhIndex).getDD();
				String wlgs = factoryGuigeList.get(position).getCUSTNAME();
				getGuigeStr(factoryGuigeList.get(position).getDESCR());
				String xqsl = factoryGuigeList.get(position).getRQ();
				String sjsl =  factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				
				Bundle bundle = new Bundle();
				bundle.putString("ckdh",ckdh);
				bundle.putString("ckrq", ckrq);
				bundle.putString("wlgs", wlgs);
				bundle.putString("guige", factoryGuigeList.get(position).getDESCR());
				Log.i("test","规格描述全部="+factoryGuigeList.get(position).getDESCR());
				bundle.putString("xqsl", xqsl);
				bundle.putString("sjsl", sjsl);
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				bundle.putString("ordertype", factoryGuigeList.get(position).getORDER_TYPE());
				bundle.putString("tq", factoryGuigeList.get(position).getTQ());
				
				
				Intent intent = new Intent(FactoryChukuActivity.this,FactoryChukuDetailActivity.class);
				intent.putExtra("value", bundle);
				// Request code 3; onActivityResult only calls super, and the detail list is
				// refreshed by onResume instead.
				startActivityForResult(intent, 3);
			}
			
		});
		
	}
	
	public void btn_lasttime(View view) {
		// Moves the date field one step back through Tools.BackDate; the list is not re-queried
		// until the search button is pressed.
		et_chuku_dateStart.setText(Tools.BackDate(et_chuku_dateStart.getText().toString().trim()));  
	}

	//下一天
	public void btn_nexttime(View view) {
		et_chuku_dateStart.setText(Tools.AddDate(et_chuku_dateStart.getText().toString().trim()));
	}
	
	public void onClickQuery(View v){
		// Only number mode requires input; date mode searches with whatever date is in the field.
		if( ll_chaxun_ckd.getVisibility() ==View.VISIBLE && "".equals(et_factory_chuku_ckdh.getText().toString())){
			showToast("请输入出库单号",Toast.LENGTH_LONG);
			return;
		}

		// Drops the selection and the detail rows first, so details of a record from the previous
		// result are not left on screen.
		currentCkdhIndex = -1;
		factoryGuigeList.clear();
		factoryGuigeAdapter.notifyDataSetChanged();
		FactoryGuigeListAdapter.changeColor(factoryGuigeList);
		String dateStart = et_chuku_dateStart.getText().toString().trim();

		new QueryChukudanAsyncTask().execute(dateStart,"");
	}
	
	private class etReqDate implements OnClickListener{

		@Override
		public void onClick(View v) {

			// The clicked view's id is captured so the picker callback only writes into the start
			// date field.
			final int viewId = v.getId();
			
			// The picker opens at the current time, not at the date already in the field.
			DateTimePickerDialog dtp = new DateTimePickerDialog(FactoryChukuActivity.this, System.currentTimeMillis());
			dtp.setOnDateTimeSetListener(new OnDateTimeSetListener() {
				
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					String sdate = getStringDate(date);
					if(viewId==R.id.et_factory_chuku_dateStart){
						et_chuku_dateStart.setText(sdate);
					}
				}
			});
			dtp.show();}
	}
	
	private String getStringDate(long date) {
		// Formats epoch milliseconds as a day in the default time zone; for example 0 gives
		// "1970-01-01" when that zone is UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(Long.valueOf(date));
	}
	
	/**
	 * 解析查询库单JSON
	 * @param json
	 */
	public void factoryChuku(String json){
		try {
			// The reply must be an object with string fields status and data; a missing field or
			// invalid JSON throws JSONException, which is only printed, leaving the list as
			// onPostExecute cleared it.
			JSONObject object = new JSONObject(json);			
			String status = object.getString("status");
			String data = object.getString("data");

			if("success".equals(status)){
				// A data value of "[]" counts as no records; otherwise rows are appended, which
				// replaces the old contents only because onPostExecute clears the list before
				// calling this.
				if(data != null && !"".equals(data) && !"[]".equals(data)){

					
					List<Factory_Delivery> result = gson.fromJson(data ,new TypeToken<List<Factory_Delivery>>(){}.getType());
					factoryChukudanList.addAll(result);
											
					String dateStart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag,"查询出库单，"+dateStart+" ,出库单位："+Constants.DEPARTURE_CODE+" 共 "+factoryChukudanList.size()+" 条出库单！");
				}else{
					String dateStart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag,"查询出库单，"+dateStart+" ,出库单位："+Constants.DEPARTURE_CODE+" 共 0  条出库单！");
					// An empty result also clears the detail rows and the typed number so the
					// screen shows nothing stale.
					factoryChukudanList.clear();
					factoryGuigeList.clear();
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeAdapter.notifyDataSetChanged();
					et_factory_chuku_ckdh.setText("");
					showToast("无出库单信息",Toast.LENGTH_SHORT);					
				}
			}else{
				// On a non-success status the data field is shown to the user as the error
				// message.
				showToast(data,Toast.LENGTH_SHORT);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * 点击了出库单，出现该出库单的所有规格
	 */
	public void factoryGuige(String json, String delivery){
		
		try {
			JSONObject object = new JSONObject(json);			
			String status = object.getString("status");
			String data = object.getString("data");

			if("success".equals(status)){
				if(data != null && !"".equals(data) && !"[]".equals(data)){

					// Appends to factoryGuigeList, which QueryGuigeAsyncTask.onPostExecute clears
					// just before calling this.
					List<Factory_Delivery_Detail> result = gson.fromJson(data ,new TypeToken<List<Factory_Delivery_Detail>>(){}.getType());
					
					factoryGuigeList.addAll(result);
					
					HankookLog.info(LogTag,"查询规格信息,"+"出库单："+delivery+",共 "+factoryGuigeList.size()+" 条规格信息!");

				}else{
					showToast("无此出库单的轮胎规格信息",Toast.LENGTH_SHORT);
					HankookLog.info(LogTag,"查询规格信息,"+"出库单："+delivery+",共  0  条规格信息!");
				}
			}else{
				showToast(data,Toast.LENGTH_SHORT);
				HankookLog.info(LogTag,"查询规格信息     出库单："+delivery+","+data +"---失败!");
			}	
			// The typed number is cleared after any parsed detail reply, whatever its status, but
			// not when parsing fails.
			et_factory_chuku_ckdh.setText("");
		} catch (JSONException e) {
			
			HankookLog.info(LogTag,"查询规格信息     出库单："+delivery +"---网络或服务器异常!");
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Resets the selection on back, then still passes the key to super so the activity
		// finishes as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			currentCkdhIndex = -1;
		}else if(keyCode == KeyEvent.KEYCODE_F7){
			// F7 and F8 step the date back and forward, the same as the on-screen buttons.
			et_chuku_dateStart.setText(Tools.BackDate(et_chuku_dateStart.getText().toString().trim())); 
		}else if(keyCode == KeyEvent.KEYCODE_F8){
			et_chuku_dateStart.setText(Tools.AddDate(et_chuku_dateStart.getText().toString().trim()));
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads detail rows only when the saved position still lies inside the current list,
		// which covers returning from the detail screen.
		if(currentCkdhIndex!=-1 && factoryChukudanList != null && currentCkdhIndex < factoryChukudanList.size() && factoryChukudanList.get(currentCkdhIndex)!=null){
			String delivery = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();
			
			factoryChukuAdapter.notifyDataSetChanged();
			new QueryGuigeAsyncTask().execute(delivery);
		}
	}
	
	public void startVibrato(){
	     // Android treats the pattern as wait, vibrate, wait, vibrate: 500 ms off, 200 ms on, 500
	     // ms off, 200 ms on, 1400 ms in total; -1 plays it once.
	     mVibrator.vibrate( new long[]{ 500 ,200 , 500 , 200}, -1 );   //通过pattern来设置震动，不重复
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * 查询出库单
	 */
	class QueryChukudanAsyncTask extends AsyncTask<String, Integer, String>{

		/**
		 * Not cancelable, so the screen stays blocked until the reply arrives and onPostExecute
		 * dismisses it.
		 */
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Log.i("test","ckd_type=="+map.get(ckd_type.getSelectedItem().toString()));
			// The spinner label is looked up in map to get the code; "全部" yields the empty code.
			String ckdType=map.get(ckd_type.getSelectedItem().toString());
			
			String url = null;
			String result = null;
			StringBuffer strParams = new StringBuffer();
			String depart_type;
			try {
				url = Constants.URL_FACTORY_CHUKUDAN; 
				// The WL department type switches both the URL and the type value sent to the
				// server.
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
					url = Constants.URL_WL_CHUKUDAN; 
					depart_type = "201";
				}else{
					depart_type = "101";
				}
				Log.i(TAG,"factoryChukuUrl:"+url);
				strParams.append("type="+URLEncoder.encode(depart_type,"UTF-8"))
						.append("&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8"))
						.append("&mac="+URLEncoder.encode(Constants.MAC,"UTF-8"))
						.append("&date_start="+URLEncoder.encode(params[0],"UTF-8"))
						.append("&date_end="+URLEncoder.encode(params[1],"UTF-8"))
						.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE,"UTF-8"))
						.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8"));
						// Date mode sends the type filter and an empty deli; number mode sends the
						// typed number as deli without ckd_type.
						if(ll_chaxun_data.getVisibility()==View.VISIBLE){
							strParams.append("&ckd_type="+URLEncoder.encode(ckdType,"UTF-8"))
							.append("&deli=");
						}else{
							strParams.append("&deli="+URLEncoder.encode(et_factory_chuku_ckdh.getText().toString(),"UTF-8"));
						}

				
				System.out.println(strParams);
				//发送请求
				result = NetHelper.httpStringPost(url, strParams.toString());
				
			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute reports as a network or
				// server error.
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			
			return result;
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing so the new result replaces, rather than extends, the previous
			// list; the list also stays empty on failure.
			factoryChukudanList.clear();
			if(result != null && !"".equals(result)){
				factoryChuku(result);
			}else{
				String dateStart = et_chuku_dateStart.getText().toString().trim();
				HankookLog.info(LogTag,"查询出库单，"+dateStart+" ,出库单位："+Constants.DEPARTURE_CODE+" " +
						"网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
			}
			factoryChukuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 查询规格信息(点击一个出库单，显示它的全部规格信息)
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String>{

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Unlike the record search, this dialog can be dismissed by the user while the request
			// runs.
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = null;
			String result = null;
			String depart_type;
			try {
				url = Constants.URL_FACTORY_GUIGE;
				// Same department switch as the record search, with its own URL and type value.
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
					url = Constants.URL_WL_GUIGE; 
					depart_type = "202";
				}else{
					depart_type = "102";
				}

				Log.i(TAG,url);
				StringBuffer strParams = new StringBuffer();
				strParams.append("ckdcode="+URLEncoder.encode(params[0],"UTF-8"))
				.append("&type="+URLEncoder.encode(depart_type, "UTF-8"))
				.append("&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8"))
				.append("&mac="+URLEncoder.encode(Constants.MAC,"UTF-8"))
				.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8"))
				.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE,"UTF-8"));
				
				System.out.println(strParams);
				//发送请求
				result = NetHelper.httpStringPost(url, strParams.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return result;

		}

		/**
		 * 
		 * @param key         请求参数key
		 * @param params      请求参数value
		 * @return            返回一个参数格式
		 * @throws ClassNotFoundException 
		 * @throws NoSuchFieldException 
		 * @throws IllegalAccessException 
		 */
		private StringBuffer parsePrams(String key, String... params) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException{
			
				  
				   // Builds a query string from a properties entry named by key, holding
				   // comma-separated name:value pairs. A value containing "$" after its first
				   // character takes the next vararg in order; a value in braces names a static
				   // String field of Constants read by reflection; any other value is sent
				   // literally. For example "a:x$,b:{MAC},c:1" with argument "v" gives "a=v&b="
				   // plus the encoded MAC plus "&c=1".
				   String value = (String) ReadPropertieUtil.readPropertieFileAllMap(getClass(), "params.properties").get(key);
				   String[] _value = value.split(",");
				   
				   StringBuffer strParams = new StringBuffer();
				   String newParam;
				   String newKey;
				   String newValue;
				   int ind = 0;
				   for(int i = 0 ; i < _value.length ; i++ ){
					   
					   newParam = _value[i];
					   String[] param = newParam.split(":");
					   newKey = param[0];
					   newValue =param[1];
					   
					   // The separator goes before every pair except the first, so the string has
					   // no leading or trailing "&".
					   if(i !=0){
							strParams.append("&");
					   }
					   
					   // indexOf must be greater than 0, so a value that starts with "$" is sent
					   // as a literal, not replaced.
					   if(newValue.indexOf("$") > 0){
						   strParams.append(newKey + "=" + URLEncoder.encode(params[ind], "UTF-8"));
						   // ind advances only on "$" values, so varargs are consumed in the order
						   // those values appear.
						   ind ++;
					   }else if(newValue.startsWith("{")){						   
						   Class cls = Class.forName("com.telnovan.agent.common.Constants");
						   // Strips every brace so that only the field name is left for
						   // getDeclaredField.
						   newValue = newValue.replaceAll("\\{", "").replaceAll("\\}", "");
						   Field field = cls.getDeclaredField(newValue);
						   String ndvalue = (String) field.get(null);
						   strParams.append(newKey + "=" + URLEncoder.encode(ndvalue, "UTF-8"));
					   }else{
						   strParams.append(newKey + "=" + URLEncoder.encode(newValue, "UTF-8"));
					   }
				   }
				   
			return strParams;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test","查规格详情："+result);
			// The user cancelled the dialog and then left or searched again, which dropped the
			// selection: the reply belongs to no shown record.
			if(currentCkdhIndex == -1){
				return;
			}
			// Clears before parsing so a reply for a new selection replaces the previous record's
			// rows.
			factoryGuigeList.clear();
			// The delivery number is re-read from the current selection only for the log messages.
			String delivery = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();

			if(result != null && !"".equals(result)){
				factoryGuige(result, delivery);
			}else{
				HankookLog.info(LogTag,"查询规格信息     出库单："+delivery +"---网络或服务器异常!");
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
			}
			factoryGuigeAdapter.notifyDataSetChanged();
			// Called after the list is refilled, including when it is left empty.
			factoryGuigeAdapter.changeColor(factoryGuigeList);
			

		}
	}

	@Override
	public void SlidingFinish() {
		super.finish();
		currentCkdhIndex=-1;
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the HankooktiredbManager created with this activity, which initView used for the
		// type list.
		if(db != null){
			db.closeDatabase();
		}
	}
}
