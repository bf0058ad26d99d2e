/*
 * Lets an agent look up inbound delivery documents, either for a date range or for one document
 * number, and open a detail screen for a chosen document or one of its specification rows. The
 * query button, the mode-toggle label and onResume all start QueryRukudanAsyncTask, which posts
 * the device, department and filter values on a background thread and passes the JSON reply to
 * factoryRuku on the UI thread. factoryRuku and factoryGuige refill rukuList and AgentGuigeList,
 * which the list adapters were built on, so each list is cleared before parsing and its adapter is
 * notified afterwards. The static currentCkdhIndex keeps the selected row across screens and is
 * reset to -1 whenever the screen is left or a new query starts.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.agent.adapter.AgentRukuListAdapter;
import com.telnovan.agent.adapter.FactoryGuigeListAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.Factory_Delivery;
import com.telnovan.agent.entity.Factory_Delivery_Detail;
import com.telnovan.agent.utils.UpdateOnlineApp;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sliding listener so that a swipe on base_layout ends up in SlidingFinish.
 */
public class AgentRukuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
    private TextView title_tv = null;
    private TextView tv_departname = null;
    private TextView tv_deviceid = null;
    private EditText et_ruku_date_start = null;
    private EditText et_ruku_date_end = null;
    private ImageView iv_back;
    private TextView fangdatishi;
    private ListView lv_rukudan;
    private ListView lv_ruku_guige;
    private LinearLayout ll_chaxun_data ,ll_chaxun_ckd ;
    EditText et_agent_ruku_ckdh;
    private SlidingRelativeLayout base_layout;
    private AgentRukuListAdapter agentRukuAdapter;
    private FactoryGuigeListAdapter factoryGuigeAdapter;
    private LogisticsRukuListAdapter factoryAdapter;
    private static String LogTag="代理商入库";
    /**
     * This list object is handed to agentRukuAdapter in initEvent and is only ever cleared and
     * refilled in place, never replaced, so the adapter and this class always work on the same
     * instance.
     */
    private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
    /**
     * Handed to factoryGuigeAdapter in initEvent and, like rukuList, only cleared and refilled in
     * place.
     */
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<Factory_Delivery_Detail>();
    /**
     * -1 means no document is selected. Being static, it outlives this activity instance, and
     * onResume re-runs the query whenever it is not -1, for example on return from
     * AgentRukuDetailActivity.
     */
    public static int currentCkdhIndex = -1; //当前出库单序号全局变量
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and pans the window instead of
        // resizing it when the keyboard does appear.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_agent_ruku);
        initView();
        initEvent();

        // The label switches between the date-range panel and the document-number panel. Going to
        // number mode only empties the list, while going back to date mode queries at once with
        // the dates currently shown.
        fangdatishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ll_chaxun_data.getVisibility()==View.VISIBLE) {
                    fangdatishi.setText("日期查询");
                    ll_chaxun_data.setVisibility(View.GONE);
                    ll_chaxun_ckd.setVisibility(View.VISIBLE);
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                }
                else{
                    fangdatishi.setText("入库单查询");
                    ll_chaxun_data.setVisibility(View.VISIBLE);
                    ll_chaxun_ckd.setVisibility(View.GONE);
                    String rukuFromDate = et_ruku_date_start.getText().toString().trim();
                    String rukuToDate = et_ruku_date_end.getText().toString().trim();
                    // The task reads et_agent_ruku_ckdh when it is constructed, so any text left
                    // in the number field is still sent as deli in date mode.
                    QueryRukudanAsyncTask agentAsynTask = new QueryRukudanAsyncTask();
                    agentAsynTask.execute(rukuFromDate, rukuToDate);
                }
            }
        });//放大提示查单
    }
    private void  initView() {
        base_layout=(SlidingRelativeLayout) findViewById(R.id.activity_agent_ruku_id);
        title_tv = (TextView) findViewById(R.id.titleName);
        et_ruku_date_start = (EditText) findViewById(R.id.et_agent_date_start);
        et_ruku_date_end = (EditText) findViewById(R.id.et_agent_date_end);
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        lv_ruku_guige = (ListView) findViewById(R.id.lv_agentruku_guige);

        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);
        iv_back = (ImageView) findViewById(R.id.back);
        fangdatishi=(TextView)findViewById(R.id.fangdatishi);
        fangdatishi.setVisibility(View.VISIBLE);
        ll_chaxun_data=(LinearLayout)findViewById(R.id.agent_ll_chaxun_data);
        ll_chaxun_ckd=(LinearLayout)findViewById(R.id.agent_ll_chaxun_ckd);
        et_agent_ruku_ckdh=(EditText)findViewById(R.id.et_agent_ruku_ckdh);
        title_tv.setText(R.string.ruku);
        // Both values must be set before the header is filled. Otherwise the two TextViews keep
        // whatever the layout gives them.
        if ((Constants.DESTINATION != null)&&(Constants.DEVICEID!=null)) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
        // Default range runs from Tools.getLastDate to Tools.getCurrentDate until the user picks
        // other dates.
        et_ruku_date_start.setText(Tools.getLastDate());
        et_ruku_date_end.setText(Tools.getCurrentDate());
        //背景滑动(通用)
        base_layout.SetOnTouchActivitySlidingListener(this);  // 背景滑动
    }
    private void initEvent() {
        //日期选择控件，单选
        et_ruku_date_start.setInputType(InputType.TYPE_NULL);
        et_ruku_date_start.setOnTouchListener(new etReqDate());
        et_ruku_date_end.setInputType(InputType.TYPE_NULL);
        et_ruku_date_end.setOnTouchListener(new etReqDate());
        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before finishing, so that a later opening of this screen does not re-query
                // in onResume with a stale index.
                currentCkdhIndex = -1;
                AgentRukuActivity.this.finish();
            }
        });
        //入库单编号列表
        agentRukuAdapter = new AgentRukuListAdapter(AgentRukuActivity.this, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentCkdhIndex is set before the bundle is built because the xqsl and sjsl
                // values below read the row through it. Tapped position 2, for example, sends row
                // 2's KUNNR, DELIVERY, RQ and AQ.
                String ckdh = rukuList.get(position).getDELIVERY();
                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();
                Bundle gdbundle = new Bundle();
                gdbundle.putString("kunnr", rukuList.get(position).getKUNNR());
                gdbundle.putString("rkdh", ckdh);
                gdbundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
                gdbundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
                // When the detail screen returns, onResume sees the non-negative index and runs
                // the document query again.
                startSubActivity(AgentRukuDetailActivity.class, gdbundle); //AgentRukuDetailActivity
            }
        });
        //规格列表
        factoryGuigeAdapter = new FactoryGuigeListAdapter(this, AgentGuigeList);       //FactoryGuigeListAdapter
        lv_ruku_guige.setAdapter(factoryGuigeAdapter);
        lv_ruku_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Needs currentCkdhIndex to point at a row of rukuList. The date and both
                // quantities come from that selected document, not from the tapped specification
                // row.
                String ckdcode = AgentGuigeList.get(position).getDELIVERY();
                String ckrq = rukuList.get(currentCkdhIndex).getDD();
                String yewy = AgentGuigeList.get(position).getCUSTNAME();
                String guige = getGuigeStr(AgentGuigeList.get(position).getDESCR());
                String xqsl = AgentGuigeList.get(position).getRQ();
                String sjsl = AgentGuigeList.get(position).getAQ();
                // The row's KUNNR is sent under the key kunnr and its MATRN under the key ggcode.
                String kunnr= AgentGuigeList.get(position).getKUNNR();
                String ggcode=AgentGuigeList.get(position).getMATRN();
                Bundle gdbundle = new Bundle();
                gdbundle.putString("ckdh", ckdcode);
                gdbundle.putString("ckrq", ckrq);
                gdbundle.putString("guige", guige);
                gdbundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
                gdbundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
                gdbundle.putString("kunnr", kunnr);
                gdbundle.putString("ggcode", ggcode);
                startSubActivity(AgentRukuDetailActivity.class, gdbundle);  //AgentRukuDetailActivity
            }
        });
    }
    //点击查询按钮
    public void AgentClickQuery(View view) {
        // In number mode an empty field blocks the query. The text is not trimmed here, so input
        // made only of spaces passes this check.
        if((ll_chaxun_ckd.getVisibility()==View.VISIBLE)&&("".equals(et_agent_ruku_ckdh.getText().toString()))){
            showToast("请输入入库单号", Toast.LENGTH_LONG);
        }
        else {
            // Clears the selection and the specification list first, so rows of an earlier
            // document are not shown next to the new document list.
            currentCkdhIndex = -1;
            AgentGuigeList.clear();
            factoryGuigeAdapter.notifyDataSetChanged();
            String rukuFromDate = et_ruku_date_start.getText().toString().trim();
            String rukuToDate = et_ruku_date_end.getText().toString().trim();
            QueryRukudanAsyncTask agentAsynTask = new QueryRukudanAsyncTask();
            agentAsynTask.execute(rukuFromDate, rukuToDate);
        }
    }
    //解析JSON数据
    public void factoryRuku(String result){
       // Expects a JSON object with string fields status and data. On "success", data is a JSON
       // array text that Gson turns into Factory_Delivery items. An empty string or "[]" counts as
       // no results, any other status shows data as the message, and a missing key or malformed
       // text prints the exception and shows the server-error toast.
       try {
           JSONObject obj = new JSONObject(result);
           String status=obj.getString("status");
           String data = obj.getString("data");

           if ("success".equals(status)) {
                    // 查询成功
                    if (data != null && !"".equals(data) && !"[]".equals(data)) {
                        // 有数据
                        rukuList.addAll((List<Factory_Delivery>) gson.fromJson(data, new TypeToken<List<Factory_Delivery>>() {
                        }.getType()));
                        String rukuFromDate = et_ruku_date_start.getText().toString().trim();
                        String rukuToDate = et_ruku_date_end.getText().toString().trim();

                        HankookLog.info(LogTag, "查询入库单，" + rukuFromDate + "-"
                                + rukuToDate + " " + Constants.DEPARTURE_CODE + " 共 "
                                + rukuList.size() + " 条入库单！");

                    } else {
                        showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
                        String rukuFromDate = et_ruku_date_start.getText().toString().trim();
                        String rukuToDate = et_ruku_date_end.getText().toString().trim();
                        HankookLog.info(LogTag, "查询入库单，" + rukuFromDate + "-"
                                + rukuToDate + " " + Constants.DEPARTURE_CODE + " 共 "
                                + "0  条入库单！");
                        et_agent_ruku_ckdh.setText("");
                    }
                }
            else{
                showToast(data, Toast.LENGTH_SHORT);
            }
           // Clears the number field after every reply that parses. onResume later fills it back
           // with the first document's number when number mode is active.
           et_agent_ruku_ckdh.setText("");
       }catch (JSONException e) {
           e.printStackTrace();
           showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
       }
    }
    //解析规格JSON数据
    public void factoryGuige(String guigeResult, String rkdh) {
        try {
            JSONObject obj = new JSONObject(guigeResult);
            String status=obj.getString("status");
            String data = obj.getString("data");
            if ("success".equals(status)) {
                // 查询成功
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    AgentGuigeList.addAll((List<Factory_Delivery_Detail>) gson.fromJson(data, new TypeToken<List<Factory_Delivery_Detail>>() {
                    }.getType()));
                    HankookLog.info(LogTag, "查询规格信息,入库单："
                            + rkdh + ",共 " + AgentGuigeList.size() + " 条规格信息!");
                } else {
                    showToast("无此入库单的轮胎规格信息", Toast.LENGTH_SHORT);
                    HankookLog.info(LogTag, "查询规格信息,入库单："
                            + rkdh + ",共  0  条规格信息!");
                }
            } else {
                showToast(data, Toast.LENGTH_SHORT);
                HankookLog.info(LogTag, "查询规格信息,入库单："
                        + rkdh + "," + data+"---失败!");
            }
        } catch (JSONException e) {
            HankookLog.info(LogTag, "查询规格信息,入库单："
                    + rkdh +"---网络或服务器异常!");
            e.printStackTrace();
        }
    }
    // 通过毫秒值来返回时间字符串
    private String getStringDate(long milliseconds) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        // The long is boxed and goes to DateFormat.format(Object), which accepts a Number as epoch
        // milliseconds.
        return format.format(milliseconds);
    }
    // 触摸日期控件时弹出日期选择对话框
    private class etReqDate implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Captured as final so the dialog callback, which runs after onTouch has returned, can
            // still tell which field opened it.
            final int viewId = v.getId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                DateTimePickerDialog dialog = new DateTimePickerDialog(AgentRukuActivity.this, currentTime);
                dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void OnDateTimeSet(AlertDialog dialog, long date) {
                        switch (viewId) {
                            case R.id.et_agent_date_start:
                                et_ruku_date_start.setText(getStringDate(date));
                                break;
                            case R.id.et_agent_date_end:
                                et_ruku_date_end.setText(getStringDate(date));
                                break;
                        }
                    }
                });
                dialog.show();
            }

            // Returning false leaves the touch unconsumed, so the EditText's own handling still
            // runs.
            return false;
        }
    }

    // 返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The index is reset and then passed to super, so the normal back behaviour still closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentCkdhIndex = -1;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 查询入库单的异步类
    class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        /**
         * This field initializer runs when the task is constructed on the UI thread, which is
         * where the EditText may be read. doInBackground then uses this copy instead of touching
         * the view.
         */
        String et_agent_ruku_ckdh_text=et_agent_ruku_ckdh.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AgentRukuActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            // The dialog cannot be dismissed by the user, so input stays blocked until
            // onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                StringBuffer buffer = new StringBuffer();
                // Builds a form body with type 211, each value URL-encoded as UTF-8. A null
                // Constants value makes URLEncoder.encode throw, which the catch below absorbs,
                // leaving result null.
                buffer.append("type=").append(URLEncoder.encode("211", "UTF-8"));
                buffer.append("&dcode=").append(URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
                buffer.append("&mac=").append(URLEncoder.encode(Constants.MAC, "UTF-8"));
                buffer.append("&date_start=").append(URLEncoder.encode(params[0], "UTF-8"));
                buffer.append("&date_end=").append(URLEncoder.encode(params[1], "UTF-8"));
                buffer.append("&depart_code=").append(URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
                buffer.append("&depart_type=").append(URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
                buffer.append("&deli=").append(URLEncoder.encode(et_agent_ruku_ckdh_text, "UTF-8"));

                result = NetHelper.httpStringPost(Constants.URL_AGENT_Rukudan, buffer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // null here means the request or the encoding failed, and onPostExecute treats it the
            // same as an empty reply.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Cleared before any parsing, so a failed query leaves an empty list rather than old
            // rows.
            rukuList.clear();
            if (result != null && !"".equals(result) ) {
                factoryRuku(result);
            } else {
                String rukuFromDate = et_ruku_date_start.getText().toString().trim();
                String rukuToDate = et_ruku_date_end.getText().toString().trim();
                HankookLog.info(LogTag, "查询入库单，"
                        + rukuFromDate + " 至  " + rukuToDate + " ,入库单位："+Constants.DEPARTURE_CODE+" 网络异常或者服务器异常！");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }

            // Notifies on every path, so the adapter also redraws after a failure left the list
            // empty.
            agentRukuAdapter.notifyDataSetChanged();
        }

    }

    // 查询入库单对应的规格信息的异步类
    class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AgentRukuActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                StringBuffer buffer = new StringBuffer();
                buffer.append("ckdcode=").append(URLEncoder.encode(params[0], "UTF-8"));
                buffer.append("&type=").append(URLEncoder.encode("212", "UTF-8"));
                buffer.append("&dcode=").append(URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
                buffer.append("&mac=").append(URLEncoder.encode(Constants.MAC, "UTF-8"));
                buffer.append("&depart_type=").append(URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
                buffer.append("&depart_code=").append(URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));

                result = NetHelper.httpStringPost(Constants.URL_Logistics_Guige, buffer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Cleared before parsing because factoryGuige only appends.
            AgentGuigeList.clear();
            // Needs currentCkdhIndex to index rukuList at the moment the reply arrives. The
            // document number read here is used only for logging.
            String rkdh = rukuList.get(currentCkdhIndex).getDELIVERY();
            if (result != null && !"".equals(result)) {
                factoryGuige(result, rkdh);
            } else {
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                HankookLog.info(LogTag, "查询规格信息,入库单："+ rkdh+"---网络或服务器异常!");
            }

            factoryGuigeAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Runs on first display and again on every return from a detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 按单号查询时，回填第一条入库单号
        if (rukuList != null && rukuList.size() > 0 &&(ll_chaxun_data.getVisibility()==View.GONE)) {
                String startRukudan = rukuList.get(0).getDELIVERY();
                et_agent_ruku_ckdh.setText(startRukudan);
            }
        // A non-negative index means the user came back from a detail screen. The document list is
        // then fetched again with the dates shown, but only while rukuList still holds that row; a
        // switch to number mode or a new instance of this screen leaves it shorter.
        if (currentCkdhIndex != -1) {
            if (rukuList != null && currentCkdhIndex < rukuList.size() && rukuList.get(currentCkdhIndex) != null) {
                String rukuFromDate = et_ruku_date_start.getText().toString().trim();
                String rukuToDate = et_ruku_date_end.getText().toString().trim();
                QueryRukudanAsyncTask agentAsynTask = new QueryRukudanAsyncTask();
                agentAsynTask.execute(rukuFromDate, rukuToDate);
            }
        }

        // isOnline is inherited, and UpdateOnlineApp is started only when it reports a connection.
        if (isOnline()) {
            new UpdateOnlineApp(this, 0).Start();

        } else {
            Toast.makeText(this, "网络没有连接，请检查网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows rows that are HashMaps with the keys "ckdh" and "ckrq" using the item_ck_chukudan
     * layout, and reuses recycled row views through convertView.
     */
    public class LogisticsRukuListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList dataList;

        public LogisticsRukuListAdapter(Context context, ArrayList dataList) {
            this.context = context;
            this.dataList = dataList;
            inflater = LayoutInflater.from(context);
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
            // Each item must be a Map with non-null values for both keys, because toString is
            // called on them below.
            Map map = (HashMap) dataList.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ck_chukudan, null);
            }
            convertView.setBackgroundColor(Color.WHITE);
            TextView tv_ckdh = (TextView) convertView.findViewById(R.id.tv_ckdh);
            TextView tv_ckrq = (TextView) convertView.findViewById(R.id.tv_ckrq);
            tv_ckdh.setTextColor(Color.BLACK);
            tv_ckrq.setTextColor(Color.BLACK);
            tv_ckdh.setText(map.get("ckdh").toString());
            tv_ckrq.setText(map.get("ckrq").toString());
            // Odd positions get a near-white background and even positions a pale blue tint, so
            // the rows alternate.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
            } else {
                convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
            }
            return convertView;
        }


    }


    // 滑动关闭
    @Override
    public void SlidingFinish() {
        // finish only schedules the close, so the reset below still runs before the activity goes
        // away.
        super.finish();
        currentCkdhIndex = -1;

    }
}
