/*
 * Downloads a file on a background thread into a "zhuoen" folder on external storage, shows its
 * percent progress in a progress bar and a text view, and at 100 finishes the activity and opens
 * the package installer for it. It is started with execute(url, fileName). The progress, filepath
 * and flag fields are shared between the background loop and the UI-thread callbacks. Calling
 * setFlag(false) stops the read loop after the current chunk. onPostExecute deletes the partial
 * file and shows a failure message only while flag is still true and progress never reached 100.
 */
package com.valvotra.cjszgj.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自定义更新实现app更新 单独写一个new asyntask 来实现下载更新
 */
public class UpdateManager  extends AsyncTask<String, Integer, String> {

    private Activity context;

    private ProgressBar progressBar;
    private TextView textview;
    private int progress;
    private int totallen;
    private String fileName;
    private int length;
    private String filepath;
    /**
     * While true, the read loop keeps going; when false, onPostExecute leaves the partial file and
     * the text as they are.
     */
    private boolean flag=true;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public UpdateManager(ProgressBar progressBar, TextView textview, Activity context) {
        this.progressBar = progressBar;
        this.context = context;
        this.textview = textview;
    }
//doInBackground(Params... params) 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
    @Override
    protected String doInBackground(String... strings) {

        HttpURLConnection conn = null;
        URL url;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            url = new URL(strings[0]);
            conn = (HttpURLConnection) url.openConnection();
            // strings must hold at least two values, or the index error is caught below and the
            // download fails.
            fileName = strings[1];//下载过来apk的名字
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // With any other response code nothing is written and progress stays 0. filepath is
            // still null, so onPostExecute only shows the failure text.
            if (conn.getResponseCode() == 200) {
                //创建一个zhuoen目录，储存apk文件
                File savafile = new File(Environment.getExternalStorageDirectory(),
                        "zhuoen");
                if (!savafile.exists()) {
                    savafile.mkdirs();
                }
                filepath = savafile.getAbsolutePath() + "/" + fileName;
                fos = new FileOutputStream(filepath);

                    inputStream = conn.getInputStream();//获取目标文件的字节流


                byte[] bytetmp = new byte[1024];
                // This is -1 when the server sends no length, which switches progress to the
                // end-of-stream rule below.
                length = conn.getContentLength();//获得文件总长度
                int len = 0;
                while ((len = inputStream.read(bytetmp)) !=-1  && flag == true) {
                    fos.write(bytetmp, 0, len);
                    // The long multiply keeps large files from overflowing int; for example, 512
                    // of 2048 bytes gives 51200/2048 = 25.
                    totallen += len;
                    // 服务器未给出长度(-1)时，读完才算100
                    progress = length > 0 ? (int) ((totallen * 100L) / length) : 0;
                    // 发布进度publishProgress()方法通知UI线程进度改变
                    // 因为会多次调用onProgressUpdate()
                    publishProgress(progress);
                }

                inputStream.close();
                fos.close();
                // len is -1 only if the stream really ended, so a stop through flag never reports
                // 100 here.
                if (length <= 0 && len == -1) {
                    progress = 100;
                    publishProgress(progress);
                }
            }
        } catch (Exception e) {
            Log.i("wo", e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
            if (conn != null) conn.disconnect();
        }

        // onPostExecute reads the progress field rather than this string.
        return progress + "";
    }

    //onProgressUpdate(Progress... values) 在publishProgress方法被调用后，UI 线程将调用这个方法，从而在界面上展示任务的进展情况，例如通过一个进度条进行展示
    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);//更新进度条
        textview.setText((values[0]) + "%");//更新进度条文本

        //当进度到100%时 安装apk文件
        if (values[0] == 100) {
            // The activity is finished first, and the installer intent is then started from that
            // same activity object.
            context.finish();
            installApk();//安装apk
        }
    }



    //下载失败(异常或非200)时删掉残缺文件并提示
    @Override
    protected void onPostExecute(String result) {
        // True after an exception, a non-200 response or a short stream, but not after a stop
        // through flag.
        if (flag && progress != 100) {
            if (filepath != null) new File(filepath).delete();
            textview.setText("下载失败");
        }
    }

    //管理器下载安装
    /* 安装apk文件 */
    private void installApk() {

        File apkfile = new File(filepath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(context, AppUtil.getPackageName(context)+".fileprovider", apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + apkfile.toString());
        }

        i.setDataAndType(uri,"application/vnd.android.package-archive");
        context.startActivity(i);
    }




}
