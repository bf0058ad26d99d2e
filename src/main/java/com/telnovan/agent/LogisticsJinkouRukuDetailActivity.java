/*
 * Drives a scan-entry screen for receiving goods against one order number and spec code. Each
 * barcode, read from a scanner field or typed in by hand, is checked and then posted to the server
 * at once, stored locally as unsubmitted, or queued until a batch size is reached and posted
 * together. Server replies are sorted into success, duplicate, error and needs-confirmation
 * outcomes, which update on-screen counters, a local barcode table and sound, vibration and toast
 * feedback. The counter labels are the working state: their text is parsed, incremented and
 * written back, and on exit all of them are posted before the screen closes. A global batch flag
 * in Constants decides between immediate and batched submission; the checkbox sets it, and exit
 * and destroy reset it.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsJinkouRukuDetailActivity extends BaseActivity {

	private TextView title_tv=null;
	private TextView tv_departname=null;
	private TextView tv_deviceid=null;
	private TextView ck_chukudanhao=null;
	private TextView rk_ggcode=null;
	private TextView ck_wuliugongsi=null;
	private TextView ck_xuqiushuliang=null;
	private TextView ck_shijishuliang=null;
	private TextView ck_luntaiguige=null;
	private TextView ck_wuliugongsi_view=null;
	private EditText et_barcode=null;
	private TextView agent_rk_barcode_tmp=null;
	private CheckBox checkbox_autosubmit;
	/**
	 * Static, so its value is shared by every instance of this activity. onTextChanged sets it and
	 * afterTextChanged reads it for the same edit: 3 marks a new barcode to submit, 4 a repeat of
	 * the previous one, 1 and 2 record appended and cleared input, and 0 covers anything else.
	 */
	private static int tmflag;
	private ImageView iv_back;
	private TextView tv_wtj,tv_ycsl,tv_xqnum,tv_sjnum,tv_sucnum,tv_cfnum;
	private TextView tv_fangda,tv_bbqrsl;
	private PopupWindow mPopupwindow;
	private PopupWindow xqsPopupwindow;
	private PopupWindow bigDetailPopupwindow;
	private RelativeLayout rl_chuku_content;
	private EditText et_autoprint;
	private Button btn_autoprint;
	/**
	 * Order number this screen works on; together with ggcode it keys every local query and every
	 * server call.
	 */
	private String currentCkdh="";
	private String ckrq;
	private String ggcode="";
	private String ggdesc="";
	private String xqsl;
	private String sjsl;
	private String tar_code="";
	private String wlgs;
	/**
	 * Stays 0 until tmSubmit has made sure a local header row exists for this order and spec, then
	 * becomes 1 so that check runs once per screen.
	 */
	private int flag=0;
	private HankooktiredbManager db = new HankooktiredbManager();
	private Vibrator mVibrator;
	/**
	 * Counts barcodes stored locally since the last batch post while batch mode is on; reset to 0
	 * when it reaches Constants.MaxSubmitNum.
	 */
	private int noSubmitNum=0;
	private MediaPlayer mediaPlayer;
	/**
	 * Barcode of the scan currently in the input field, empty between scans. Clearing the field
	 * resets it through the watcher, so the next read counts as a fresh scan.
	 */
	private String barcode="";
	/**
	 * Always holds exactly one entry, the previously accepted barcode, which is used to reject an
	 * immediate repeat scan.
	 */
	private List<String> judgebarList=new ArrayList<String>();
	private TextView fangdatishi;
	private List<Factory_ck_barinfo> barinfolist;
	/**
	 * wtjnum is only advanced by SMsubmitTask when a post gets no reply; sucnum and ycnum are only
	 * advanced by forceSubmitTask.
	 */
	private int wtjnum,sucnum,ycnum;
	private static String LogTag="物流入库";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_jinkouruku_detail);
		// Views must be bound before the extras below are written into them.
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Prepares the alert sound used for repeat scans and for server replies that ask for it.
		// If the asset cannot be opened, the descriptor stays null, setDataSource throws, and the
		// catch below leaves the player without a source.
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer=new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Seed value so the first scan can never match the previous barcode.
		judgebarList.add("_");
		Bundle bundle = this.getIntent().getExtras();
		// Order details come from the launching screen; without a ckdh extra the order fields keep
		// their initial values.
		if (bundle != null && bundle.getString("ckdh") != null) {
			currentCkdh = bundle.getString("ckdh");
			ggcode=bundle.getString("ggcode");
			ggdesc = bundle.getString("guige");
			xqsl=bundle.getString("xqsl");
			sjsl=bundle.getString("sjsl");
			ckrq =bundle.getString("ckrq");
			tar_code=bundle.getString("kunnr");
			ck_chukudanhao.setText(currentCkdh);
			rk_ggcode.setText(ggcode);
			ck_xuqiushuliang.setText(xqsl);
			ck_shijishuliang.setText(sjsl);
			tv_xqnum.setText(xqsl);
			tv_sjnum.setText(sjsl);
			tv_sucnum.setText(""+sucnum);
			ck_luntaiguige.setText(ggdesc);
		}
		// The initial unsubmitted count comes from the local table, not from the order extras.
		barinfolist=db.queryWtjData(currentCkdh,ggcode);
		tv_wtj.setText(""+barinfolist.size());

		// Scanner input arrives as text in this field. onTextChanged classifies each change using
		// the current barcode and the previous one, and afterTextChanged acts on that result
		// through tmflag.
		et_barcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String barcodetmp;
				// Carriage returns and line feeds sent by the scanner are stripped before any
				// comparison.
				String barcodeSplTmp = s.toString().replaceAll("\n", "").trim()
				.toString().replaceAll("\r", "").trim();
				// Text arrived while a scan was still in the field, so a second read was appended.
				// If the field contains the current barcode, only its last 10 characters (all of a
				// shorter field) are kept:
				// with current ABCDEFGHIJ and field ABCDEFGHIJKLMNOPQRST, the new barcode is
				// KLMNOPQRST. That value is stored locally as unsubmitted rather than posted. A
				// change that leaves only the current barcode, such as a trailing Enter, is no
				// second read.
				if(barcode.length()>0&&barcodeSplTmp.length()>0&&!barcodeSplTmp.equals(barcode)){
					barcodetmp=barcodeSplTmp.toString();
					if(barcodetmp.indexOf(barcode)>=0){
						barcodetmp=barcodetmp.substring(Math.max(0,barcodetmp.length()-10));
					}
					// autoPrint is 1 when the manual-entry button is showing and 0 in scan mode;
					// it is stored and sent as the input type of the barcode.
					String autoPrint;
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						autoPrint="1";
					}else{
						autoPrint="0";
					}
					db.addDatatoBcmDetail(barcodetmp, ggcode, currentCkdh, tar_code,Constants.BC_FG_WLRKJK , "0", "", "", "",autoPrint);
					tmflag=1;
					barinfolist=db.queryWtjData(currentCkdh,ggcode);
					HankookLog.info(LogTag, "条码扫描："+barcodetmp+",入库单号："+currentCkdh+",规格号："+ggcode+"---连续扫码未提交!");
					tv_wtj.setText(""+barinfolist.size());
				}else if(barcode.length()>0&&barcodeSplTmp.length()==0){
					tmflag=2;
					barcode="";
				}else if(barcode.length()==0&&barcodeSplTmp.length()>0){
					if(barcodeSplTmp.toString().equals(judgebarList.get(0))){
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						tmflag=4;
						HankookLog.info(LogTag, "条码扫描："+barcodeSplTmp.toString()+",出库单号："+currentCkdh+",规格号："+ggcode+"---和上条条码重复，不做处理!");
					}else{
						// Accepted: remembered both as the current scan and as the new previous
						// barcode, then submitted by afterTextChanged.
						tmflag=3;
						barcode=barcodeSplTmp.toString();
						judgebarList.clear();
						judgebarList.add(barcodeSplTmp.toString());
					}
				}else{
					tmflag=0;
					System.out.println("12536435423145325423457654234568254");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String barcodeSplTmp = s.toString().replaceAll("\n", "").trim()
				.toString().replaceAll("\r", "").trim();
				// Both callbacks fire for the same edit, so the tmflag set in onTextChanged
				// decides the action here. Clearing the field in case 4 re-enters onTextChanged
				// with empty text, which resets barcode.
				if(tmflag==3){
					saoma(barcodeSplTmp);
				}else if(tmflag==4){
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}
		});
		
		

	}



	/**
	 * Handles one accepted barcode coming from the scanner watcher or from btnautoprint. Input
	 * under 8 characters after trimming is rejected with a toast, except that empty input is
	 * ignored silently. Otherwise the barcode is posted at once, stored for the next batch, or
	 * stored locally when offline, and the input fields are cleared so the watcher resets for the
	 * next scan.
	 */
	public void saoma(String tm){
		String barcodeSplTmp = tm.toString().replaceAll("\n", "").trim()
		.toString().replaceAll("\r", "").trim();
		if (barcodeSplTmp.length() < 8) {
			if(!"".equals(barcodeSplTmp.toString())){
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode = "";
				showToast(barcodeSplTmp+ "条码格式不正确，请重新扫描！",
																				Toast.LENGTH_LONG);
			}
		} else {
			// Refreshes the count from the local table before it is parsed and incremented below;
			// the refresh is skipped when the label already shows 0.
			if(!"0".equals(tv_wtj.getText().toString())){
				barinfolist=db.queryWtjData(currentCkdh,ggcode);
				tv_wtj.setText(""+barinfolist.size());
			}
			// 网络OK
			if (isOnline()) {
				// FiveSubmitFlag is the batch-mode switch set by the checkbox; when it is off,
				// each barcode is posted on its own.
				if (!Constants.FiveSubmitFlag) {
					new SMsubmitTask().execute(new String[] { barcodeSplTmp });
				} else {
					// Batch mode: the label is incremented by parsing its text rather than by
					// re-querying, and the row stays local until noSubmitNum reaches MaxSubmitNum.
					// With MaxSubmitNum 5, for example, the fifth stored barcode triggers plck,
					// which posts every unsubmitted row for this order and spec, and the counter
					// restarts at 0.
					noSubmitNum++;
					int wtjsl = Integer.parseInt(tv_wtj.getText().toString().trim());
					tv_wtj.setText(""+ ++wtjsl);
					String autoPrint;
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						autoPrint="1";
					}else{
						autoPrint="0";
					}
					db.addDatatoBcmDetail(barcodeSplTmp, ggcode, currentCkdh, tar_code,Constants.BC_FG_WLRKJK, "0", "", "", "",autoPrint);
					if(noSubmitNum==Constants.MaxSubmitNum){
						plck();
						showToast("批量提交",Toast.LENGTH_LONG);
						et_barcode.setText("");
						et_autoprint.setText("");
						noSubmitNum=0;
					}else{
						et_barcode.setText("");
						et_autoprint.setText("");
						HankookLog.info(LogTag, "条码扫描："+barcodeSplTmp+",入库单号："+currentCkdh+",规格号："+ggcode+"---未提交!");
					}
				}
			} else {
				// Offline: the barcode is kept locally so it can be submitted later from the
				// unsubmitted list.
				showToast("抱歉，网络异常，请到未提交列表进行入库",
						Toast.LENGTH_LONG);
				int wtjsl = Integer.parseInt(tv_wtj.getText().toString().trim());
				tv_wtj.setText(""+ ++wtjsl);
				String autoPrint;
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					autoPrint="1";
				}else{
					autoPrint="0";
				}
				db.addDatatoBcmDetail(barcodeSplTmp, ggcode, currentCkdh, tar_code,
						Constants.BC_FG_WLRKJK, "0", "", "", "",autoPrint);
				HankookLog.info(LogTag, "条码扫描："+barcodeSplTmp+",入库单号："+currentCkdh+",规格号："+ggcode+"---网络异常未提交!");
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		}
	}




	/**
	 * Binds the views and sets up the manual/scan mode toggle, the batch checkbox, and the click
	 * handlers for the back icon and the counters.
	 */
	private void initView(){
		title_tv=(TextView)findViewById(R.id.titleName);
		ck_chukudanhao=(TextView)findViewById(R.id.rk_chukudanhao);
		rk_ggcode=(TextView)findViewById(R.id.rk_ggcode);
		ck_wuliugongsi=(TextView)findViewById(R.id.rk_wuliugongsi);
		ck_wuliugongsi_view=(TextView)findViewById(R.id.rk_wuliugongsi_view);
		ck_xuqiushuliang=(TextView)findViewById(R.id.ru_tv_xqnum);
		ck_shijishuliang=(TextView)findViewById(R.id.ru_tv_sjnum);
		ck_luntaiguige=(TextView)findViewById(R.id.rk_luntaiguige);
		et_barcode=(EditText)findViewById(R.id.rk_et_barcode);
		tv_wtj=(TextView)findViewById(R.id.ru_tv_wtj);
		tv_ycsl=(TextView)findViewById(R.id.ru_tv_ycsl);
		tv_xqnum=(TextView)findViewById(R.id.ru_tv_xqnum);
		tv_sjnum=(TextView)findViewById(R.id.ru_tv_sjnum);
		tv_sucnum=(TextView)findViewById(R.id.ru_tv_sucnum);
		tv_cfnum=(TextView)findViewById(R.id.ru_tv_cfsl);
		checkbox_autosubmit=(CheckBox)findViewById(R.id.checkbox_autosubmit);
		iv_back=(ImageView)findViewById(R.id.back);
		tv_fangda=(TextView)findViewById(R.id.fangdatishi);
		tv_bbqrsl = (TextView) findViewById(R.id.ru_tv_bbqrsl);
		// Counter labels start with a fully transparent background.
		tv_xqnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sjnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sucnum.setBackgroundColor(Color.TRANSPARENT);
		tv_ycsl.setBackgroundColor(Color.TRANSPARENT);
		tv_wtj.setBackgroundColor(Color.TRANSPARENT);


		et_autoprint=(EditText)findViewById(R.id.et_barcode_autoprint);

		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		btn_autoprint = (Button) findViewById(R.id.btn_autoprint);

		// The mode toggle is made visible only when Constants.ISSDSR is not "0".
		if (!"0".equals(Constants.ISSDSR)) {
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}
		
		// Switches between scan mode (barcode field and batch checkbox) and manual mode (entry
		// field and submit button). Every later autoPrint check reads the button's visibility, so
		// this toggle also decides the input type recorded for each barcode.
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_barcode.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					et_barcode.setVisibility(View.GONE);
					checkbox_autosubmit.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
				} else {
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					et_barcode.setVisibility(View.VISIBLE);
					checkbox_autosubmit.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
				}

			}
		});

		

		title_tv.setText(R.string.jinkouruku_wl);
		if("2".equals(Constants.DEPART_TYPE)){
			ck_wuliugongsi_view.setText(R.string.logistics_company);
		}
		tv_departname=(TextView)findViewById(R.id.departName);
		tv_deviceid=(TextView)findViewById(R.id.deviceId);
		// Underlines the unsubmitted and actual-quantity counters, both of which react to taps.
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_sjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 

		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		
		// Batch mode starts off on every opening. The listener copies the checkbox state into the
		// global Constants.FiveSubmitFlag, which saoma reads.
		checkbox_autosubmit.setChecked(false);
		checkbox_autosubmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkbox_autosubmit.setChecked(isChecked);
				Constants.FiveSubmitFlag=isChecked;
			}});
		
		tv_wtj.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}});
		
		tv_xqnum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		// Exit path: a 3-second vibration plus a confirmation dialog. Confirming stores the actual
		// quantity locally and then posts all counters through postDataTask, which finishes the
		// screen; cancelling only stops the vibration.
		iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(3 * 1000);
				new AlertDialog.Builder(LogisticsJinkouRukuDetailActivity.this).setTitle("温馨提示")
						.setMessage("确定要退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								android.util.Log.i("test", "rkd详情退出更改数据库实际数量");
								// tv_sjnum must hold an integer at this point, or parseInt throws.
								db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),
										Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
								new postDataTask().execute();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mVibrator.cancel();
							}
						}).show();
			}});

		// Tapping the actual quantity refreshes it from the server.
		tv_sjnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateSjnumTask().execute();
			}
		});
	
	}


	/**
	 * Submit for manual entry. The input must be non-empty and exactly Constants.BarcodeLength
	 * characters before it reaches saoma, which applies its own minimum of 8.
	 */
	public void btnautoprint(View view) {
		String barcodeSplTmp = et_autoprint.getText().toString().trim();
		if("".equals(barcodeSplTmp)){
			showToast("请输入条码号！",Toast.LENGTH_LONG);
		}else{
			if (barcodeSplTmp.length() != Constants.BarcodeLength){
				showToast("条码长度为10位！",Toast.LENGTH_LONG);
			}else {
				saoma(barcodeSplTmp);
			}
		}
	}

	/**
	 * 进入未提交窗口
	 */
	private void loadWtjActivity(){
		// The unsubmitted list opens only when the counter is above 0. It uses request code 1, and
		// the counts it returns are added to this screen's counters in onActivityResult.
		if(Integer.parseInt(tv_wtj.getText().toString().trim())>0){
			Intent myintent=new Intent(this,FactoryChukuNotSubmitActivity.class);
			myintent.putExtra("ckdh", ck_chukudanhao.getText().toString());
			myintent.putExtra("ckrq", ckrq);
			myintent.putExtra("wlgs", ck_wuliugongsi.getText().toString());
			myintent.putExtra("guige", ggdesc);
			myintent.putExtra("xqsl", tv_xqnum.getText().toString());
			myintent.putExtra("sjsl",tv_sjnum.getText().toString());
			myintent.putExtra("kunnr", tar_code);
			myintent.putExtra("ggcode", ggcode);
			myintent.putExtra("crktype", "wlrk");
			myintent.putExtra("type", 2);
			this.startActivityForResult(myintent, 1);
		}else{
			showToast("您没有未提交的轮胎信息",Toast.LENGTH_LONG);
		}
	}

	
	/**
	 * Runs after the unsubmitted list closes. The unsubmitted count is re-read for the order and
	 * spec named in the result, and the returned oknum, repeatnum, errnum and badnum (each
	 * defaulting to 0) are added to the success, duplicate, error and needs-confirmation counters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(db==null){
			db=new HankooktiredbManager();
		}
		int wtjSize=db.queryWtjData(data.getStringExtra("ckdh"),data.getStringExtra("ggcode")).size();
		tv_wtj.setText(""+wtjSize);
		android.util.Log.i("test", "0x002onactivityResult!!");
		int okNum=data.getIntExtra("oknum", 0);
		int errNum=data.getIntExtra("errnum", 0);
		int repeatNum=data.getIntExtra("repeatnum", 0);
		int badNum=data.getIntExtra("badnum", 0);
		int lsSuc=Integer.parseInt(tv_sucnum.getText().toString())+okNum;
		tv_sucnum.setText(""+lsSuc);
		int lsCf=Integer.parseInt(tv_cfnum.getText().toString())+repeatNum;
		tv_cfnum.setText(""+lsCf);
		int lsECw=Integer.parseInt(tv_ycsl.getText().toString())+errNum;
		tv_ycsl.setText(""+lsECw);
		int lsXqr=Integer.parseInt(tv_bbqrsl.getText().toString())+badNum;
		tv_bbqrsl.setText(""+lsXqr);
	}
	
	
	//一个轮胎提交处理逻辑
	public void tmSubmit(String retval) {
		// Processes a single-barcode reply shaped as {status, data}. On success, data is itself a
		// JSON object whose addnumber decides the outcome: cgsl is success (STATUS 1), cfsl
		// duplicate (2), cwsl error (3), xqrsl needs confirmation (4), and an empty string is
		// stored as 2 without a counter change; any other value stores no STATUS. Any exception is
		// caught and only printed.
		try {
			// Makes sure a local header row exists for this order and spec before the first
			// barcode row is written. The row uses STAT_FLAG 2 and takes both quantities from the
			// labels at that moment.
			if(flag==0){
				if(db.getCKDCount(currentCkdh,ggcode)==0){
					ContentValues ctv = new ContentValues();
					ctv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					ctv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					ctv.put("DELIVERY",currentCkdh);
					ctv.put("MATRN", ggcode);
					ctv.put("KUNNR",tar_code);
					ctv.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
					ctv.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
					ctv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					ctv.put("STAT_FLAG","2");
					db.addCKD(ctv);
				}
				flag=1;
			}
			JSONObject jobj = new JSONObject(retval);
			String status = jobj.getString("status");
			// data is read as a string and parsed again below; an empty string or "[]" counts as
			// no data.
			String data = jobj.getString("data");
			if ("success".equals(status)) {
				if(data!=null&&!"".equals(data)&&!"[]".equals(data)){
					JSONObject retObj=new JSONObject(data);
					// The actual-quantity label is replaced by the server's aq value rather than
					// incremented locally.
					String strsj=retObj.getString("aq");
					tv_sjnum.setText(strsj);
					String content = retObj.getString("addnumber");
					String barcode=retObj.getString("barcode");
					String msg=retObj.getString("msg");
					// Parsed before any counter or table update, so a non-numeric showMsg skips
					// all of them and leaves the input fields uncleared.
					int showMsg=Integer.parseInt(retObj.getString("showMsg"));
					ContentValues ctv = new ContentValues();
					String stat_flag;
					if ("cgsl".equals(content)) {
						stat_flag="1";
						int suc=Integer.parseInt(tv_sucnum.getText().toString())+1;
						tv_sucnum.setText(""+suc);
						ctv.put("STATUS", stat_flag);
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---正常成功入库!");
					} else if ("cfsl".equals(content)) {
						stat_flag="2";
						int cf=Integer.parseInt(tv_cfnum.getText().toString())+1;
						tv_cfnum.setText(""+cf);
						ctv.put("STATUS", stat_flag);
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---重复入库!");
					} else if ("cwsl".equals(content)) {
						stat_flag="3";
						int ey=Integer.parseInt(tv_ycsl.getText().toString())+1;
						tv_ycsl.setText(""+ey);
						ctv.put("STATUS", stat_flag);
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---错误入库!");
					} else if ("xqrsl".equals(content)) {
						stat_flag="4";
						int bbqr=Integer.parseInt(tv_bbqrsl.getText().toString())+1;
						tv_bbqrsl.setText(""+bbqr);
						ctv.put("STATUS", stat_flag); // 需本部确认
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+",目的地："+tar_code+","+msg+"---需本部确认!");
					}else if("".equals(content)){
						stat_flag="2";
						ctv.put("STATUS", stat_flag);
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---数量未增加！!");
					}
					String autoPrint;
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						autoPrint="1";
					}else{
						autoPrint="0";
					}
					// Written for every parsed outcome, with SUBMIT_TYPE 1 and the same timestamp
					// format for the create and submit times.
					ctv.put("BARCODE", barcode);
					ctv.put("MATRN", ggcode);
					ctv.put("DELIVERY", currentCkdh);
					ctv.put("MATRN", ggcode);
					ctv.put("KUNNR",tar_code);
					ctv.put("BC_FG", Constants.BC_FG_WLRKJK);
					ctv.put("MSG",msg);
					ctv.put("INPUTTYPE", autoPrint);
					ctv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					ctv.put("SUBMIT_TYPE", "1");
					ctv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					db.addBarcode(ctv);
					// showMsg picks the feedback: 1 gives a toast only, 2 sound and a toast, 3 as
					// noted below, and other values give none. Empty messages are never toasted.
					switch (showMsg) {
					case 1:
						if (!"".equals(msg)){
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 2:
						mediaPlayer.start();
						if (!"".equals(msg)){
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 3:
						// 震动+声音+消息
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
						if (!"".equals(msg)){
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					default:
						break;
					}
				}else{
					showToast("data为空" , Toast.LENGTH_SHORT);
				}
				// Clearing the field re-enters the watcher with empty text, which resets barcode
				// for the next scan.
				et_barcode.setText("");
				et_autoprint.setText("");
			}else if ("error".equals(status)){
				showToast(data,Toast.LENGTH_LONG);
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取PopupWindow实例
	 */
	public void getPopupInstance(JSONObject jsondata) {
		// Acts as a toggle. An existing window is dismissed, but the field stays set, so only the
		// popup's own buttons or the back key clear it and allow a new one to be built. Building
		// does not show the window; the caller has to.
		if (null != mPopupwindow) {
			mPopupwindow.dismiss();
			return;
		} else {
			initPopupWindow(jsondata);
		}
	}
	
	/**
	 * 获取PopupWindow实例
	 */
	public void getxqsPopupInstance(String xqsl) {
		// Same toggle rule as getPopupInstance, applied to the need-quantity editor.
		if (null != xqsPopupwindow) {
			xqsPopupwindow.dismiss();
			return;
		} else {
			initxqsPopupWindow(xqsl);
		}
	}

	
	public void getBigDetailPopupInstance() {
		// Same toggle rule, applied to the detail popup.
		if (null != bigDetailPopupwindow) {
			bigDetailPopupwindow.dismiss();
			return;
		} else {
			initbigDetailPopupwindow();
		}
	}
	
	/**
	 * 弹框处理
	 */
	public void initPopupWindow(final JSONObject jsondata) {
		// Builds the force-submit popup from a JSON object that must carry err_msg, barcode,
		// err_type and seq. A missing err_msg only leaves the prompt text unset.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popubwindow = layoutInflater.inflate(R.layout.popup_smresult, null);
		TextView pop_tsinfo=(TextView)popubwindow.findViewById(R.id.pop_tsinfo);
		final EditText describ=(EditText)popubwindow.findViewById(R.id.pop_describ);
		Button btn_cancle=(Button)popubwindow.findViewById(R.id.pop_btn_cancle);
		Button btn_submit=(Button)popubwindow.findViewById(R.id.pop_btn_submit);
		try {
			pop_tsinfo.setText(jsondata.getString("err_msg")+",请填写您强制提交的描述:");
		} catch (Exception e) {
			e.printStackTrace();
		}

		//取消事件
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupwindow.dismiss();
				mPopupwindow=null;
			}
		});
		//提交事件
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A description is required. The four task arguments must stay in this order,
					// because forceSubmitTask reads them by position.
					if("".equals(describ.getText().toString().trim())){
						showToast("请填写描述信息", Toast.LENGTH_SHORT);
					}else{
						new forceSubmitTask().execute(jsondata.getString("barcode"),jsondata.getString("err_type"),
								jsondata.getString("seq"),describ.getText().toString().trim());
						android.util.Log.i("test", jsondata.getString("barcode")+","+jsondata.getString("err_type")+","
								+jsondata.getString("seq")+","+describ.getText().toString().trim());
						mPopupwindow.dismiss();
						mPopupwindow=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 260 pixels wide, with the height wrapping the content.
		mPopupwindow = new PopupWindow(popubwindow, 260,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		//获取焦点
		mPopupwindow.setFocusable(true);
		//PopupWindow之外的区域是否可以
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}
	
	/**
	 * 弹框处理
	 */
	public void initxqsPopupWindow(String xqsnum) {
		// Editor for the need quantity, prefilled with the current label value. Its buttons change
		// the number by one with no bounds, so it can go below zero.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popubwindow = layoutInflater.inflate(R.layout.popup_changexqsl, null);
		popubwindow.setFocusable(true);
		popubwindow.setFocusableInTouchMode(true);
        final EditText et_xqsnum=(EditText)popubwindow.findViewById(R.id.et_changexq);
		Button btn_add=(Button)popubwindow.findViewById(R.id.changexqs_add);
		Button btn_cancle=(Button)popubwindow.findViewById(R.id.changexqs_back);
		Button btn_ok=(Button)popubwindow.findViewById(R.id.changexqs_ok);
		et_xqsnum.setText(xqsnum);
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num=Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText(""+ ++num);
			}
		});
		
		// This button, bound to changexqs_back, decrements the quantity.
		btn_cancle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int num=Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText(""+ --num);
			}
		});
		
		// Confirming writes the new need quantity to the label and to the local delivery row, logs
		// the old and new values, and discards the popup so the next key press builds a fresh one.
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String oldxqsl=tv_xqnum.getText().toString();
				String newxqsl=et_xqsnum.getText().toString().trim();
				tv_xqnum.setText(newxqsl);
				tv_xqnum.setText(et_xqsnum.getText().toString().trim());
				db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim())
						, Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
				HankookLog.info(LogTag, "修改需求数量：入库单号："+currentCkdh+",规格号："+ggcode+",原需求量："+oldxqsl+"，新需求量："+newxqsl);
				xqsPopupwindow.dismiss();
				xqsPopupwindow=null;
			}});

		xqsPopupwindow = new PopupWindow(popubwindow, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		//获取焦点
		xqsPopupwindow.setFocusable(true);
		xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		//PopupWindow之外的区域是否可以
		xqsPopupwindow.setOutsideTouchable(true);
		xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}
	
	
	/**
	 * 详情页面
	 */
	public void initbigDetailPopupwindow() {
		// Shows a larger copy of the spec description, the need and actual quantities, and wlgs,
		// taken from the current state when the popup is built; it does not update afterwards.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popubwindow = layoutInflater.inflate(R.layout.popup_bigdetail, null);
		popubwindow.setFocusable(true);
		popubwindow.setFocusableInTouchMode(true);
        final TextView bigdetail_xqsl=(TextView)popubwindow.findViewById(R.id.popup_bigditail_xqnum);
        final TextView bigdetail_sjsl=(TextView)popubwindow.findViewById(R.id.popup_bigditail_sjnum);
        final TextView bigdetail_ggdesc=(TextView)popubwindow.findViewById(R.id.popup_bigditail_ggdesc);
        final TextView bigdetail_wlgs=(TextView)popubwindow.findViewById(R.id.popup_bigditail_wlgs);
        String xqsl=tv_xqnum.getText().toString().trim();
        String sjsl=tv_sjnum.getText().toString().trim();
        bigdetail_ggdesc.setText(ggdesc);
		bigdetail_xqsl.setText(xqsl);
		bigdetail_sjsl.setText(sjsl);
		bigdetail_wlgs.setText(wlgs);

		bigDetailPopupwindow = new PopupWindow(popubwindow, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		//获取焦点
		bigDetailPopupwindow.setFocusable(true);
		bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		//PopupWindow之外的区域是否可以
		bigDetailPopupwindow.setOutsideTouchable(true);
		bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	
	// 按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes any open popup and clears its field, then asks for exit confirmation
		// through the same flow as the back icon.
		if(keyCode==KeyEvent.KEYCODE_BACK) {	
			Log.i("test", "fanhui!");
			if (null != mPopupwindow) {
				mPopupwindow.dismiss();
				mPopupwindow = null;
			}
			if (null != xqsPopupwindow) {
				xqsPopupwindow.dismiss();
				xqsPopupwindow = null;
			}
			if (null != bigDetailPopupwindow) {
				bigDetailPopupwindow.dismiss();
				bigDetailPopupwindow = null;
			}
			mVibrator.vibrate(3 * 1000);
			new AlertDialog.Builder(LogisticsJinkouRukuDetailActivity.this).setTitle("温馨提示")
			.setMessage("确定要退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),
							Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
					new postDataTask().execute();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mVibrator.cancel();
				}
			}).show();
			// The dialog decides; the default handling would finish the screen at once.
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
			// Consumed while the barcode field has focus, so the up key cannot move focus away
			// from it.
			if(et_barcode.hasFocus()){
				return true;
			}
		}else if(keyCode ==KeyEvent.KEYCODE_F8){
			// 此键不做处理
		}else if(keyCode ==KeyEvent.KEYCODE_F7){
			// 修改需求数量
			getxqsPopupInstance(tv_xqnum.getText().toString().trim());
			// When no window exists a new one was just built; when one did exist it was just
			// dismissed and is shown again here. Either way it is centred, anchored on the view
			// popup_tv_rkdh.
			xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER, 0, 0);
			xqsPopupwindow.setOutsideTouchable(true);
			xqsPopupwindow.setFocusable(true);
		}else if(keyCode ==158){
			loadWtjActivity();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 批量提交
	 */
	public void plck(){
		//query data from local 
		JSONArray jsonarry=db.queryWtjDatas(currentCkdh,ggcode);
		// Wraps all unsubmitted rows for this order and spec as {datalist: [...]}; nothing is
		// posted when there are none.
		if(jsonarry!=null&&jsonarry.length()>0){
			JSONObject postdatas=new JSONObject();
			try {
				postdatas.put("datalist", jsonarry);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new plckTask().execute(postdatas.toString());
		}
	}
	
	
	/**
	 * 批量提交处理结果
	 */
	public void updatePageCount( int ok, int err, int repeat, int bad){
		// Adds batch results to the counters, each of whose labels must hold an integer. The
		// unsubmitted count is re-read after plckTask has updated the row status locally.
		int lsSuc=Integer.parseInt(tv_sucnum.getText().toString())+ok;
		tv_sucnum.setText(""+lsSuc);
		int lsCf=Integer.parseInt(tv_cfnum.getText().toString())+repeat;
		tv_cfnum.setText(""+lsCf);
		int lsECw=Integer.parseInt(tv_ycsl.getText().toString())+err;
		tv_ycsl.setText(""+lsECw);
		int lsXqr=Integer.parseInt(tv_bbqrsl.getText().toString())+bad;
		tv_bbqrsl.setText(""+lsXqr);
		barinfolist=db.queryWtjData(currentCkdh,ggcode);
		tv_wtj.setText(""+barinfolist.size());
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        // Releases the alert sound player created in onCreate.
        mediaPlayer.stop();
        mediaPlayer.release();
        // Resets the global batch flag so the next screen starts in single-submit mode.
        Constants.FiveSubmitFlag=false;
		if(db!=null){
			db.closeDatabase();
		}
    }



	// submit page counts to server
	class postDataTask extends AsyncTask<String, Integer, String> {

		ProgressDialog pd;
		JSONObject map=new JSONObject();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String retval = null;
			try {

					// All seven counters are read from their labels and sent as {"clist": {...}}
					// together with the order number.
					map.put("rq", tv_xqnum.getText().toString());
					map.put("aq", tv_sjnum.getText().toString());
					map.put("cgsl", tv_sucnum.getText().toString());
					map.put("cfsl", tv_cfnum.getText().toString());
					map.put("cwsl", tv_ycsl.getText().toString());
					map.put("xqrsl", tv_bbqrsl.getText().toString());
					map.put("wtjsl", tv_wtj.getText().toString());

				Map postData = new HashMap();
				postData.put("clist", map);
				JSONObject jsonSource = new JSONObject(postData);
				Log.i("test", "json========" + jsonSource.toString());

				String url = Constants.URL_POSTDATA;
				Log.i(TAG, url);

				// mac is appended without URL encoding, unlike the other fields.
				String param ="type=" + URLEncoder.encode("905", "UTF-8")+ "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8")
						+"&mac=" + Constants.MAC
						+"&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8")
						+"&ctype=" + URLEncoder.encode(Constants.TK_CTYPE_WLRK, "UTF-8")
						+"&clist=" + URLEncoder.encode(jsonSource.toString(), "UTF-8");
				retval = NetHelper.httpStringPost(url, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a success status finishes the screen. A null or empty reply also finishes it
			// after a toast, while a reply with any other status keeps the screen open.
			if(result!=null&&!"".equals(result)){
				Log.i("test", "wlrk更新data=" + result);
				try {
					JSONObject jobj=new JSONObject(result);
					String status=jobj.getString("status");
					String retdata=jobj.getString("data");
					if("success".equals(status)){
						HankookLog.info(LogTag, "退出页面，保存相关数量。需求数量："+map.getString("rq")+",实际数量："+map.getString("aq")+",成功数量："+map.getString("cgsl")
								+",重复数量："+map.getString("cfsl")+",无情报数量："+map.getString("cwsl")+",需本部确认数量："+map.getString("xqrsl")+",未提交数量："+map.getString("wtjsl"));
						Constants.FiveSubmitFlag = false;//发停止提交指令
						mVibrator.cancel();
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					mVibrator.cancel();
					showToast("网络或服务器异常",Toast.LENGTH_LONG);
					HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。需求数量："+map.getString("rq")+",实际数量："+map.getString("aq")+",成功数量："+map.getString("cgsl")
							+",重复数量："+map.getString("cfsl")+",无情报数量："+map.getString("cwsl")+",需本部确认数量："+map.getString("xqrsl")+",未提交数量："+map.getString("wtjsl"));
					mVibrator.cancel();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// submit some barcodes to server
	class plckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String retval = null;
			try {
				// Posts the batch JSON that plck built, passed in as params[0], as form fields
				// along with the device and department codes.
				String url = Constants.URL_Service_PLSC;
				List paramList = new ArrayList();
				paramList.add(new BasicNameValuePair("type", "900"));
				paramList.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
				paramList.add(new BasicNameValuePair("mac", Constants.MAC));
				paramList.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
				paramList.add(new BasicNameValuePair("bl", params[0]));
				retval = NetHelper.httpObjectDoPost(url, paramList);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null&&!"".equals(result)){
				Log.i("test", "plckSUBMIT.result=" + result);
				try {
					JSONObject jobj=new JSONObject(result);
					if("success".equals(jobj.getString("status"))){
						// oks, errs, repeats and bads list the barcodes in each outcome; each list
						// goes to the matching local status update when non-empty, and the four
						// counts go to updatePageCount.
						String retdata=jobj.getString("data");
						JSONObject retObj=new JSONObject(retdata);
						String oks=retObj.getString("oks");
						String errs=retObj.getString("errs");
						String bads=retObj.getString("bads");
						String repeats=retObj.getString("repeats");
						retObj.getString("msg");
						int okCount=Integer.parseInt(retObj.getString("okCount"));
						int errCount=Integer.parseInt(retObj.getString("errCount"));
						int repeatCount=Integer.parseInt(retObj.getString("repeatCount"));
						int badCount=Integer.parseInt(retObj.getString("badCount"));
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
						updatePageCount(okCount, errCount, repeatCount, badCount);
						StringBuffer logText=new StringBuffer()
								.append("批量自动提交,成功量："+okCount+",条码为： "+oks)
								.append("，重复量："+repeatCount+",条码为： "+repeats)
								.append("，无情报量："+errCount+",条码为： "+errs)
								.append("，需本部确认量："+badCount+",条码为： "+bads);
						HankookLog.info(LogTag, logText.toString());
						barinfolist=db.queryWtjData(currentCkdh,ggcode);
						tv_wtj.setText(""+barinfolist.size());
					}else{
						showToast(jobj.getString("data"),Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
			}
		}
	}
	
	// query the actual quantity from server
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so the user can hide it while the query continues;
			// onPostExecute dismisses it in every case.
			pd=new ProgressDialog(LogisticsJinkouRukuDetailActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			pd.setCancelable(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String retval = null;
			try {
				String url = Constants.URL_UPDATE_SJSL;
				Log.i(TAG, url);

				String param ="type=" + URLEncoder.encode("901", "UTF-8") 
						+ "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8")
						+"&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")
						+"&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8")
						+"&ggcode=" + URLEncoder.encode(ggcode, "UTF-8");

				retval = NetHelper.httpStringPost(url, param);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(result!=null&&!"".equals(result)){
				Log.i("test", "入库更新实际数量=" + result);
				try {
					JSONObject jobj=new JSONObject(result);
					String status=jobj.getString("status");
					String retdata=jobj.getString("data");
					if("success".equals(status)){
						// data is a JSON array, and the AQ value of its first element becomes the
						// actual quantity.
						JSONArray jsonarr=new JSONArray(retdata);
						JSONObject jo = (JSONObject) jsonarr.get(0);
						tv_sjnum.setText(jo.getString("AQ"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
			}
		}
	}
	
	// force submit one barcode to server
	class forceSubmitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String retval = null;
			try {
				// params hold barcode, error type, seq and description, in the order
				// initPopupWindow passes them.
				Log.i("test","params:"+params[0]+","+params[1]+","+params[2]+","+params[3]);

				// The type field carries the same path that is appended to the service URL.
				String url = Constants.Service_URL+"/ck/dockdqzck";
				String param =
						"mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") +
						"&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") +
						"&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") +
						"&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") +
						"&qztype=" + URLEncoder.encode(params[1], "UTF-8") +
						"&qzdesc=" + URLEncoder.encode(params[3], "UTF-8") +
						"&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") +
						"&ggcode=" + URLEncoder.encode(ggcode, "UTF-8") +
						"&tar_code=" + URLEncoder.encode(tar_code, "UTF-8") +
						"&barcode=" + URLEncoder.encode(params[0], "UTF-8") +
						"&seq=" + URLEncoder.encode(params[2], "UTF-8") +
						"&type=" + URLEncoder.encode("/ck/dockdqzck", "UTF-8") +
						"&ggdesc=" + URLEncoder.encode(ggdesc, "UTF-8");

				retval = NetHelper.httpStringPost(url, param);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return retval;
			}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result!=null&&!"".equals(result)){
					Log.i("test", "forceSUBMIT.result=" + result);
					JSONObject jobj=new JSONObject(result);
					String status=jobj.getString("status");
					String retdata=jobj.getString("data");
					if("success".equals(status)){
						JSONObject retObj=new JSONObject(retdata);
						// On success the actual-quantity label takes the reply's rq value. The
						// success and error labels are set from the sucnum and ycnum fields rather
						// than from their current text.
						tv_sjnum.setText(retObj.getString("rq"));
						sucnum++;
						tv_sucnum.setText(""+sucnum);
						ycnum++;
						tv_ycsl.setText(""+ycnum);
						showToast("已强制入库",Toast.LENGTH_LONG);

					}else{
						showToast(retdata,Toast.LENGTH_LONG);
					}
				}else{
					showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	
	// submit one barcode to server
	class SMsubmitTask extends AsyncTask<String, Integer, String> {
		/**
		 * The barcode posted, stored as unsubmitted when no reply comes.
		 */
		private String tm;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			tm = params[0];
			String retval = null;
			try {
				String url = Constants.URL_Logistics_JinkouBarcode;
				String autoPrint;
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					autoPrint="1";
				}else{
					autoPrint="0";
				}
				// Posts the barcode with the order, spec, target code and input type; tmSubmit
				// handles any non-empty reply.
				String param = "type=" + URLEncoder.encode("223", "UTF-8") +
						"&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") +
						"&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") +
						"&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") +
						"&barcode=" +URLEncoder.encode(params[0],"UTF-8") +
						"&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") +
						"&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") +
						"&ggcode=" + URLEncoder.encode(ggcode, "UTF-8") +
						"&tar_code=" + URLEncoder.encode(tar_code, "UTF-8")+
						"&inputtype=" + autoPrint;
				retval = NetHelper.httpStringPost(url, param);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && !"".equals(result)) {
				Log.i("test", "123smSUBMIT.result="+result);
				tmSubmit(result);
				
			} else {
				// No reply: the barcode posted is cut to its last
				// Constants.BarcodeLength characters, and stored locally as unsubmitted. For
				// example, a 12-character field with length 10 keeps characters 3 to 12.
				String barcodeSplTmp = tm;
				if (barcodeSplTmp.length() > Constants.BarcodeLength) {
					barcodeSplTmp = barcodeSplTmp.substring(barcodeSplTmp
							.length()
							- Constants.BarcodeLength);
				}
				String autoPrint;
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					autoPrint="1";
				}else{
					autoPrint="0";
				}
				db.addDatatoBcmDetail(barcodeSplTmp, ggcode, currentCkdh, tar_code,Constants.BC_FG_WLRKJK, "0", "", "", "",autoPrint);
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "条码扫描："+barcodeSplTmp+",入库单号："+currentCkdh+",规格号："+ggcode+"---未提交!");
				// The label is re-read from the local table, which also holds the rows stored
				// before; wtjnum counts only the posts in this screen that got no reply.
				wtjnum++;
				barinfolist=db.queryWtjData(currentCkdh,ggcode);
				tv_wtj.setText(""+barinfolist.size());
				et_barcode.setText("");
				et_autoprint.setText("");
			}
			
		}
	}
	
	
	/* adapter
	 * 
	 */
	public class BarcodeChukuListAdapter extends BaseAdapter {
		/**
		 * Rows are HashMaps with a barcode key, each shown in one item_ck_barcode view.
		 */
		private ArrayList dataList;
		private LayoutInflater inflater;
		private Context context;

		public BarcodeChukuListAdapter(Context context, ArrayList dataList) {
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(context);
		}

		public ArrayList getDataList() {
			return dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = (HashMap) dataList.get(position);
			// A recycled view is reused; a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_ck_barcode, null);
			}
			convertView.setBackgroundColor(Color.WHITE);
			TextView tv_barcode = (TextView) convertView
					.findViewById(R.id.tv_barcode);
			tv_barcode.setTextColor(Color.BLACK);

			tv_barcode.setText(map.get("barcode").toString());

			// Rows alternate: odd positions are almost white and even positions light blue, both
			// with alpha 250.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}
			return convertView;
		}
	}



}
