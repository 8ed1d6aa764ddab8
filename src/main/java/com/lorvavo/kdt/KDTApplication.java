/*
 * Application object that, at start, publishes itself as a static instance, installs the crash
 * handler, starts JPush and copies the bundled kdt database out of assets the first time, then
 * binds DataManager to this context. It also holds session state that screens share: the login
 * flag, the QQ-login flag, the push uid and the courier list. The alias and resume steps of the
 * push methods act only once DataManager holds a token, while stopPush acts at any time.
 */
package com.lorvavo.kdt;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.util.ExceptionHandler;
import com.lorvavo.kdt.util.FileUtils;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class KDTApplication extends XDApplication
{

    private static KDTApplication kdtApplication;

    private List<Courier> couriers;

    Timer timer;
    private boolean isLogin = false;
    private String uid = "";

    /**
     * Set by LoginActivity: false on password login and true once QQ login completes; its periodic
     * re-login skips QQ sessions.
     */
    private boolean loginByQQ = false;

    public boolean isLoginByQQ() {
        return loginByQQ;
    }

    public void setLoginByQQ(boolean loginByQQ) {
        this.loginByQQ = loginByQQ;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first, so getKDTApplication returns this instance to any code run during the rest of
        // start-up and afterwards.
        kdtApplication = KDTApplication.this;
        // 捕获未知异常
        ExceptionHandler handler = ExceptionHandler.getInstance();
        handler.init(getApplicationContext());
        // 接收信息推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        try
        {
            // 首次启动时从assets复制数据库
            File file = getDatabasePath("kdt");
            // Copies only when the database file is missing; an existing file, even an old one, is
            // kept as it is.
            if (!file.exists())
            {
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileUtils.writeFile(file.getAbsolutePath(), getAssets().open("kdt"));
            }
        }
        catch (IOException e)
        {
            // A half-copied file would stop the next start from copying again.
            getDatabasePath("kdt").delete();
            LogUtil.e(e);
        }
        DataManager.getInstance().bindContext(this);

    }

    /**
     * Stores the uid even without a token, then, once logged in, registers it as the push alias
     * with the single tag android and resumes or stops push from the setting preference push,
     * which counts as on when it was never written.
     */
    public void setJPushUid(String uuid) {
        this.uid = uuid;
        if (TextUtils.isEmpty(DataManager.getInstance().getToken()))
            return;

        LogUtil.i("推送别名:" + uid);
        Set<String> set = new HashSet<String>();
        set.add("android");
        JPushInterface.setAliasAndTags(this, uuid, set);

        boolean isPushOff = !getSharedPreferences("setting", MODE_PRIVATE).getBoolean(
                "push", true);
        if (!isPushOff) {
            LogUtil.i("打开推送");
            JPushInterface.resumePush(this);
        } else {
            LogUtil.i("关闭推送");
            JPushInterface.stopPush(this);
        }

    }

    public List<Courier> getCouriers()
    {
        return couriers;
    }

    public void setCouriers(List<Courier> couriers)
    {
        this.couriers = couriers;
    }

    public boolean isLogin()
    {
        return isLogin;
    }

    public void setLogin(boolean isLogin)
    {
        this.isLogin = isLogin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void startPush() {
        if (TextUtils.isEmpty(DataManager.getInstance().getToken()))
            return;

        LogUtil.i("打开推送");
        JPushInterface.resumePush(this);
    }

    public void stopPush() {
        LogUtil.i("关闭推送");
        JPushInterface.stopPush(this);
    }

    public static final KDTApplication getKDTApplication()
    {
        return kdtApplication;
    }


}
