/*
 * Shows a month-filtered stock in/out report as a table whose header and rows scroll sideways
 * together. onCreate builds the views, puts the current year-month in the month field and runs a
 * query at once; the month button runs it again. QueryTongjiAsyncTask posts the month to the
 * server and hands the reply to doQueryResult. doQueryResult parses the JSON into the shared
 * queryListdata list, which the adapter reads by reference, and then refreshes the list. The month
 * picker writes a yyyy-MM value back into the field, and touch events on the header or list are
 * passed to the header's horizontal scroll view.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.AgentTj_CRKCX;
import com.telnovan.agent.view.DateTimePickerDialog;
import com.telnovan.agent.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunCRKCXActivity extends BaseActivity {

    /**
     * Tag passed to HankookLog when the server reply is null or empty.
     */
    private static String LogTag = "代理商查询-出入库查询";
    private TextView title_tv = null;
    private TextView tv_departname = null;
    private TextView tv_deviceid = null;
    private LinearLayout agent_tj_chaxun_month, agent_tj_chaxun_rkd;
    private Button btn_agent_tj_chaxunmonth, btn_agent_tj_chaxunrkd;
    RelativeLayout mHead;
    ListView mListView1;
    LinearLayout main;
    CrkcxAdapter myAdapter;
    /**
     * Holds yyyy-MM text; the dash is stripped before sending, so yyyy-MM is sent as yyyyMM.
     */
    EditText et_agent_tj_month;//月份选择控件
    private TextView fangdatishi;

    /**
     * Closed in onDestroy.
     */
    private HankooktiredbManager dbManager = new HankooktiredbManager();
    //查询出入库
    List<AgentTj_CRKCX> queryListdata = new ArrayList<AgentTj_CRKCX>();
    /** The running query's dialog; onDestroy closes it while the window is still there. */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tj_crkcx);

        initView();

        mHead = ((RelativeLayout) findViewById(R.id.agent_tj_crkcx_head));
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
        // Touches on the header are passed on to the header's horizontal scroll view, the same as
        // touches on the list.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        // Hides the divider line inside the header row.
        mHead.findViewById(R.id.view_line).setVisibility(View.GONE);
        mListView1 = ((ListView) findViewById(R.id.agent_tj_crkcx_listvalue));
        mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        // Passes queryListdata by reference, so later in-place changes plus notifyDataSetChanged
        // update the table.
        myAdapter = new CrkcxAdapter(this, R.layout.agent_tj_item_crkcx, queryListdata);
        mListView1.setAdapter(myAdapter);

        // initView must run first because it fills the month field; doInBackground reads only the
        // first array element.
        String querymonth = et_agent_tj_month.getText().toString().trim().replace("-","");
        new QueryTongjiAsyncTask().execute(new String[]{querymonth,""});
    }

    /**
     * 初始化view
     */
    public void initView(){
        title_tv = (TextView) findViewById(R.id.titleName);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);
        btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
        btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
        agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
        agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);
        title_tv.setText("出入库查询");
        // Both values must be non-null before either is shown.
        if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }

        /******************************月份查询*************************/
        et_agent_tj_month = (EditText) findViewById(R.id.et_agent_tj_month);
        et_agent_tj_month.setText(Tools.getCurrentYearMonth());
        // TYPE_NULL keeps the soft keyboard from opening, so the month changes only through the
        // picker opened on click.
        et_agent_tj_month.setInputType(InputType.TYPE_NULL);
        et_agent_tj_month.setOnClickListener(new etReqDate());
    }


    /**
     * 时间转换格式
     * @param date
     * @return
     */
    private String getStringDate(long date) {
        // Uses the same pattern as the field, so the query code only has to remove the dash.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date d = new Date(date);
        return sdf.format(d);
    }


    /**
     * 页面点击事件
     *
     * @param v
     */
    public void ClickQuery(View v) {
        // Only the month button is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_agent_tj_chaxunmonth:
                //按月份查询
                String querymonth = et_agent_tj_month.getText().toString().trim().replace("-","");
                new QueryTongjiAsyncTask().execute(new String[]{querymonth,""});
                break;
        }
    }

    /**
     * 查询结果处理
     */
    public void doQueryResult(String result) {
        // The reply must be an object with "status" and "data"; getString throws if either is
        // missing, and the catch leaves the current table as it was and shows the server error.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String values = jsonObject.getString("data");
            if ("success".equals(status)) {
                // A null, empty or "[]" data value clears the table and shows a toast, so old rows
                // are not left on screen.
                if (values == null || "".equals(values) || "[]".equals(values)) {
                    queryListdata.clear();
                    myAdapter.notifyDataSetChanged();
                    showToast("查询不到信息", Toast.LENGTH_SHORT);
                    return;
                }
                JSONArray jsonArray = new JSONArray(values);
                ObjectMapper objectMapper = new ObjectMapper();
                // Cleared only after every element of the non-empty array has mapped.
                List<AgentTj_CRKCX> rows = new ArrayList<AgentTj_CRKCX>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element goes through Tools.transObject, and its string form is then
                    // mapped by Jackson to an AgentTj_CRKCX.
                    Object obj = Tools.transObject(jsonArray.getJSONObject(i));
                    AgentTj_CRKCX listentity = objectMapper.readValue(obj.toString(), AgentTj_CRKCX.class);
                    rows.add(listentity);
                }
                queryListdata.clear();
                queryListdata.addAll(rows);
                myAdapter.notifyDataSetChanged();
              } else {
                // When status is not "success", the data field is shown as the message.
                showToast(values, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database when the screen is destroyed.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (pd != null) {
            pd.dismiss();
        }
    }


    /**
     * 出入库适配器
     */
    public class CrkcxAdapter extends BaseAdapter {

        /**
         * The initial list is replaced by the constructor argument.
         */
        public List<AgentTj_CRKCX> mHolderList = new ArrayList<AgentTj_CRKCX>();
        LayoutInflater mInflater;
        int id_row_layout;

        public CrkcxAdapter(Context context, int id_row_layout, List<AgentTj_CRKCX> list) {
            this.id_row_layout = id_row_layout;
            this.mInflater = LayoutInflater.from(context);
            this.mHolderList = list;
        }

        @Override
        public int getCount() {
            return mHolderList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Only a newly inflated row is set up; recycled rows get their holder back from the
            // tag.
            if (convertView == null) {
                synchronized (AgentChaxunCRKCXActivity.this) {
                    convertView = mInflater.inflate(id_row_layout, null);
                    viewHolder = new ViewHolder();
                    MyHScrollView scrollViewRow = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                    viewHolder.scrollView = scrollViewRow;
                    viewHolder.guige = (TextView) convertView.findViewById(R.id.agent_crkcx_item_guige);
                    viewHolder.rkl = (TextView) convertView.findViewById(R.id.agent_crkcx_item_rkl);
                    viewHolder.ckl = (TextView) convertView.findViewById(R.id.agent_crkcx_item_ckl);
                    viewHolder.cyl = (TextView) convertView.findViewById(R.id.agent_crkcx_item_cyl);

                    // 表头横向滚动时同步滚动该行
                    MyHScrollView scrollViewHead = ((MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1));
                    // Each new row registers its own listener on the header scroll view, so
                    // scrolling the header moves this row to the same offset.
                    OnScrollChangedListenerImp scrollchange = new OnScrollChangedListenerImp(scrollViewRow);
                    scrollViewHead.AddOnScrollChangedListener(scrollchange);

                    convertView.setTag(viewHolder);
                    // Every row gets the same fixed light background.
                    convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The guige value is formatted by Tools.formatGuige with mode 1; the other columns are
            // shown as received.
            viewHolder.guige.setText(Tools.formatGuige(mHolderList.get(i).getGuige(),1));
            viewHolder.ckl.setText(mHolderList.get(i).getCkl());
            viewHolder.rkl.setText(mHolderList.get(i).getRkl());
            viewHolder.cyl.setText(mHolderList.get(i).getCyl());

            viewHolder.guige.setTextColor(getResources().getColor(R.color.content_text));
            viewHolder.ckl.setTextColor(getResources().getColor(R.color.content_text));
            viewHolder.rkl.setTextColor(getResources().getColor(R.color.content_text));
            viewHolder.cyl.setTextColor(getResources().getColor(R.color.content_text));
            return convertView;
        }

        class ViewHolder {
            TextView guige;
            TextView rkl;
            TextView ckl;
            TextView cyl;
            HorizontalScrollView scrollView;
        }

        class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView mScrollViewArg;

            public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
                mScrollViewArg = scrollViewar;
            }

            /**
             * Moves the row to the header's new horizontal offset.
             */
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                mScrollViewArg.smoothScrollTo(l, t);
            }
        }

    }

    /**
     * 滚动条事件
     */
    public class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        /**
         * Sends the event to the header scroll view, whose listeners then move every row.
         * Returning false lets the touched view handle the event normally as well.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ((HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1)).onTouchEvent(motionEvent);
            return false;
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////以下是异步处理/////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 出库/入库 查询 异步请求
     */
    public class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(AgentChaxunCRKCXActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String url = Constants.URL_AGENT_TJ_CRKCX;
                StringBuffer sbuffer = new StringBuffer();
                // Form body made of fixed fields from Constants plus the month from params[0].
                sbuffer.append("type=360");
                sbuffer.append("&dcode=" + Constants.DEVICEID);
                sbuffer.append("&mac=" + Constants.MAC);
                sbuffer.append("&depart_code=" + Constants.DEPARTURE_CODE);
                sbuffer.append("&depart_type=" + Constants.DEPART_TYPE);
                sbuffer.append("&month=" + params[0]);
                System.out.println(sbuffer);
                // The result stays null if anything throws, and onPostExecute reports that as a
                // network or server error.
                result = NetHelper.httpStringPost(url, sbuffer.toString());
            } catch (Exception e) {
                Log.e(BaseActivity.TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Once onDestroy has closed the dialog, the screen is gone and the reply is dropped.
            if (!pd.isShowing()) {
                return;
            }
            // Dismissed before the result is checked, so the dialog closes on both the error path
            // and the success path.
            pd.dismiss();
            if (result == null || "".equals(result)) {
                HankookLog.info(LogTag, "网络异常或者服务器异常！");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                return;
            }

            doQueryResult(result);
        }
    }

    /**
     * 点击监听
     */
    private class etReqDate implements View.OnClickListener {

        public void onClick(View v) {
            final int viewId = v.getId();

            // The picker always opens at the current time in "MONTH" mode, not at the month
            // already in the field.
            DateTimePickerDialog dateTimePicKDialog =
                    new DateTimePickerDialog(AgentChaxunCRKCXActivity.this, System.currentTimeMillis(), "MONTH");

            dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                public void OnDateTimeSet(AlertDialog dialog, long date) {
                    // viewId is captured from the clicked view, so only the month field is
                    // updated.
                    if (viewId == R.id.et_agent_tj_month) {
                        // Only the field changes here; the query runs again only when the month
                        // button is pressed.
                        et_agent_tj_month.setText(getStringDate(date));
                    }
                }

            });
            dateTimePicKDialog.show();
        }

    }

}
