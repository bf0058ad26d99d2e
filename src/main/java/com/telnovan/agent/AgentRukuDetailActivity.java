/*
 * Runs the agent goods-receipt scan screen: it takes barcodes from a hardware scanner broadcast or
 * from manual entry, rejects repeats, and posts each accepted code to a server. The server's
 * showMsg code then decides the reaction: a toast, a blocking dialog, a sound or a vibration.
 * onCreate reads the order, spec and customer codes from the launching intent, and onResume turns
 * on scanner output and prepares the alert sound; onPause undoes both. The scan receiver sets
 * tmflag and barcode, then eventualBarode reads tmflag to decide whether saoma submits. While a
 * server dialog is open, flag is 1 and new scans are refused until the user confirms.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.entity.AgentRukuTJ;
import com.telnovan.agent.utils.ScannerInterface;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class AgentRukuDetailActivity extends BaseActivity {
    private static String TAG = AgentRukuDetailActivity.class.getSimpleName();
    /**
     * Tag written with every HankookLog.info entry from this screen.
     */
    private static String LogTag = "代理商入库";
    private TextView title_tv = null;
    private TextView tv_departname = null;
    private TextView tv_deviceid = null;
    private TextView ck_chukudanhao = null;
    private EditText et_barcode = null;
    private ImageView iv_back = null;
    private String ggdesc = "";
    /**
     * Database manager; onDestroy closes it.
     */
    private HankooktiredbManager db = new HankooktiredbManager();
    private TextView fac_ckxq_tv_tm;

    /**
     * Index 0 holds the last accepted scan for the duplicate check. The receiver appends "_"
     * before each check, so get(0) exists even on the first scan. Example: the first scan "A"
     * meets ["_"], does not match, and the list becomes ["A"]. A second "A" meets ["A","_"],
     * matches get(0), and counts as a repeat. Repeats never clear the list, so extra "_" entries
     * pile up behind index 0.
     */
    private List<String> judgebarList = new ArrayList<String>();
    /**
     * Scan verdict set by the receiver. 0 means empty input, 1 means a dialog is still open, 2
     * means a whitespace-only scan, 3 means accepted and 4 means a repeat. eventualBarode submits
     * only on 3 and warns only on 1.
     */
    private int tmflag = 0;
    /**
     * Last accepted cleaned scan. It is reset to "" after a repeat, a whitespace-only scan or a
     * short manual entry.
     */
    private String barcode = "";
    private PopupWindow mPopupwindow;
    private PopupWindow xqsPopupwindow;
    /**
     * Built lazily by initbigDetailPopupwindow. The back key sets it to null, so the next F8
     * rebuilds it.
     */
    private PopupWindow bigDetailPopupwindow;
    /**
     * Taken from the "rkdh" intent extra.
     */
    private String currentCkdh;
    /**
     * Spec code from the intent, sent as the "ggcode" request parameter.
     */
    private String ggcode;

    private Vibrator mVibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Set to 1 by Dalog and back to 0 only by that dialog's OK button. While it is 1, the receiver
     * marks new scans tmflag 1 instead of accepting them.
     */
    private int flag;
    /**
     * Server message from the last successful reply; Dalog shows it.
     */
    private String body;
    private IntentFilter intentFilter;
    /**
     * Registered fresh on every onResume and unregistered on every onPause.
     */
    private BroadcastReceiver scanReceiver;
    private ScannerInterface scanner;
    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private ScannerResultReceiver receiver;
    private EditText et_autoprint;
    private TextWatcher textWatcher;
    /**
     * Cleaned barcode of the most recent submission.
     */
    private String code;
    /**
     * Customer code from the "kunnr" extra, sent as "tar_code".
     */
    private String tar_code;
    private String scanTail;


    @Override
    public void onCreate(Bundle savedInstanceState) {		//界面创建
        super.onCreate(savedInstanceState);											//初始化父类
        setContentView(R.layout.activity_agent_ruku_detail);							//设置界面
        // This receiver's filter holds only the boot-completed action. onReceive acts only on
        // SCANRESULT intents, so anything this registration delivers is ignored.
        receiver = new ScannerResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(receiver, intentFilter);
        initView();
        Bundle extras = getIntent().getExtras();
        // The three codes are read only when "rkdh" is present. Otherwise ggcode and tar_code stay
        // null when submitBarcode builds its parameters.
        if (extras != null) {
            if (extras.getString("rkdh")!=null) {
                currentCkdh = extras.getString("rkdh");
                ggcode = extras.getString("ggcode");
                tar_code = extras.getString("kunnr");
            }
        }
         // The scanner is created here because initScanner in onResume calls it, and onResume
         // always follows onCreate.
         scanner = new ScannerInterface(this);
    }

    /**
     * Paired with onPause: each resume turns scanner output on and registers a new receiver for
     * SCANRESULT, and each pause unregisters it and sets output mode 0. This keeps exactly one
     * scan receiver live while the screen is visible.
     */
    private void initScanner() {
        scanner.setOutputMode(1);
        // 获取扫描结果
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        scanReceiver = new ScannerResultReceiver();
        this.registerReceiver(scanReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初始化扫描仪控制
        initScanner();
        try {
            // A new player is built on each resume and prepared synchronously, so later start()
            // calls play at once. Any failure, such as a missing asset, is only printed.
            mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            AssetFileDescriptor fileDescriptor = getAssets().openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            // An asset sits inside the package file, so the player needs its start offset and
            // length as well as the descriptor.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            mediaPlayer.prepare();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭控制
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        if (scanner != null) {
            scanner.setOutputMode(0);
        }
        // The player is stopped and released only while it is playing or looping, and a released
        // player is dropped. An idle prepared player is left as is, and the next onResume replaces it.
        if (mediaPlayer.isPlaying()||mediaPlayer.isLooping()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops any vibration pattern still running from a warning.
        mVibrator.cancel();
    }


    // 接收扫描结果广播
    private class ScannerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 判断客户端还是扫描器的广播
             */
            Log.d("test", "receive: intent.getAction()-->" + intent.getAction());
            // Only scanner result intents are handled; any other action falls through without
            // effect.
            if (intent.getAction().equals("android.intent.action.SCANRESULT")) {
                /**
                 * 获取扫描结果
                 */
                String result = intent.getStringExtra("value");
                // An empty "value" extra means the scanner failed to decode, so only a failure
                // toast is shown.
                if (result.length() > 0) {
                    // The placeholder makes judgebarList.get(0) safe below even when the list was
                    // empty.
                    judgebarList.add("_");
                    // Line breaks, tabs and surrounding spaces are removed so that comparisons and
                    // lengths match the printed code.
                    String aResult = result.toString().replaceAll("\n", "").replaceAll("\r","").replaceAll("\t","").trim();
                    if (barcode.length()>0&&aResult.length()>0){
                        if (aResult.indexOf(barcode)>=0) {
                            scanTail = aResult.substring(Math.max(0, aResult.length() - 10));
                        }
                        // Repeat of the last accepted code: warn with sound, vibration and a
                        // toast, then clear barcode so that a different code is accepted next.
                        if (aResult.equals(judgebarList.get(0))) {
                            tmflag = 4;//与上次重复
                            barcode = "";
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            Toast.makeText(AgentRukuDetailActivity.this,"与上条条码重复",Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag,"条码扫描：" + aResult + ",出库单号,规格代码：---和上条条码重复，不做处理!");
                            et_barcode.getText().clear();
                        }
                        else {
                            // A server dialog is still open, so the scan is marked as pending.
                            // barcode and the list stay unchanged so the current code can be
                            // rescanned after confirming.
                            if (flag==1){
                                tmflag = 1;//上次弹框未处理
                            }
                            else {
                                // New code accepted: it becomes the reference for the next
                                // duplicate check.
                                tmflag = 3;
                                barcode = aResult;
                                judgebarList.clear();
                                judgebarList.add(aResult);
                            }
                        }
                    }
                    else if (barcode.length()>0&&aResult.length()==0){
                        tmflag=2;//未设置为新的大条码
                        barcode = "";
                    }
                    else {
                        // No previous code is held; the same repeat, pending and accept rules
                        // apply as above.
                        if (barcode.length()==0&&aResult.length()>0) {
                            if (aResult.equals(judgebarList.get(0))) {
                                tmflag = 4;//与上次重复
                                barcode = "";
                                mediaPlayer.start();
                                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                                Toast.makeText(AgentRukuDetailActivity.this,"与上条条码重复",Toast.LENGTH_SHORT).show();
                                HankookLog.info(LogTag,"条码扫描：" + aResult + ",出库单号,规格代码：---和上条条码重复，不做处理!");
                                et_barcode.getText().clear();
                            }
                            else {
                                if (flag==1) {
                                    tmflag = 1;//上次弹框未处理
                                }
                                else {
                                    tmflag=3;
                                    barcode = aResult;
                                    judgebarList.clear();
                                    judgebarList.add(aResult);
                                }
                            }
                        } else {
                            // Both values are empty: reset the state and return focus to the
                            // barcode field.
                            tmflag = 0;
                            barcode = "";
                            et_barcode.setFocusable(true);
                            et_barcode.requestFocus();
                        }
                    }
                    // Runs for every non-empty scan whatever the verdict. The raw result is
                    // cleaned again inside.
                    eventualBarode(result);
                } else {
                    Toast.makeText(getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Acts on the tmflag the receiver just set. A verdict of 3 submits only when the cleaned code
     * is exactly BARCODE_LENGTH characters and all digits; otherwise it shows an error toast and
     * logs. A verdict of 1 repeats the warning to confirm the dialog first, and other verdicts do
     * nothing before the field is cleared.
     */
    private void eventualBarode(String barode) {
        String barcode = barode.toString().replaceAll("\n", "")
                .replaceAll("\t", "").replaceAll("\r", "").trim();
        if (tmflag==3) {
                if (barcode.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(barcode)) {
                    et_barcode.setText(barcode);
                    saoma(Editable.Factory.getInstance().newEditable(barcode));
                } else {
                    Toast.makeText(this, "条码错误", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag,"条码扫描：" + barcode + ",出库单号：,规格代码：---条码错误!");
                }
        }
        else if (tmflag==1){
            Toast.makeText(this,"请点击确定在扫码!!!",Toast.LENGTH_SHORT).show();
            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
        }
        // The field is always cleared and refocused, so the next scan starts from an empty box.
        et_barcode.getText().clear();
        et_barcode.setFocusable(true);
        et_barcode.requestFocus();
    }

    /**扫码*/
    public void saoma(Editable s) {
        // Routes by cleaned length. Eight or more characters submit if the device is online; a
        // single character is cleared silently; two to seven characters are cleared with an error
        // toast; an empty string does nothing. Example: "1234567" has 7 characters and shows
        // "1234567条码格式不正确".
        String str = s.toString().replaceAll("\n", "").replaceAll("\r","").trim();
        if (str.length() >= 8) {
            if (isOnline()) {
                submitBarcode(str);
            } else {
                showToast("网络异常",Toast.LENGTH_LONG);
                et_barcode.setText("");
                et_autoprint.setText("");
                // Not sent, so the code may be scanned again.
                judgebarList.clear();
            }
        } else {
            if (str.length() == 1) {
                et_barcode.setText("");
                et_autoprint.setText("");
                barcode = "";
            }
            if (!"".equals(str) && str.length() != 1) {
                et_barcode.setText("");
                et_autoprint.setText("");
                barcode = "";
                showToast(str + "条码格式不正确",Toast.LENGTH_LONG);
            }
        }
    }

    /**提交条码*/
    private void submitBarcode(String barcode) {
        // The cleaned code is kept in the code field as well as sent in the "barcode" parameter.
        code= barcode.toString().replaceAll("\n", "")
                .replaceAll("\t", "").replaceAll("\r", "").trim();
        HttpParams params = new HttpParams();
        params.put("type","313",new boolean[0]);
        params.put("dcode",Constants.DEVICEID , new boolean[0]);//操作设备号
        params.put("mac",Constants.MAC,new boolean[0]);
        params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        params.put("barcode", code, new boolean[0]);
        params.put("depart_code",Constants.DEPARTURE_CODE,new boolean[0]);
        params.put("ckdcode", "", new boolean[0]);//出库单号
        params.put("ggcode", ggcode, new boolean[0]);
        params.put("tar_code",tar_code,new boolean[0]);
        params.put("inputtype", 0 + "", new boolean[0]);//手自输方式
        PostRequest<String> request;
        // The request is tagged with this activity, so OkGo can cancel pending calls by that tag.
        request = OkGo.post(Constants.URL_AGENT_Barcode);
        request.tag(this);
        request.params(params);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Parses the JSON body with the inherited gson into AgentRukuTJ and reads its data
                // block.
                AgentRukuTJ lqJ = gson.fromJson(response.body(),AgentRukuTJ.class);
                AgentRukuTJ.DataBean lqData =lqJ.getData();
                // body must be set before Dalog runs, because the dialog shows it as its message.
                body=lqData.getMsg();
                // showMsg picks the reaction. "1" shows a toast, "2" a dialog and sound, "3" a
                // dialog, sound and vibration, and "4" sound and vibration only; any other value
                // does nothing.
                if (lqData.getShowMsg().equals("1")){
                    Toast.makeText(AgentRukuDetailActivity.this,""+lqData.getMsg(),Toast.LENGTH_SHORT).show();
                }else if (lqData.getShowMsg().equals("2")){
                    Dalog();
                    mediaPlayer.start();
                } else if (lqData.getShowMsg().equals("3")){
                    Dalog();
                    mediaPlayer.start();
                    mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                }
                else if (lqData.getShowMsg().equals("4")){
                    mediaPlayer.start();
                    mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The user is told, and the code no longer counts as the last accepted scan, so
                // it can be scanned again. The input field was already cleared by eventualBarode.
                super.onError(response);
                Log.i("XYZ", "onError: "+response.message().toString());
                showToast("网络异常或者服务器异常",Toast.LENGTH_LONG);
                judgebarList.clear();
            }
        });
    }
    /**
     * Sets flag to 1 first, so scans that arrive while the dialog is open get verdict 1. The
     * dialog cannot be cancelled, so only OK resets flag and stops the sound and vibration the
     * caller started; the stopped player is prepared again for the next alert.
     */
    public void Dalog(){
        flag = 1;
        AlertDialog.Builder dialog = new  AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setTitle("韩泰提示");
        dialog.setMessage(""+body);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mediaPlayer.stop();
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVibrator.cancel();
                flag = 0;

            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    /**自动输入*/
    public void btnautoprint(View v) {
        // Manual entry path. It needs a non-empty code of exactly Constants.BarcodeLength
        // characters and then goes straight to saoma, which still requires at least eight
        // characters. It skips the receiver's repeat and dialog checks.
        String code = et_autoprint.getText().toString().trim();
        if ("".equals(code)) {
            showToast("请输入条码号！",Toast.LENGTH_LONG);
        } else if (code.length() != Constants.BarcodeLength) {
            showToast("条码长度为10位！",Toast.LENGTH_LONG);
        } else {
            saoma(Editable.Factory.getInstance().newEditable(code));
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.titleName);
        ck_chukudanhao = (TextView) findViewById(R.id.agent_rk_chukudanhao);
        et_barcode = (EditText) findViewById(R.id.agentrk_et_barcode);
        iv_back = (ImageView) findViewById(R.id.back);
        et_autoprint = (EditText) findViewById(R.id.agentrk_et_barcode_autoprint);

        title_tv.setText(R.string.ruku);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);
        // The header shows device and department values only when all three checked constants are
        // non-null; otherwise the labels keep their layout text.
        if (Constants.DESTINATION!=null&&Constants.DEVICEID!=null&&Constants.DEPART_TYPE_DLS!=null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
            ck_chukudanhao.setText(Constants.DEPARTURE_CODE);
        }


        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Vibrates while asking to leave. Cancel stops the vibration and OK finishes the
                // activity.
                mVibrator.vibrate(1000);
                new AlertDialog.Builder(AgentRukuDetailActivity.this)
                        .setTitle("温馨提示").setMessage("确定要退出？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVibrator.cancel();
                    }
                }).show();
            }
        });

    }

    /**
     * 大条详情按钮
     */
    public void getBigDetailPopupInstance() {
        // Toggles the popup: an existing one is dismissed but kept, and a missing one is built.
        // The F8 handler then shows it in both cases, so F8 reopens it centred.
        if (bigDetailPopupwindow != null) {
            bigDetailPopupwindow.dismiss();

        } else {
            initbigDetailPopupwindow();
        }
    }


    /**
     * 大条详情列表
     */
    public void initbigDetailPopupwindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The content view is made focusable so the popup can take key input.
        View checkView = mLayoutInflater.inflate(R.layout.popup_bigdetail,
                null);
        checkView.setFocusable(true);
        checkView.setFocusableInTouchMode(true);
        TextView ggdesc_tv= (TextView) checkView.findViewById(R.id.popup_bigditail_ggdesc);
        TextView wlgs_tv = (TextView) checkView.findViewById(R.id.popup_bigditail_wlgs);

        // Fills the spec description from the ggdesc field.
        ggdesc_tv.setText(ggdesc);
        // Fixed width of 300 pixels, with height sized to the content.
        bigDetailPopupwindow = new PopupWindow(checkView,
                300 , ViewGroup.LayoutParams.WRAP_CONTENT);
        bigDetailPopupwindow.setFocusable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        bigDetailPopupwindow.setOutsideTouchable(true);
        bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The call key is swallowed on every screen state.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_CALL)) {
            return true;
        }

        // While the barcode field is visible, key-down events for the digits, delete, star and
        // pound are consumed, so the keypad cannot type into the fields. Key-up events still pass
        // to the default handling.
        if (et_barcode.getVisibility() == View.VISIBLE) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_0)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_1)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_2)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_3)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_4)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_5)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_6)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_7)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_8)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_9)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_STAR)) {
                return true;
            }
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_POUND)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mVibrator.vibrate(3000);
        }

        // Back first dismisses and forgets every open popup, then asks for confirmation; the key
        // itself is consumed, so only the dialog's OK finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupwindow != null) {
                mPopupwindow.dismiss();
                mPopupwindow = null;
            }
            if (xqsPopupwindow != null) {
                xqsPopupwindow.dismiss();
                xqsPopupwindow=null;
            }
            if (bigDetailPopupwindow != null) {
                bigDetailPopupwindow.dismiss();
                bigDetailPopupwindow=null;
            }
            mVibrator.vibrate(1000);
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示").setMessage("确定要退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mVibrator.cancel();
                }
            }).show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up is consumed while the barcode field has focus, so focus stays on it.
            if (et_barcode.hasFocus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_F8) {
            // Builds or resets the detail popup, then shows it centred, anchored to the
            // popup_tv_rkdh view.
            getBigDetailPopupInstance();
            bigDetailPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER,
                    0, 0);//显示窗口
            bigDetailPopupwindow.setOutsideTouchable(true);
            bigDetailPopupwindow.setFocusable(true);
        } else if (keyCode == KeyEvent.KEYCODE_F7 && xqsPopupwindow != null) {
            // F7 shows the requested-quantity popup only when one exists; this screen builds none.
            xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER,
                    0, 0);//显示窗口
            xqsPopupwindow.setOutsideTouchable(true);
            xqsPopupwindow.setFocusable(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same release rule as onPause: the player is stopped and released only while it is
        // playing or looping, unless onPause already released it.
        if (mediaPlayer != null && (mediaPlayer.isPlaying()||mediaPlayer.isLooping())){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mVibrator!=null&&mVibrator.hasVibrator()){
            mVibrator.cancel();
        }
        if (db != null) db.closeDatabase();
        // Drops the duplicate-check history together with the screen.
        judgebarList.clear();
        // scanReceiver is unregistered only when the check below reports true.
        if (isReceiverRegistered(scanReceiver, this)) {
            unregisterReceiver(scanReceiver);
        }
        // Matches the registration made in onCreate.
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Reports whether the system holds a sticky broadcast for the fixed action
     * com.example.MY_ACTION. registerReceiver with a null receiver registers nothing and only
     * returns that sticky intent. The receiver argument is not used.
     */
    private boolean isReceiverRegistered(BroadcastReceiver receiver, Context c) {
        Intent stickyIntent = c.registerReceiver(null, new IntentFilter(
                "com.example.MY_ACTION"));
        if (stickyIntent != null)
            return true;
        return false;
    }
}
