/*
 * Runs the receiving screen for one logistics order. Barcodes typed or scanned into a text field
 * are checked against the previous scan, then posted one at a time, queued locally for a batch
 * upload, or queued locally when offline. A TextWatcher on et_barcode moves each scan through the
 * barcode and tmflag state into saoma. saoma picks SMsubmitTask (answered by tmSubmit), the batch
 * path plck/plckTask, or local storage, and every path ends by clearing the input for the next
 * scan. The screen's counters live only as TextView text, which each result handler parses, adds
 * to and rewrites. On exit the counters are saved locally and posted by postDataTask before the
 * activity finishes, and the static Constants.FiveSubmitFlag, set by the checkbox, selects batch
 * mode until it is reset on exit or in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsRukuDetailActivity extends BaseActivity {
    /**
     * Tag passed to HankookLog for every scan, batch and exit record written by this screen, so
     * all of them can be found under one label.
     */
    private static String LogTag = "物流入库";
    private TextView title_tv = null;
    private TextView tv_departname = null, tv_deviceid = null;
    private TextView ck_chukudanhao = null;    //出库单号
    private TextView ck_chukuriqi = null;    //出库日期
    private TextView ck_wuliugongsi = null;//物流公司
    private TextView ck_xuqiushuliang = null;    //需求数量
    private TextView ck_shijishuliang = null;    //实际数量
    private TextView ck_luntaiguige = null;    //轮胎规格
    private TextView ck_wuliugongsi_view = null;

    private EditText et_barcode = null;
    private TextView agent_rk_barcode_tmp = null;
    /**
     * Reloaded from queryWtjData after every change to the local pending rows; only its size is
     * used, as the pending count shown in tv_wtj.
     */
    private List<Factory_ck_barinfo> barinfolist;
    private ImageView iv_back;
    /**
     * Key for every local query and every server request below; it is filled from the "ckdh"
     * intent extra in onCreate and is not changed afterwards.
     */
    private String currentCkdh = "";        //出库单号
    private String ggcode = "";        //轮胎规格
    private String ggdesc = "";        //轮胎规格
    private String ckrq;        //出库日期
    private String wlgs;        //物流公司
    private String xqsl;        //需求数量
    private String sjsl;        //实际数量
    /**
     * Filled from the "kunnr" intent extra, sent as tar_code with each upload and stored as KUNNR
     * with each barcode row.
     */
    private String tar_code = "";        //目的地

    /**
     * Counter views whose text is the only store of the requested, actual, success (tv_sucnum),
     * repeat (tv_cfnum), error (tv_ycsl), needs-confirmation (tv_bbqrsl) and pending (tv_wtj)
     * counts. Handlers parse the text, add to it and write it back, so each must always hold a
     * plain integer or Integer.parseInt throws.
     */
    private TextView tv_sjnum, tv_bbqrsl, tv_cfnum, tv_wtj, tv_xqnum, tv_sucnum, tv_ycsl, tv_cgsl;
    /**
     * Each popup field is non-null while its window exists; the get*Instance methods decide
     * between building and dismissing from that, and the popups' own buttons and the back key set
     * it back to null.
     */
    private PopupWindow mPopupwindow, xqsPopupwindow, bigDetailPopupwindow;

    /**
     * Used only by SMsubmitTask when a single upload gets no answer; that handler increments it
     * but tv_wtj is reloaded from the database.
     */
    private int wtjnum;
    /**
     * Incremented only by forceSubmitTask, which writes the new value straight into tv_sucnum.
     */
    private int sucnum;
    /**
     * Incremented only by forceSubmitTask, which writes the new value straight into tv_ycsl.
     */
    private int ycnum;
    /**
     * 0 until tmSubmit has made sure the delivery header row for this order exists in the local
     * database, then 1, so that check runs at most once per activity instance.
     */
    private int flag = 0;
    private CheckBox checkbox_autosubmit;

    private HankooktiredbManager db = new HankooktiredbManager();
    /**
     * Counts scans queued in batch mode since the last batch upload; saoma resets it to 0 when it
     * reaches Constants.MaxSubmitNum.
     */
    private int noSubmitNum = 0;    //未提交数量
    private TextView fangdatishi;
    private TextView tv_fangda;
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    /**
     * The barcode held for the scan in progress: set when text appears in an empty field and
     * cleared when the field is emptied. While it is non-empty, any further text is treated as an
     * extra scan and stored as pending instead of being submitted.
     */
    private String barcode = "";
    /**
     * Result of the last onTextChanged call, read by afterTextChanged: 3 means submit through
     * saoma, 4 means clear the fields as a repeat; 0, 1 and 2 need no follow-up. It is static, so
     * all instances of this activity share one value.
     */
    private static int tmflag = 0;
    /**
     * Always holds exactly one entry, the last barcode accepted by the watcher; onCreate seeds it
     * with "_" so that the first real scan has something to compare against.
     */
    private List<String> judgebarList = new ArrayList<String>(); // 判断子弹的条码是否重复

    private EditText et_autoprint;
    private Button btn_autoprint;
    private RelativeLayout rl_chuku_content;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and initView run before anything below touches the view fields.
        setContentView(R.layout.activity_logistics_ruku_detail);
        this.initView();
        //获取震动
        mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The asset sound is loaded once here and replayed by mediaPlayer.start() for repeats and
        // for server warnings. If the asset cannot be opened, fd stays null, setDataSource throws,
        // and the catch leaves the player without a prepared source.
        AssetFileDescriptor fd = null;
        try {
            fd = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取条码
        judgebarList.add("_");
        // Order data is taken from the intent only when a "ckdh" extra is present; without it
        // currentCkdh stays empty for every query and request below.
        Bundle b = getIntent().getExtras();
        if (b != null && b.getString("ckdh") != null) {
            currentCkdh = b.getString("ckdh");
            xqsl = b.getString("xqsl");
            sjsl = b.getString("sjsl");
            tar_code = b.getString("kunnr");

            // ck_xuqiushuliang/tv_xqnum and ck_shijishuliang/tv_sjnum are bound to the same view
            // ids in initView, so each pair writes the same view.
            ck_chukudanhao.setText(currentCkdh);
            ck_xuqiushuliang.setText(xqsl);
            ck_shijishuliang.setText(sjsl);

            tv_xqnum.setText(xqsl);
            tv_sjnum.setText(sjsl);
            // sucnum is still 0 here, so the success counter starts at "0"; the other counters are
            // parsed later without being set in this method, so their initial text must already be
            // an integer.
            tv_sucnum.setText(sucnum + "");
        }
        // Initial pending count: rows for this order already stored locally by earlier scans,
        // batch mode or failed uploads.
        barinfolist = db.queryWtjData(currentCkdh, ggcode);
        tv_wtj.setText(barinfolist.size() + "");
        // Scans arrive as text edits, and this watcher turns each edit into a decision.
        // onTextChanged records the decision in tmflag, and afterTextChanged carries it out once
        // the edit is complete.
        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Carriage returns, line feeds and outer spaces sent by the scanner are removed,
                // so a trailing Enter alone does not count as text.
                String curbarcode = s.toString().replaceAll("\n", "").trim().toString().replaceAll("\r", "").trim();//去除换行空格
                // Text arriving while a barcode is still held means the field was not cleared yet,
                // for example while an upload is in flight. That text is a second scan appended to
                // the first, and it is stored locally as pending rather than uploaded.
                if (barcode.length() > 0 && curbarcode.length() > 0 && !curbarcode.equals(barcode)) {
                    String inputType = "0";
                    String barcode1 = curbarcode.toString();
                    // When the field still contains the held barcode, only its last ten characters
                    // are kept. For example, held "1234567890" and field "12345678900987654321"
                    // store "0987654321"; otherwise, or when the field is shorter, the whole field
                    // text is stored.
                    if (barcode1.indexOf(barcode) >= 0) {
                        //从出条码的后十位
                        barcode1 = barcode1.substring(Math.max(0, barcode1.length() - 10));
                    }
                    // inputType "1" marks manual entry; btn_autoprint is visible only after the
                    // fangdatishi toggle has switched to the manual input field.
                    if (btn_autoprint.getVisibility() == View.VISIBLE) {
                        inputType = "1";
                    }
                    db.addDatatoBcmDetail(barcode1, ggcode, currentCkdh, tar_code,
                            Constants.BC_FG_WLRK, "0", "", "", "", inputType);
                    // tmflag 1 tells afterTextChanged to do nothing, because this scan was already
                    // stored here.
                    tmflag = 1;
                    barinfolist = db.queryWtjData(currentCkdh, ggcode);
                    HankookLog.info(LogTag, "条码扫描：" + barcode1 + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "---连续扫码未提交!");
                    tv_wtj.setText(barinfolist.size() + "");
                } else if (barcode.length() > 0 && curbarcode.length() == 0) {
                    // The field was emptied, normally by the code's own setText("") after a
                    // submit. Releasing the held barcode lets the next text count as a new scan.
                    tmflag = 2;
                    barcode = "";
                } else if (barcode.length() == 0 && curbarcode.length() > 0) {
                    //获取第一个条码,如果和第一条条码相同
                    if (curbarcode.toString().equals(judgebarList.get(0))) {
                        mediaPlayer.start();
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        showToast("与上条条码重复", Toast.LENGTH_SHORT);
                        tmflag = 4;
                        HankookLog.info(LogTag, "条码扫描：" + curbarcode.toString() + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---和上条条码重复，不做处理!");
                    } else {
                        // A new scan: it becomes the held barcode and the only entry of
                        // judgebarList, and tmflag 3 makes afterTextChanged pass it to saoma.
                        tmflag = 3;
                        barcode = curbarcode.toString();
                        // 存入list中
                        judgebarList.clear();
                        judgebarList.add(curbarcode.toString());
                    }
                } else {
                    // Both the held barcode and the field are empty, or the field still holds only
                    // the held barcode (a trailing Enter, say), so there is nothing to act on.
                    tmflag = 0;
                    System.out.println("12536435423145325423457654234568254");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same cleanup as in onTextChanged is applied, so saoma receives the text
                // without line breaks. The setText("") calls made here and in saoma re-enter this
                // watcher with an empty field, which only releases the held barcode.
                String curbarcode = s.toString().replaceAll("\n", "").trim().toString().replaceAll("\r", "").trim();//去除换行空格
                if (tmflag == 3) {
                    saoma(curbarcode);
                } else if (tmflag == 4) {
                    et_barcode.setText("");
                    et_autoprint.setText("");
                }
            }
        });
    }

    /**
     * Routes one barcode of at least 8 characters. Online in single mode it goes to SMsubmitTask;
     * online in batch mode it is stored locally and counted toward a batch upload; offline it is
     * stored locally as pending. Every stored row gets BC_FG_WLRK and the current inputType, and
     * every branch clears both input fields, except the single upload, whose task clears them when
     * its answer arrives.
     */
    public void saoma(String input) {
        String barcode = input.replaceAll("\n", "").trim().replaceAll("\r", "").trim();
        // Input shorter than 8 characters is rejected with a toast; empty input is ignored
        // silently.
        if (barcode.length() >= 8) {
            // The pending count is reloaded from the database only when the label is not already
            // "0".
            if (!"0".equals(tv_wtj.getText().toString())) {
                barinfolist = db.queryWtjData(currentCkdh, ggcode);
                tv_wtj.setText(barinfolist.size() + "");
            }
            //网络异常时，显示未提交数量，确定提交，直接将数据存到本地数据库
            if (isOnline()) {
            /*判断是否点击五条批量提交标识符，点击了的话，先设置其他的条码为未提交，满足五条的话，再调其他的方法*/
                if (!Constants.FiveSubmitFlag) {
                    // Single mode: the request runs on a background thread. onPostExecute either
                    // stores the barcode as pending or passes the answer to tmSubmit, and both of
                    // those clear the fields.
                    new SMsubmitTask().execute(barcode);
                } else {
                    // Batch mode: the scan is stored locally and the pending label goes up by one.
                    // If Constants.MaxSubmitNum were 5, the fifth queued scan would call plck,
                    // which uploads whatever queryWtjDatas returns for this order.
                    noSubmitNum++;
                    int unsubmitnum = Integer.parseInt(tv_wtj.getText().toString().trim()) + 1;
                    tv_wtj.setText(unsubmitnum + "");

                    String inputType = "0";
                    if (btn_autoprint.getVisibility() == View.VISIBLE) {
                        inputType = "1";
                    }
                    db.addDatatoBcmDetail(barcode, ggcode, currentCkdh, tar_code,
                            Constants.BC_FG_WLRK, "0", "", "", "", inputType);
                    if (noSubmitNum == Constants.MaxSubmitNum) {
                        //执行批量方法
                        plck();
                        showToast("批量提交", Toast.LENGTH_LONG);
                        et_barcode.setText("");
                        et_autoprint.setText("");
                        // Reset only after the batch call, so the next scan starts a new count
                        // toward MaxSubmitNum.
                        noSubmitNum = 0;
                    } else {
                        et_barcode.setText("");
                        et_autoprint.setText("");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "---未提交!");
                    }
                }
            } else {
                // No connection: the scan is kept as a pending row for this order so it can be
                // sent later from the pending list, which loadWtjActivity opens.
                showToast("抱歉，网络异常，请到未提交列表进行入库", Toast.LENGTH_LONG);
                int unsubmitnum = Integer.parseInt(tv_wtj.getText().toString().trim()) + 1;
                tv_wtj.setText(unsubmitnum + "");
                String inputType = "0";
                if (btn_autoprint.getVisibility() == View.VISIBLE) {
                    inputType = "1";
                }
                db.addDatatoBcmDetail(barcode, ggcode, currentCkdh, tar_code,
                        Constants.BC_FG_WLRK, "0", "", "", "", inputType);
                HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "---网络异常未提交!");
                et_barcode.setText("");
                et_autoprint.setText("");
            }
        } else {
            // Short, non-empty input clears both fields and this.barcode, the held-scan field that
            // the local variable barcode shadows here, so the next scan is treated as new.
            if (!"".equals(barcode.toString())) {
                et_barcode.setText("");
                et_autoprint.setText("");
                this.barcode = "";
                showToast(barcode + "条码格式不正确，请重新扫描！", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Binds the views, sets their initial look, and installs the click handlers: the manual/scan
     * toggle, the batch checkbox, the pending-list and actual-quantity taps, and the exit
     * confirmation on the back icon.
     */
    @SuppressWarnings("unused")
    private void initView() {
        //apa页面初始化
        title_tv = ((TextView) findViewById(R.id.titleName));
        ck_chukudanhao = (TextView) findViewById(R.id.rk_chukudanhao);
        ck_chukuriqi = (TextView) findViewById(R.id.rk_chukuriqi);
        ck_wuliugongsi = (TextView) findViewById(R.id.rk_wuliugongsi);
        ck_wuliugongsi_view = (TextView) findViewById(R.id.rk_wuliugongsi_view);
        ck_xuqiushuliang = (TextView) findViewById(R.id.ru_tv_xqnum);
        ck_shijishuliang = (TextView) findViewById(R.id.ru_tv_sjnum);
        ck_luntaiguige = (TextView) findViewById(R.id.rk_luntaiguige);

        // Scanner input field; it carries the TextWatcher installed in onCreate.
        et_barcode = (EditText) findViewById(R.id.rk_et_barcode);

        tv_wtj = (TextView) findViewById(R.id.ru_tv_wtj);
        tv_ycsl = (TextView) findViewById(R.id.ru_tv_ycsl);
        tv_xqnum = (TextView) findViewById(R.id.ru_tv_xqnum);
        tv_sjnum = (TextView) findViewById(R.id.ru_tv_sjnum);
        tv_sucnum = (TextView) findViewById(R.id.ru_tv_sucnum);
        tv_cfnum = (TextView) findViewById(R.id.ru_tv_cfsl);
        checkbox_autosubmit = (CheckBox) findViewById(R.id.checkbox_autosubmit);
        iv_back = (ImageView) findViewById(R.id.back);
        tv_fangda = (TextView) findViewById(R.id.fangdatishi);
        tv_bbqrsl = (TextView) findViewById(R.id.ru_tv_bbqrsl);

        // The counter views are given a fully transparent background.
        tv_xqnum.setBackgroundColor(Color.TRANSPARENT);
        tv_sjnum.setBackgroundColor(Color.TRANSPARENT);
        tv_sucnum.setBackgroundColor(Color.TRANSPARENT);
        tv_ycsl.setBackgroundColor(Color.TRANSPARENT);
        tv_wtj.setBackgroundColor(Color.TRANSPARENT);

        et_autoprint = (EditText) findViewById(R.id.et_barcode_autoprint);
        //直接扫码
        fangdatishi = (TextView) findViewById(R.id.fangdatishi);
        btn_autoprint = (Button) findViewById(R.id.btn_autoprint);
        // The manual/scan toggle is made visible only when Constants.ISSDSR is not "0"; otherwise
        // its visibility stays as the layout defines it.
        if (!"0".equals(Constants.ISSDSR)) {
            fangdatishi.setVisibility(View.VISIBLE);
            fangdatishi.setText("手动提交");
        }
        // Swaps between scanner input (et_barcode with the batch checkbox) and manual input
        // (et_autoprint with btn_autoprint). Hiding the checkbox does not change
        // Constants.FiveSubmitFlag, so batch mode keeps its last value in manual mode.
        fangdatishi.setOnClickListener(new OnClickListener() {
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

        title_tv.setText(R.string.ruku);
        // Only DEPART_TYPE "2" changes the company label text; other types keep the layout's
        // label.
        if ("2".equals(Constants.DEPART_TYPE)) {
            ck_wuliugongsi_view.setText(R.string.logistics_company);
        }
        tv_departname = ((TextView) findViewById(R.id.departName));
        tv_deviceid = ((TextView) findViewById(R.id.deviceId));
        //设置下滑线
        tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_sjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Department and device labels are filled only when both constants are set.
        if (null != Constants.DESTINATION && null != Constants.DEVICEID) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
        //设置勾选框不勾选
        checkbox_autosubmit.setChecked(false);
        // The listener is attached after setChecked(false), so that call does not touch
        // Constants.FiveSubmitFlag. The flag then mirrors the checkbox and is read by saoma on
        // every scan.
        checkbox_autosubmit.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkbox_autosubmit.setChecked(isChecked);
                Constants.FiveSubmitFlag = isChecked;
            }
        });
        // Opens the pending-list screen, but only while the pending count is above zero.
        tv_wtj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadWtjActivity();

            }
        });

        tv_xqnum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Same exit flow as the back key, except that open popups are not dismissed first. The
        // phone vibrates for up to 3 seconds while the dialog is shown.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVibrator.vibrate(3000);
                new AlertDialog.Builder(LogisticsRukuDetailActivity.this).setTitle("温馨提示")
                        .setMessage("确定要退出？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            // On confirm, the actual quantity is saved locally with a timestamp,
                            // and then postDataTask posts all counters; that task is what finishes
                            // the activity.
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                //进行实际数量的更改
                                Log.i("test", "rkd详情退出更改数据库实际数量");
                                // 更改数据库实际数量
                                db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
                                // 调接口，提交实际数量
                                new postDataTask().execute();

                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // Cancelling only stops the vibration; the screen stays open.
                                mVibrator.cancel();
                            }
                        }).show();
            }
        });
        // Asks the server for the current actual quantity and writes it into tv_sjnum.
        tv_sjnum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new UpdateSjnumTask().execute();
            }
        });
    }

    /**
     * Manual-entry submit, with the View parameter used by a layout onClick handler. The typed
     * text must be exactly Constants.BarcodeLength characters long before it is handed to saoma,
     * which applies its own 8-character minimum.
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

    /********************
     * 跳转到未提交条码界面
     ************************/
    private void loadWtjActivity() {
        // The pending label must hold an integer. Only a positive count opens the list, with
        // request code 1 and extras describing this order, and its result returns through
        // onActivityResult.
        int wsl = Integer.parseInt(tv_wtj.getText().toString().trim());
        if (wsl > 0) {
            Intent intent = new Intent(LogisticsRukuDetailActivity.this, FactoryChukuNotSubmitActivity.class);
            intent.putExtra("ckdh", ck_chukudanhao.getText().toString());
            intent.putExtra("ckrq", ck_chukuriqi.getText().toString());
            intent.putExtra("wlgs", ck_wuliugongsi.getText().toString());
            intent.putExtra("guige", ggdesc);
            intent.putExtra("xqsl", tv_xqnum.getText().toString());
            intent.putExtra("sjsl", tv_sjnum.getText().toString());
            intent.putExtra("kunnr", tar_code);
            intent.putExtra("ggcode", ggcode);
            // These extras are passed through unchanged for the pending-list screen to read.
            intent.putExtra("crktype", "wlrk");
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1);
        } else {
            showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked. The returned intent must carry "ckdh" and
        // "ggcode", which are used to reload the pending count, and the optional oknum, errnum,
        // repeatnum and badnum (default 0) are added to the counters. For example, tv_sucnum "12"
        // with oknum 3 becomes "15".
        super.onActivityResult(requestCode, resultCode, data);
        // The database manager is recreated if it has become null, because the query below needs
        // it.
        if (db == null) {
            db = new HankooktiredbManager();
        }
        int wsl = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode")).size();
        tv_wtj.setText(wsl + "");
        Log.i("test", "0x002onactivityResult!!");
        int oknum = data.getIntExtra("oknum", 0);
        int errnum = data.getIntExtra("errnum", 0);
        int repeatnum = data.getIntExtra("repeatnum", 0);
        int badnum = data.getIntExtra("badnum", 0);
        int cgsl = oknum + Integer.parseInt(tv_sucnum.getText().toString());
        tv_sucnum.setText("" + cgsl);

        int cfsl = Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum;
        tv_cfnum.setText("" + cfsl);

        int cwsl = Integer.parseInt(tv_ycsl.getText().toString()) + errnum;
        tv_ycsl.setText("" + cwsl);

        int bbqr = Integer.parseInt(tv_bbqrsl.getText().toString()) + badnum;
        tv_bbqrsl.setText("" + bbqr);
    }

    /*************************** 条码扫描提交 ***********************/
    public void tmSubmit(String input) {
        // Handles the server's answer to a single upload. It updates the actual quantity and one
        // counter, stores the barcode with a status code, and gives feedback as the server asks.
        try {
            if (flag == 0) {
                // The first call per activity inserts a header row for this order and tire size
                // when none exists yet; flag then skips this check for every later call.
                if (db.getCKDCount(currentCkdh, ggcode) == 0) {// 该表中不存在该数据
                    ContentValues values = new ContentValues();
                    values.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
                    values.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
                    values.put("DELIVERY", currentCkdh);
                    values.put("MATRN", ggcode);
                    values.put("KUNNR", tar_code);
                    values.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
                    values.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
                    values.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                    values.put("STAT_FLAG", "2");//将未扫码的置为2已扫码
                    db.addCKD(values);
                }
                flag = 1;
            }
            // Expected shape: {"status":..., "data":...}. With status "success", data is the text
            // of a JSON object that holds aq, addnumber, barcode, msg and showMsg.
            JSONObject json = new JSONObject(input);
            String status = json.getString("status");
            String data = json.getString("data");
            if ("success".equals(status)) {
                // data must be non-empty object text; "[]" counts as empty and only shows a toast,
                // although the fields are still cleared afterwards.
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    JSONObject json1 = new JSONObject(data);
                    // The actual quantity is taken from the server's "aq" before the other fields
                    // are read, so it updates even if a later field is missing.
                    tv_sjnum.setText(json1.getString("aq"));
                    String addnum = json1.getString("addnumber");// 成功数量
                    String barcode = json1.getString("barcode");// 条码
                    String msg = json1.getString("msg");// 信息
                    ContentValues values = new ContentValues();
                    int showmsg_int = Integer.parseInt(json1.getString("showMsg"));
                    //刷新页面上的数字
                    if ("cgsl".equals(addnum)) {
                        int cg = Integer.parseInt(tv_sucnum.getText().toString()) + 1;
                        tv_sucnum.setText(cg + "");
                        values.put("STATUS", "1");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "," + msg + "---正常成功入库!");
                    } else if ("cfsl".equals(addnum)) {
                        int cf = Integer.parseInt(tv_cfnum.getText().toString()) + 1;
                        tv_cfnum.setText(cf + "");
                        values.put("STATUS", "2");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "," + msg + "---重复入库!");
                    } else if ("cwsl".equals(addnum)) {
                        int cw = Integer.parseInt(tv_ycsl.getText().toString()) + 1;
                        tv_ycsl.setText(cw + "");
                        values.put("STATUS", "3");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "," + msg + "---错误入库!");
                    } else if ("xqrsl".equals(addnum)) {
                        int xq = Integer.parseInt(tv_bbqrsl.getText().toString()) + 1;
                        tv_bbqrsl.setText(xq + "");
                        values.put("STATUS", "4");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "," + msg + "---需本部确认!");
                    } else if ("".equals(addnum)) {
                        values.put("STATUS", "2");
                        HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "," + msg + "---数量未增加！!");
                    }
                    String inputType = "0";
                    if (btn_autoprint.getVisibility() == View.VISIBLE) {
                        inputType = "1";
                    }
                    values.put("BARCODE", barcode);
                    values.put("MATRN", ggcode);
                    values.put("DELIVERY", currentCkdh);
                    values.put("MATRN", ggcode);
                    values.put("KUNNR", tar_code);
                    values.put("BC_FG", Constants.BC_FG_WLRK);

                    values.put("MSG", msg);
                    values.put("INPUTTYPE", inputType);
                    values.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                    // Every row stored here is marked with the current time as both creation and
                    // submit time.
                    values.put("SUBMIT_TYPE", "1");   //在线扫码
                    values.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                    db.addBarcode(values);
                    // showMsg chooses the feedback: 1 shows a toast only, 2 adds the sound, 3 adds
                    // sound and vibration, and any other value gives no feedback. Toasts appear
                    // only when msg is not empty.
                    switch (showmsg_int) {
                        case 1:
                            if (!"".equals(msg)) {
                                showToast(msg, Toast.LENGTH_SHORT);
                            }
                            break;
                        case 2:
                            mediaPlayer.start();
                            if (!"".equals(msg)) {
                                showToast(msg, Toast.LENGTH_SHORT);
                            }
                            break;
                        case 3:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            if (!"".equals(msg)) {
                                showToast(msg, Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    showToast("data为空", Toast.LENGTH_SHORT);
                }
                // The fields are cleared for the next scan whether or not data was usable;
                // clearing them also releases the held barcode through the watcher.
                et_barcode.setText("");
                et_autoprint.setText("");
            } else if ("error".equals(status)) {
                // With status "error", data holds the message text shown to the user.
                showToast(data, Toast.LENGTH_LONG);
                et_barcode.setText("");
                et_autoprint.setText("");
            }
        } catch (Exception e) {
            // Any parse failure is only printed, and in that case the input fields are not cleared
            // by this method.
            e.printStackTrace();
        }
    }

    /******************** 强制入库 *******************/
    public void getPopupInstance(JSONObject json) {
        // A second call while the popup exists only dismisses it and does not build a new one. A
        // new popup is built only once the field is null again.
        if (null != mPopupwindow) {
            mPopupwindow.dismiss();
            return;
        } else {
            initPopupWindow(json);
        }
    }

    /************** 修改需求数量 ***************/
    public void getxqsPopupInstance(String xqsnum) {
        // Same toggle rule as getPopupInstance, applied to the popup that changes the requested
        // quantity.
        if (null != xqsPopupwindow) {
            xqsPopupwindow.dismiss();
            return;
        } else {
            initxqsPopupWindow(xqsnum);
        }
    }

    /************** 查看详情 ***************/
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
     * Builds the force-submit popup but does not show it; the caller has to show mPopupwindow. The
     * JSON must carry err_msg for the prompt, and barcode, err_type and seq for the request.
     */
    public void initPopupWindow(final JSONObject json) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(
                R.layout.popup_smresult, null);
        TextView tsinfo = (TextView) popupWindow.findViewById(R.id.pop_tsinfo);
        final EditText describ = (EditText) popupWindow.findViewById(R.id.pop_describ);
        Button btn_cancel = (Button) popupWindow.findViewById(R.id.pop_btn_cancle);
        Button btn_submit = (Button) popupWindow.findViewById(R.id.pop_btn_submit);
        try {
            // If err_msg is missing, the prompt keeps its layout text and the popup is still
            // built.
            tsinfo.setText(json.getString("err_msg") + ",请填写您强制提交的描述:");
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupwindow.dismiss();
                mPopupwindow = null;
            }
        });
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A non-empty description is required; only then is the force request sent and
                    // the popup closed and released.
                    if ("".equals(describ.getText().toString().trim())) {
                        showToast("请填写描述信息", Toast.LENGTH_SHORT);
                    } else {
                        // The task reads its parameters by position: barcode, error type, seq,
                        // description.
                        new forceSubmitTask().execute(json.getString("barcode"), json.getString("err_type"),
                                json.getString("seq"), describ.getText().toString().trim());
                        Log.i("test", json.getString("barcode") + "," + json.getString("err_type") + "," + json.getString("seq") + "," + describ.getText().toString().trim());
                        mPopupwindow.dismiss();
                        mPopupwindow = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The popup is 260 pixels wide and as tall as its content; being focusable lets the
        // description field take keyboard input.
        mPopupwindow = new PopupWindow(popupWindow, 260, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取焦点
        mPopupwindow.setFocusable(true);
        //点击空白处消失
        mPopupwindow.setOutsideTouchable(true);
        //解决被键盘遮挡
        mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /*************** 修改需求数量 popup *****************/
    public void initxqsPopupWindow(String xqsnum) {
        // Builds the popup that edits the requested quantity, starting from the value passed in as
        // xqsnum. The caller shows it; onKeyDown does this for the F7 key.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(
                R.layout.popup_changexqsl, null);
        popupWindow.setFocusable(true);
        popupWindow.setFocusableInTouchMode(true);
        final EditText et_xqsnum = (EditText) popupWindow.findViewById(R.id.et_changexq);
        Button btn_add = (Button) popupWindow.findViewById(R.id.changexqs_add);
        Button btn_minus = (Button) popupWindow.findViewById(R.id.changexqs_back);
        Button btn_ok = (Button) popupWindow.findViewById(R.id.changexqs_ok);
        et_xqsnum.setText(xqsnum);
        btn_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus and minus buttons parse the field and step by one, with no bound here:
                // from "0", minus gives "-1". Text that is not an integer makes parseInt throw.
                int xq = Integer.parseInt(et_xqsnum.getText().toString().trim()) + 1;
                et_xqsnum.setText(xq + "");
            }
        });
        btn_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int xq = Integer.parseInt(et_xqsnum.getText().toString().trim()) - 1;
                et_xqsnum.setText(xq + "");
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old value is read before tv_xqnum is overwritten, so that the log records
                // both the old and the new requested quantity.
                String oldxqs = tv_xqnum.getText().toString();
                String newxqs = et_xqsnum.getText().toString().trim();
                tv_xqnum.setText(newxqs);
                tv_xqnum.setText(et_xqsnum.getText().toString().trim());
                // 修改数据库中需求数量
                db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
                HankookLog.info(LogTag, "修改需求数量：入库单号：" + currentCkdh + ",规格号：" + ggcode + ",原需求量：" + oldxqs + "，新需求量：" + newxqs);
                // Dismissing and nulling lets the next getxqsPopupInstance call build a fresh
                // popup.
                xqsPopupwindow.dismiss();
                xqsPopupwindow = null;
            }
        });
        xqsPopupwindow = new PopupWindow(popupWindow, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        xqsPopupwindow.setFocusable(true);
        // An empty background drawable is set, as PopupWindow needs one on older Android releases
        // for outside touches and the back key to dismiss it.
        xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        xqsPopupwindow.setOutsideTouchable(true);
        //解决被键盘遮挡
        xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    //查看咋详情
    public void initbigDetailPopupwindow() {
        // Builds, but does not show, a popup that repeats the tire size, requested and actual
        // quantities, and company from the current screen state.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(R.layout.popup_bigdetail, null);
        popupWindow.setFocusable(true);
        popupWindow.setFocusableInTouchMode(true);
        TextView xqsl = (TextView) popupWindow.findViewById(R.id.popup_bigditail_xqnum);
        TextView sjsl = (TextView) popupWindow.findViewById(R.id.popup_bigditail_sjnum);
        TextView guige = (TextView) popupWindow.findViewById(R.id.popup_bigditail_ggdesc);
        TextView wlgs = (TextView) popupWindow.findViewById(R.id.popup_bigditail_wlgs);

        String xuqiu = tv_xqnum.getText().toString().trim();
        String shiji = tv_sjnum.getText().toString().trim();
        guige.setText(ggdesc);
        xqsl.setText(xuqiu);
        sjsl.setText(shiji);
        // this.wlgs is the String field; the local TextView named wlgs shadows it here.
        wlgs.setText(this.wlgs);

        bigDetailPopupwindow = new PopupWindow(popupWindow, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        bigDetailPopupwindow.setFocusable(true);
        bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        bigDetailPopupwindow.setOutsideTouchable(true);
        //解决被键盘遮挡
        bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first dismisses and releases every popup, then asks for exit confirmation
        // with the same save-and-post flow as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("test", "fanhui!");
            // 关闭所有弹窗，然后提示是否退出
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
            // The vibration lasts up to 3 seconds, or until Cancel stops it.
            mVibrator.vibrate(3000);
            new AlertDialog.Builder(LogisticsRukuDetailActivity.this).setTitle("温馨提示")
                    .setMessage("确定要退出？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        // On confirm, the actual quantity is saved locally, and then postDataTask
                        // posts the counters and finishes the activity.
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                            //进行实际数量的更改
                            // 更改数据库实际数量
                            db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
                            // 调接口，提交实际数量
                            new postDataTask().execute();

                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int whichButton) {
                            mVibrator.cancel();
                        }
                    }).show();
            // The dialog decides; the default handling would finish the screen at once.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {        //向上键
            // Consuming the up key while the barcode field has focus keeps the focus on that
            // field.
            if (et_barcode.hasFocus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_F8) {        //扫码键

        } else if (keyCode == KeyEvent.KEYCODE_F7) {        //修改需求数量
            // Builds the requested-quantity popup when none exists and shows it centred, anchored
            // on the popup_tv_rkdh view.
            getxqsPopupInstance(tv_xqnum.getText().toString().trim());
            xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER, 0, 0);
            xqsPopupwindow.setOutsideTouchable(true);
            xqsPopupwindow.setFocusable(true);
        } else if (keyCode == 158) {        //pda未提交按键
            loadWtjActivity();
        }
        // Every key except back and a consumed up key is also passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /****************** 调接口 异常条码提交结果 及正常异常数量 **********************/
    class SMsubmitTask extends AsyncTask<String, Integer, String> {
        /**
         * The barcode posted, stored as pending when no answer comes.
         */
        private String tm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw response, or null when building or sending the request throws;
            // onPostExecute treats null and empty results alike as a failed upload.
            tm = params[0];
            String retval = null;
            try {
                String url = Constants.URL_Logistics_Barcode;
                String inputType = "0";
                if (btn_autoprint.getVisibility() == View.VISIBLE) {
                    inputType = "1";
                }
                Log.i(TAG, url);
                // Form-encoded body naming the device, department, order, tire size, destination
                // and barcode, plus the inputtype mode flag.
                retval = NetHelper
                        .httpStringPost(
                                url,
                                "type="
                                        + URLEncoder.encode("213", "UTF-8")
                                        + "&dcode="
                                        + URLEncoder.encode(Constants.DEVICEID,
                                        "UTF-8")
                                        + "&mac="
                                        + URLEncoder.encode(Constants.MAC,
                                        "UTF-8")
                                        + "&depart_type="
                                        + URLEncoder.encode(
                                        Constants.DEPART_TYPE, "UTF-8")
                                        + "&barcode="
                                        + URLEncoder.encode(params[0], "UTF-8")
                                        + "&depart_code="
                                        + URLEncoder.encode(
                                        Constants.DEPARTURE_CODE, "UTF-8")
                                        + "&ckdcode="
                                        + URLEncoder.encode(currentCkdh,
                                        "UTF-8")
                                        + "&ggcode="
                                        + URLEncoder.encode(ggcode, "UTF-8")
                                        + "&tar_code="
                                        + URLEncoder.encode(tar_code, "UTF-8")

                                        + "&inputtype="
                                        + inputType);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No answer: the barcode posted is stored locally as pending, so it
            // can be resent from the pending list.
            if (result == null || "".equals(result)) {
                String barcode = tm;
                // Text longer than Constants.BarcodeLength keeps only its last BarcodeLength
                // characters; if that length were 10, "121234567890" would become "1234567890".
                if (barcode.length() > Constants.BarcodeLength) {
                    barcode = barcode.substring(barcode.length() - Constants.BarcodeLength);
                }
                String inputType = "0";
                if (btn_autoprint.getVisibility() == View.VISIBLE) {
                    inputType = "1";
                }
                db.addDatatoBcmDetail(barcode, ggcode, currentCkdh, tar_code, Constants.BC_FG_WLRK, "0", "", "", "", inputType);
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + currentCkdh + ",规格号：" + ggcode + "---未提交!");
                // The pending label is reloaded from the database, which also holds the rows
                // stored before; wtjnum counts only this screen's unanswered uploads.
                ++wtjnum;
                barinfolist = db.queryWtjData(currentCkdh, ggcode);
                tv_wtj.setText(barinfolist.size() + "");
                et_barcode.setText("");
                et_autoprint.setText("");
            } else {
                Log.i("test", "123smSUBMIT.result=" + result);
                // Any non-empty answer, including one that says "error", goes to tmSubmit.
                tmSubmit(result);
            }
        }
    }

    /******************* 强制提交 ************************/
    class forceSubmitTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String retval = null;
            try {
                // Parameters by position: barcode, error type, seq, description.
                Log.i("test", "params:" + param[0] + "," + param[1] + "," + param[2] + "," + param[3]);
                // The request repeats the order context and adds the error type (qztype),
                // description (qzdesc) and seq from the popup.
                retval = NetHelper.httpStringPost(Constants.Service_URL + "/ck/dockdqzck",
                        "mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")
                                + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8")
                                + "&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8")
                                + "&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8")
                                + "&qztype=" + URLEncoder.encode(param[1], "UTF-8")
                                + "&qzdesc=" + URLEncoder.encode(param[3], "UTF-8")
                                + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8")
                                + "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8")
                                + "&tar_code=" + URLEncoder.encode(tar_code, "UTF-8")
                                + "&barcode=" + URLEncoder.encode(param[0], "UTF-8")
                                + "&seq=" + URLEncoder.encode(param[2], "UTF-8")
                                + "&type=" + URLEncoder.encode("/ck/dockdqzck", "UTF-8")
                                + "&ggdesc=" + URLEncoder.encode(ggdesc, "UTF-8"));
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
                if (result != null && !"".equals(result)) {
                    Log.i("test", "forceSUBMIT.result=" + result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String data = json.getString("data");
                    if ("success".equals(status)) {
                        // On success the actual quantity comes from data's "rq", and both the
                        // success and error counters go up by one through the sucnum and ycnum
                        // fields.
                        JSONObject json_1 = new JSONObject(data);
                        tv_sjnum.setText(json_1.getString("rq"));
                        int i = ++sucnum;
                        tv_sucnum.setText(i + "");
                        int j = ++ycnum;
                        tv_ycsl.setText(j + "");
                        showToast("已强制入库", Toast.LENGTH_LONG);
                    } else {
                        // For any other status, data is shown as the message.
                        showToast(data, Toast.LENGTH_LONG);
                    }
                } else {
                    // Nothing is stored locally when a force request fails; only a toast is shown.
                    showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 提交物流入库实际入库数量
    class postDataTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        JSONObject map;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The payload object is created on the UI thread before doInBackground fills it;
            // onPostExecute reads it back for the log.
            map = new JSONObject();
        }

        // 更新实际数量
        @Override
        protected String doInBackground(String... param) {
            String retval = null;
            try {
                // All counters are sent as text inside one object, for example
                // {"clist":{"rq":"40","aq":"38","cgsl":"35","cfsl":"2","cwsl":"1","xqrsl":"0","wtjsl":"2"}}.
                map.put("rq", tv_xqnum.getText().toString());
                map.put("aq", tv_sjnum.getText().toString());
                map.put("cgsl", tv_sucnum.getText().toString());
                map.put("cfsl", tv_cfnum.getText().toString());
                map.put("cwsl", tv_ycsl.getText().toString());
                map.put("xqrsl", tv_bbqrsl.getText().toString());
                map.put("wtjsl", tv_wtj.getText().toString());
                Map clist = new HashMap();
                clist.put("clist", map);
                JSONObject jj = new JSONObject(clist);
                Log.i("test", "json========" + jj.toString());
                String url = Constants.URL_POSTDATA;
                Log.i(TAG, url);
                retval = NetHelper
                        .httpStringPost(
                                url,
                                "type="
                                        + URLEncoder.encode("905", "UTF-8")
                                        + "&dcode="
                                        + URLEncoder.encode(Constants.DEVICEID,
                                        "UTF-8")
                                        + "&mac="
                                        + Constants.MAC
                                        + "&ckdcode="
                                        + URLEncoder.encode(currentCkdh,
                                        "UTF-8")
                                        + "&ctype="
                                        + URLEncoder.encode(
                                        Constants.TK_CTYPE_WLRK, "UTF-8")
                                        + "&clist="
                                        + URLEncoder.encode(jj.toString(),
                                        "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a "success" status resets batch mode, stops the vibration and finishes; any
            // other status leaves the screen open without a message.
            if (result != null && !"".equals(result)) {
                Log.i("test", "wlrk更新data=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String res = json.getString("data");
                    if ("success".equals(status)) {
                        HankookLog.info(LogTag, "退出页面，保存相关数量。需求数量："
                                + map.getString("rq") + ",实际数量："
                                + map.getString("aq") + ",成功数量："
                                + map.getString("cgsl") + ",重复数量："
                                + map.getString("cfsl") + ",无情报数量："
                                + map.getString("cwsl") + ",需本部确认数量："
                                + map.getString("xqrsl") + ",未提交数量："
                                + map.getString("wtjsl"));
                        // Resetting the shared flag means the next order screen starts in
                        // single-upload mode.
                        Constants.FiveSubmitFlag = false;
                        mVibrator.cancel();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no answer, the counters are only logged, and the activity finishes anyway.
                try {
                    mVibrator.cancel();
                    showToast("网络或服务器异常", Toast.LENGTH_LONG);
                    HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。需求数量："
                            + map.getString("rq") + ",实际数量："
                            + map.getString("aq") + ",成功数量："
                            + map.getString("cgsl") + ",重复数量："
                            + map.getString("cfsl") + ",无情报数量："
                            + map.getString("cwsl") + ",需本部确认数量："
                            + map.getString("xqrsl") + ",未提交数量："
                            + map.getString("wtjsl"));
                    mVibrator.cancel();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 更新实际数量
    class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog can be cancelled by the user; onPostExecute dismisses it in
            // every case.
            pd = new ProgressDialog(LogisticsRukuDetailActivity.this);
            pd.setMessage("正在查询当前实际数量...");
            pd.setCancelable(true);
            pd.show();
        }

        // 更新实际数量
        @Override
        protected String doInBackground(String... param) {
            String retval = null;
            try {
                String url = Constants.URL_UPDATE_SJSL;
                Log.i(TAG, url);
                retval = NetHelper
                        .httpStringPost(
                                url,
                                "type="
                                        + URLEncoder.encode("901", "UTF-8")
                                        + "&dcode="
                                        + URLEncoder.encode(Constants.DEVICEID,
                                        "UTF-8")
                                        + "&mac="
                                        + URLEncoder.encode(Constants.MAC,
                                        "UTF-8")
                                        + "&ckdcode="
                                        + URLEncoder.encode(currentCkdh,
                                        "UTF-8") + "&ggcode="
                                        + URLEncoder.encode(ggcode, "UTF-8")
                        );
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
            // 服务器或网络异常
            if (result == null || "".equals(result)) {
                showToast("网络或服务器异常", Toast.LENGTH_LONG);

            } else {
                Log.i("test", "入库更新实际数量=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    String states = json.getString("status");
                    String response = json.getString("data");
                    if ("success".equals(states)) {
                        // On success, data is a JSON array, and its first element's "AQ" becomes
                        // the actual quantity. A non-success status changes nothing and shows no
                        // message.
                        JSONArray jja = new JSONArray(response);
                        JSONObject json_1 = (JSONObject) jja.get(0);
                        tv_sjnum.setText(json_1.getString("AQ"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /******************* 调接口 批量提交 *******************/
    public void plck() {
        // Collects this order's pending rows and uploads them as {"datalist":[...]}; when there
        // are none, or the query returns null, no request is sent.
        JSONArray ja = db.queryWtjDatas(currentCkdh, ggcode);
        if (ja != null && ja.length() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("datalist", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new plckTask().execute(json.toString());
        }
    }

    class plckTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String mUrl = Constants.URL_Service_PLSC;
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // Unlike the single upload, this request is sent as name-value pairs, with the
                // whole pending list as JSON text in "bl".
                param.add(new BasicNameValuePair("type", "900"));
                param.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
                param.add(new BasicNameValuePair("mac", Constants.MAC));
                param.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
                param.add(new BasicNameValuePair("bl", params[0]));
                result = NetHelper.httpObjectDoPost(mUrl, param);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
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
                    // data holds the barcodes in four groups (oks, errs, bads, repeats), their
                    // counts, and a message.
                    if ("success".equals(status)) {
                        String data = json.getString("data");
                        JSONObject json_data = new JSONObject(data);
                        //数据条码
                        String oks = json_data.getString("oks");
                        String errs = json_data.getString("errs");
                        String bads = json_data.getString("bads");
                        String repeats = json_data.getString("repeats");
                        String msg = json_data.getString("msg");

                        int okcount = Integer.parseInt(json_data.getString("okCount"));
                        int errcount = Integer.parseInt(json_data.getString("errCount"));
                        int repeatcount = Integer.parseInt(json_data.getString("repeatCount"));
                        int badcount = Integer.parseInt(json_data.getString("badCount"));

                        // Each non-empty group is passed with the current time to its own status
                        // update, so those rows stop counting as pending.
                        if (!"".equals(oks)) {
                            db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
                        }
                        if (!"".equals(errs)) {
                            db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
                        }
                        if (!"".equals(repeats)) {
                            db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
                        }

                        if (!"".equals(bads)) {
                            db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
                        }
                        // The four counts are added to the screen counters, and the pending count
                        // is reloaded.
                        updatePageCount(okcount, errcount, repeatcount, badcount);

                        //输入日志
                        StringBuffer sb = new StringBuffer();
                        sb.append("批量自动提交,成功量：" + okcount + ",条码为： " + oks);
                        sb.append("，重复量：" + repeatcount + ",条码为： " + repeats);
                        sb.append("，无情报量：" + errcount + ",条码为： " + errs);
                        sb.append("，需本部确认量：" + badcount + ",条码为： " + bads);
                        HankookLog.info(LogTag, sb.toString());
                        //刷新未提交
                        barinfolist = db.queryWtjData(currentCkdh, ggcode);
                        tv_wtj.setText(barinfolist.size() + "");		//只更新当前出库单号的
                    } else {
                        // On a non-success status, data holds the message to show.
                        showToast(json.getString("data"), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Adds batch results to the counter views and reloads the pending count from the database. For
     * example, tv_sucnum "20" with okCount 5 becomes "25"; every counter must already hold an
     * integer.
     */
    public void updatePageCount(int okCount, int errorCount, int repeatCount, int badCount) {
        //页面数字更改
        int o = Integer.parseInt(tv_sucnum.getText().toString()) + okCount;
        tv_sucnum.setText(o + "");
        int r = Integer.parseInt(tv_cfnum.getText().toString()) + repeatCount;
        tv_cfnum.setText(r + "");
        int e = Integer.parseInt(tv_ycsl.getText().toString()) + errorCount;
        tv_ycsl.setText(e + "");
        int b = Integer.parseInt(tv_bbqrsl.getText().toString()) + badCount;
        tv_bbqrsl.setText(b + "");

        //未提交数字更改
        barinfolist = db.queryWtjData(currentCkdh, ggcode);
        tv_wtj.setText(barinfolist.size() + "");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released here, so it must not be used after this point.
        mediaPlayer.stop();
        mediaPlayer.release();
        // Resetting the shared batch flag stops a later screen from starting in batch mode.
        Constants.FiveSubmitFlag = false;
        if (db != null) {

            // The database connection used by this screen is closed last.
            db.closeDatabase();
        }
    }


    /************** 条码列表适配器 **************/
    public class BarcodeChukuListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList dataList;
        private Context context;

        /**
         * Keeps the list it is given rather than copying it, so changes made through getDataList
         * show up on the next redraw.
         */
        public BarcodeChukuListAdapter(Context mContext, ArrayList dataList) {
            this.context = mContext;
            this.dataList = dataList;
            inflater = LayoutInflater.from(mContext);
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
            // Each item must be a map holding a "barcode" entry; a missing entry makes toString
            // throw.
            HashMap map = (HashMap) dataList.get(position);

            // Recycled rows are reused and only inflated when none is supplied, so every visual
            // property is set again for each row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ck_barcode, null);
            }
            convertView.setBackgroundColor(Color.WHITE);
            TextView tv_barcode = ((TextView) convertView.findViewById(R.id.tv_barcode));
            tv_barcode.setTextColor(Color.BLACK);

            tv_barcode.setText(map.get("barcode").toString());
            // 奇偶行交替背景色
            if (position % 2 != 0) {
                // Odd rows get a nearly opaque white and even rows a light blue, which gives
                // alternating stripes.
                convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
            } else {
                convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
            }
            return convertView;
        }
    }

}
