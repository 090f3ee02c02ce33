package com.velleno.p6slite.crash;

import android.app.Application;

/**
 * 应用基类：MyApplication 继承它。崩溃捕获由 CrashHandler / UncaughtExceptionHandlerImpl 在
 * MyApplication.onCreate 中安装，这里只保留 Application 本身的生命周期。
 */
public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
