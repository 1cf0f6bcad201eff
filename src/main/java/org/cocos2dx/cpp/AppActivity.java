/*
 * Loads the native library named cocos2dcpp, keeps the instance in a static field and hands it to
 * SdkJni.init. Each lifecycle callback is then forwarded to the SdkJni method of the same name,
 * after the superclass call. Back press skips the superclass call, and destroy calls SdkJni.uninit
 * before it. downloadPkg reads the static instance from a worker thread, so it needs onCreate to
 * have run. It copies a URL's body into the app's external files folder and, only once the copy is
 * complete, asks the system on the UI thread to open the file as an Android package.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 游戏入口：加载本地库，初始化SDK，把生命周期转给SdkJni
public class AppActivity extends Activity
{
    /**
     * Written in onCreate and read by downloadPkg's worker thread and its UI callback; it is null
     * until the first onCreate.
     */
    private static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        app = this;
        SdkJni.init(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SdkJni.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SdkJni.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SdkJni.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        SdkJni.onRestart();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the default finish on back never happens and SdkJni alone
        // decides what back does.
        SdkJni.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        SdkJni.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        SdkJni.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        SdkJni.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Teardown runs before super.onDestroy, while the activity is not yet marked destroyed.
        SdkJni.uninit();
        super.onDestroy();
    }

    // 后台下载安装包，完成后交给系统安装器
    public static void downloadPkg(final String sUrl, final String pkg)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(app.getExternalFilesDir(null), pkg);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
                    conn.setReadTimeout(5000);
                    // Resources open in order. For an error status such as 404, getInputStream
                    // throws before the file is opened, so nothing is written. Both streams close
                    // before the installer is started.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    // Reached only when the whole body was written; the installer intent is
                    // started from the UI thread.
                    app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            app.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from the URL to the disk, ends here: it is logged under
                    // "download fail" and no installer starts.
                    Log.e("AppActivity", "download fail: " + e);
                }
            }
        }).start();
    }
}
