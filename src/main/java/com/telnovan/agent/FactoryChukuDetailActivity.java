/*
 * Runs the scanning screen for one order line, identified by the "ckdh" and "ggcode" extras, and
 * counts scanned barcodes against a required quantity. Each scan goes from a text watcher on the
 * scan field through saoma and submitBarcode. From there it is posted at once by SMsubmitTask,
 * saved locally and sent later in a batch by plck and plckTask, or saved locally when the device
 * is offline. Server answers are applied in tmSubmit, which updates the on-screen counters and
 * saves a barcode row to the local database. The counter TextViews hold the screen's state: their
 * text is parsed back into integers for limits, for the exit report sent by postDataTask, and when
 * merging results from the unsubmitted-list activity. Batch mode lives in the static
 * Constants.FiveSubmitFlag, so this screen sets it back to false when it closes.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.FactoryWqbsjAdapter;
import com.telnovan.agent.adapter.PopupTqListAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.FactoryChukuWqbsj;
import com.telnovan.agent.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with a scan field, a manual entry field with its own button, and tappable counters that
 * open popups, a dialog or the unsubmitted-list activity; all network calls run in the inner
 * AsyncTask classes and report back on the UI thread.
 */
public class FactoryChukuDetailActivity extends BaseActivity {

	/**
	 * Value of the "ckrq" extra; it is shown in ck_chukuriqi and forwarded to the unsubmitted-list
	 * activity through that view's text.
	 */
	private String ckrq;


	/**
	 * The get...PopupInstance methods create these popups lazily, and dismissing one through a
	 * touch, the back key or its own buttons sets it back to null. A null field therefore means
	 * the next request builds a fresh window.
	 */
	private PopupWindow mPopupwindow, xqsPopupwindow, bigDetailPopupwindow,tqPopupwindow;
	private RelativeLayout rl_chuku_content;

	/**
	 * Static, so every instance shares the value; initView changes it when the department type
	 * equals DEPART_TYPE_WL, and every log call in this class passes it as the tag.
	 */
	private static String LogTag = "";
	/**
	 * Flag stored with every locally saved barcode row. It starts as BC_FG_GCCK, and initView
	 * swaps it to BC_FG_WLCK for the DEPART_TYPE_WL department type, matching the URL switch in
	 * SMsubmitTask and the ctype switch in postDataTask.
	 */
	private String BC_FG = Constants.BC_FG_GCCK;

	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;

	private TextView ck_chukudanhao = null;
	private TextView ck_chukuriqi = null;
	private TextView ck_wuliugongsi = null;
	private TextView ck_xuqiushuliang = null;
	private TextView ck_shijishuliang = null;
	private TextView ck_luntaiguige = null;
	private TextView ck_wuliugongsi_view = null;
	private EditText et_barcode = null;

	private TextView agent_rk_barcode_tmp=null;
	/**
	 * Carries the case chosen in onTextChanged over to afterTextChanged: 3 is a new scan to
	 * submit, 4 is a repeat of the last accepted scan and must be cleared, and 0, 1 and 2 trigger
	 * nothing there. Being static, it is shared by every instance of this activity.
	 */
	private static int tmflag;

	/**
	 * Counts scans taken while Constants.FiveSubmitFlag is on, including scans refused by the
	 * quantity limit. submitBarcode fires plck and resets it when it equals
	 * Constants.MaxSubmitNum, and the required-quantity popup adds it to the actual count when
	 * checking a new value.
	 */
	private int noSubmitNum ;


	/**
	 * Order-line identity copied from the launching intent; these values key every local database
	 * query and server request, and they stay empty when the intent has no "ckdh" extra.
	 */
	private String currentCkdh = "";
	private String ggcode = "";
	private String ggdesc = "";
	private String tar_code ="";

	private String xqsl = "";
	/**
	 * Only the empty string skips the quantity cap in saoma; a null value from a missing extra
	 * still goes through the cap check.
	 */
	private String ordertype;
	private String sjsl = "";
	private String wlgs = "";
	/**
	 * Set to 1 after the first tmSubmit call, so tmSubmit checks for and creates the local
	 * delivery row at most once per activity instance.
	 */
	private int flag = 0;


	private TextView tv_cfnum;	//重复数量
	private TextView tv_wtj;	//未提交数量
	private TextView tv_sjnum;	//实际数量
	private TextView tv_xqnum;	//需求数量
	private TextView tv_sucnum;	//成功数量
	private TextView tv_ycsl;

	/**
	 * Local database helper used by all methods and tasks; onDestroy closes it, and
	 * onActivityResult recreates it if it is null.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	private String tag = "test";

	/**
	 * Counts saves made while offline or after an empty server answer. The toast shows when the
	 * count is a multiple of five (the 1st, 6th, 11th save), and any non-empty SMsubmitTask answer
	 * resets the count to 0.
	 */
	private int OFFLINE_TIME = 0;				// for deciding when to show offline toast.
	private TextView tv_ggcode;
	/**
	 * Its state is copied into Constants.FiveSubmitFlag, which switches submitBarcode between
	 * single posts and batching; initView unchecks it on every start.
	 */
	CheckBox checkbox_autosubmit;



	/**
	 * Last scan the text watcher accepted; empty means the field is waiting for a fresh scan. It
	 * is cleared whenever the field text becomes empty, which each result handler causes by
	 * calling setText("").
	 */
	private String barcode = "";

	private LinearLayout ll_ck_numinfo;

	private List<Factory_ck_barinfo> barinfolist;

	private Vibrator mVibrator;
	private ImageView iv_back;
	private MediaPlayer mediaPlayer;
	/**
	 * Always holds exactly one entry, the last accepted scan, which the watcher uses to refuse an
	 * immediate repeat; it starts with "_" so the first real scan can never match.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	private TextView tv_fangda;

	private TextView tv_xbbqr;		//新版标签确认

	private TextView fangdatishi;

	private EditText et_autoprint;
	private Button btn_autoprint;

	/**
	 * Rows for the list popup, each a map with "tmcode" and "time"; QueryTQTask clears and refills
	 * this list, and the same list object is passed to PopupTqListAdapter.
	 */
	private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_chuku_detail);

		// initView must run first, because the intent handling below writes to the TextViews it
		// looks up.
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);// 手机震动

		// Loads the alert sound from the asset "1262.mp3" and prepares the player once; later code
		// only calls start(). Any failure is printed and the screen still opens.
		AssetFileDescriptor fd = null;
		try {
			fd = this.getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();// 初始化，也可以每次都是用new方式初始化
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		judgebarList.add("_");

		// Extras arrive in a Bundle stored under "value". The order line is applied only when that
		// bundle carries "ckdh"; otherwise the identifiers stay empty and the views keep their
		// layout text.
		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra("value");
		if (data != null && data.getString("ckdh") != null) {
			currentCkdh = data.getString("ckdh");
			ggcode = data.getString("ggcode");
			ggdesc = data.getString("guige");
			xqsl = data.getString("xqsl");
			sjsl = data.getString("sjsl");
			ckrq = data.getString("ckrq");
			wlgs = data.getString("wlgs");
			tar_code = data.getString("kunnr");
			ordertype = data.getString("ordertype");
			Log.i(tag, "ordertype=" + ordertype);
			ck_chukudanhao.setText(currentCkdh);
			ck_chukuriqi.setText(ckrq);
			ck_wuliugongsi.setText(wlgs);
			ck_xuqiushuliang.setText(xqsl);
			ck_shijishuliang.setText(sjsl);
			tv_xbbqr.setText(data.getString("tq"));			//在extra里面加一个新版确认的值
			tv_xqnum.setText(xqsl);
			tv_sjnum.setText(sjsl);
			// sucnum is still at its int default of 0 here, so the success counter always starts
			// at "0"; after this, the count lives only in tv_sucnum's text.
			tv_sucnum.setText(sucnum+"");
			ck_luntaiguige.setText(ggdesc);
		}
		tv_ggcode.setText(ggcode);

		// Counts rows already saved locally but not yet submitted for this order line, so scans
		// left over from an earlier session show in tv_wtj.
		barinfolist = db.queryWtjData(currentCkdh, ggcode);

		tv_wtj.setText(barinfolist.size() + "");

		// Scanner input arrives as text in et_barcode. onTextChanged classifies each change
		// against barcode and sets tmflag, and afterTextChanged acts on that flag.
		et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence ss, int start, int before,
					int count) {
				Log.i("saoma", ss + "");
				// Line feeds and carriage returns sent by the scanner are stripped before any
				// comparison.
				String barcodes = ss.toString().replaceAll("\n", "").trim()
						.toString().replaceAll("\r", "").trim();
				Log.i("saoma", barcodes + "");
				// A non-empty field that differs from the accepted scan means more input arrived
				// before the field was cleared, for example a second scan appended while
				// SMsubmitTask is still waiting. If the old code is inside the text, only the last
				// 10 characters are kept: "12345678909876543210" yields "9876543210". This path
				// saves the row locally as unsubmitted and does not post it.
				if (barcode.length() > 0 && barcodes.length() > 0 && !barcodes.equals(barcode)) {
					String newBarcode = barcodes.toString();
					if (newBarcode.indexOf(barcode) >= 0) {
						newBarcode = newBarcode.substring(Math.max(0, newBarcode.length() - 10));
					}
					// inputtype is "1" while the manual-entry button is visible and "0" otherwise;
					// the same rule is repeated wherever a row is saved or posted.
					String inputtype = "0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype = "1";
					}else{
						inputtype = "0";
					}
					db.addDatatoBcmDetail(newBarcode, ggcode, currentCkdh,
							tar_code, BC_FG, "0", "", "", "",inputtype);
					tmflag = 1;
					barinfolist = db.queryWtjData(currentCkdh, ggcode);
					HankookLog.info(LogTag, "" + newBarcode + ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd"
							+ currentCkdh+ "" + ggcode + "");
					tv_wtj.setText(barinfolist.size() + "");
				} else if (barcode.length() > 0 && barcodes.length() == 0) {
					Log.i("saoma", barcode.length() + "");
					tmflag = 2;
					barcode = "";
				} else if (barcode.length() == 0 && barcodes.length() > 0) {
					Log.i("test", barcodes + "");
					if (barcodes.toString().equals(judgebarList.get(0))) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[] {}, -1);
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						tmflag = 4;
						HankookLog.info(LogTag, "" + barcodes.toString()+",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd"+currentCkdh + ""+ ggcode + "---\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
					} else {
						tmflag = 3;
						barcode = barcodes.toString();
						judgebarList.clear();
						judgebarList.add(barcodes.toString());
					}
				} else {
					// Both texts are empty, as when a refused repeat is cleared; nothing needs
					// doing.
					tmflag = 0;
					System.out.println("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String barcodes = s.toString().replaceAll("\n", "").trim()
						.toString().replaceAll("\r", "").trim();
				// Acting here, after onTextChanged has already updated barcode and judgebarList,
				// means that setText("") calls made by saoma or below re-enter the watcher and
				// take the empty-field branch, which clears barcode.
				if (tmflag == 3) {
					saoma(barcodes);
				} else if (tmflag == 4) {
					et_barcode.setText("");
					et_autoprint.setText("");
				}

			}
		});

	}

	/**
	 * Checks one scanned or typed code and hands it to submitBarcode. Codes shorter than 8
	 * characters after stripping are refused and the fields are cleared; an empty string is
	 * ignored without a message.
	 */
	public void saoma(String ss) {

		String barcodes = ss.toString().replaceAll("\n", "").trim().toString()
				.replaceAll("\r", "").trim();
		if (barcodes.length() >= 8) {

			// Re-reads the unsubmitted rows from the database unless the counter already shows
			// "0", so the cap below uses the stored count.
			if (!"0".equals(tv_wtj.getText().toString())) {
				barinfolist = db.queryWtjData(currentCkdh, ggcode);
				tv_wtj.setText(barinfolist.size() + "");
			}


			// The cap adds unsubmitted and actual and compares the sum with required. With
			// required 20, actual 15 and 5 unsubmitted, 20 >= 20 refuses the scan; with 4
			// unsubmitted it is submitted.
			if(!"".equals(ordertype)){
				int wtjnums = Integer.parseInt(tv_wtj.getText().toString()
						.trim())
						+ Integer.parseInt(tv_sjnum.getText().toString());
				if (wtjnums >= Integer.parseInt(tv_xqnum.getText().toString())) {// 未提交加实际数量已达到需求数量
					showToast("",Toast.LENGTH_LONG);
					et_barcode.setText("");et_autoprint.setText("");
				} else {
					submitBarcode(barcodes);
				}
			}else{
				submitBarcode(barcodes);
			}


		} else {// 非法条码处理
			if (!"".equals(barcodes)) {
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode="";
				showToast(barcodes+"条码格式不正确，请重新扫描！",Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * Routes a checked code. Online with batch mode off, it posts the code at once. Online with
	 * batch mode on, it saves the code locally and runs plck every Constants.MaxSubmitNum scans.
	 * Offline, it always saves the code locally.
	 */
	public void submitBarcode(String barcodes){
		if(isOnline()){
			if(!Constants.FiveSubmitFlag){
				// 每扫一个规格的一条新条码，单独提交
				SMsubmitTask task = new SMsubmitTask();
				task.execute(new String[] { barcodes });
			}else{
				// The counter advances before the limit check, so refused scans also count toward
				// the batch trigger.
				noSubmitNum++;
				// 根据需求数量//实际数量 //未提交数量 进行控制
				int wtjnums = Integer.parseInt(tv_wtj.getText().toString()
						.trim());
				int sjnums = Integer
						.parseInt(tv_sjnum.getText().toString());// 实际
				// Refuses only when actual plus unsubmitted already exceeds required; when
				// ordertype is not empty, saoma has already refused the case where they are equal.
				if (sjnums + wtjnums > Integer.parseInt(tv_xqnum
						.getText().toString())) {
					// 实际数量>需求数量不保存
					showToast("",Toast.LENGTH_LONG);
				} else {
					String inputtype = "0";
					// The displayed count goes up directly instead of being re-queried, because
					// the matching row is written just below.
					tv_wtj.setText((wtjnums + 1) + "");
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype = "1";
					}else{
						inputtype = "0";
					}
					db.addDatatoBcmDetail(barcodes, ggcode, currentCkdh,
							tar_code, BC_FG, "0", "", "", "",inputtype);
					// Comparing for equality fires the batch exactly when the counter reaches
					// MaxSubmitNum, and the counter then restarts from 0.
					if (noSubmitNum == Constants.MaxSubmitNum) {
						plck();
						showToast("批量提交",Toast.LENGTH_LONG);
						et_barcode.setText("");et_autoprint.setText("");
						noSubmitNum=0;
					} else {
						et_barcode.setText("");et_autoprint.setText("");
						HankookLog.info(LogTag, "" + barcodes + ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd"
								+ currentCkdh + "" + ggcode + ""
								);

					}
				}
			}

		}else{		// 离线时保存到本地
			// Offline path: a toast shows on the 1st, 6th, 11th save and so on, and each save
			// still increments tv_wtj and writes a row with status "0".
			if (OFFLINE_TIME%5==0)
				showToast("抱歉，网络异常，请到未提交列表进行入库",Toast.LENGTH_LONG);
			OFFLINE_TIME ++;
			int wtjnums =Integer.parseInt(tv_wtj.getText().toString().trim());
			tv_wtj.setText((wtjnums + 1) + "");
			String inputtype = "0";
			if(btn_autoprint.getVisibility()==View.VISIBLE){
				inputtype = "1";
			}else{
				inputtype = "0";
			}
			db.addDatatoBcmDetail(barcodes, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "",inputtype);
			HankookLog.info(LogTag, "" + barcodes + ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd" + currentCkdh + "" + ggcode + "");
			et_barcode.setText("");et_autoprint.setText("");
		}

	}

	/**
	 * Fills popuptplist with two rows whose "tmcode" and "time" are empty strings; QueryTQTask
	 * clears the list before it adds real rows.
	 */
	public void initdata()
	{
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("tmcode", "");
		data1.put("time", "");

		Map<String, String> data2 = new HashMap<String, String>();
		data2.put("tmcode", "");
		data2.put("time", "");

		popuptplist.add(data1);
		popuptplist.add(data2);

	}

	private void initView() {

		// Looks up every view this screen uses and wires their listeners; onCreate needs these
		// references before it can apply the intent extras.
		title_tv = (TextView) findViewById(R.id.titleName);
		ck_chukudanhao = (TextView) findViewById(R.id.ck_chukudanhao);
		ck_chukuriqi = (TextView) findViewById(R.id.ck_chukuriqi);
		ck_wuliugongsi = (TextView) findViewById(R.id.ck_wuliugongsi);
		ck_wuliugongsi_view = (TextView) findViewById(R.id.tv_wuliugongsi_view);
		ck_xuqiushuliang = (TextView) findViewById(R.id.ck_xuqiushuliang);
		ck_shijishuliang = (TextView) findViewById(R.id.ck_shijishuliang);
		ck_luntaiguige = (TextView) findViewById(R.id.ck_luntaiguige);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		tv_wtj = (TextView) findViewById(R.id.gcck_tv_wtj);
		tv_ycsl = (TextView) findViewById(R.id.gcck_tv_ycsl);
		tv_xqnum = (TextView) findViewById(R.id.gcck_tv_xqnum);
		tv_sjnum = (TextView) findViewById(R.id.gcck_tv_sjnum);
		tv_sucnum = (TextView) findViewById(R.id.gcck_tv_sucnum);
		tv_cfnum = (TextView) findViewById(R.id.gcck_tv_cfsl);
		tv_ggcode = (TextView) findViewById(R.id.ck_ggcode);
		rl_chuku_content = (RelativeLayout) findViewById(R.id.chuku_content);
		agent_rk_barcode_tmp = (TextView)findViewById(R.id.agent_rk_barcode_tmp);
		iv_back = (ImageView) findViewById(R.id.back);
		tv_fangda = (TextView) findViewById(R.id.fangdatishi);
		tv_xbbqr = (TextView)findViewById(R.id.gcck_tv_xbbqr);
		ll_ck_numinfo = (LinearLayout) findViewById(R.id.ll_ck_numinfo);
		tv_xqnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sjnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sucnum.setBackgroundColor(Color.TRANSPARENT);
		tv_ycsl.setBackgroundColor(Color.TRANSPARENT);
		tv_wtj.setBackgroundColor(Color.TRANSPARENT);
		// tv_fangda and fangdatishi look up the same view id, so the GONE set here is undone only
		// when Constants.ISSDSR is not "0".
		tv_fangda.setVisibility(View.GONE);

		et_autoprint = (EditText)findViewById(R.id.et_barcode_autoprint);
		fangdatishi = (TextView)findViewById(R.id.fangdatishi);
		btn_autoprint = (Button)findViewById(R.id.btn_autoprint);

		if(!"0".equals(Constants.ISSDSR)){			// 加个提示，没有放大权限的就不显示了
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}

		// Toggles between scanner mode (et_barcode and the batch checkbox) and manual mode
		// (et_autoprint and btn_autoprint). Every save and post reads btn_autoprint's visibility
		// as inputtype. The listener uses checkbox_autosubmit, which is assigned further down;
		// clicks can only arrive after initView has returned.
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(et_barcode.getVisibility()==View.VISIBLE){
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					et_barcode.setVisibility(View.GONE);
					checkbox_autosubmit.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
				}else{
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					et_barcode.setVisibility(View.VISIBLE);
					checkbox_autosubmit.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
				}
			}
		});

		title_tv.setText(R.string.chuku);
		checkbox_autosubmit = (CheckBox) findViewById(R.id.checkbox_autosubmit);
		checkbox_autosubmit.setChecked(false);
		// Copies the checked state into the static Constants.FiveSubmitFlag that submitBarcode
		// reads; onDestroy and a successful postDataTask set it back to false.
		checkbox_autosubmit
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checkbox_autosubmit.setChecked(isChecked);
						Constants.FiveSubmitFlag = isChecked;
					}
				});

		// The department type chooses the row flag and log tag here; SMsubmitTask and postDataTask
		// check the same condition for their URL and ctype.
		if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
			BC_FG = Constants.BC_FG_WLCK;
			LogTag = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		}

		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		tv_xqnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_sjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_xbbqr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_ycsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// The header shows the destination and device id only when both are set.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}


		// The underlined counters act as buttons: unsubmitted opens the list activity, required
		// opens the edit popup, actual re-reads the server count, tv_ycsl opens a dialog and
		// tv_xbbqr opens a list popup.
		tv_wtj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}
		});

		tv_xqnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getxqsPopupInstance builds a window only when the field is null; an existing
				// window is dismissed and kept, and the next line shows it again, centred on
				// tv_ckdh.
				getxqsPopupInstance(tv_xqnum.getText().toString().trim());
				xqsPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh),
						Gravity.CENTER, 0, 0);
				xqsPopupwindow.setOutsideTouchable(true);
				xqsPopupwindow.setFocusable(true);
			}
		});


		tv_sjnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 重新更新服务器上的数量
				UpdateSjnumTask updateSjnumTask = new UpdateSjnumTask();
				updateSjnumTask.execute(new String[] {});

			}
		});


		//新版异常列表
		tv_ycsl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QueryYcslTask task = new QueryYcslTask();
				task.execute(new String[] {});

			}
		});

		// Any touch on the content dismisses and drops the two popups; returning false lets the
		// touch continue to the views underneath.
		rl_chuku_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupwindow != null) {
					mPopupwindow.dismiss();
					mPopupwindow = null;
				}
				if (xqsPopupwindow != null) {
					xqsPopupwindow.dismiss();
					xqsPopupwindow = null;
				}
				return false;
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit flow as the back key. The phone vibrates up to 3000 ms while the
				// dialog is open. Confirming saves the actual counter as the local actual
				// quantity, then postDataTask reports all counters and closes the screen.
				mVibrator.vibrate(3000);
				new AlertDialog.Builder(FactoryChukuDetailActivity.this)
						.setTitle("温馨提示")
						.setMessage("确定要退出？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

											Log.i("test","");
											db.updateDeliveryAq(Integer
															.parseInt(tv_sjnum.getText()
																	.toString().trim()),
													Tools.getFormatTime("yyyyMMddHHmmss"),
													currentCkdh, ggcode);

											new postDataTask().execute();

									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mVibrator.cancel();
									}
								}).show();// 在按键响应事件中显示此对话框

			}
		});

		tv_xbbqr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QueryTQTask querytqTask = new QueryTQTask();
				querytqTask.execute(new String[] {});
			}
		});

	}

	/**
	 * Handler for btn_autoprint; its single View parameter matches the form Android uses for
	 * onClick handlers declared in a layout. The text must be exactly Constants.BarcodeLength
	 * characters long before saoma applies its own checks.
	 */
	public void btnautoprint(View view){
		String qzsl = et_autoprint.getText().toString().trim();
		if ("".equals(qzsl)) {
			showToast("请输入条码号！",Toast.LENGTH_LONG);
			return;
		}else{
			int autobarcodelength = qzsl.length();
			if(autobarcodelength!=Constants.BarcodeLength){
				showToast("条码长度为10位！",Toast.LENGTH_LONG);
				return;
			}else{
				saoma(qzsl);
			}
		}

	}

	/**
	 * Opens FactoryChukuNotSubmitActivity for this order line with request code 1, but only when
	 * at least one unsubmitted row is counted. The extras carry the current counter texts so that
	 * screen works with the same required and actual numbers, and its results come back through
	 * onActivityResult.
	 */
	private void loadWtjActivity() {
		int num = Integer.parseInt(tv_wtj.getText().toString().trim());
		if (num > 0) {
			Intent it = new Intent(FactoryChukuDetailActivity.this,
					FactoryChukuNotSubmitActivity.class);

			it.putExtra("ckdh", ck_chukudanhao.getText().toString());
			it.putExtra("ckrq", ck_chukuriqi.getText().toString());
			it.putExtra("wlgs", ck_wuliugongsi.getText().toString());
			it.putExtra("guige", ggdesc);
			it.putExtra("xqsl", tv_xqnum.getText().toString());
			it.putExtra("sjsl", tv_sjnum.getText().toString());
			it.putExtra("kunnr", tar_code);
			it.putExtra("ggcode", ggcode);
			it.putExtra("crktype","gcck");

			FactoryChukuDetailActivity.this.startActivityForResult(it, 1);
		} else {
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}

	}

	/**
	 * sucnum is read once in onCreate while still at its default 0.
	 */
	private int sucnum,ycnum;
	private int wtjnum;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Merges the other screen's results. It re-counts unsubmitted rows for the returned "ckdh"
		// and "ggcode", then adds oknum to tv_sucnum, repeatnum to tv_cfnum, errnum to tv_ycsl and
		// badnum to tv_xbbqr; a missing extra counts as 0. For example, tv_sucnum "12" with oknum
		// 3 becomes "15".
		super.onActivityResult(requestCode, resultCode, data);
		if(db==null){
			db = new HankooktiredbManager();
		}
		int wtjsize = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode")).size();
		tv_wtj.setText(wtjsize + "");
		int oknum = data.getIntExtra("oknum", 0);
		int errnum = data.getIntExtra("errnum", 0);
		int repeatnum = data.getIntExtra("repeatnum", 0);
		int badnum = data.getIntExtra("badnum",0);
		int sjslfornote = Integer.parseInt(tv_sucnum.getText().toString())
				+ oknum;
		tv_sucnum.setText(sjslfornote + "");
		int cfsl = Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum;
		tv_cfnum.setText(cfsl + "");

		int ychsl = Integer.parseInt(tv_ycsl.getText().toString()) + errnum;
		tv_ycsl.setText(ychsl + "");

		int xbbqr = Integer.parseInt(tv_xbbqr.getText().toString()) + badnum;
		tv_xbbqr.setText(xbbqr + "");

	}

	// 单条码提交返回
	public void tmSubmit(String result) {
		// Applies one SMsubmitTask answer, a JSON object with "status" and "data". The whole body
		// sits in one try, so a malformed answer or a missing key leaves the scan field uncleared
		// and saves nothing.
		try {
			// One-time setup: makes sure a local delivery row exists for this order line, seeded
			// with the current required and actual counter texts and STAT_FLAG "1".
			if (flag == 0) {
				if (db.getCKDCount(currentCkdh, ggcode) == 0) {
					ContentValues ckd_values = new ContentValues();

					ckd_values.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					ckd_values.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					ckd_values.put("DELIVERY", currentCkdh);
					ckd_values.put("MATRN", ggcode);
					ckd_values.put("KUNNR", tar_code);
					ckd_values.put("REQUEST_QUANTITY", tv_xqnum.getText()
							.toString().trim());
					ckd_values.put("ACTUAL_QUANTITY", tv_sjnum.getText()
							.toString().trim());
					ckd_values.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					ckd_values.put("STAT_FLAG", "1");

					db.addCKD(ckd_values);
				}
				flag = 1;
			}
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String res = jsonObject.getString("data");
			if ("success".equals(status)) {
				// data must hold a JSON object; an empty string or the literal "[]" counts as no
				// data and gives the "data为空" toast.
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					JSONObject json_barinfo = new JSONObject(res);
					String ggsl = json_barinfo
							.getString("aq");
					// The server's aq and tq values replace the actual and tv_xbbqr counters
					// outright, while the success, repeat and error counters are incremented here
					// on the device.
					tv_sjnum.setText(ggsl);
					String ggsl2 = json_barinfo
							.getString("tq");
					tv_xbbqr.setText(ggsl2);
					String addnumber = json_barinfo.getString("addnumber");
					String resultBarcode = json_barinfo.getString("barcode");
					String msg = json_barinfo.getString("msg");
					// showMsg must parse as an integer; otherwise the exception skips the row save
					// and the feedback below.
					int tipstype=Integer.parseInt(json_barinfo.getString("showMsg"));			//是否滴滴响
					ContentValues barcode_values = new ContentValues();
					// addnumber chooses both the counter and the saved STATUS: "cgsl" adds to
					// tv_sucnum with "1", "cfsl" adds to tv_cfnum with "2", "cwsl" adds to tv_ycsl
					// with "3", and an empty string saves "2" without changing a counter. Any
					// other value saves the row with no STATUS.
					if ("cgsl".equals(addnumber)) {
						int atnum = Integer
								.parseInt(tv_sucnum.getText().toString()) + 1;
						tv_sucnum.setText(atnum + "");
						barcode_values.put("STATUS", "1");// 不是重复保存为成功
						HankookLog.info(LogTag, "" + resultBarcode
								+ ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd" + currentCkdh + "" + ggcode
								+ "" + tar_code+","+msg+"---\ufffd\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd!");
					} else if ("cfsl".equals(addnumber)) {
						int atnum = Integer
								.parseInt(tv_cfnum.getText().toString()) + 1;// 重复
						tv_cfnum.setText(atnum + "");
						barcode_values.put("STATUS", "2");
						HankookLog.info(LogTag, "" + resultBarcode
								+ ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd" + currentCkdh + "" + ggcode
								+ "" + tar_code+","+msg+"---\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd!");
					} else if ("cwsl".equals(addnumber)) {
						int atnum = Integer.parseInt(tv_ycsl.getText().toString()) + 1;// 异常
						tv_ycsl.setText(atnum + "");
						barcode_values.put("STATUS", "3");
						HankookLog.info(LogTag, "" + resultBarcode + ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd"
								+ currentCkdh + "" + ggcode + ""
								+ tar_code+","+msg+"");
					} else if ("".equals(addnumber)) {
						barcode_values.put("STATUS", "2");
						HankookLog.info(LogTag, "" + resultBarcode
								+ ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd" + currentCkdh + "" + ggcode
								+ "" + tar_code+","+msg+"---\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd!");

					}
					String inputtype = "0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype = "1";
					}else{
						inputtype = "0";
					}
					// Saved with SUBMIT_TYPE "1" and both timestamps filled, unlike the rows
					// written by addDatatoBcmDetail, which carry status "0" and are counted as
					// unsubmitted.
					barcode_values.put("BARCODE", resultBarcode);
					barcode_values.put("MATRN", ggcode);
					barcode_values.put("DELIVERY", currentCkdh);
					barcode_values.put("MATRN", ggcode);
					barcode_values.put("KUNNR", tar_code);
					barcode_values.put("BC_FG", BC_FG);
					barcode_values.put("MSG", msg);
					barcode_values.put("INPUTTYPE", inputtype);
					barcode_values.put("CREATE_TIME",Tools.getFormatTime("yyyyMMddHHmmss"));
					barcode_values.put("SUBMIT_TYPE", "1");
					barcode_values.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					db.addBarcode(barcode_values);

					// 按提示类型响铃、震动、提示
					if (tipstype == 1) {
						// showMsg levels build on each other: 1 shows the toast only, 2 adds the
						// sound, 3 adds vibration, and 4 plays sound and vibration without a
						// toast. Any other value gives no feedback, and an empty msg never shows a
						// toast.
						if(!"".equals(msg)){
							showToast(msg,Toast.LENGTH_SHORT);
						}

					} else if (tipstype == 2) {
						mediaPlayer.start();
						if(!"".equals(msg)){
							showToast(msg,Toast.LENGTH_SHORT);
						}

					} else if (tipstype == 3) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[] {}, -1);
						if(!"".equals(msg)){
							showToast(msg,Toast.LENGTH_SHORT);
						}

					} else if (tipstype == 4) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[] {}, -1);
					}

				}else{
					showToast("data为空",Toast.LENGTH_SHORT);

				}
				// Clearing both fields empties the watcher's barcode, so the next scan is treated
				// as fresh.
				et_barcode.setText("");
				et_autoprint.setText("");

			} else if ("error".equals(status)) {
				// On "error", data holds the message text, which is shown as a toast before the
				// fields are cleared; any other status changes nothing.
				showToast(res,Toast.LENGTH_LONG);
				et_barcode.setText("");
				et_autoprint.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 扫描结果显示窗体
	 */
	public void getPopupInstance(JSONObject json_barinfo) {
		// Toggle: an existing window is dismissed and kept, and nothing new is built; only a null
		// field leads to initPopupWindow.
		if (mPopupwindow != null) {
			mPopupwindow.dismiss();
			return;
		} else {

			initPopupWindow(json_barinfo);
		}
	}

	public void getxqsPopupInstance(String needsl) {
		// Same toggle; callers then call showAtLocation on whatever xqsPopupwindow holds, so a
		// kept window reappears with its earlier contents.
		if (xqsPopupwindow != null) {
			xqsPopupwindow.dismiss();
			return;
		} else {

			initxqsPopupWindow(needsl);
		}
	}

	//getTQ Popup
	public void gettqnumPopupInstance() {
		// Same toggle for the list popup; QueryTQTask shows the result right after this call.
		if (tqPopupwindow != null) {
			tqPopupwindow.dismiss();
			return;
		} else {
			inittqPopupWindow();
		}
	}

	public void getBigDetailPopupInstance() {
		// Same toggle for the detail popup opened by the F8 key.
		if (bigDetailPopupwindow != null) {
			bigDetailPopupwindow.dismiss();
			return;
		} else {
			initbigDetailPopupwindow();
		}
	}

	/**
	 * 创建 窗体
	 */
	public void initPopupWindow(JSONObject jsondata) {

		// Builds the force-submit window from a refused scan's JSON, which must carry "err_msg",
		// "barcode", "err_type" and "seq"; the window is created here but not shown.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View layout = mInflater.inflate(R.layout.popup_smresult, null);
		final TextView tsinfo = (TextView) layout.findViewById(R.id.pop_tsinfo);
		final EditText describ = (EditText) layout
				.findViewById(R.id.pop_describ);
		Button btn_cancel = (Button) layout.findViewById(R.id.pop_btn_cancle);
		Button btn_submit = (Button) layout.findViewById(R.id.pop_btn_submit);

		try {
			tsinfo.setText(jsondata.getString("err_msg") + ",请填写您强制提交的描述:");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupwindow.dismiss();
				mPopupwindow = null;
			}

		});
		// A description is required. The parameters are passed in the order forceSubmitTask reads
		// them, and the window is then dismissed and set to null so the next request builds a
		// fresh one.
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if ("".equals(describ.getText().toString().trim())) {// 异常信息不能为空【错误异常描述信息】
						showToast("请填写描述信息",Toast.LENGTH_SHORT);
					} else {
						forceSubmitTask forcesubmitask = new forceSubmitTask();
						// params[0]:其中[0]barcode，[1]type,[2]seq,[3]qzdesc
						forcesubmitask
								.execute(new String[] {
										jsondata.getString("barcode"),
										jsondata.getString("err_type"),
										jsondata.getString("seq"),
										describ.getText().toString().trim() });
						Log.i(tag, jsondata.getString("barcode") + ","
								+ jsondata.getString("err_type") + ","
								+ jsondata.getString("seq") + ","
								+ describ.getText().toString().trim());
						mPopupwindow.dismiss();
						mPopupwindow = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		// Fixed width of 260 pixels; the height follows the content.
		mPopupwindow = new PopupWindow(layout, 260,
				LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 条码列表窗体
	 */
	public void inittqPopupWindow() {

		// Builds the list popup over popuptplist, which QueryTQTask fills just before it calls
		// gettqnumPopupInstance.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View cusview = mInflater.inflate(R.layout.popup_thlist, null);
		cusview.setFocusable(true);
		cusview .setFocusableInTouchMode(true);

		ListView poptqlist = (ListView)cusview.findViewById(R.id.popup_tqlist);

		PopupTqListAdapter tqlistadapter = new PopupTqListAdapter(this, popuptplist);

		poptqlist.setAdapter(tqlistadapter);
		tqPopupwindow = new PopupWindow(cusview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tqPopupwindow.setFocusable(true);

		// An empty BitmapDrawable is set as background; on older Android versions a PopupWindow
		// only closes on outside touches when it has a background.
		tqPopupwindow.setBackgroundDrawable(new BitmapDrawable());

		tqPopupwindow.setOutsideTouchable(true);

		tqPopupwindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 修改需求数量窗体
	 */
	public void initxqsPopupWindow(String needsl) {

		// Window for editing the required quantity, pre-filled with needsl, which callers take
		// from tv_xqnum.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View cusview = mInflater.inflate(R.layout.popup_changexqsl, null);
		cusview.setFocusable(true);
		cusview.setFocusableInTouchMode(true);

		final EditText et_xqsnum = (EditText) cusview
				.findViewById(R.id.et_changexq);
		Button addButton = (Button) cusview.findViewById(R.id.changexqs_add);
		Button backButton = (Button) cusview.findViewById(R.id.changexqs_back);
		Button submitButton = (Button) cusview.findViewById(R.id.changexqs_ok);

		et_xqsnum.setText(needsl);

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plus and minus step the value by one with no bounds; the submit check below is
				// the only limit.
				int changd = Integer.parseInt(et_xqsnum.getText().toString()
						.trim());
				changd = changd + 1;
				et_xqsnum.setText(changd + "");
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int changd = Integer.parseInt(et_xqsnum.getText().toString()
						.trim());
				changd = changd - 1;
				et_xqsnum.setText(changd + "");
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改需求数量，只修改本地数据库
				String old_xqnum = tv_xqnum.getText().toString();
				String new_xqnum = et_xqsnum.getText().toString().trim();
				// A new value is accepted only if it is at least actual plus noSubmitNum. With
				// actual 15 and 3 batch scans, 17 is refused and 18 is accepted, then written to
				// the local delivery row with a timestamp.
				if (Integer.parseInt(tv_sjnum.getText().toString())
						+ noSubmitNum <= Integer.parseInt(new_xqnum)) {
					tv_xqnum.setText(new_xqnum);
					db.updateDeliveryRq(
							Integer.parseInt(et_xqsnum.getText().toString()
									.trim()),
							Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
					HankookLog.info(LogTag,
							"" + currentCkdh+ ""
									+ ggcode + ",\u052d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + old_xqnum
									+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + new_xqnum);
					xqsPopupwindow.dismiss();
					xqsPopupwindow = null;
				} else {
					showToast("",Toast.LENGTH_LONG);
				}
			}
		});

		xqsPopupwindow = new PopupWindow(cusview, 300,
				LayoutParams.WRAP_CONTENT);
		xqsPopupwindow.setFocusable(true);

		xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());

		xqsPopupwindow.setOutsideTouchable(true);

		xqsPopupwindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 详细信息窗体
	 */
	public void initbigDetailPopupwindow() {
		// Read-only window showing the required and actual counts plus the order-line values. Its
		// local TextViews shadow the fields with the same names, which is why the activity's
		// values are read through FactoryChukuDetailActivity.this.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View cusview = mInflater.inflate(R.layout.popup_bigdetail, null);
		cusview.setFocusable(true);
		cusview.setFocusableInTouchMode(true);

		TextView tv_xqnum = (TextView) cusview
				.findViewById(R.id.popup_bigditail_xqnum);
		TextView tv_sjnum = (TextView) cusview
				.findViewById(R.id.popup_bigditail_sjnum);
		TextView tv_ggdesc = (TextView) cusview
				.findViewById(R.id.popup_bigditail_ggdesc);
		TextView tv_wlgs = (TextView) cusview
				.findViewById(R.id.popup_bigditail_wlgs);

		String xqnum = FactoryChukuDetailActivity.this.tv_xqnum.getText()
				.toString().trim();
		String sjnum = FactoryChukuDetailActivity.this.tv_sjnum.getText()
				.toString().trim();
		tv_ggdesc.setText(FactoryChukuDetailActivity.this.ggcode);
		tv_xqnum.setText(xqnum);
		tv_sjnum.setText(sjnum);
		tv_wlgs.setText(FactoryChukuDetailActivity.this.ggdesc);

		bigDetailPopupwindow = new PopupWindow(cusview, 300,
				LayoutParams.WRAP_CONTENT);
		bigDetailPopupwindow.setFocusable(true);
		bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		bigDetailPopupwindow.setOutsideTouchable(true);
		bigDetailPopupwindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 批量提交未提交的条码
	 */
	public void plck() {
		// 查询本地数据库中未提交的条码，有的话提交给服务器，并异步改变数据提交状态。

		JSONArray barcodes = db.queryWtjDatas(currentCkdh, ggcode);
		// Wraps the unsubmitted rows as {"datalist": [...]} and posts them through plckTask;
		// nothing is sent when the query returns null or an empty array.
		if (barcodes != null && barcodes.length()>0) {
			JSONObject jsonsubmitdata =new JSONObject();
			try{
				jsonsubmitdata.put("datalist",barcodes);
			}catch (JSONException e){
				e.printStackTrace();
			}
			String jsonlist = jsonsubmitdata.toString();
			plckTask plcktask = new plckTask();
			plcktask.execute(new String[] { jsonlist });
		}
	}

	public void updatePageCount(int oknum,int errnum,int repeatnum,int badnum){
		// Adds a batch result to the four counters, for example tv_cfnum "2" plus repeatnum 1
		// gives "3". It then re-counts unsubmitted rows, because plckTask has just changed their
		// statuses in the database.
		int sucsl = Integer.parseInt(tv_sucnum.getText().toString()) + oknum;
		tv_sucnum.setText(sucsl+"");

		int cfsl =Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum;
		tv_cfnum.setText(cfsl+"");

		int ycsl = Integer.parseInt(tv_ycsl.getText().toString()) + errnum;
		tv_ycsl.setText(ycsl+"");

		int bads = Integer.parseInt(tv_xbbqr.getText().toString()) + badnum;
		tv_xbbqr.setText(bads+"");

		barinfolist = db.queryWtjData(currentCkdh, ggcode);
		tv_wtj.setText(barinfolist.size() + "");
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes every popup and then runs the same confirm flow as iv_back. Returning true
		// stops the activity from closing at once, so postDataTask decides when the screen ends.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Log.i("test", "fanhui!");

			if (mPopupwindow != null) {
				mPopupwindow.dismiss();
				mPopupwindow = null;
			}
			if (xqsPopupwindow != null) {
				xqsPopupwindow.dismiss();
				xqsPopupwindow = null;
			}
			if (bigDetailPopupwindow != null) {
				bigDetailPopupwindow.dismiss();
				bigDetailPopupwindow = null;
			}
			if(tqPopupwindow != null){
				tqPopupwindow.dismiss();
				tqPopupwindow = null;
			}

			mVibrator.vibrate(3000);
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("确定要退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									db.updateDeliveryAq(
												Integer.parseInt(tv_sjnum
														.getText().toString().trim()),
												Tools.getFormatTime("yyyyMMddHHmmss"),
												currentCkdh, ggcode);

										new postDataTask().execute();

									return;
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mVibrator.cancel();
									return;
								}
							}).show();// 在按键响应事件中显示此对话框
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// DPAD_UP is consumed while the scan field has focus.
			if (et_barcode.hasFocus()) {

				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_F8) {

			// F8 opens the detail popup and F7 the required-quantity popup; both then fall through
			// to the default handling.
			getBigDetailPopupInstance();
			bigDetailPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh),
					Gravity.CENTER, 0, 0);
			bigDetailPopupwindow.setOutsideTouchable(true);
			bigDetailPopupwindow.setFocusable(true);
		} else if (keyCode == KeyEvent.KEYCODE_F7) {// 新需求数量弹出框
			getxqsPopupInstance(tv_xqnum.getText().toString().trim());
			xqsPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh),
					Gravity.CENTER, 0, 0);
			xqsPopupwindow.setOutsideTouchable(true);
			xqsPopupwindow.setFocusable(true);
		} else if (keyCode == 158) {
			loadWtjActivity();
		}

		else if (Constants.listkeyboard.contains(String.valueOf(keyCode))) {
			// Keys listed in Constants.listkeyboard are consumed here while the scan field has
			// focus, instead of going to the default handling.
			if (et_barcode.hasFocus()) {

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadYcslDialog(String data)
	{
		// Shows the rows returned by QueryYcslTask. data must be a JSON array; each object passes
		// through Tools.transObject and is mapped by Jackson into FactoryChukuWqbsj. Any parse
		// failure is printed and no dialog appears.
		try
		{
			Log.i("test",data);
			List<FactoryChukuWqbsj> list = new ArrayList<FactoryChukuWqbsj>();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.factory_chuku_wqbsj_list, null);
			ListView listview = (ListView) view.findViewById(R.id.factory_chuku_wqbsj_listvalue);
			TextView tv_close = (TextView) view.findViewById(R.id.tv_close);


			JSONArray datajsans = new JSONArray(data);

			ObjectMapper mapper = new ObjectMapper();

			for(int i = 0; i < datajsans.length(); i++){
				list.add(mapper.readValue(Tools.transObject(datajsans.getJSONObject(i)).toString(),FactoryChukuWqbsj.class));
			}

			FactoryWqbsjAdapter adapter = new FactoryWqbsjAdapter(FactoryChukuDetailActivity.this,list);
			listview.setAdapter(adapter);

			builder.setView(view);
			// The builder has no buttons, so tv_close is the way this dialog closes itself.
			final Dialog dialog = builder.show();

			tv_close.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});


		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player and closes the database when the screen is destroyed.
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
		if (db != null) {
			this.db.closeDatabase();
		}
		// FiveSubmitFlag is static in Constants, so batch mode would otherwise carry over into the
		// next screen.
		Constants.FiveSubmitFlag = false;
	}

	/**
	 * Fetches the list behind tv_ycsl with a type=105 post for this order line; the non-cancelable
	 * progress dialog blocks input until the answer arrives.
	 */
	class QueryYcslTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try {
				String Service_URL = Constants.URL_FACTORY_WQBSL;


				Log.i(TAG, Service_URL);

				StringBuffer sb = new StringBuffer();

				sb.append("type=105");
				sb.append("&dcode=" +Constants.DEVICEID);
				sb.append("&mac=" +Constants.MAC);
				sb.append("&depart_code=" +Constants.DEPARTURE_CODE);
				sb.append("&depart_type=" +Constants.DEPART_TYPE);

				sb.append("&delivery=" +currentCkdh);
				sb.append("&ggcode=" +ggcode);

				result = NetHelper.httpStringPost(Service_URL,sb.toString());
			}catch (Exception e){
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			pd.dismiss();
			if(result!=null && !"".equals(result)){
				Log.i("test",""+result);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String data = json.getString("data");

					// Only a "success" status opens the dialog; any other status does nothing.
					if ("success".equals(status)) {
						//拿到数据后去弹框
						loadYcslDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast("",Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Fetches the rows for tv_xbbqr with a type=104 post. The data in the answer is either "0" or
	 * a JSON array of objects that hold BARCODE and UPDATIME.
	 */
	class QueryTQTask extends AsyncTask<String,Integer,String>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = Constants.URL_queruth;
				Log.i(tag,url);
				Log.i(TAG, url);
				StringBuffer sb = new StringBuffer();
				sb.append("type=104");
				sb.append("&dcode=" + Constants.DEVICEID);
				sb.append("&mac=" + Constants.MAC);
				sb.append("&ckdcode=" + currentCkdh);
				sb.append("&ggcode=" + ggcode);
				sb.append("&depart_type=" + Constants.DEPART_TYPE);
				sb.append("&depart_code=" + Constants.DEPARTURE_CODE);

				Log.i(tag, sb.toString());

				result= NetHelper.httpStringPost(url,sb.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null && !"".equals(result)) {
				Log.i("test", "\ufffd\ufffd\u046f\ufffd\u02fb\ufffd\ufffd\ufffd=" + result);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String data = json.getString("data");
					if ("success".equals(status)) {

						if("0".equals(data)){
							showToast("",Toast.LENGTH_LONG);
						}else{
							JSONArray jsonarray = new JSONArray(data);
							popuptplist.clear();
							for(int i=0; i<jsonarray.length();i++){

								JSONObject json2 = jsonarray.getJSONObject(i);
								Map<String, String> datamap = new HashMap<String, String>();
								String tmcode = json2.getString("BARCODE");
								String time = json2.getString("UPDATIME");
								// Masks characters 2 to 5 of the barcode, so "1234567890" becomes
								// "12****7890". The first eight characters of the time are split
								// 4-2-2 with dashes. Shorter values throw an exception, the catch
								// absorbs it, and the popup is not shown.
								String tmcode_result = tmcode.substring(0,2) +"****"+ tmcode.substring(6);
								String time_result = time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8);
								datamap.put("tmcode", tmcode_result);
								datamap.put("time", time_result);
								popuptplist.add(datamap);
							}

							// When a window already exists, gettqnumPopupInstance dismisses and
							// keeps it, and the next line shows it again over the refilled list.
							gettqnumPopupInstance();
							tqPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh),
									Gravity.CENTER, 0, 0);
							tqPopupwindow.setOutsideTouchable(true);
							tqPopupwindow.setFocusable(true);

						}


					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("",Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Exit report: posts type=905 with the seven counter texts as JSON under "clist", and sends
	 * ctype "wlck" for DEPART_TYPE_WL or "gcck" otherwise.
	 */
	class postDataTask extends AsyncTask<String, Integer, String>{

		/**
		 * doInBackground fills this object, and onPostExecute reads it again to write the log
		 * line.
		 */
		JSONObject map = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String ctype= "gcck";

				if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
					ctype = "wlck";
				}

				map.put("rq",tv_xqnum.getText().toString());
				map.put("aq",tv_sjnum.getText().toString());
				map.put("cgsl",tv_sucnum.getText().toString());
				map.put("cfsl",tv_cfnum.getText().toString());
				map.put("cwsl",tv_ycsl.getText().toString());
				map.put("xqrsl",tv_xbbqr.getText().toString());
				map.put("wtjsl",tv_wtj.getText().toString());
				Map cmap = new HashMap();
				cmap.put("clist",map);

				JSONObject json = new JSONObject(cmap);

				Log.i("test","json========"+json.toString());


				String Service_URL = Constants.URL_POSTDATA;


				Log.i(TAG, Service_URL);

				result = NetHelper.httpStringPost(Service_URL,
						"type="+URLEncoder.encode("905", "UTF-8")+
						"&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8")+
						"&mac="+Constants.MAC+
						"&ckdcode="+URLEncoder.encode(currentCkdh, "UTF-8")+
						"&ggcode="+ggcode+
						"&ctype="+URLEncoder.encode(ctype, "UTF-8")+
						"&clist="+URLEncoder.encode(json.toString(),"UTF-8"));
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				Log.i("test", result + "");
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					// On success the task clears batch mode, stops the vibration and closes the
					// screen; any other status leaves the screen open with the exit dialog already
					// gone.
					if ("success".equals(status)) {

						HankookLog.info(LogTag, ""+map.getString("rq")+""+map.getString("aq")+",\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("cgsl")+",\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("cfsl")
								+""+map.getString("cwsl")+""+map.getString("xqrsl")+",\u03b4\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("wtjsl"));

						Constants.FiveSubmitFlag = false;
						mVibrator.cancel();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With an empty or missing answer, the screen still closes after a toast and a log
				// of the counters, so the report is not sent again.
				try{
					mVibrator.cancel();
					showToast("网络或服务器异常",Toast.LENGTH_LONG);

					HankookLog.info(LogTag, ""+map.getString("rq")+""+map.getString("aq")+",\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("cgsl")+",\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("cfsl")
							+""+map.getString("cwsl")+""+map.getString("xqrsl")+",\u03b4\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+map.getString("wtjsl"));

					mVibrator.cancel();

					finish();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Posts a batch with type=900, where bl is the JSON built by plck. The answer's data holds the
	 * oks, errs, bads and repeats strings plus okCount, errCount, repeatCount and badCount.
	 */
	class plckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				String Service_URL = Constants.URL_Service_PLSC;

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type","900"));
				params.add(new BasicNameValuePair("dcode",Constants.DEVICEID));
				params.add(new BasicNameValuePair("mac",Constants.MAC));
				params.add(new BasicNameValuePair("depart_code",Constants.DEPARTURE_CODE));
				params.add(new BasicNameValuePair("bl",args[0]));



				result = NetHelper.httpObjectDoPost(Service_URL, params);

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				Log.i("test", "plckSUBMIT.result=" + result);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					if ("success".equals(status)) {

						JSONObject datajson = new JSONObject(json.getString("data"));

						//条码正确、错误、不良、重复列表
						String oks = datajson.getString("oks");
						String errs = datajson.getString("errs");
						String bads = datajson.getString("bads");
						String repeats = datajson.getString("repeats");
						String msg = datajson.getString("msg");

						int okint = Integer.valueOf(datajson.getString("okCount"));
						int errint = Integer.valueOf(datajson.getString("errCount"));
						int repeatint = Integer.valueOf(datajson.getString("repeatCount"));
						int badint = Integer.valueOf(datajson.getString("badCount"));

						/**
						 * 数据更新
						 */
						//如果提交结果有正确的条码，就更新数据库
						if(!"".equals(oks)){
							// Each non-empty group string goes to the matching status update with
							// a fresh timestamp; an empty string means the batch had no rows of
							// that kind.
							db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
						}


						if(!"".equals(errs)){
							db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"),errs);
						}

						if(!"".equals(repeats)){
							db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"),repeats);
						}


						if(!"".equals(bads)){
							db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"),bads);
						}

						/**
						 * ui数字更新
						 * */

						updatePageCount(okint,errint,repeatint,badint);

						/**
						 * 日志记录信息更新
						 * */
						StringBuffer sb = new StringBuffer();
						sb.append(""+okint+",\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd "+oks);
						sb.append(""+repeatint+",\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd "+repeats);
						sb.append(""+errint+",\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd "+errs);
						sb.append(""+badint+",\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd "+bads);

						HankookLog.info(LogTag,sb.toString());

						barinfolist = db.queryWtjData(currentCkdh,ggcode);
						tv_wtj.setText(barinfolist.size() + "");
					}else{
						// On a non-success status, data is shown as the message and the local rows
						// stay unsubmitted.
						showToast(json.getString("data"), Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Posts a forced submission to Constants.Service_URL plus "/ck/dockdqzck". params come in
	 * initPopupWindow's order: barcode, err_type, seq, description.
	 */
	class forceSubmitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Log.i("test", "params:" + params[0] + "," + params[1] + "," + params[2]
						+ "," + params[3]);
				// barcode,err_type,seq
				String Service_URL = Constants.Service_URL + "/ck/dockdqzck";
				result = NetHelper
						.httpStringPost(
								Service_URL,
								"mac="
										+ URLEncoder.encode(Constants.MAC,
												"UTF-8") + "&dcode="
										+ URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&depart_type="
										+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + "&depart_code="
										+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8")
										+ "&qztype="
										+ URLEncoder
												.encode(params[1], "UTF-8")
										+ "&qzdesc="
										+ URLEncoder.encode(params[3], "UTF-8")
										+ "&ckdcode="
										+ URLEncoder.encode(currentCkdh,
												"UTF-8") + "&ggcode="
										+ URLEncoder.encode(ggcode, "UTF-8")
										+ "&tar_code="
										+ URLEncoder.encode(tar_code,
												"UTF-8") + "&barcode="
										+ URLEncoder.encode(params[0], "UTF-8")
										+ "&seq="
										+ URLEncoder.encode(params[2], "UTF-8")
										+ "&type="
										+ URLEncoder.encode("/ck/dockdqzck", "UTF-8")
										+ "&ggdesc="
										+ URLEncoder.encode(ggdesc, "UTF-8")
								);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null && !"".equals(result)) {
					Log.i("test", "forceSUBMIT.result=" + result);

					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String data = json.getString("data");
					if ("success".equals(status)) {

						// On success, the answer's "rq" replaces the actual counter, and tv_sucnum
						// and tv_ycsl each go up by one.
						JSONObject json_barinfo1 = new JSONObject(data);
						String ggsl = json_barinfo1.getString("rq");

						tv_sjnum.setText(ggsl);
						tv_sucnum.setText((Integer.parseInt(tv_sucnum.getText().toString()) + 1) + "");
						tv_ycsl.setText((Integer.parseInt(tv_ycsl.getText().toString()) + 1) + "");
						showToast("已强制入库",Toast.LENGTH_LONG);
					} else {
						showToast(data,Toast.LENGTH_LONG);
					}

				} else {
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-reads the server counts with a type=901 post. A success answer holds an array whose first
	 * object gives AQ and TQ for tv_sjnum and tv_xbbqr; an empty array throws inside the try and
	 * leaves both unchanged.
	 */
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// "更新实际数量"

				String Service_URL = Constants.URL_UPDATE_SJSL;

				Log.i(TAG, Service_URL);

				result = NetHelper.httpStringPost(Service_URL,
						"type="+URLEncoder.encode("901", "UTF-8")+
						"&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8")+
						"&mac="+URLEncoder.encode(Constants.MAC, "UTF-8")+
						"&ckdcode="+URLEncoder.encode(currentCkdh, "UTF-8")+
						"&ggcode="+URLEncoder.encode(ggcode, "UTF-8")
						);

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null && !"".equals(result)) {
				Log.i("test", result + "");

				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String res = json.getString("data");

					if ("success".equals(status)) {
						JSONArray jsonarray = new JSONArray(res);
						JSONObject json_data = (JSONObject) jsonarray.get(0);
						tv_sjnum.setText(json_data.getString("AQ"));
						tv_xbbqr.setText(json_data.getString("TQ"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				showToast("网络或服务器异常",Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Posts a single scan (type=103) to URL_FACTORY_BARCODE, or to URL_WL_BARCODE for
	 * DEPART_TYPE_WL; smbarcode keeps the code so onPostExecute can save it if no answer comes.
	 */
	class SMsubmitTask extends AsyncTask<String, Integer, String> {
		private String smbarcode;	// 提交的条码，失败时保存到未提交

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			smbarcode = params[0];
			try {

				String url = Constants.URL_FACTORY_BARCODE;
				if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
					url = Constants.URL_WL_BARCODE;
				}

				StringBuffer sb = new StringBuffer();

				String inputtype = "";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype = "1";
				}else{
					inputtype = "0";
				}


				sb.append("type=" + URLEncoder.encode("103", "UTF-8"));
				sb.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				sb.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				sb.append("&depart_type="+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				sb.append("&barcode=" + URLEncoder.encode(params[0], "UTF-8"));
				sb.append("&depart_code="+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				sb.append("&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8"));
				sb.append("&ggcode=" + URLEncoder.encode(ggcode, "UTF-8"));
				sb.append("&tar_code=" + URLEncoder.encode(tar_code, "UTF-8"));
				sb.append("&inputtype="+inputtype);

				result = NetHelper.httpStringPost(url,sb.toString());
				Log.i("test",sb.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("test", "onpostex");
			// Any non-empty answer goes to tmSubmit and resets OFFLINE_TIME, so the next failure
			// shows its toast straight away.
			if (result != null && !"".equals(result)) {
				Log.i("test", "CKresult==" + result);//读取单条码的结果
				tmSubmit(result);
				OFFLINE_TIME = 0;
			} else {
				// On failure the scan is kept: it is cut to its last Constants.BarcodeLength
				// characters, saved as unsubmitted and counted in tv_wtj. If that length were 10,
				// "XY1234567890" would be stored as "1234567890".
				String custom_barcode = smbarcode;
				if(custom_barcode.length()>Constants.BarcodeLength){
					custom_barcode = custom_barcode.substring(custom_barcode.length()-Constants.BarcodeLength);
				}


				et_barcode.setText("");
				et_autoprint.setText("");

				String inputtype = "";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype = "1";
				}else{
					inputtype = "0";
				}

				db.addDatatoBcmDetail(custom_barcode, ggcode, currentCkdh, tar_code,BC_FG, "0", "", "", "",inputtype);
				if (OFFLINE_TIME%5==0)
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				OFFLINE_TIME ++;

				tv_wtj.setText((Integer.parseInt(tv_wtj.getText().toString().trim()) + 1) + "");

				HankookLog.info(LogTag, "" + custom_barcode
						+ ",\ufffd\ufffd\ufffd\u2d65\ufffd\u0163\ufffd" + currentCkdh + "" + ggcode
						+ "" + tar_code + "");

			}
		}
	}

	/* 已经扫描的货体列表显示 */
	public class BarcodeChukuListAdapter extends BaseAdapter {

		/**
		 * Adapter over a raw ArrayList whose items must be HashMap<String, Object> with a non-null
		 * "barcode"; getView casts each item accordingly.
		 */
		private Context context;
		private ArrayList dataList;
		private LayoutInflater inflater;

		public BarcodeChukuListAdapter(Context context, ArrayList list) {
			this.context = context;
			this.dataList = list;
			this.inflater = LayoutInflater.from(context);
		}

		public ArrayList getDataList() {
			return dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> data = (HashMap<String, Object>) dataList
					.get(position);

			View view = convertView;

			// convertView is reused when the list passes one in, and item_ck_barcode is inflated
			// only for new rows. The background is set on every call because a reused row keeps
			// its earlier colour.
			if (view == null) {
				view = inflater.inflate(R.layout.item_ck_barcode, null);
			}

			view.setBackgroundColor(Color.WHITE);

			TextView tv_barcode = (TextView) view
					.findViewById(R.id.tv_barcode);

			tv_barcode.setTextColor(Color.BLACK);

			tv_barcode.setText(data.get("barcode").toString());

			// 斑马纹
			if (position % 2 != 0) {
				// Alternating rows: odd positions are near white and even positions a light blue
				// tint, both with alpha 250.
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}

			return view;
		}

	}
}
