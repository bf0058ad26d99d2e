/*
 * Runs the tire outbound scanning screen for one agent destination, counting each barcode against
 * a delivery number fetched from the server. initView reads the destination from the intent and
 * starts NewAgentCkdTask, which fills in the delivery number and schedules a one-shot alarm.
 * Scanner text goes through the TextWatcher in onCreate, which decides whether to call saoma;
 * saoma posts online through SMsubmitTask, whose reply tmSubmit turns into counter updates and a
 * local barcode record. Failed or offline scans are stored locally as not submitted, and tv_wtj
 * shows how many there are. On exit, postDataTask sends the counters, which exist only as
 * TextView text, to the server.
 */
package com.telnovan.agent;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.SuccessAdapter;
import com.telnovan.agent.common.AppManager;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentChukuSuccess;
import com.telnovan.agent.entity.Factory_ck_barinfo;
import com.telnovan.agent.utils.ReadPropertieUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentChukuDetailActivity extends BaseActivity {

	private TextView title_tv = null; //Titlebar 标题控件

	private TextView tv_departname = null; //出库点名称

	private TextView tv_deviceid = null; //设备号

	private TextView tv_agent_number = null;;// 轮胎数量

	private TextView tv_xbbqr;// 需本部确认

	private TextView agent_rk_barcode_tmp;//文本框

	private TextView fangdatishi;//切换文本框和输入框的快捷键

	private CheckBox cb_autoprint;// 复选框

	private EditText agent_ck_barcode = null;//EditText条碼輸入框

	private EditText et_autoprint;// 输入框
	private TextView tv_agent_ckdh;//出库单号

	private TextView tv_zmdname;//目的地名称

	private Button btn_autoprint;// 手动提交按钮

	/**
	 * These views hold the running counts as decimal text, and every update parses them back with
	 * Integer.parseInt, so they must always contain a plain integer.
	 */
	private TextView tv_sucnum, tv_cfnum, tv_cwnum, tv_wtj;//成功 , 重复 , 错误 , 未提交 数量

	/**
	 * Refilled from db.queryWtjData, and only its size is used, as the pending count in tv_wtj.
	 */
	private List<Factory_ck_barinfo> barinfolist;

	private ImageView iv_back;

	/**
	 * These three are overwritten with the server's time, nightTime and timeDiff when the delivery
	 * number arrives; only timeDiff affects the alarm delay.
	 */
	private Long serverTime = SystemClock.elapsedRealtime();//当前时间

	private Long nightTime=System.currentTimeMillis();

	private Long timeDiff=System.currentTimeMillis();
	/**
	 * 当前目的地代码
	 */
	String CurrentZmdCode = null;

	/**
	 * Reset to 0 after any non-empty submit reply and incremented after each failed one, so the
	 * failure toast appears on the 1st, 6th, 11th… consecutive failure.
	 */
	private int OFFLINE_TIME = 0;//网络异常次数

	private Vibrator mVibrator;

	private MediaPlayer mediaPlayer;

	/**
	 * Static, so its value is shared by all instances and outlives the activity. onTextChanged
	 * sets it and afterTextChanged reads it for the same edit: 3 submits the scan, 4 clears the
	 * fields after a duplicate.
	 */
	private static int tmflag ;

	private static String LogTag="代理商出库";

	private static String TAG = AgentChukuDetailActivity.class.getSimpleName();

	private HankooktiredbManager db = new HankooktiredbManager();

	private String zmdname = "";

	/**
	 * Becomes 1 after the first tmSubmit, so the delivery header row is checked and inserted at
	 * most once per activity instance.
	 */
	private int flag = 0;//出库单记录是否已写入本地

	/**
	 * Last accepted scan text; empty means the next non-empty text in the scan field counts as a
	 * new scan.
	 */
	private String barcode="";

	/**
	 * Set to the delivery number whenever a new one arrives, and used as the delivery key for
	 * queryWtjData in saoma, SMsubmitTask and onActivityResult.
	 */
	private String currentCkdbh="";

	/**
	 * Holds exactly one element, the last accepted scan, and is seeded with "_" in onCreate so
	 * get(0) is valid before the first scan.
	 */
	private List<String> judgebarList = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_chuku_detail);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		c.setTimeInMillis(SystemClock.elapsedRealtime());//刷新当前时间
		initView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 隐藏默认的软键盘

		// 获取震动服务
		mVibrator = (Vibrator) this.getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		AssetFileDescriptor afd = null;
		try {
			// The prepared player replays this asset through start() for duplicate and warning
			// feedback, and onDestroy releases it.
			afd = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Switches between the scanner field and the manual field with its submit button; other
		// methods treat a visible btn_autoprint as meaning manual input (inputtype/autoprint = 1).
		fangdatishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (agent_ck_barcode.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					agent_ck_barcode.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
					et_autoprint.setFocusable(true);
					et_autoprint.setFocusableInTouchMode(true);
					et_autoprint.requestFocus();
				} else {
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					agent_ck_barcode.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
					agent_ck_barcode.setFocusable(true);
					agent_ck_barcode.setFocusableInTouchMode(true);
					agent_ck_barcode.requestFocus();
				}
			}
		});

		judgebarList.add("_");

		// Keeps the soft keyboard closed whenever the scan field gains focus.
		agent_ck_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		agent_ck_barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Strips line breaks that scanners append, so "ABCDE12345\n" becomes "ABCDE12345".
				String sc = s.toString().replaceAll("\n","").trim().replaceAll("\r","").trim();
				// State 3 means onTextChanged accepted a new, non-duplicate scan, so it is
				// submitted now. Clearing the fields later fires this watcher again with empty
				// text.
				if(tmflag == 3){
					saoma(sc);
				}else if(tmflag == 4){
					agent_ck_barcode.setText("");
					et_autoprint.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String delivery = tv_agent_ckdh.getText().toString().trim();
				String change = s.toString().replaceAll("\n","").trim().replaceAll("\r","").trim();//去掉换行符
				// Text arrived while a previous scan was still in the field. Example: barcode
				// "ABCDE12345" and field "ABCDE12345XYZ9876543" contain it, so the last ten
				// characters "XYZ9876543" are stored locally as not submitted instead of being
				// sent; a shorter field is stored whole. A change that leaves only the barcode,
				// such as a trailing Enter, is no second read.
				if(barcode.length()>0 && change.length()>0 && !change.equals(barcode)){//保存第一个条码
					if(change.indexOf(barcode)>=0){//包含上一个条码
						change = change.substring(Math.max(0,change.length()-10));//截取后十位
					}
					int autoprint=0;
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						autoprint=1;
					}
					/** 将条码保存到本地待提交区 */
					db.addDatatoBcmDetail(change, "", delivery, CurrentZmdCode, Constants.BC_FG_DLSCK,"0","","","",autoprint+"");
					/**  用于判断是否连续扫码 */
					tmflag = 1;
					barinfolist = db.queryWtjData(delivery,"");
					HankookLog.info(LogTag, "条码扫描：" + change + ",出库单号：" + delivery + ",目的地：" + CurrentZmdCode+":"+zmdname+"---连续扫码,未提交!");
					tv_wtj.setText("" + barinfolist.size());
				}else if(barcode.length()>0 && change.length()==0){
					tmflag = 2;
					barcode = "";
				}else if(barcode.length()==0 && change.length()>0){
					//判断条码是否重复
					if(change.equals(judgebarList.get(0))){
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
						int cfsl = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfnum.setText(""+(cfsl+1));
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						tmflag = 4;
						HankookLog.info(LogTag, "条码扫描：" + change + ",出库单号：" + delivery+"---和上条条码重复，不做处理!");
					}else{
						tmflag = 3;

						barcode = change;
						judgebarList.clear();
						judgebarList.add(change);
					}
				}else{
					tmflag = 0;
				}
			}
		});

	}

	/**
	 * Entry point for one barcode, reached from the watcher and from btnautoprint. Text of length
	 * 8 or more is sent or stored. A single character is cleared silently, lengths 2–7 are cleared
	 * with a format toast, and empty text does nothing.
	 */
	public void  saoma(String txt){
		txt = txt.replaceAll("\n","").trim().replaceAll("\r","").trim();
		if (txt.length() >= 8) {
			/** 判断是否有本地条码待提交 */
			if (!"0".equals(tv_wtj.getText().toString())) {
				/**  刷新未提交数量 */
				barinfolist = db.queryWtjData(currentCkdbh, "");
				tv_wtj.setText("" + barinfolist.size());
			}

			String ckdcode = tv_agent_ckdh.getText().toString().trim();
			/** 条码直接提交到后台 */
			if (isOnline()) {
				new SMsubmitTask().execute(ckdcode, "", txt, CurrentZmdCode);
			} else {
				showToast("网络异常，保存到未提交列表进行入库", Toast.LENGTH_LONG);
				int barcount = Integer.parseInt(tv_wtj.getText().toString().trim()) + 1;
				tv_wtj.setText(barcount + "");
				int autoprint=0;
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					autoprint=1;
				}
				db.addDatatoBcmDetail(txt, "",ckdcode, CurrentZmdCode, Constants.BC_FG_DLSCK,"0","","","",autoprint+"");
				HankookLog.info(LogTag, "条码扫描：" + txt + ",出库单号：" + ckdcode+ ",目的地：" +CurrentZmdCode+":"+zmdname+ "---网络异常,未提交!");
				// Clearing the fields re-enters the watcher with empty text, which resets barcode
				// so the next scan is accepted.
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
			}
		} else {
			if(txt.length()==1){
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				barcode="";
			}
			if (!"".equals(txt) && txt.length() != 1) {
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				barcode = "";
				showToast(txt + "条码格式不正确，请重新扫描！", Toast.LENGTH_LONG);
			}
		}
	}

	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_agent_number = (TextView) findViewById(R.id.tv_agent_number);
		tv_xbbqr = (TextView) findViewById(R.id.agentck_tv_bbxqrsl);
		agent_rk_barcode_tmp = (TextView) findViewById(R.id.agent_rk_barcode_tmp);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		agent_ck_barcode = (EditText)findViewById(R.id.agent_ck_barcode);
		title_tv.setText(R.string.chuku);

		tv_sucnum = (TextView) findViewById(R.id.agentck_tv_sucnum);
		tv_cfnum = (TextView) findViewById(R.id.agentck_tv_cfsl);
		tv_cwnum = (TextView) findViewById(R.id.agentck_tv_ycsl);
		tv_wtj = (TextView) findViewById(R.id.agentck_tv_wtj);

		iv_back = (ImageView) findViewById(R.id.back);
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
		tv_agent_number.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线

		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);

			tv_deviceid.setText(Constants.DEVICEID);
		}

		tv_agent_ckdh = (TextView) findViewById(R.id.tv_agent_ckdh);
		tv_zmdname = (TextView) findViewById(R.id.tv_zmdname);

		cb_autoprint = (CheckBox) findViewById(R.id.checkbox_auto);

		et_autoprint = (EditText) findViewById(R.id.agentrk_et_barcode_autoprint);

		fangdatishi = (TextView) findViewById(R.id.fangdatishi);

		btn_autoprint = (Button) findViewById(R.id.btn_autoprint);

		// The manual-entry toggle is shown only when Constants.ISSDSR is not "0".
		if(!"0".equals(Constants.ISSDSR)){
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}
		// Without a zmdcode extra no delivery number is requested, and tv_agent_ckdh keeps its
		// layout text.
		Bundle bd = getIntent().getExtras();

		if (bd != null) {
			if (bd.getString("zmdcode") != null) {

				CurrentZmdCode = bd.getString("zmdcode");

				zmdname = bd.getString("zmdname");

				tv_zmdname.setText(zmdname); //刷新目的地名称

				/** 获取出库单号 */
				newAgentCkd(CurrentZmdCode);

			}
		}

		// NewAgentCkdTask finishes later, so this first pending count is keyed on whatever
		// tv_agent_ckdh shows before the server reply.
		barinfolist = db.queryWtjData(tv_agent_ckdh.getText().toString(), "");
		tv_wtj.setText("" + barinfolist.size());

		tv_wtj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}
		});

		// 轮胎数量
		tv_agent_number.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadSuccessDataTask().execute(tv_agent_ckdh
						.getText().toString().trim());
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 3-second vibration continues until the user confirms or cancels; confirming
				// runs postDataTask, which finishes the activity.
				mVibrator.vibrate(3000);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AgentChukuDetailActivity.this);
				builder.setTitle("温馨提示")
						.setMessage("确定要退出？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
														int arg1) {
										new postDataTask()
												.execute();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										mVibrator.cancel();
									}
								}).show();
			}
		});

	}

	/**
	 * Takes a View so it can serve as a click handler. It requires exactly Constants.BarcodeLength
	 * characters, stricter than saoma's minimum of 8, before submitting.
	 */
	public void btnautoprint(View view) {
		String barcode = et_autoprint.getText().toString().trim();

		if ("".equals(barcode)) {
			showToast("请输入条码号！", Toast.LENGTH_LONG);
		} else if (barcode.length() != Constants.BarcodeLength) {
			showToast("条码长度为10位！", Toast.LENGTH_LONG);
		} else {
			saoma(barcode);
		}

	}

	/** 加载未提交页面 */
	private void loadWtjActivity() {
		// Opens the not-submitted list only when the count is positive; request code 1 returns to
		// onActivityResult, which adds that screen's results to the counters.
		int WTJ = Integer.parseInt(tv_wtj.getText().toString().trim());
		if (WTJ > 0) {
			Intent intent = new Intent(this, FactoryChukuNotSubmitActivity.class);

			intent.putExtra("ckdh", tv_agent_ckdh.getText().toString());//delivery-出库单号
			intent.putExtra("ckrq", "");      //creation_date-请求日期
			intent.putExtra("guige", "");        //matnr-轮胎规格
			intent.putExtra("xqsl", "");     //input_quantity-请求数量
			intent.putExtra("sjsl", "");     //ACTUAL_QUANTITY<br>-出库实绩数量
			intent.putExtra("kunnr", CurrentZmdCode);       //KUNNR<br>-目的地回传代码
			intent.putExtra("ggcode", "");
			intent.putExtra("crktype", "dlsck");                 //出库单类型
			intent.putExtra("type", 5);
			startActivityForResult(intent, 1);
		}else{
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}


	}

	public void tmSubmit(String result) {
		try {
			String delivery = tv_agent_ckdh.getText().toString().trim();

			// On the first reply, ensures a local delivery header (status flag "1", creation time
			// yyyyMMddHHmmss) exists for the current delivery number.
			if (flag == 0) {
				ContentValues cv = null;
				int count = db.getCKDCount(delivery,"");
				if (count == 0) {
					cv = new ContentValues();
					cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					cv.put("DELIVERY", delivery);
					cv.put("MATRN", "");
					cv.put("KUNNR", CurrentZmdCode);
					cv.put("REQUEST_QUANTITY", "");
					cv.put("ACTUAL_QUANTITY", "");
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("STAT_FLAG", "1");
					db.addCKD(cv);
				}
				flag = 1;
			}

			ContentValues cvC = null;

			// The reply holds status, aq, and data, a JSON object string with addnumber, msg and
			// showMsg; a missing key throws into the catch below.
			JSONObject obj = new JSONObject(result);

			String status = obj.getString("status");
			String data = obj.getString("data");

			if ("success".equals(status)) {

				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					JSONObject jsonobj = new JSONObject(data);

					String statusbarcode = jsonobj.getString("addnumber");//操作返回值

					String tv_sucnumorirg = obj.getString("aq");//数量显示数目
					// The fields are still filled at this point because they are cleared only
					// after the reply is handled, so the stored barcode is the one just submitted.
					String barcorigin = agent_ck_barcode.getText().toString().trim();
					int autoprint=0;
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						barcorigin = et_autoprint.getText().toString();
						autoprint=1;
					}

					String msg = jsonobj.getString("msg");

					int showMsg = Integer.parseInt(jsonobj.getString("showMsg"));//显示输入状态

					cvC = new ContentValues();

					// The server total aq goes into both views first, and the cgsl branch then
					// adds one to tv_sucnum. Example: aq "12" with addnumber "cgsl" shows 13 in
					// tv_sucnum and 12 in tv_agent_number.
					tv_sucnum.setText(tv_sucnumorirg);//数量显示
					tv_agent_number.setText(tv_sucnumorirg);//数量显示

					// 根据返回值进行分析
					if ("cgsl".equals(statusbarcode)) {
						int cgct = Integer.parseInt(tv_sucnum.getText().toString());
						tv_sucnum.setText("" + (cgct + 1));
						cvC.put("STATUS", "1");
						HankookLog.info(LogTag, "条码扫描：" + barcorigin + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+":"+zmdname+"," + msg
								+ "---正常成功出库!");
					} else if ("cfsl".equals(statusbarcode)) {
						int cfct = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfnum.setText("" + (cfct + 1));
						cvC.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcorigin + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+":"+zmdname+"," + msg
								+ "---重复出库!");
					} else if ("cwsl".equals(statusbarcode)) {
						int cwct = Integer.parseInt(tv_cwnum.getText().toString());
						tv_cwnum.setText("" + (cwct + 1));
						cvC.put("STATUS", "3");
						HankookLog.info(LogTag, "条码扫描：" + barcorigin + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+":"+zmdname+"," + msg
								+ "---错误出库!");
					} else if ("xqrsl".equals(statusbarcode)) {
						int rqct = Integer.parseInt(tv_xbbqr.getText().toString());
						tv_xbbqr.setText("" + (rqct + 1));
						cvC.put("STATUS", "4");
						HankookLog.info(LogTag, "条码扫描：" + barcorigin + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+":"+zmdname+"," + msg
								+ "---需本部确认!");
					}else if ("".equals(statusbarcode)) {
						cvC.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcorigin + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+":"+zmdname+"," + msg
								+ "---数量未增加！!");
					}

					cvC.put("BARCODE", barcorigin);
					cvC.put("MATRN", "");
					cvC.put("DELIVERY", delivery);
					cvC.put("KUNNR", CurrentZmdCode);
					cvC.put("BC_FG", Constants.BC_FG_DLSCK);
					cvC.put("MSG", msg);
					cvC.put("INPUTTYPE", autoprint+"");
					cvC.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cvC.put("SUBMIT_TYPE", "1");
					cvC.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					db.addBarcode(cvC);

					// showMsg sets the feedback level: 1 shows a toast only, 2 adds the sound, and
					// 3 adds the sound and vibration. The toast is skipped when msg is empty.
					if (showMsg == 1) {
						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
					} else if (showMsg == 2) {
						this.mediaPlayer.start();

						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
					} else if (showMsg == 3) {
						this.mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200}, -1);
						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
					}
				} else {
					//[]数据为空
					showToast("服务器异常", Toast.LENGTH_SHORT);
				}
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
			} else if ("error".equals(status)) {
				if(!"".equals(data)){
					showToast(data, Toast.LENGTH_LONG);
					agent_ck_barcode.setText("");
					et_autoprint.setText("");
					AlertDialog.Builder builder = new AlertDialog.Builder(AgentChukuDetailActivity.this);
					builder.setTitle("提示")
							.setMessage(data)
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											new postDataTask().execute();
										}
									}).show();
				}
			}
		} catch (Exception e) {
			// On any parse failure only the scan field is cleared; the counters and the local
			// store stay as they were.
			e.printStackTrace();
			agent_ck_barcode.setText("");
		}
	}

	/**
	 * 拼接请求参数
	 * @param keys 参数配置文件中对应的key
	 * @param orvlues 如果有替换参数，则需要传入替换参数
	 * @return 拼接好的请求参数
	 * @throws UnsupportedEncodingException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private StringBuffer parsePrams(String keys,String orvlues[]) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// Builds a form body from the params.properties entry for keys, a comma-separated list of
		// name:value pairs. A value containing "$" after its first character takes the next
		// orvlues element in order. A value in braces, such as {DEVICEID}, is read by reflection
		// as the static String field of that name in Constants. Any other value is sent literally.
		// All values are URL-encoded and pairs are joined with "&". A missing key or a pair
		// without ":" throws.
		Map map = ReadPropertieUtil.readPropertieFileAllMap(this.getClass(),"params.properties");
		String datatmp = (String) map.get(keys);
		String tmp[] = datatmp.split(",");
		StringBuffer sbuf = new StringBuffer();
		int k =0;
		for(int i = 0;i<tmp.length;i++){
			String url[] = tmp[i].split(":");
			String urkey = url[0];
			String urvalue = url[1];
			if(i!=0){
				sbuf.append("&");
			}
			if(urvalue.indexOf("$") > 0){
				sbuf.append(urkey + "=" + URLEncoder.encode(orvlues[k], "UTF-8"));
				k++;
			}else if(urvalue.startsWith("{")){
				/**如果是{符开头的则从Constants中获取参数*/
				urvalue = urvalue.replaceAll("\\{","");
				urvalue = urvalue.replaceAll("\\}","");
				Field field = Class.forName("com.telnovan.agent.common.Constants").getDeclaredField(urvalue);
				urvalue = (String)field.get(null);
				sbuf.append(urkey + "=" + URLEncoder.encode(urvalue, "UTF-8"));
			}else{
				sbuf.append(urkey + "=" + URLEncoder.encode(urvalue, "UTF-8"));
			}
		}
		return sbuf;
	}

	/**异步提交单条条码任务*/
	class SMsubmitTask extends AsyncTask<String, Integer, String> {

		/**
		 * Read when the task is created on the UI thread, so doInBackground never touches the
		 * view.
		 */
		boolean btn_autoprint_shown =btn_autoprint.isShown();

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// params arrive as (ckdcode, "", txt, CurrentZmdCode) and fill the "$"
				// placeholders of entry "303" in that order.
				StringBuffer url = parsePrams("303",params);
				url.append("&inputtype=" + (btn_autoprint_shown==true?"1":"0"));
				result = NetHelper.httpStringPost(Constants.URL_AGENT_Chuku_Barcode, url.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any non-empty reply goes to tmSubmit; a null or empty reply saves the scan locally
			// as not submitted.
			if (result != null && !"".equals(result)) {
				tmSubmit(result);
				OFFLINE_TIME = 0;
			} else {
				String barcode = agent_ck_barcode.getText().toString().trim();

				// Keeps only the last BarcodeLength characters of the scan field. In manual mode
				// the manual field's text is used instead.
				if (barcode.length() > Constants.BarcodeLength) {
					barcode = barcode.substring(barcode.length() - Constants.BarcodeLength);
				}

				String delivery = tv_agent_ckdh.getText().toString().trim();
				int inputtype = 0;
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					barcode = et_autoprint.getText().toString().trim();
					inputtype = 1;
				}
				db.addDatatoBcmDetail(barcode, "",delivery,
						CurrentZmdCode, Constants.BC_FG_DLSCK, "0", "","","",inputtype+"");

				if (OFFLINE_TIME % 5 == 0) {
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}

				OFFLINE_TIME += 1;
				barinfolist = db.queryWtjData(currentCkdbh,"");
				tv_wtj.setText("" + barinfolist.size());
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + delivery + ",目的地："+CurrentZmdCode+"："+zmdname+"---未提交!");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 此处为返回的上一个Activity的未提交条码信息
		super.onActivityResult(requestCode, resultCode, data);
		if (db == null) {
			db = new HankooktiredbManager();
		}
		String delivery = currentCkdbh;
		int wtjnum = db.queryWtjData(delivery,null).size();

		tv_wtj.setText("" + wtjnum);

		int okn = data.getIntExtra("oknum", 0);
		int cwn = data.getIntExtra("errnum", 0);
		int cfn = data.getIntExtra("repeatnum", 0);
		int xbn = data.getIntExtra("badnum", 0);

		int cgtmsum = Integer.parseInt(tv_sucnum.getText().toString());
		cgtmsum += okn;
		tv_sucnum.setText(cgtmsum + "");

		int cftmsum = Integer.parseInt(tv_cfnum.getText().toString());
		cftmsum += cfn;
		tv_cfnum.setText(cftmsum + "");

		int cwtmsum = Integer.parseInt(tv_cwnum.getText().toString());
		cwtmsum += cwn;
		tv_cwnum.setText(cwtmsum + "");

		int xbtmsum = Integer.parseInt(tv_xbbqr.getText().toString());
		xbtmsum += xbn;
		tv_xbbqr.setText(xbtmsum + "");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the event. The call key is always blocked, and while the scan
		// field is visible, key-down of delete and digits 0–9 is blocked so the keypad cannot edit
		// it.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {//屏蔽拨号键5
			return true;
		}
		if(agent_ck_barcode.getVisibility()==View.VISIBLE){//输入框可见才能屏蔽
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {//删除键
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_0) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_1) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_2) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_3) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_4) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_5) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_6) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_7) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_8) {
				return true;
			}
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_9) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * back键弹出退出确认框，条码输入框有焦点时屏蔽上键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and is consumed, so only confirming posts the counters through
		// postDataTask and ends the screen. The up key is swallowed only while the scan field has focus.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {//back键
			mVibrator.vibrate(3000);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AgentChukuDetailActivity.this);
			builder.setTitle("温馨提示")
					.setMessage("确定要退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new postDataTask().execute();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mVibrator.cancel();
				}
			}).show();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && agent_ck_barcode.hasFocus()){//上
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取出库单号
	 */
	private void newAgentCkd(String zmdcode) {
		new NewAgentCkdTask().execute(zmdcode);
	}

	/**
	 * 异步获取出库单号
	 */
	class NewAgentCkdTask extends AsyncTask<String, Integer, String> {
		/**
		 * Non-cancelable progress dialog, dismissed first thing in onPostExecute.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChukuDetailActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... param) {
			String result = null;
			try {
				String urlString = Constants.URL_AGENT_Chuku_NewCkdh;
				StringBuffer params = new StringBuffer();
				// Request type 304 with device, MAC, departure point and type, and the destination
				// code.
				params.append("type=" + 304)
						.append("&dcode=" + Constants.DEVICEID)
						.append("&mac=" + Constants.MAC)
						/**发车地点和发车区分*/
						.append("&depart_code=" + Constants.DEPARTURE_CODE)
						.append("&depart_type=" + Constants.DEPART_TYPE)
						.append("&zmdcode=" + param[0]);
				result = NetHelper.httpStringPost(urlString, params.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				if (result != null && !"".equals(result)) {//将数据取出
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					jsonObj.getString("data");
					if ("success".equals(status)) {
						// JSONObject.getString throws for a missing key rather than returning
						// null, so an absent field ends in the catch below.
						if(jsonObj.getString("delivery")!=null){
							tv_agent_ckdh.setText(jsonObj.getString("delivery"));
							currentCkdbh = jsonObj.getString("delivery");
						}
						if(jsonObj.getString("time")!=null){
							serverTime = jsonObj.getLong("time");
						}
						if(jsonObj.getString("nightTime")!=null){
							nightTime = jsonObj.getLong("nightTime");
						}
						if(jsonObj.getString("timeDiff")!=null){
							timeDiff = jsonObj.getLong("timeDiff");
						}
						Calendar c = Calendar.getInstance();
						c.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));//设定时区

						c.setTimeInMillis(serverTime);//服务器返回的time
						c.setTimeInMillis(nightTime);//服务器返回的nightTime
						c.setTimeInMillis(timeDiff);//服务器返回的timeDiff

						//在这里设置闹钟
						String action = "com.alarm.justonce";
						Intent intent = new Intent(AgentChukuDetailActivity.this, AlarmReceiver.class);
						intent.setAction(action);
						intent.putExtra("CurrentZmdCode",CurrentZmdCode);
						intent.putExtra("zmdname",zmdname);
						intent.putExtra("tag", 1);
						intent.putExtra("ckdcode",currentCkdbh);
						PendingIntent sendpi = PendingIntent.getBroadcast(AgentChukuDetailActivity.this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);

						// The alarm fires on the ELAPSED_REALTIME clock, so the base is the
						// current elapsedRealtime value plus the delay added below.
						c.setTimeInMillis(android.os.SystemClock.elapsedRealtime());//刷新当前时间

						//timediff不超过4小时则按timediff设置提醒时间，否则设置为4小时后
						if ((timeDiff < 4*60*60*1000) || (timeDiff == 4*60*60*1000)){
							c.add(Calendar.MILLISECOND, Integer.valueOf(timeDiff+(""))); //睡眠timediff毫秒
						}else {
							c.add(Calendar.HOUR_OF_DAY, 4);
						}
						//通过AlarmManger来实现定时提醒
						AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);//设置闹钟管理器
						// FLAG_CANCEL_CURRENT plus this cancel keep only one pending alarm for
						// this intent.
						alarmManager.cancel(sendpi);//如果存在着再提交的话，取消上次的
						alarmManager.set(AlarmManager.ELAPSED_REALTIME,c.getTimeInMillis(),sendpi);

						String aq = jsonObj.getString("aq");
						if(aq!=null){
							tv_agent_number.setText(jsonObj.getString("aq"));
						}
					} else {
						// Any non-success status or empty reply shows a dialog whose confirm
						// closes the screen through AppManager.
						AlertDialog.Builder builder = new AlertDialog.Builder(AgentChukuDetailActivity.this);
						builder.setMessage("  获取出库单号失败、重新获取")
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												AppManager.getAppManager().finishActivity(
														AgentChukuDetailActivity.this);
											}
										}).show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(AgentChukuDetailActivity.this);
					builder.setMessage("  获取出库单号失败、重新获取")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											AppManager.getAppManager().finishActivity(
													AgentChukuDetailActivity.this);
										}
									}).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出提交后台方法
	 */
	public class postDataTask extends AsyncTask<String, Integer, String> {

		/**
		 * The counters and delivery number are captured when the task is constructed on the UI
		 * thread, so the values sent are those at exit time.
		 */
		JSONObject map = new JSONObject();

		String tv_sucnum_text = tv_sucnum.getText().toString();
		String tv_cfnum_text = tv_cfnum.getText().toString();
		String tv_cwnum_text = tv_cwnum.getText().toString();
		String tv_xbbqr_text = tv_xbbqr.getText().toString();
		String tv_wtj_text = tv_wtj.getText().toString();

		String tv_agent_ckdh_text = tv_agent_ckdh.getText().toString().trim();

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				map.put("cgsl", tv_sucnum_text);
				map.put("cfsl", tv_cfnum_text);
				map.put("cwsl", tv_cwnum_text);
				map.put("xqrsl", tv_xbbqr_text);
				map.put("wtjsl", tv_wtj_text);

				Map<String,Object> clist = new HashMap<String, Object>();
				clist.put("clist", map);
				JSONObject jsondata = new JSONObject(clist);

				StringBuffer Params = new StringBuffer();
				// Request type 905 sends the counters as clist, a JSON object wrapping cgsl, cfsl,
				// cwsl, xqrsl and wtjsl.
				Params.append("type=" + URLEncoder.encode(905 + "", "UTF-8"));
				Params.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				Params.append("&mac=" + Constants.MAC);
				Params.append("&ckdcode=" + URLEncoder.encode(tv_agent_ckdh_text, "UTF-8"));
				Params.append("&ctype=" + URLEncoder.encode(Constants.TK_CTYPE_DLSCK, "UTF-8"));
				Params.append("&clist=" + URLEncoder.encode(jsondata.toString(), "UTF-8"));

				result = NetHelper.httpStringPost(Constants.URL_POSTDATA,Params.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");

					// Only a "success" status finishes here; any other status leaves the screen
					// open. A null or empty reply still finishes, after a toast and a log entry.
					if ("success".equals(status)) {
						HankookLog.info(LogTag, "退出页面，保存相关数量。成功数量：" + map.getString("cgsl") + ",重复数量：" + map.getString("cfsl")
								+ ",无情报数量：" + map.getString("cwsl") + ",需本部确认数量："+map.getString("xqrsl")+",未提交数量：" + map.getString("wtjsl"));
						mVibrator.cancel();
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mVibrator.cancel();
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
					HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。成功数量：" + map.getString("cgsl") + ",重复数量：" + map.getString("cfsl")
							+ ",无情报数量：" + map.getString("cwsl") + ",需本部确认数量："+map.getString("xqrsl")+",未提交数量：" + map.getString("wtjsl"));
					mVibrator.cancel();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player prepared in onCreate and closes the local database.
		mediaPlayer.stop();
		mediaPlayer.release();
		if (db != null) {
			db.closeDatabase();
		}
	}

	@Override
	protected void onStop(){
		// Every stop, not only exit, cancels the alarm through an intent that matches the one
		// scheduled (same receiver, action and request code 0). Only a stop that ends the screen
		// posts the counters through postDataTask, whose reply handler finishes the activity; a
		// stop for the not-submitted list or another app leaves the screen open.
		super.onStop();
		// 在这里取消闹钟
		String action = "com.alarm.justonce";
		/*创建明确指定Broadcast Receiver任务的Intent*/
		Intent intent = new Intent(AgentChukuDetailActivity.this, AlarmReceiver.class);
		intent.setAction(action);
		/*创建PandingIntent，参数为：
		 * Context: 应用程序上下文
		 * requesrCode: 请求标号
		 * int flag:启动模式*/
		PendingIntent sender = PendingIntent.getBroadcast
				(AgentChukuDetailActivity.this, 0, intent, 0);
		/*取得AlarmManager*/
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if (isFinishing()) {
			new postDataTask().execute();
		}
	}

	/**
	 * 异步查询成功出库数量
	 */
	class LoadSuccessDataTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChukuDetailActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String urlString = Constants.URL_AGENT_Chuku_QueryCgsl;
				StringBuffer paramss = new StringBuffer();
				// Request type 305 queries the successful outbound rows for the given delivery
				// number.
				paramss.append("type=" + 305)
						.append("&dcode=" + Constants.DEVICEID)
						.append("&mac=" + Constants.MAC)
						/**发车地点和发车区分*/
						.append("&depart_code=" + Constants.DEPARTURE_CODE)
						.append("&depart_type=" + Constants.DEPART_TYPE)
						.append("&delivery=" + params[0]);
				result = NetHelper.httpStringPost(urlString,paramss.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null or empty reply shows nothing; otherwise the data array is shown in
			// loadSuccessDialog.
			if (result != null) {
				try {
					if (!"".equals(result)) {
						JSONObject obj = new JSONObject(result);
						Log.i(TAG, "LoadSuccessDataTask===" + obj.toString());
						String data = obj.getString("data");
						loadSuccessDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载成功轮胎条码
	 */
	private void loadSuccessDialog(String data) {
		// Maps each array element, after Tools.transObject, to AgentChukuSuccess and sums the aq
		// values into tv_agent_number; for example, aq "4" and "6" show 10. rq is parsed only as a
		// check, and any non-numeric value aborts the dialog.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AgentChukuDetailActivity.this);
			LayoutInflater inflater = LayoutInflater
					.from(AgentChukuDetailActivity.this);
			View barcodelistview = inflater.inflate(
					R.layout.agent_chuku_success_list, null);

			ListView lv_barcodelist = (ListView) barcodelistview
					.findViewById(R.id.agent_chuku_success_listvalue);
			List<AgentChukuSuccess> agentsuclist = new ArrayList<AgentChukuSuccess>();

			JSONArray arr = new JSONArray(data);// 把数据以JSONArray的方式读取
			ObjectMapper mapper = new ObjectMapper();

			int allnum = 0;

			for (int i = 0; i < arr.length(); i++) {
				JSONObject sumbarcode = arr.getJSONObject(i);
				JSONObject Transjson = Tools.transObject(sumbarcode);

				AgentChukuSuccess agentsucbarcode = mapper.readValue(
						Transjson.toString(), AgentChukuSuccess.class);

				allnum += Integer.parseInt(agentsucbarcode.getAq());
				Integer.parseInt(agentsucbarcode.getRq());

				agentsuclist.add(agentsucbarcode);// 放进list
			}

			tv_agent_number.setText("" + allnum);
			lv_barcodelist.setAdapter(new SuccessAdapter(
					AgentChukuDetailActivity.this, agentsuclist));
			builder.setView(barcodelistview);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
