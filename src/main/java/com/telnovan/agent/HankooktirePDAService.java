/*
 * Runs as an Android background service that, once created, starts two worker threads that loop
 * while Constants.service_status stays true. One thread checks connectivity and, while online and
 * Constants.FiveSubmitFlag is clear, pulls pending rows from the local database, posts them as a
 * JSON batch through NetHelper and writes the server's per-barcode result back to the database.
 * The other thread, every six hours, reads each log file except today's, posts its text and moves
 * it to the backup folder once the server reports success. Both identify the device by the
 * telephony device ID, and the four counters are shared state reset at the start of each batch.
 */
package com.telnovan.agent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktirePDAService extends Service {
    private static final String tag = "HankooktirePDAService";
    private static String LogTag = "后台服务";
    /**
     * Database access used by the upload thread: it supplies the pending rows and records the
     * server's result lists for each batch.
     */
    private HankooktiredbManager dbmanager = new HankooktiredbManager();
    /**
     * Tallies of the last batch reply, filled by plckTask from the server's count fields;
     * uploadWtjData and plckTask both reset them to zero, so they never accumulate across batches.
     */
    int okCount = 0;
    int errCount = 0;
    int repeatCount = 0;
    int badCount = 0;
    /**
     * Set true on each online check in PDAServiceThread and false after an offline wait;
     * CheckServiceAsyncTask also sets it by whether its check request returned any text.
     */
    boolean lastservciestatus = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes the device ID to the log helper before the two threads start; each thread then
        // runs until Constants.service_status turns false.
        HankookLog.settmac(getImieStatus(getApplicationContext()));
        new PDAServiceThread().start();
        new UploadFileThread().start();
    }

    /**
     * Posts one log file's text with type 004, the device and depart codes, and the current epoch
     * milliseconds as x. Only a reply whose status is success moves the file to the backup folder;
     * an empty reply, another status or any exception leaves it in place for the next pass.
     */
    public void FileUploadTask(String filename, String filebody) {
        try {
            String url = Constants.URL_Upload_Log;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "004"));
            params.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
            params.add(new BasicNameValuePair("mac", getImieStatus(getApplicationContext())));
            params.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
            params.add(new BasicNameValuePair("filename", filename));
            params.add(new BasicNameValuePair("data", filebody));
            params.add(new BasicNameValuePair("x", new Date().getTime() + ""));
            String resultStr = NetHelper.httpObjectDoPost(url, params);
            if (resultStr == null || "".equals(resultStr)) {
                return;
            }
            JSONObject jobj = new JSONObject(resultStr);
            String status = jobj.getString("status");
            // The value is discarded, but getString throws if the key is absent, so a reply
            // without data ends in the catch and the file is not moved.
            jobj.getString("data");
            if ("success".equals(status)) {
                moveLogFile(filename);
                HankookLog.info(LogTag, "系统日志备份成功！" + filename);
            } else {
                HankookLog.info(LogTag, "系统日志备份失败！" + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the name without its .txt extension, as built in UploadFileThread; for example
     * abc_log is looked up as LogPath + abc_log.txt and moved to LogPathBak/abc_log.txt. The
     * backup folder is created on first use.
     */
    public void moveLogFile(String logname) {
        File sourceFile = new File(Constants.LogPath + logname + ".txt");
        File targetFilePath = new File(Constants.LogPathBak);
        if (!targetFilePath.exists()) {
            targetFilePath.mkdirs();
        }
        File targetFile = new File(targetFilePath.getPath() + "/" + logname + ".txt");
        String macs = getImieStatus(getApplicationContext());
        // the log file of the current day is still being written and stays in place
        String currentName = macs + "_"
                + Tools.getCurrentDate() + "_log_";
        // Today's name is rebuilt here as well, so today's file is kept in place even if a caller
        // passes it.
        if (!sourceFile.getName().startsWith(currentName)) {
            sourceFile.renameTo(targetFile);
        }
    }

    /**
     * Each cycle lists LogPath, uploads every file other than today's, and then sleeps six hours.
     */
    public class UploadFileThread extends Thread {
        @Override
        public void run() {
            while (Constants.service_status) {
                File dirfiles = new File(Constants.LogPath);
                File[] files = dirfiles.listFiles();
                // listFiles returns null when the folder is missing or cannot be read; this cycle
                // then uploads nothing and the next one lists the folder again.
                if (files == null) {
                    files = new File[0];
                }
                // currentfile
                String currentfile = getImieStatus(getApplicationContext()) + "_"
                        + Tools.getCurrentDate() + "_log_";
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (!f.getName().startsWith(currentfile)) {
                        StringBuffer fvalue = new StringBuffer();
                        try {
                            // The whole file is read as UTF-8 into memory and each line is
                            // rejoined with CRLF; if reading fails, whatever was read so far,
                            // possibly nothing, is still uploaded.
                            InputStream fis = new FileInputStream(f);
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(fis, "UTF-8"));
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                fvalue.append(line + "\r\n");
                            }
                            br.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String filename = f.getName();
                        // Cuts the name at its first dot, so abc_log.txt gives abc_log, the form
                        // FileUploadTask and moveLogFile expect.
                        String filenames = filename.substring(0,
                                filename.indexOf("."));
                        FileUploadTask(filenames, fvalue.toString());
                    }
                }
                try {
                    // 2 * 60 * 60 * 3 * 1000 ms is 21,600,000 ms, six hours between passes.
                    Thread.sleep(2 * 60 * 60 * 3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends pending rows batch by batch: each query result is wrapped as an object with a datalist
     * array and posted through plckTask, then after a one-minute pause the table is queried again.
     * The loop stops only when the query yields null or an empty array.
     */
    public void uploadWtjData() {
        this.errCount = 0;
        this.okCount = 0;
        this.repeatCount = 0;
        this.badCount = 0;
        Log.i("HankooktirePDAService", "上传未提交数据！");
        JSONArray datalist = this.dbmanager.queryWtjDatas(null, null);
        while (datalist != null && datalist.length() > 0) {
            JSONObject rjo = new JSONObject();
            try {
                rjo.put("datalist", datalist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            plckTask(rjo.toString());
            sleeping(60000);
            datalist = dbmanager.queryWtjDatas(null, null);
        }
    }

    /**
     * sleep is static, so calling it through the new Thread object pauses the calling thread for
     * the given milliseconds; no thread is started.
     */
    public void sleeping(int times) {
        try {
            Thread mySleepThread = new Thread();
            mySleepThread.sleep(times);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The outer loop polls every five seconds while Constants.FiveSubmitFlag is set; while it is
     * clear, the inner loop uploads when a network is up and then waits three minutes, or waits
     * one minute when offline.
     */
    public class PDAServiceThread extends Thread {
        @Override
        public void run() {
            while (Constants.service_status) {
                while (!Constants.FiveSubmitFlag) {
                    if (isOnline()) {
                        lastservciestatus = true;
                        if (lastservciestatus) {
                            uploadWtjData();
                            try {
                                Thread.sleep(3 * 60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Thread.sleep(1 * 60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(1 * 60 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastservciestatus = false;
                    }
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * True when an active network exists and is connected or connecting; with no active network it
     * returns false.
     */
    public boolean isOnline() {
        // 获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) { // 当前网络是连接的
            if (networkInfo.isConnectedOrConnecting()) { // 当前所连接的网络可用
                return true;
            }
        }
        return false;
    }

    /**
     * Posts one JSON batch as bl with type 900 and empty dcode and depart_code. On a success
     * reply, data holds the barcode lists oks, errs, repeats and bads, a msg and four counts; each
     * non-empty list is stamped in the database with the current time as yyyyMMddHHmmss, and a
     * summary line is logged.
     */
    public void plckTask(String bl) {
        this.errCount = 0;
        this.okCount = 0;
        this.repeatCount = 0;
        this.badCount = 0;
        String oks = Constants.DEPARTURE_CODE;
        String errs = Constants.DEPARTURE_CODE;

        try {
            String url = Constants.URL_Service_PLSC;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("type", "900"));
            params.add(new BasicNameValuePair("dcode", ""));
            params.add(new BasicNameValuePair("mac", getImieStatus(getApplicationContext())));
            params.add(new BasicNameValuePair("depart_code", ""));
            params.add(new BasicNameValuePair("bl", bl));

            HankookLog.info(LogTag, "后台自动上传：" + bl);
            String resultStr = NetHelper.httpObjectDoPost(url, params);
            if (resultStr == null || "".equals(resultStr)) {
                return;
            }
            try {
                JSONObject jobj = new JSONObject(resultStr);
                String status = jobj.getString("status");
                if ("success".equals(status)) {
                    // getString followed by a new JSONObject accepts data whether it arrives as a
                    // nested object or as a JSON text string.
                    JSONObject dobj = new JSONObject(jobj.getString("data"));
                    oks = dobj.getString("oks");
                    errs = dobj.getString("errs");
                    String repeats = dobj.getString("repeats");
                    String bads = dobj.getString("bads");
                    // Its value is unused, but a reply without msg throws here, and the outer
                    // catch then skips every database update.
                    dobj.getString("msg");

                    // Counts arrive as strings; a non-numeric value makes parseInt throw and no
                    // status is updated. Since the counters were just zeroed, += leaves each equal
                    // to this reply's count.
                    this.okCount += Integer.parseInt(dobj.getString("okCount"));
                    this.errCount += Integer.parseInt(dobj.getString("errCount"));
                    this.repeatCount += Integer.parseInt(dobj.getString("repeatCount"));
                    this.badCount += Integer.parseInt(dobj.getString("badCount"));
                    // The updates and the summary log share one catch, so a failure in an earlier
                    // update skips the later ones and the log line.
                    try {
                        if (!"".equals(oks)) {
                            this.dbmanager.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
                        }
                        if (!"".equals(errs)) {
                            this.dbmanager.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
                        }
                        if (!"".equals(repeats)) {
                            this.dbmanager.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
                        }
                        if (!"".equals(bads)) {
                            this.dbmanager.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
                        }
                        StringBuffer sb = new StringBuffer();
                        sb.append("后台自动上传,成功量：").append(this.okCount).append(",条码为： ").append(oks)
                                .append(",重复量：").append(this.repeatCount).append(",条码为： ").append(repeats)
                                .append(",无情报数量：").append(this.errCount).append(",条码为： ").append(errs)
                                .append(",需本部确认数量：").append(this.badCount).append(",条码为： ").append(bads);
                        HankookLog.info(LogTag, sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } catch (Exception e) {
            Log.e("HankooktirePDAService", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 我们用不着这个方法
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes any foreground notification, then broadcasts android.intent.relodingservice to
        // PhoneReceiver before the service is torn down.
        stopForeground(true);
        /**
         * 已销毁
         */
        Intent intent = new Intent(this, PhoneReceiver.class);
        intent.setAction("android.intent.relodingservice");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        // Sends android.intent.restartservice to PhoneReceiver each time this service asks to stop
        // a service by intent, before passing the stop request on.
        Intent localIntent = new Intent(this, PhoneReceiver.class);
        localIntent.setAction("android.intent.restartservice");// 退出广播
        sendBroadcast(localIntent);
        return super.stopService(name);
    }

    /**
     * 获取移动设备ID
     *
     * @param context
     * @return
     */
    public static String getImieStatus(Context context) {
        // Reads the device ID from TelephonyManager; every request in this class sends it as mac,
        // and today's log file name is built from it.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId(); // 获取IMEI码

    }


    /**
     * Posts mac=<device id> to Constants.URL_CHECKSERVICE off the main thread and records in
     * lastservciestatus whether any text came back: null or empty means false.
     */
    class CheckServiceAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Looper.prepare();
            String resultStr = null;
            try {
                resultStr = NetHelper.httpStringPost(Constants.URL_CHECKSERVICE, "mac=" + getImieStatus(getApplicationContext()));
            } catch (Exception e) {
                Log.e("HankooktirePDAService", e.getMessage());
                e.printStackTrace();
            }
            Looper.loop();
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || "".equals(result)) {
                lastservciestatus = false;
            } else {
                lastservciestatus = true;
            }
        }
    }
}
