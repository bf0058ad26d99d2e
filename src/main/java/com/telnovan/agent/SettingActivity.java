/*
 * Settings screen that shows device, server and version details taken from the shared Constants,
 * and lets the user change the server address, the batch submit count and the local CKD_TYPE
 * dictionary. Button handlers start background tasks. Log files are each read whole and posted to
 * the upload URL. The dictionary is downloaded and written to the database through updateCode. A
 * new server address is probed first and saved to the database and Constants only after a reply.
 * One database manager serves all handlers and is closed in onDestroy.
 */
package com.telnovan.agent;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置类
 */
public class SettingActivity extends BaseActivity{
	
	/**
	 * Tag passed with every entry this screen writes to the app log.
	 */
	private static String LogTag = "系统设置";
	private TextView title_tv=null;
	private TextView tv_departname=null;
	private TextView tv_deviceid=null;
	private TextView et_serverip=null;
	private TextView et_mac = null;
	private TextView et_version = null;
	private TextView et_pltjnum =null;
	private TextView tv_setting_zdh = null;
	/**
	 * Built by initUpdateIpWindow and set back to null when either popup button closes it, so the
	 * next tap builds a fresh window filled from the current address.
	 */
	private PopupWindow popupwindow;
	/**
	 * Created with the activity and closed in onDestroy; the dictionary update, server change and
	 * batch-count handlers all use it.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	public void initView(){
		
		title_tv = (TextView)findViewById(R.id.titleName);
		title_tv.setText(R.string.setting);
		
		tv_departname = (TextView)findViewById(R.id.departName);
		tv_deviceid = (TextView)findViewById(R.id.deviceId);
		et_serverip = (TextView)findViewById(R.id.et_serverIp);
		et_mac = (TextView)findViewById(R.id.et_mac);
		et_version = (TextView)findViewById(R.id.et_version);
		et_pltjnum = (TextView)findViewById(R.id.et_pltjnum);
		tv_setting_zdh = (TextView)findViewById(R.id.tv_setting_zdh);
		
		tv_setting_zdh.setText(Constants.DEVICEID);
		
		et_serverip.setText(Constants.GENERAL);
		// The count is kept as plain text because onClickAddNum parses it back as the current
		// value; the underline only styles it.
		et_pltjnum.setText(Constants.MaxSubmitNum+"");
		et_pltjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// Department and device id are filled in only when both are known; otherwise the layout's
		// own text stays.
		if(Constants.DESTINATION != null && Constants.DEVICEID != null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		et_mac.setText(Constants.MAC);
		et_version.setText(getCurrentVersion());
		
		et_serverip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUpdateIpInstance();
				popupwindow.showAtLocation((View) findViewById(R.id.ll_setting_bak), Gravity.CENTER, 0, 0);
				popupwindow.setOutsideTouchable(true);
				popupwindow.setFocusable(true);
			}  
		});
	}
	
	//系统日志备份
	public void onClickBackUp(View v){
		// The handler checks the view id because it only acts for the backup button.
		if(v.getId() == R.id.btn_backup){
			File file_dir = new File(Constants.LogPath);
			// listFiles returns null when the directory is missing or unreadable, and then nothing
			// is uploaded.
			File[] logfiles = file_dir.listFiles();
			if(logfiles == null){
				return;
			}
			// Each file gets its own upload task and progress dialog; a file that fails partway is
			// still sent with the text read before the error.
			for(int i=0;i<logfiles.length;i++){
				File logfile = logfiles[i];
				StringBuffer logbuf = new StringBuffer();
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(logfile), "UTF-8"));
					String line = null;
					while((line=br.readLine())!=null){
						// Lines are rejoined with CRLF whatever line endings the file had.
						logbuf.append(line+"\r\n");
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String filename = logfile.getName();
				// The name up to the first dot is sent as the upload's file name, e.g. "a.b.txt"
				// gives "a".
				String fileprefix = filename.substring(0, filename.indexOf("."));
				new FileUploadTask().execute(fileprefix,logbuf.toString());
			}
		}
	}
	
	//字典表更新
	public void onClickUpdateCode(View v){
		if(v.getId() == R.id.btn_update_code){
			new DownloadCodeAsyncTask().execute(new String[]{});
		}
	}
	
	/**
	 * Posts one log file as form fields: params[0] is the name prefix and params[1] the file text,
	 * both turned into strings.
	 */
	class FileUploadTask extends AsyncTask<Object,Integer,String>{
		
		private ProgressDialog dialog = null;
		/**
		 * Set only after the post returns, so the log line in onPostExecute names the file just
		 * sent; it stays null if the post threw.
		 */
		private String currentLogfilename = null;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SettingActivity.this);
			dialog.setMessage("正在上传...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				String path = Constants.URL_Upload_Log;
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("type", "004"));
				list.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
				list.add(new BasicNameValuePair("mac", Constants.MAC));
				list.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
				list.add(new BasicNameValuePair("filename", params[0].toString()));
				list.add(new BasicNameValuePair("data", params[1].toString()));
				// Any exception leaves result null, which onPostExecute reports as a server error.
				result = NetHelper.httpObjectDoPost(path, list);
				currentLogfilename = params[0].toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}
		
		protected void onPostExecute(String result) {
			
			try {
				dialog.dismiss();
				if(result==null || "".equals(result)){
					showToast("服务器异常！", Toast.LENGTH_SHORT);
				}else{
					// The reply must be a JSON object with status and data, where data carries the
					// failure text. A reply that does not parse is caught below, and then only the
					// dialog is dismissed.
					JSONObject jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					String data = jsonobj.getString("data");
					if("success".equals(status)){
						Toast.makeText(SettingActivity.this, "上传成功!!", Toast.LENGTH_LONG).show();
						HankookLog.info(LogTag, "系统日志备份成功！"+currentLogfilename);
					}else{
						Toast.makeText(SettingActivity.this, "上传失败，"+data, Toast.LENGTH_LONG).show();
						HankookLog.info(LogTag, "系统日志备份失败！"+currentLogfilename);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Downloads the CKD_TYPE dictionary with a URL-encoded form body; the dialog cannot be
	 * cancelled, so the user waits for the reply.
	 */
	class DownloadCodeAsyncTask extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SettingActivity.this);
			pd.setMessage("正在更新系统数据字典信息，请稍后....");
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Device id, MAC, departure code and depart type are URL-encoded, while the type
				// and codes values are fixed literals.
				result = NetHelper.httpStringPost(Constants.URL_DOWNLOAD_Dictionary, 
						new StringBuffer().append("type=").append("001")
						.append("&dcode=").append(URLEncoder.encode(Constants.DEVICEID,"UTF-8"))
						.append("&mac=").append(URLEncoder.encode(Constants.MAC,"UTF-8"))
						.append("&depart_code=").append(URLEncoder.encode(Constants.DEPARTURE_CODE,"UTF-8"))
						.append("&depart_type=").append(URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8"))
						.append("&codes=").append("CKD_TYPE").toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Only a non-empty reply reaches updateCode; a null one from an exception or an empty
			// one shows the network error string.
			if(result != null && !"".equals(result)){
				updateCode(result);
				HankookLog.info(LogTag, "数据字典更新成功！");
			}else{
				Toast.makeText(SettingActivity.this, R.string.net_error2, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Replaces every stored CKD_TYPE entry with the items in data.CKD_TYPE. Old rows are deleted
	 * first, then each item's CODE, SORT_INDEX, PNAME and NAME are inserted, with PNAME as the
	 * parent code. A non-success status shows data as the message and leaves the table untouched.
	 */
	public void updateCode(String json){
		Log.e("ss", json);
		try {
			JSONObject jb = new JSONObject(json);
			String status = jb.getString("status");
			if("success".equals(status)){
				JSONObject job = jb.getJSONObject("data");
				db.deleteDictionaryAllCode("CKD_TYPE");
				JSONArray  jay = job.getJSONArray("CKD_TYPE");	
				for(int i=0;i<jay.length();i++){
					JSONObject jay_item = (JSONObject) jay.get(i);
					String code = jay_item.getString("CODE");
					String sort_index = jay_item.getString("SORT_INDEX");
					String pcode = jay_item.getString("PNAME");
					String name = jay_item.getString("NAME");
					db.addDictionaryCode(pcode,"CKD_TYPE", code,name,sort_index);
					
				}
				Toast.makeText(SettingActivity.this, "已更新！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(SettingActivity.this, jb.getString("data"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the popup on first use; if one already exists it is dismissed, and the caller then
	 * shows the same window again.
	 */
	public void getUpdateIpInstance(){
		if(popupwindow != null){
			popupwindow.dismiss();
		}else{
			initUpdateIpWindow();
		}
	}
	
	public void initUpdateIpWindow(){

		View view = LayoutInflater.from(this).inflate(R.layout.popup_ipsetting, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		final EditText update_ip1 = (EditText)view.findViewById(R.id.update_ip1);
		final EditText update_ip2 = (EditText)view.findViewById(R.id.update_ip2);
		final EditText update_ip3 = (EditText)view.findViewById(R.id.update_ip3);
		final EditText update_ip4 = (EditText)view.findViewById(R.id.update_ip4);
		final EditText update_ip5 = (EditText)view.findViewById(R.id.update_ip5);
		Button cancle = (Button)view.findViewById(R.id.update_ip_cancle);
		Button update = (Button)view.findViewById(R.id.update_ip_update);
		
		String current_ip = Constants.GENERAL;
		String[] ss = current_ip.split(":");
		String[] ipp = ss[0].split("\\.");
		update_ip1.setText(ipp[0]);
		update_ip2.setText(ipp[1]);
		update_ip3.setText(ipp[2]);
		update_ip4.setText(ipp[3]);
		update_ip5.setText(ss[1]);
		
		//取消
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				popupwindow = null;
			}
		});
		//更新
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are joined back into the same host:port form, so an unchanged entry
				// equals Constants.GENERAL and no check runs.
				String ip = update_ip1.getText().toString()+"."+update_ip2.getText().toString()+"."+update_ip3.getText().toString()+"."
						+update_ip4.getText().toString()+":"+update_ip5.getText().toString();
				if(!ip.equals(Constants.GENERAL)){
					new CheckServiceAsyncTask().execute(ip);
				}
				// The popup closes at once; the result of the server check arrives later as a
				// toast.
				popupwindow.dismiss();
				popupwindow = null;
			}
		});
		popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);   
	    popupwindow.setFocusable(true);   
	    popupwindow.setBackgroundDrawable(new BitmapDrawable());
	    popupwindow.setOutsideTouchable(true);  
	    popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	
	/**
	 * Probes a candidate address by posting the MAC to the URL built from it; any non-empty reply
	 * counts as a reachable server.
	 */
	class CheckServiceAsyncTask extends AsyncTask<String, Integer, String>{
		String ip = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("正在测试新服务器状态....", Toast.LENGTH_LONG);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = Constants.getNewServiceUrl(params[0]);
				String p = "mac="+Constants.MAC;
				// Kept so onPostExecute can save this address.
				ip = params[0];
				result = NetHelper.httpStringPost(url, p);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result == null || "".equals(result)){
				showToast("!!! 注意：服务器无法访问,请重新设置！", Toast.LENGTH_LONG);
			}else{
				// The address goes to the database first; Constants and the shown text change only
				// if that write reports success.
				boolean reslt = db.updateConfigIP(ip);
				if(reslt){
					// Read before setText so the log records both the old and the new address.
					String before_ip = et_serverip.getText().toString();
					Constants.setUrl(ip);
					et_serverip.setText(ip);
					HankookLog.info(LogTag, "修改服务器IP：原IP："+before_ip+"，新IP："+ip);
					showToast("服务器IP已更改，新服务器运行正常！", Toast.LENGTH_LONG);
				}else{
					showToast("!!! 注意：服务器IP保存失败,请重新设置！", Toast.LENGTH_LONG);
				}
			}
		}
		
	}
	
	//日志文件移动到备份文件夹
	public void moveLogFile(String filename){
		
		// Moves LogPath/<filename>.txt into the backup directory, creating that directory if
		// needed. The file is skipped when its name matches today's live log, which is the MAC in
		// upper case without colons, an underscore, the current date and "_log.txt"; a MAC of
		// "aa:bb" gives "AABB_<date>_log.txt".
		File logfile = new File(Constants.LogPath+filename+".txt");
		File bakDir = new File(Constants.LogPathBak);
		if(!bakDir.exists()){
			bakDir.mkdirs();
		}
		File bakfile = new File(bakDir.getPath()+"/"+filename+".txt");
		String currentLogName = Constants.MAC.toUpperCase().replace(":", "")+"_"+Tools.getCurrentDate()+"_log.txt";
		if(!logfile.getName().equals(currentLogName)){
			logfile.renameTo(bakfile);
		}
	}
	
	/**
	 * Steps the batch submit count by one within 1 to 20, reading the current value from the text
	 * view. At 20, "+" only shows a toast; at 2, "-" gives 1. Each change goes to the text, the
	 * database and Constants.MaxSubmitNum together.
	 */
	public void onClickAddNum(View v){
		int copynum = Integer.parseInt(et_pltjnum.getText().toString());
		switch (v.getId()) {
		case R.id.btn_set_addnum:   //+
			if(copynum<20){
				et_pltjnum.setText((++copynum)+"");
				db.updateConfigPltjNum(copynum+"");
				Constants.MaxSubmitNum = copynum;
			}else{
				showToast("已达最大值，无法再增加！", Toast.LENGTH_SHORT);
			}
			
			break;
		case R.id.btn_set_plusnum:  //-
			if(copynum>1){
				et_pltjnum.setText((--copynum)+"");
				db.updateConfigPltjNum(copynum+"");
				Constants.MaxSubmitNum = copynum;
			}else{
				showToast("已达最小值，无法再减少！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HankookLog.info(LogTag, Tools.getFormatTime("yyyyMMddHHmmss")+"  退出设置页面");
		// Closes the database manager shared by this screen's handlers once the exit has been
		// logged.
		if(db != null){
			db.closeDatabase();
		}
	}
}
