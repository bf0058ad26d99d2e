/*
 * Lets the user scan a barcode, look it up on a server, pick one returned record and submit it as
 * a return (退库). Input goes through a TextWatcher on the barcode field: a new scan passes a
 * short-query and duplicate check, then QueryBarcodeAsyncTask posts it and fills barcodesList.
 * Tapping a row sets currentBarcodeIndex, the button opens a confirm dialog, and TKSaveAsyncTask
 * posts the chosen row. barcodesList, currentBarcodeIndex, barcode and tmflag are shared by the
 * watcher, both tasks, the adapter and clearData. clearData resets them between scans.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_tk_barinfo;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工厂退库
 */
public class FactoryTuikuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {

    private static String LogTag = "退货";
    private ImageView iv_back;
    private TextView title_tv = null;//标题
    private TextView tv_departname = null;//部门名称
    private TextView tv_deviceid = null;//设备ID

    private EditText tk_et_barcode = null;
    private Button btn_factory_tuiku = null;
    private ListView lv_tuiku_barcode = null;
    /**
     * Backing list for the ListView. The adapter holds this same list object, so any change shows
     * after notifyDataSetChanged.
     */
    private List<Factory_tk_barinfo> barcodesList = new ArrayList<Factory_tk_barinfo>();
    private BarcodesListAdapter barcodesListAdapter;
    /**
     * Position of the selected row, or -1 for none. getView grays this row, and the return button
     * refuses to act while it is -1.
     */
    private int currentBarcodeIndex = -1;

    /**
     * ctype sent with a return. It keeps this default unless initView switches it for the WL or
     * DLS department types.
     */
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
    private SlidingRelativeLayout ll_gctk_sledinglayout;

    private Vibrator mVibrator;//震动
    private MediaPlayer mediaPlayer;//播放

    /**
     * Text of the last accepted scan. It stays non-empty until the field is emptied, and while
     * non-empty the watcher treats further input as part of that scan.
     */
    private String barcode="";
    /**
     * State computed in onTextChanged and read in afterTextChanged: 0 idle, 1 extra text on an
     * accepted scan, 2 field cleared, 3 new scan to query, 4 duplicate to reject. It is static, so
     * it is shared across instances.
     */
    private static int tmflag=0;
    /**
     * Always holds exactly one entry, the previous accepted scan. It is seeded with "_" so get(0)
     * exists before the first scan, and set back to "_" when a scan is dropped offline.
     */
    private List<String> judgebarList=new ArrayList<String>();
    private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_tuiku);
        // ADJUST_PAN keeps the layout from resizing when the keyboard opens. STATE_HIDDEN keeps
        // the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();

        // Used with mediaPlayer to signal a duplicate scan.
        mVibrator = (Vibrator) getApplication().getSystemService(getApplication().VIBRATOR_SERVICE);

        AssetFileDescriptor afd = null;
        try {
            // The asset is opened here so the player below can be prepared once. The watcher can
            // then call start() without preparing again.
            afd = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {//如果正在播放就重置在装载音乐
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());//装载音乐
            afd.close();
            mediaPlayer.prepare();//准备播放
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        judgebarList.add("_");
        //条码EditText监听
        tk_et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Log.i("saoma","2上:"+arg0);
                // Strips line breaks and surrounding spaces that may arrive with the scanned text
                // before any comparison.
                String scanned=arg0.toString().replaceAll("\n","").trim().toString().replaceAll("\r","").trim();
                Log.i("saoma","2下:"+scanned);
                // Four cases are keyed on whether a scan is held (barcode) and whether the field
                // has text (scanned). Example: held "" and field "ABC12345" gives flag 3. A later
                // clear gives held "ABC12345" and field "", which is flag 2.
                if(barcode.length()>0&&scanned.length()>0){
                    String text=scanned.toString();
                    if(text.indexOf(barcode)>=0){
                        if(text.length()>10){
                            String tail=text.substring(text.length()-10);
                        }
                    }else if(text.indexOf(barcode)<0){
                    }
                    // Text added while a scan is held triggers no query, because afterTextChanged
                    // only acts on 3 and 4.
                    tmflag=1;
                }else if(barcode.length()>0&&scanned.length()==0){
                    Log.i("saoma","清楚扫码：barcode.length="+barcode.length());
                    // Forgetting the held scan lets the next text count as a new scan.
                    tmflag=2;
                    barcode = "";
                }else if(barcode.length()==0&&scanned.length()>0) {
                    Log.i("test", "正常扫码：" + scanned);
                    // Compares against the previous accepted scan, so scanning the same code twice
                    // in a row is rejected even after the field was cleared.
                    if(scanned.toString().equals(judgebarList.get(0))){
                        mediaPlayer.start();
                        // Android vibration pattern: wait 500 ms, vibrate 200 ms, repeated three
                        // times. The -1 means no repeat.
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        showToast("与上条条码重复",Toast.LENGTH_SHORT);
                        tmflag=4;
                    }else {
                        // Records the scan as both the held value and the new duplicate reference
                        // before afterTextChanged sends the query.
                        tmflag=3;
                        barcode = scanned.toString();
                        judgebarList.clear();
                        judgebarList.add(scanned.toString());
                    }
                }else{
                    tmflag=0;
                    System.out.println("12536435423145325423457654234568254");

                }
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // Acts after the edit is applied. Flag 3 starts a lookup. Flag 4 empties the
                // field, and since nothing is held that re-entry lands in the idle case.
                if(tmflag==3){
                    saoma(arg0);
                }else if(tmflag==4){
                    tk_et_barcode.setText("");
                }
            }
            // Sends a lookup only for text of at least 8 characters after stripping, so shorter
            // input is ignored silently.
            private void saoma(Editable s) {

                String code = s.toString().replaceAll("\n","").trim().toString();
                code = code.replaceAll("\r","").trim();
                if (code.length() >= 8) {
                    // Keeps only the trailing BarcodeLength characters. For example, a limit of 10
                    // turns a 12-character scan into its last 10.
                    if (code.length() > Constants.BarcodeLength) {
                        code = code.substring(code.length() - Constants.BarcodeLength);
                    }
                    // Offline input is discarded through clearData, which also resets the held
                    // scan; the duplicate reference is reset too, so the same code can be rescanned.
                    if (isOnline()) {
                        QueryBarcodeAsyncTask task = new QueryBarcodeAsyncTask();
                        task.execute(new String[]{code});
                        System.out.println("工厂退库扫码测试！！");
                    } else {
                        showToast("网络异常，请稍后再试！", Toast.LENGTH_LONG);
                        judgebarList.set(0, "_");
                        clearData();
                    }
                }
            }
        });


    }


    /**
     * Binds the views, sets the header from Constants and wires the back button, list adapter, row
     * selection and sliding listener.
     */
    private void initView() {
        ll_gctk_sledinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_gctk_sledinglayout);
        title_tv = (TextView) findViewById(R.id.titleName);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);
        iv_back = (ImageView) findViewById(R.id.back);

        tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);
        btn_factory_tuiku = (Button) findViewById(R.id.btn_factory_tuiku);
        lv_tuiku_barcode = (ListView) findViewById(R.id.lv_tuiku_barcode);

        title_tv.setText(R.string.tuiku_gc);
        // Department and device are shown only when both are set.
        if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
        System.out.println(Constants.DEPART_TYPE);
        // Both checks run in order, so the ctype ends as WLCK for WL, DLSCK for DLS, and stays
        // GCCK otherwise.
        if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        }
        if (Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
        }

        // The listener callback is SlidingFinish, which closes the activity.
        ll_gctk_sledinglayout.SetOnTouchActivitySlidingListener(this);
        //ListView上下可以滑动，但不能编辑item
        lv_tuiku_barcode.setFocusable(false);
        lv_tuiku_barcode.setFocusableInTouchMode(false);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter gets the shared barcodesList rather than a copy of its contents.
        barcodesListAdapter = new BarcodesListAdapter(this, barcodesList);
        lv_tuiku_barcode.setAdapter(barcodesListAdapter);
        // Selecting a row only records the index and redraws, so getView can paint the selected
        // row gray.
        lv_tuiku_barcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentBarcodeIndex = position;
                barcodesListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 退库按钮点击事件
     *
     * @param v
     */
    public void onClickTK(View v) {
        // Handles both buttons by view id. Return needs a selected row, and its warning depends on
        // whether any rows exist. Cancel resets everything through clearData.
        switch (v.getId()) {
            case R.id.btn_factory_tuiku:
                if (currentBarcodeIndex == -1) {
                    if (barcodesList != null && barcodesList.size() > 0) {
                        showToast("请选择要退货的数据！", Toast.LENGTH_SHORT);
                    } else {
                        showToast("没有要退货的数据！", Toast.LENGTH_SHORT);
                    }
                } else {
                    openOkDialog();
                }
                break;
            case R.id.btn_factory_tuiku_cacel:
                clearData();
                break;
        }
    }

    /**
     * Shows the selected row's barcode and delivery number for confirmation before anything is
     * sent.
     */
    private void openOkDialog() {
        String barcode = barcodesList.get(currentBarcodeIndex).getBARCODE();
        String delivery = barcodesList.get(currentBarcodeIndex).getPO_DELIVERY();
        // WL departments use WO_DELIVERY instead of PO_DELIVERY. getView applies the same rule
        // when filling the list.
        if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
            delivery = barcodesList.get(currentBarcodeIndex).getWO_DELIVERY();
        }

        new AlertDialog.Builder(this).setTitle("   确认退货")
                .setMessage("条码：" + barcode + "\n单号：" + delivery + "\n\n确认该条码要退货吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is reread when 确定 is pressed, using the index as it is
                                // at that moment.
                                String barcode = barcodesList.get(currentBarcodeIndex).getBARCODE();
                                String mactn = barcodesList.get(currentBarcodeIndex).getMATRN();
                                String delivery = barcodesList.get(currentBarcodeIndex).getPO_DELIVERY();
                                if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
                                    delivery = barcodesList.get(currentBarcodeIndex).getWO_DELIVERY();
                                }

                                TKSaveAsyncTask task = new TKSaveAsyncTask();
                                // The parameter order must match TKSaveAsyncTask: barcode,
                                // delivery number, MATRN, then ctype.
                                task.execute(new String[]{barcode, delivery, mactn, TKHJ_CTYPE});
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
    }

    /**
     * Posts one return in the background behind a progress dialog that cannot be cancelled. It
     * reports the server's answer on the UI thread.
     */
    class TKSaveAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        private String msg = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryTuikuActivity.this);
            pd.setMessage("正在退货中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = null;
            try {
                String url = Constants.URL_TK_SAVE;

                // Builds a form-style parameter string. params[0..3] map to barcode, ckdcode,
                // ggcode and ctype in the order openOkDialog passes them.
                StringBuffer requestParams = new StringBuffer()
                        .append("type=904")
                        .append("&dcode=" + Constants.DEVICEID)
                        .append("&mac=" + Constants.MAC)
                        .append("&depart_code=" + Constants.DEPARTURE_CODE)
                        .append("&depart_type=" + Constants.DEPART_TYPE)
                        .append("&barcode=" + params[0])
                        .append("&ckdcode=" + params[1])
                        .append("&ggcode=" + params[2])
                        .append("&ctype=" + params[3])
                ;
                // Kept for the HankookLog lines in onPostExecute, so every outcome is logged with
                // the row that was sent.
                msg = "条码：" + params[0] + "单号：" + params[1] + "规格：" + params[2];
                ret = NetHelper.httpStringPost(url, requestParams.toString());
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            pd.dismiss();

            // A null result means the post threw and was caught above. A null or empty result is
            // reported as a network or server error.
            if (ret != null && !"".equals(ret)) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String status = jsonObject.getString("status");
                    // Only a success status clears the list and field. Any other status leaves the
                    // row selected so the user can retry.
                    if ("success".equals(status)) {
                        showToast("退库成功！", Toast.LENGTH_SHORT);
                        HankookLog.info(LogTag, "退库操作，" + msg + "，退库成功！");
                        clearData();
                    } else {
                        // On failure the server's "data" field is shown to the user as the
                        // message.
                        String data = jsonObject.getString("data");
                        HankookLog.info(LogTag, "退库操作，" + msg + "，" + data);
                        showToast(data, Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed reply is only logged and gives the user no toast.
                    HankookLog.info(LogTag, "退库操作，" + msg + "，退货失败！" + e.getMessage());
                }
            } else {
                HankookLog.info(LogTag, "退库操作，" + msg + "，网络异常或者服务器异常，退货失败！");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Resets the screen for the next scan: empty list, no selection, and focus back in the barcode
     * field.
     */
    public void clearData() {
        barcodesList.clear();
        barcodesListAdapter.notifyDataSetChanged();
        currentBarcodeIndex = -1;
        // Emptying the field also fires the watcher with a held scan and empty text, which sets
        // flag 2 and clears barcode.
        tk_et_barcode.setText("");
        tk_et_barcode.setFocusable(true);
        tk_et_barcode.setFocusableInTouchMode(true);
        tk_et_barcode.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down events for delete, the digits, star, pound and call are consumed and never reach
        // any view. Text in the barcode field therefore cannot come from these keys, and key-up
        // events still pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_5) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_6) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_7) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_8) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_9) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_4) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_3) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_2) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_0) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_STAR) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("test", "keycode==" + keyCode);
        // The up and down keys, and any code listed as a string in Constants.listkeyboard, are
        // consumed only while the barcode field has focus.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (tk_et_barcode.hasFocus()) {
                return true;
            }
        } else if (Constants.listkeyboard.contains(String.valueOf(keyCode))) {
            if (tk_et_barcode.hasFocus()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 工厂退库测试  条码查询
     */
    class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
        //显示操作进度
        ProgressDialog pd;
        /**
         * Separate from the activity's barcode field. It is set only after the post returns, so it
         * stays null if the post throws.
         */
        private String barcode = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryTuikuActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = null;
            try {
                String url = Constants.URL_TK_BARCODE_SEL;
                Log.i(TAG, url);

                StringBuffer requestParams = new StringBuffer()
                        .append("type=903")
                        .append("&dcode=" + Constants.DEVICEID)
                        .append("&mac=" + Constants.MAC)
                        .append("&barcode=" + params[0])
                        .append("&depart_code=" + Constants.DEPARTURE_CODE)
                        .append("&depart_type=" + Constants.DEPART_TYPE);

                ret = NetHelper.httpStringPost(url, requestParams.toString());
                // Saved for the messages and log lines in onPostExecute, which cannot see params.
                barcode = params[0];
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            pd.dismiss();
            Log.i(TAG, String.valueOf(ret));
            // The old results and selection are dropped before parsing, so every failure path ends
            // with an empty list.
            barcodesList.clear();
            currentBarcodeIndex = -1;

            if (ret != null && !"".equals(ret)) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);

                    String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        String data = jsonObject.getString("data");
                        // An empty string or an empty JSON array counts as no record for this
                        // barcode.
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            // Gson turns the JSON array into Factory_tk_barinfo objects. One
                            // barcode can yield several rows, one of which is chosen for the
                            // return.
                            barcodesList.addAll(gson.fromJson(data, new TypeToken<List<Factory_tk_barinfo>>() {
                            }.getType()));
                            HankookLog.info(LogTag, "查询条码，" + barcode + ", 共 " + barcodesList.size() + " 条条码信息！");
                        } else {
                            showToast("条码:" + barcode + ",信息不存在！", Toast.LENGTH_SHORT);
                            clearData();
                            HankookLog.info(LogTag, "查询条码，" + barcode + ", 条码信息不存在！");
                        }
                    } else {
                        // A non-success status shows the server text but leaves the field and held
                        // scan as they are.
                        String data = jsonObject.getString("data");
                        showToast(data, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
            // Runs on every path, so the list always reflects the result of this lookup.
            barcodesListAdapter.notifyDataSetChanged();
        }
    }

    //listView适配器
    public class BarcodesListAdapter extends BaseAdapter {
        /**
         * The same list object as barcodesList, so the activity's clear and addAll calls show up
         * here.
         */
        private List<Factory_tk_barinfo> dataList;
        private LayoutInflater inflater;
        private Context context;

        public BarcodesListAdapter(Context con, List<Factory_tk_barinfo> list) {
            super();
            this.context = con;
            this.dataList = list;
            inflater = LayoutInflater.from(context);
        }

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
            ViewHolder holder = null;
            // Rows are inflated once and later reuse their ViewHolder through the view tag, which
            // avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tk_barcode, null);
                holder = new ViewHolder();
                holder.tv_tk_delivery = (TextView) convertView.findViewById(R.id.tv_tk_delivery);
                holder.tv_tk_matrn = (TextView) convertView.findViewById(R.id.tv_tk_matrn);
                holder.tv_tk_date = (TextView) convertView.findViewById(R.id.tv_tk_date);
                holder.tv_tk_seq = (TextView) convertView.findViewById(R.id.tv_tk_seq);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.WHITE);
            holder.tv_tk_delivery.setTextColor(Color.BLACK);
            holder.tv_tk_matrn.setTextColor(Color.BLACK);
            holder.tv_tk_date.setTextColor(Color.BLACK);
            holder.tv_tk_seq.setTextColor(Color.BLACK);

            // WL rows show WO delivery and date, and the other department types (GC, DLS) PO
            // delivery and date, as openOkDialog sends them.
            if (!Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
                holder.tv_tk_delivery.setText(dataList.get(position).getPO_DELIVERY());
                holder.tv_tk_matrn.setText(dataList.get(position).getMATRN());
                holder.tv_tk_date.setText(dataList.get(position).getPO_DT());
                holder.tv_tk_seq.setText(dataList.get(position).getSEQ());
            }else if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
                holder.tv_tk_delivery.setText(dataList.get(position).getWO_DELIVERY());
                holder.tv_tk_matrn.setText(dataList.get(position).getMATRN());
                holder.tv_tk_date.setText(dataList.get(position).getWO_DT());
                holder.tv_tk_seq.setText(dataList.get(position).getSEQ());
            }
            // Alternates the row backgrounds: odd positions are near-white, even positions light
            // blue, both with alpha 250.
            if (position % 2 != 0) {// 单数行背景色
                convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
            } else {// 双数行背景色
                convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
            }
            // Checked last so the selected row's gray overrides the stripe color.
            if (position == currentBarcodeIndex) {
                convertView.setBackgroundColor(Color.GRAY);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv_tk_delivery;
            TextView tv_tk_matrn;
            TextView tv_tk_date;
            TextView tv_tk_seq;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void SlidingFinish() {
        // Called by SlidingRelativeLayout through the listener registered in initView, and closes
        // the activity.
        super.finish();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
