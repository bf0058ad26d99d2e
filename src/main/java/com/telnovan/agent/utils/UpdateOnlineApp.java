/*
 * Asks a server for the current app build and offers to download and install it when the reported
 * version name differs from the installed one. Start launches an AsyncTask that posts the device
 * MAC and an app id, parses the reply into versionInfoBean, and sends one of four message codes to
 * the Handler. The Handler then shows an update dialog or a toast. Confirming the dialog starts a
 * thread that streams the file into the update directory while driving a progress dialog, then
 * fires an install intent. Declining exits the process.
 */
package com.telnovan.agent.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.entity.VersionInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateOnlineApp {
    /**
     * Shared state: filled in onPostExecute, then read by the dialog for its text and by the
     * download for the URL and file name.
     */
    private VersionInfo versionInfoBean = new VersionInfo();
    private Context context;
    /**
     * Only compared with 1. When it is 1, an up-to-date result shows a toast; any other value
     * keeps that case silent. Update and error messages are sent regardless of it.
     */
    private int MessageTosk;
    private static final int UPDATA_CLIENT = 1;//有普通更新
    private static final int GET_UNDATAINFO_ERROR = 2;//获取服务器更新信息失败
    private static final int DOWN_ERROR = 3;//下载apk失败
    private static final int ISNEW_VERSION = 4;//没有新版本

    public UpdateOnlineApp(Context context, int MessageTosk) {
        this.context = context;
        this.MessageTosk = MessageTosk;
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread constructing this
     * object. The download thread relies on it to get DOWN_ERROR back to a thread that can show a
     * toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                case ISNEW_VERSION:
                    Toast.makeText(context, "您目前使用的版本为最新的版本，无需更新", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;
    };


    /**
     * Supplies the installed versionName, which onPostExecute compares as a string with the
     * server's VER.
     */
    private String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Returns 0 if the package lookup fails. The update check in this class compares version
     * names, not codes.
     */
    public int getVersionCode() {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查更新
     */
    public void Start() {
        // Returns at once; the server's answer is handled later in onPostExecute.
        new getUpdate().execute();
    }

    /**
     * 更新HTTP
     */
    public class getUpdate extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // Builds a body that begins with '&', for example "&mac=...&app=DLS".
                StringBuffer par = new StringBuffer();
                par.append("&mac=" + Constants.MAC);
                par.append("&app=DLS");
                // Any exception leaves result null, which onPostExecute treats as no reply and
                // ignores without telling the user.
                result = NetHelper.httpStringPost(Constants.URL_UPDATEAPK, par.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply shows nothing, not even the error toast.
            if (result == null || "".equals(result)) {

            } else {
                try {
                    JSONObject o = new JSONObject(result);
                    // Only status "success" continues; any other status toasts the raw reply. A
                    // missing key or malformed JSON throws and becomes GET_UNDATAINFO_ERROR.
                    if ("success".equals(o.getString("status"))) {
                        // data is read as a string and parsed again. This works because org.json
                        // returns a nested object's JSON text from getString.
                        String  data=o.getString("data");
                        JSONObject ob = new JSONObject(data);
                        versionInfoBean.setName(ob.getString("NAME"));
                        // The download URL is the fixed prefix plus NAME, and NAME is also the
                        // local file name passed on to the download.
                        versionInfoBean.setUrl(Constants.UpdateAPKURL+ob.getString("NAME"));
                        versionInfoBean.setVersion(ob.getString("VER"));
                        versionInfoBean.setDescription(ob.getString("DESCR"));

                        //判断是否更新
                        if (versionInfoBean.getVersion().equals(getVersionName())) {
                            if (MessageTosk == 1) {
                                Message msg = new Message();
                                msg.what = ISNEW_VERSION;
                                handler.sendMessage(msg);
                            }

                        } else {
                            Message msg = new Message();
                            msg.what = UPDATA_CLIENT;
                            handler.sendMessage(msg);
                        }

                    } else {
                        // onPostExecute runs on the main thread, so this toast is shown directly
                        // without going through the Handler.
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = GET_UNDATAINFO_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }
    }


    protected void showUpdataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("新版本升级");
        builder.setMessage(versionInfoBean.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk(versionInfoBean.getName());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining ends the whole process, so the app can't continue without taking the
                // update.
                System.exit(0);
            }
        });
        // Back presses and outside taps can't close it, so the user must choose download or quit.
        builder.setCancelable(false);
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }


    /**
     * 下载apk
     */
    protected void downLoadApk(final String name) {
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();
        // Network and file work run off the main thread. Any failure, including the installer
        // launch, dismisses the progress dialog and is reported through the Handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Returns null when external storage isn't mounted. Uri.fromFile then throws
                    // inside installApk, which ends in the catch as DOWN_ERROR.
                    File file = getFileFromServer(versionInfoBean.getUrl(), pd, name);
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity run from a context that isn't an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static File getFileFromServer(String path, ProgressDialog pd, String name) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            float max = conn.getContentLength();
            // Progress is scaled to a percentage. For example, with a content length of 2,048,000
            // bytes, 512,000 bytes read gives (512000 / 2048000 * 100) = 25.
            pd.setMax(100);
            InputStream is = conn.getInputStream();
            File updateDir = new File(Constants.UpdateAPK);
            if (!updateDir.exists()) //如果文件夹不存在
            {
                updateDir.mkdirs();    //创建文件夹
            }
            File file = new File(Constants.UpdateAPK + name);
            // The separator is appended so that a sibling directory whose name merely begins with
            // the same text does not pass the prefix check.
            String basePath = updateDir.getCanonicalPath() + File.separator;
            // name comes from the server. A value like "../x.apk" would resolve outside the update
            // directory, so the stream is closed and an IOException thrown before any file is
            // created.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                is.close();
                throw new IOException("Invalid file name: " + name);
            }
            file.length();
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            float per = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    //获取当前下载量
                    per += len;
                    pd.setProgress((int) (per / max * 100));

                }
            } finally {
                //下载中途出错也关闭文件和输入流，并断开连接
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();
            }
            return file;
        } else {
            return null;
        }
    }

}
