/*
 * Lets a user pick a store type, then a store name, and opens AgentChukuDetailActivity with that
 * store's name and code. Type and name lists come from the local database through
 * HankooktiredbManager: initEvent loads the types, and choosing a type loads that type's
 * name-to-code map into the autocomplete adapter. A download button runs DownloadZmdcodeAsyncTask,
 * which posts device and department data to the server. updateZmdcode then rewrites the dictionary
 * rows, and initEvent reloads the lists. The fields mapname, zmdname_default_info and zmdtypelist
 * are shared between the dialogs, the listeners and the reload path.
 */
package com.telnovan.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.adapter.SearchAdapter;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.utils.UpdateOnlineApp;
import com.telnovan.agent.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AgentChukuActivity
 * @Description: 出库
 */
public class AgentChukuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener{

    /**
     * Tag passed to HankookLog when a store-code download succeeds.
     */
    private static String LogTag = "代理商出库";
    private static String TAG = AgentChukuActivity.class.getSimpleName();
    /**
     * 标题名
     */
    private TextView title_tv = null;
    // 头部 到达地
    private TextView tv_departname = null;
    private TextView tv_deviceid = null;
    /**
     * Root layout that reports a slide gesture back through SlidingFinish, which closes the
     * activity.
     */
    private SlidingRelativeLayout base_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 输入法窗口隐藏
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activity_agent_chuku);
            // initEvent runs before initView so the type list and zmdtypelist are already filled
            // when the type dialog can first be opened.
            initEvent();
            initView();
    }

    @Override
    protected void onResume() {
            super.onResume();
            // 检测网络
            if(isOnline()){
                    // 检测App更新
                    UpdateOnlineApp updateOnlineApp = new UpdateOnlineApp(this, 0);
                    // The update check runs on every resume while online; offline, only a toast is
                    // shown.
                    updateOnlineApp.Start();
            }else{
                    Toast.makeText(this, "网络没有连接，请检查网络连接！", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Fixed table of rows, each holding 17 entries; showDataDialog copies one row, picked by
     * dialog position, into zmdname_default_info.
     */
    private static final String[][] zmdname_list_info = {
            {"B0234234234234231","B02","B03","B04","B05","B06","B07","B08","B09","B10",
                    "B08","B09","B08","B09","B08","B09", "B11"},
            {"2222222","B02","B03","B04","B05","B06","B07","B08","B09","B10",
                    "B08","B09","B08","B09","B08","B09", "B11"},
            {"C3333333","C02","C03","C04","C05","B06","B07","B08","B09","B10",
                    "B08","B09","B08","B09","B08","B09", "C11"}
    };

    /**
     * One database manager for the activity's lifetime, closed in onDestroy.
     */
    private HankooktiredbManager dbManager = new HankooktiredbManager();

    // 专卖店类别
    private TextView spinner_zmdtype;
    /**
     * Holds the keys of maptype, in the map's iteration order, as the type dialog's items.
     */
    private List<String> listType = new ArrayList<String>();
    /**
     * Maps a type's display text to its type code, which is then used to query that type's store
     * names.
     */
    private Map<String, String> maptype;

    // 专卖店名称
    private AutoCompleteTextView spinner_zmdname;
    private ArrayAdapter<String> spinner_zmdname_adapter;
    /**
     * Initial adapter over the empty name array; a new SearchAdapter replaces it each time a type
     * is chosen.
     */
    private SearchAdapter<String> searchAdapter;

    private List<String> listName = new ArrayList<String>();
    /**
     * Filled in initEvent with the result of the no-argument queryZmd_name call.
     */
    private Map<String, Map> allnameMap = new HashMap<String, Map>();
    /**
     * Name-to-code map for the currently chosen type; its keys feed the dropdown and its values
     * become zmdcode.
     */
    private Map<String, String> mapname;

    /**
     * Names shown in the dropdown; starts empty and is rebuilt from mapname's keys on each type
     * choice.
     */
    private String[] zmdname_default_info = {};// 专卖店名称数据
    /**
     * Array copy of listType in the same order, so a dialog index selects the same entry in both.
     */
    String[] zmdtypelist;


    /*
     * 初始化事件
     */
    public void initEvent(){
        // Cleared first because initEvent runs again after each download, and appending would
        // duplicate types.
        listType.clear();
        maptype = dbManager.queryZmd_type();
        for (Map.Entry<String, String> entry : maptype.entrySet()) {
                listType.add(entry.getKey());
        }

        allnameMap = dbManager.queryZmd_name();
        // Taken after listType is filled, so the dialog items and zmdtypelist stay index-aligned
        // until the next initEvent.
        zmdtypelist = listType.toArray(new String[listType.size()]);
    }

    /*
     * 初始化视图
     */
    public void initView(){
        base_layout = (SlidingRelativeLayout) findViewById(R.id.activity_agent_chuku_id);
        title_tv = (TextView) findViewById(R.id.titleName);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);

        title_tv.setText(R.string.chuku);

        // The header texts are set only when both globals are present; otherwise the layout's
        // defaults stay.
        if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }

        // 专卖店类别
        spinner_zmdtype = (TextView) findViewById(R.id.spinner_zmdtype);

        // 专卖店名称
        spinner_zmdname = (AutoCompleteTextView) findViewById(R.id.spinner_zmdname);
        // Suggestions start only after two typed characters; a tap on the field opens the full
        // list through showDropDown instead.
        spinner_zmdname.setThreshold(2);//输入2个字符后就会提示
        searchAdapter = new SearchAdapter<String>(AgentChukuActivity.this, android.R.layout.simple_dropdown_item_1line,zmdname_default_info,-1);
        spinner_zmdname.setAdapter(searchAdapter);

        // 点击专卖店类别
        spinner_zmdtype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no types loaded, the dialog is not shown and the user is told to download
                // store data.
                if (zmdtypelist == null || zmdtypelist.length < 1) {
                    showToast("没有数据，请更新专卖店信息！", Toast.LENGTH_LONG);
                    return;
                }
                new AlertDialog.Builder(AgentChukuActivity.this)
                                .setTitle("专卖店类别")
                                .setItems(listType.toArray(new String[listType.size()]),
                                                new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                // which indexes zmdtypelist, and the resulting
                                                                // display text is looked up in maptype to get the
                                                                // type code.
                                                                spinner_zmdtype.setText(zmdtypelist[which]);
                                                                String type = maptype
                                                                                .get(zmdtypelist[which]);
                                                                // Old names and the old map are emptied before
                                                                // loading, so nothing from the previous type
                                                                // remains.
                                                                listName.clear();
                                                                clearMap(mapname);
                                                                try {
                                                                        // 得到选中专卖店类别对应的map集合
                                                                        mapname = dbManager.queryZmd_name(type).get("专卖店_" + type);
                                                                        // mapname为空的映射的名称
                                                                        if (mapname == null || mapname.isEmpty()) {
                                                                                showToast("没有数据，请更新信息！", Toast.LENGTH_LONG);
                                                                                clearMap(mapname);
                                                                        }
                                                                        // Copies the map's keys, in iteration order, into a
                                                                        // new array of exactly mapname.size() entries.
                                                                        Iterator iter = mapname.entrySet().iterator();
                                                                        zmdname_default_info = new String[mapname.size()];
                                                                        int j = 0;
                                                                        while (iter.hasNext()) {
                                                                                Map.Entry entry = (Map.Entry) iter.next();
                                                                                zmdname_default_info[j] = (String) entry
                                                                                                .getKey();
                                                                                j++;
                                                                        }

                                                                } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        // Any exception in the lookup or copy lands here,
                                                                        // leaving mapname null and an empty name array so
                                                                        // the adapter below is still built.
                                                                        mapname = null;
                                                                        zmdname_default_info = new String[]{};
                                                                }
                                                                //更新appter
                                                                SearchAdapter<String> adapter = new SearchAdapter<String>(AgentChukuActivity.this, android.R.layout.simple_dropdown_item_1line,zmdname_default_info,-1);
                                                                // A fresh adapter over the new array is installed,
                                                                // and the text is cleared so no name from the
                                                                // previous type remains selected.
                                                                spinner_zmdname.setAdapter(adapter);
                                                                spinner_zmdname.setText("");
                                                                searchAdapter.notifyDataSetChanged();
                                                        }
                                                }).show();
                }
        });


        // 点击专卖店名称
        spinner_zmdname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        // A name can only be picked after a type has been chosen, because mapname
                        // is loaded at that point.
                        if ("".equals(spinner_zmdtype.getText().toString())) {
                                showToast("请选择专卖店类别", Toast.LENGTH_LONG);
                                return;
                        }
                        // Opens the whole list on tap without waiting for the two-character
                        // threshold.
                        spinner_zmdname.showDropDown();
                }
        });

        // 专卖店名称项被选中
        spinner_zmdname.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                        // 隐藏软键盘
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parent.getWindowToken(),//点击下拉框隐藏软键盘
                                        0);
                        // The code is read from mapname with the field's exact text as key; a text
                        // that is not a key of mapname gives no code.
                        Bundle bundle = new Bundle();
                        bundle.putString("zmdname", spinner_zmdname.getText().toString());
                        bundle.putString("zmdcode", mapname.get(spinner_zmdname.getText().toString()));
                        startSubActivity(AgentChukuDetailActivity.class, bundle);
                }
        });

        // 滑动事件监听
        base_layout.SetOnTouchActivitySlidingListener(this);
    }

    @Override
    public void SlidingFinish() {
            // Called by SlidingRelativeLayout when the slide gesture completes.
            super.finish();
    }

    private void clearMap(Map map){
        // Skips null and empty maps, so callers can pass mapname before it has ever been loaded.
        if (map != null && !map.isEmpty()) {
            map.clear();
        }
    }

    /*
     * 显示数据列表对话框
     */
    public void showDataDialog(String title, String[] data, final TextView view) {
            // For the type view, copies the chosen table row into zmdname_default_info entry by
            // entry and resets the name text; for any other view, the chosen item is sent as both
            // name and code.
            new AlertDialog.Builder(AgentChukuActivity.this).setTitle(title).setItems(data, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // 显示下一个子界面
                            if (view.getId() == R.id.spinner_zmdtype) {
                                    for(int i=0;i<zmdname_list_info[which].length;i++){
                                            zmdname_default_info[i] = zmdname_list_info[which][i];
                                    }
                                    spinner_zmdname.setText("———请选择———");
                            } else {
                                    view.setText(data[which]);
                                    String name = data[which];
                                    Bundle bundle = new Bundle();
                                    bundle.putString("zmdname", name);
                                    bundle.putString("zmdcode", name);
                                    startSubActivity(AgentChukuDetailActivity.class, bundle);
                            }
                    }
            }).show();
    }

    /**
     * @param view
     * @return void
     * @Title: onClickDownload
     * @Description: 点击事件
     */
    public void onClickDownload(View view) {
            switch (view.getId()) {
                    case R.id.btn_agent_download://下载专卖店编码
                            DownloadZmdcodeAsyncTask asyncTask = new DownloadZmdcodeAsyncTask();
                            // DEPARTURE_CODE is passed in, but doInBackground builds the request
                            // from Constants directly.
                            asyncTask.execute(Constants.DEPARTURE_CODE);
                            break;
            }
    }

    /**
     * @ClassName: DownloadZmdcodeAsyncTask
     * @Description: 专卖店信息下载
     */
    class DownloadZmdcodeAsyncTask extends AsyncTask<String, Integer, String> {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is not cancelable, so the screen stays blocked until
                    // onPostExecute dismisses it.
                    pd = new ProgressDialog(AgentChukuActivity.this);
                    pd.setMessage("正在更新专卖店信息，请稍后....");
                    pd.setCancelable(false);
                    pd.show();

            }

            @Override
            protected String doInBackground(String... params) {
                    // An empty response is the failure signal checked in onPostExecute.
                    String response = "";
                    try {
                            String url = Constants.URL_AGENT_Chuku_Download;
                            StringBuffer sb = new StringBuffer();
                            // Form-encoded body; each value is URL-encoded as UTF-8, so spaces and
                            // non-ASCII characters in the constants are escaped.
                            sb.append("type=350");
                            sb.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
                            sb.append("&mac="+URLEncoder.encode(Constants.MAC,"UTF-8"));
                            sb.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
                            sb.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
                            Log.i("MAC_HYJ", "doInBackground: "+sb);
                            response = NetHelper.httpStringPost(url, sb.toString());
                    } catch (Exception e) {
                            e.printStackTrace();
                            // Any error, including a null constant reaching URLEncoder, becomes an
                            // empty response and the network-error toast.
                            response = "";
                    }
                    return response;
            }

            @Override
            protected void onPostExecute(String param) {
                    super.onPostExecute(param);
                    Log.e("ss",param);
                    // On a non-empty body: save the rows; only when they were saved, log, store the
                    // update date in config, and rerun initEvent so the type dialog sees the new
                    // types. updateZmdcode catches its own JSON errors and tells the user itself.
                    pd.dismiss();
                    if (param != null && !"".equals(param)) {
                            //保存
                            if (updateZmdcode(param)) {
                                    HankookLog.info(LogTag, "专卖店代码下载成功！代理商:"
                                                    + Constants.DEPARTURE_CODE + ":"
                                                    + Constants.DESTINATION);
                                    // 更新时间
                                    dbManager.updateConfigZmdcode(Tools.getCurrentDate());
                                    //更新界面
                                    initEvent();
                                    showToast("已更新", Toast.LENGTH_LONG);
                            }
                    } else {
                            // Empty body from a failed request or exception in doInBackground.
                            Toast.makeText(AgentChukuActivity.this, R.string.net_error2,
                                            Toast.LENGTH_LONG).show();
                    }
            }
    }


    /**
     * @param response
     * @return true when the rows were saved
     * @Description: 处理下载专卖店返回数据
     */
    public boolean updateZmdcode(String response) {
            JSONObject jsonObj;
            try {
                    // Expects an object with "status"; on "success", "data" holds the arrays
                    // "zmds" and "types".
                    jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if ("success".equals(status)) {
                            //把data里面的值取出
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            //取出jsonObject里面的值
                            JSONArray zmds = jsonObject.getJSONArray("zmds") ;
                            JSONArray types = jsonObject.getJSONArray("types") ;

                            Log.e("HYJ", "1 updateZmdcode: "+zmds);
                            Log.e("HYJ", "2 updateZmdcode: "+types);
                            //删除数据库表里的数据，要更新的话
                            dbManager.deleteDictionaryZmdCode();
                            // Each type is stored under the fixed type category, with TYPECODE as
                            // code and TYPENAME as name.
                            for (int i = 0; i < types.length(); i++) {
                                    JSONObject object = (JSONObject) types.get(i);
                                    String typecode = object.getString("TYPECODE");
                                    String typename = object.getString("TYPENAME");
                                    //数据库
                                    dbManager.addDictionaryCode("专卖店类别","",typecode,typename,"");
                            }for (int j = 0; j < zmds.length(); j++) {
                                    JSONObject object = (JSONObject) zmds.get(j);
                                    String type = object.getString("TYPE");
                                    // The category key matches the one read on type selection: a
                                    // TYPE of "X" gives "专卖店_X", which
                                    // queryZmd_name(type).get("专卖店_" + type) looks up.
                                    String category = "专卖店_" + type;
                                    String CODE = object.getString("CODE");
                                    String NAME = object.getString("NAME");
                                    //数据库
                                    dbManager.addDictionaryCode(category,"",CODE,NAME,"");
                            }
                            return true;
                    } else {
                            // On any other status, "data" is read as a string and shown as the
                            // message.
                            Toast.makeText(AgentChukuActivity.this, jsonObj.getString("data"), Toast.LENGTH_SHORT).show();
                    }

            } catch (JSONException e) {
                    // A parse error after deleteDictionaryZmdCode leaves only the rows inserted
                    // before the error.
                    e.printStackTrace();
                    Toast.makeText(AgentChukuActivity.this, R.string.net_error2, Toast.LENGTH_LONG).show();
            }
            return false;
    }


    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Closes the manager's database when the activity is destroyed.
            if (dbManager != null)
                    dbManager.closeDatabase();
    }
}
