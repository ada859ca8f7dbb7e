/*
 * Starts loading the X5 web engine at process start unless its core is already initialized; the
 * callback only logs whether the X5 view came up.
 */
package main;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }
            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成回调接口，此接口回调并表示已经加载起来了x5，
                // 有可能特殊情况下x5内核加载失败，切换到系统内核。
                Log.d("app"," onViewInitFinished is " + b);

            }
        };

        // MainActivity creates its WebView only after this check reports the core as initialized,
        // and it polls the check on each handler message.
        if(!QbSdk.isTbsCoreInited()){
            //x5内核初始化接口
            QbSdk.initX5Environment(this, preInitCallback);
        }

    }
}
