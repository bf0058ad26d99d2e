/*
 * Shows the barcodes saved locally as not yet submitted for one order number (ckdh) and spec code
 * (ggcode), and lets the user upload them all in one batch or revoke selected ones. onCreate reads
 * the intent extras and sets the labels, then initData loads the barcodes from the local database
 * into listinfo, which the adapter displays. Row selection lives in the adapter's static map from
 * getIsSelected, keyed by row position. plck sends every pending row through plckTask, whose
 * onPostExecute applies the server's per-barcode outcome to the database, adds to the counters,
 * reloads the list and finishes once it is empty. Every exit sets result code 2 with ckdh and
 * ggcode.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.FactoryChukuWtjListAdatpter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_ck_barinfo;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工厂出库未提交条码批量操作
 */
public class FactoryChukuNotSubmitActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener{
	private TextView title;
	private ImageView btn_back;
	private SlidingRelativeLayout sliding_notsubmit;
	private ListView wtj_listinfo;
	//待提交的条码
	private List<String> listinfo = new ArrayList<String>();
	private TextView wtj_chukudanhao,wtj_chukuriqi,wtj_lundaiguige;
	private TextView wtj_wuliugongsi;
	private FactoryChukuWtjListAdatpter wtjadapter;
	private CheckBox allchoice;
	private Button wtj_btn_submit;
	/**
	 * Static, so the value chosen from the intent type in onCreate is shared by every instance and
	 * kept after this screen closes; it prefixes every HankookLog entry written here.
	 */
	private static String LogTag = "工厂出库-未提交批量操作";
	private LinearLayout ll_wtj_content2,ll_ck_content3;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView tv_dhdesc,tv_datedesc;
	
	/**
	 * ckdh and ggcode are the keys for every database query and update on this screen, and they
	 * are also sent back in each result intent.
	 */
	private String ckdh = "";
	private String ggcode = "";
	private String ggdesc = "";
	private String tar_code = "";
	private HankooktiredbManager db = new HankooktiredbManager();
	private List<Factory_ck_barinfo> barinfolist;
	/**
	 * Maps barcode to create time; rebuilt on each initData, so a duplicate barcode keeps only its
	 * last create time.
	 */
	private Map<String,String> timeMap;
	/**
	 * Running totals over all successful uploads while this screen is open; they are never reset
	 * and are returned to the caller on exit.
	 */
	private int okCount,errCount,repeatCount,badCount;
	private int[] checkedposition;
	/**
	 * Only "wlrk" and "gcck" change the labels; any other value, including null, leaves the
	 * layout's default text.
	 */
	private String crktype = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_notsubmit);
		sliding_notsubmit = (SlidingRelativeLayout) findViewById(R.id.sliding_notsubmit);
		wtj_listinfo = (ListView) findViewById(R.id.gc_ck_wtj_listinfo);
		
		title = (TextView)findViewById(R.id.titleName);
		title.setText(R.string.weitijiao);
		
		wtj_listinfo = (ListView) findViewById(R.id.gc_ck_wtj_listinfo);
		wtj_chukudanhao = (TextView) findViewById(R.id.wtj_chukudanhao);
		wtj_chukuriqi = (TextView) findViewById(R.id.wtj_chukuriqi);
		wtj_lundaiguige = (TextView) findViewById(R.id.wtj_luntaiguige);
		wtj_wuliugongsi = (TextView) findViewById(R.id.wtj_wuliugongsi);
		tv_dhdesc = (TextView) findViewById(R.id.tv_dhdesc);
		tv_datedesc = (TextView) findViewById(R.id.tv_datedesc);
		allchoice = (CheckBox) findViewById(R.id.wtj_allchoicecb);
		btn_back = (ImageView) findViewById(R.id.back);
		wtj_btn_submit = (Button) findViewById(R.id.wtj_btn_submit);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		//隐藏1
		ll_ck_content3 = (LinearLayout) findViewById(R.id.ll_ck_content3);
		//隐藏2
		ll_wtj_content2 = (LinearLayout) findViewById(R.id.ll_wtj_content2);
		
		sliding_notsubmit.SetOnTouchActivitySlidingListener(this);
		
		// Both values must be non-null, otherwise neither header field is filled.
		if(Constants.DESTINATION != null && Constants.DEVICEID != null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		
		Intent intent = getIntent();
		ckdh = intent.getStringExtra("ckdh");
		ggcode = intent.getStringExtra("ggcode");
		ggdesc = intent.getStringExtra("guige");
		String ckrq = intent.getStringExtra("ckrq");
		String wlgs = intent.getStringExtra("wlgs");
		crktype = intent.getStringExtra("crktype");
		// The type switch and the header fields are only set when a ckdh extra is present. Types
		// 2, 4 and 5 hide two layout sections, and types 4 and 5 replace the passed date with
		// today's date.
		if(null != intent && intent.getStringExtra("ckdh") != null){
			int state = intent.getIntExtra("type", 0);
			switch (state) {
			case 1:
				LogTag = "工厂出库-未提交批量操作";
				break;
			case 2:
				LogTag = "物流入库-未提交批量操作";
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;
			case 3:
				LogTag = "物流出库-未提交批量操作";
				break;
			case 4:
				LogTag = "代理商入库-未提交批量操作";
				ckrq = Tools.getCurrentDate();
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;
			case 5:
				LogTag = "代理商出库-未提交批量操作";
				ckrq = Tools.getCurrentDate();
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			tar_code = intent.getStringExtra("kunnr");
			wtj_chukudanhao.setText(ckdh);
			wtj_chukuriqi.setText(ckrq);
			wtj_wuliugongsi.setText(wlgs);
			wtj_lundaiguige.setText(ggdesc);
			
		}
		
		if("wlrk".equals(crktype)){
			tv_dhdesc.setText("入库单号：");
			tv_datedesc.setText("入库日期：");
			wtj_btn_submit.setText("全部入库");
		}else if("gcck".equals(crktype)){
			tv_dhdesc.setText("出库单号：");
			tv_datedesc.setText("出库日期：");
			wtj_btn_submit.setText("全部出库");
		}
		
		// Must run before the adapter is built because the adapter is given the listinfo
		// reference; later reloads change that same list, so notifyDataSetChanged is enough to
		// refresh it.
		initData();
		
		wtjadapter = new FactoryChukuWtjListAdatpter(this, listinfo);
		
		wtj_listinfo.setAdapter(wtjadapter);
		
		//点击条目切换选中状态
		wtj_listinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag holds its holder; the toggled state is written into the
				// shared map by position so that cancleplck can read it.
				FactoryChukuWtjListAdatpter.NotsubmitViewHolder holder = (FactoryChukuWtjListAdatpter.NotsubmitViewHolder) view.getTag();//得到选中的条目
				holder.wtj_cb.toggle();//切换复选框选中状态
				FactoryChukuWtjListAdatpter.getIsSelected().put(position, holder.wtj_cb.isChecked());	
			}
		});
		/**
		 * 全选（最多前10条）
		 */
		allchoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Select-all covers at most the first 10 rows: with 25 rows, only positions 0 to 9
				// change, and unchecking clears only those same rows.
				int length = 0;
				if(listinfo.size()<10){
					length = listinfo.size();
				}else{
					length = 10;
				}
				if(isChecked){
					for(int i = 0;i<length;i++){
						FactoryChukuWtjListAdatpter.getIsSelected().put(i, true);
					}
				}else{
					for(int i = 0;i<length;i++){
						FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
					}
				}
				wtjadapter.notifyDataSetChanged();
				
			}
		});
		/**
		 * 返回按钮
		 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button's result also carries the bad count under the key "badnum".
				Intent intent = new Intent();
				intent.putExtra("ckdh", ckdh);
				intent.putExtra("ggcode", ggcode);
				intent.putExtra("oknum", okCount);
				intent.putExtra("errnum", errCount);
				intent.putExtra("repeatnum", repeatCount);
				intent.putExtra("badnum", badCount);
				setResult(2, intent);
				FactoryChukuNotSubmitActivity.this.finish();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Appends to listinfo without clearing it, so callers that reload must clear it first or
		// rows would be duplicated.
		barinfolist = db.queryWtjData(ckdh,ggcode);
		
		timeMap = new HashMap<String, String>();
		for(int i=0;i<barinfolist.size();i++){
			listinfo.add(barinfolist.get(i).getBarcode());
			timeMap.put(barinfolist.get(i).getBarcode(), barinfolist.get(i).getCreate_time());
		}
	}
	
	/**
	 * 批量提交
	 */
	public void plck(View v){
		// Uploads every pending row for this order and spec, whether or not it is checked; a null
		// or empty array does nothing and shows no message.
		JSONArray array = db.queryWtjDatas(ckdh,ggcode);
		if(null != array && array.length()>0){
			JSONObject json = new JSONObject();
			try {
				json.put("datalist", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String plckstring = json.toString();
			plckTask plcktask = new plckTask();
			plcktask.execute(plckstring);
			
		}
		
	}
	/**
	 * 调用批量上传接口
	 *
	 */
	class plckTask extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			// Posts form fields (type 900, device id, MAC, departure code) with the JSON batch
			// under "bl"; any exception leaves result null, which onPostExecute reports as a
			// network or server error.
			String result = null;
			try {
				String url = Constants.URL_Service_PLSC;

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	        	params.add(new BasicNameValuePair("type", "900"));
				params.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
				params.add(new BasicNameValuePair("mac", Constants.MAC));
				params.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
				params.add(new BasicNameValuePair("bl", strings[0]));

				result = NetHelper.httpObjectDoPost(url,params);
				
			} catch(Exception ex) {
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply counts as a failure and no database rows change.
			if(result!=null && !"".equals(result)){
				String oks = "";//成功条码
				String errs = "";//错误条码
				String bads = "";//坏胎条码
				String repeats = "";//重复条码
				Log.i("test", "plckSUBMIT.result="+result);
				try {
					JSONObject response = new JSONObject(result);
					String status = response.getString("status");
					// On success, data is itself a JSON string holding the barcode lists and
					// counts. If a key is missing or a count is not numeric, the catch below skips
					// every later step, so counters already added stay added.
					if("success".equals(status)){
						JSONObject dataJson = null;
						String data = response.getString("data");
						dataJson = new JSONObject(data);
						 oks = dataJson.getString("oks");
						 errs = dataJson.getString("errs");
						 bads = dataJson.getString("bads");
						 repeats = dataJson.getString("repeats");
						String msg = dataJson.getString("msg");
						// Counts accumulate across batches: an earlier okCount of 3 plus a reply
						// of "5" gives 8.
						okCount+=Integer.parseInt(dataJson.getString("okCount"));
						errCount+=Integer.parseInt(dataJson.getString("errCount"));
						repeatCount+=Integer.parseInt(dataJson.getString("repeatCount"));
						badCount+=Integer.parseInt(dataJson.getString("badCount"));
						// Each non-empty list is stamped with the current time in yyyyMMddHHmmss
						// format and moved to its own status, so those rows leave the pending
						// query.
						if(!"".equals(oks)){
							db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
						}
						if(!"".equals(errs)){
							db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
						}
						if(!"".equals(repeats)){
							db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
						}
						if(!"".equals(bads)){
							db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
						}
						// Reload from the database, then clear the selection for every new
						// position, because the old positions no longer match the same barcodes.
						listinfo.clear();
						initData();
						for(int i=0;i<listinfo.size();i++){
							FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
						}
						allchoice.setChecked(false);
						wtjadapter.notifyDataSetChanged();
						showToast(msg, Toast.LENGTH_LONG);
						// finish does not return, so the summary log below is still written after
						// the screen is closed.
						if(listinfo.size() == 0){//所有条码都提交完成
							Intent intent = new Intent();
							intent.putExtra("ckdh", ckdh);
							intent.putExtra("ggcode", ggcode);
							intent.putExtra("oknum", okCount);
							intent.putExtra("errnum", errCount);
							intent.putExtra("repeatnum", repeatCount);
							intent.putExtra("badnum", badCount);
							setResult(2, intent);
							FactoryChukuNotSubmitActivity.this.finish();
						}
						StringBuffer sb = new StringBuffer();
						sb.append("后台自动上传,"+"成功量："+okCount+",条码为： "+oks);
						sb.append(",重复量："+repeatCount+",条码为： "+repeats);
						sb.append(",错误量："+errCount+",条码为： "+errs);
						HankookLog.info(LogTag, sb.toString());
					}else{
						showToast(response.getString("data"), Toast.LENGTH_LONG);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			
			
		}
	}

	/**
	 * 撤销选中的条码
	 */
	
	public void cancleplck(View v){
		// Builds a comma-separated list of SQL-quoted barcodes from the checked positions;
		// selecting A and B gives 'A','B', and the trailing comma is cut off before use.
		StringBuffer sb = new StringBuffer();
		int num = 0;
		for(int i = 0;i<listinfo.size();i++){
			if(FactoryChukuWtjListAdatpter.getIsSelected().get(i)){
				sb.append(DatabaseUtils.sqlEscapeString(listinfo.get(i))+",");
				num ++;
			}
		}
		if(num == 0){
			showToast("请选择要撤销的条码", Toast.LENGTH_LONG);
			return;
		}
		
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否确定撤销选择的条码？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The database is updated before the reload, so the revoked barcodes disappear
				// from the list.
				db.cancleWtj(Tools.getFormatTime("yyyyMMddHHmmss"), sb.toString().substring(0, sb.toString().length()-1));
				dialog.dismiss();
				listinfo.clear();
				initData();
				wtjadapter.notifyDataSetChanged();
				if(listinfo.size() == 0){
					// This result carries only ckdh and ggcode, with no counts.
					Intent intent = new Intent();
					intent.putExtra("ckdh", ckdh);
					intent.putExtra("ggcode", ggcode);
					setResult(2, intent);
					FactoryChukuNotSubmitActivity.this.finish();
				}
				allchoice.setChecked(false);
				// Clears every entry in the map, including positions beyond the new, shorter list.
				int length = FactoryChukuWtjListAdatpter.getIsSelected().size();
				for(int i = 0;i<length;i++){
					FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
				}
				// The log keeps the trailing comma from the built list.
				HankookLog.info(LogTag, "PDA撤销条码:" + String.valueOf(sb));
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void SlidingFinish() {
		// Called by SlidingRelativeLayout when the swipe-to-close gesture ends; the result
		// carries the same counts as the back button.
		Intent intent = new Intent();
		intent.putExtra("ckdh", ckdh);
		intent.putExtra("ggcode", ggcode);
		intent.putExtra("oknum", okCount);
		intent.putExtra("errnum", errCount);
		intent.putExtra("repeatnum", repeatCount);
		intent.putExtra("badnum", badCount);
		setResult(2, intent);
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key sets the result and finishes, but the event is still passed to the
		// superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			Intent intent = new Intent();
			intent.putExtra("ckdh", ckdh);
			intent.putExtra("ggcode", ggcode);
			intent.putExtra("oknum", okCount);
			intent.putExtra("errnum", errCount);
			intent.putExtra("repeatnum", repeatCount);
			intent.putExtra("badnum", badCount);
			setResult(2, intent);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database manager that was created as a field and used by every query and
		// update above.
		db.closeDatabase();
	}
}
