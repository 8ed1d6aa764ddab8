/*
 * Login screen for account/password and QQ sign-in, both sent through DataManager.login with this
 * activity as the result callback. Password login first saves or clears the remembered credentials
 * according to the checkbox, validates the fields, then shows a progress dialog; QQ login runs the
 * Tencent SDK flow and sends its access token with empty credentials. onRequestResult receives
 * both outcomes: on success it records the login time, registers the push alias, marks the
 * application logged in and finishes with result code 10; on failure it shows the returned
 * message.
 */
package com.lorvavo.kdt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ln.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends XDBaseActivity implements RequestManager.OnGetDataResult
{
    private EditText account;
    private EditText pwd;
    private Dialog loginDialog;
    private CheckBox saveLogInfoCb;
    private KDTApplication application;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        account = (EditText) findViewById(R.id.login_account);
        pwd = (EditText) findViewById(R.id.login_pwd);
        saveLogInfoCb = (CheckBox) findViewById(R.id.cb_save_log_info);
        application = KDTApplication.getKDTApplication();

        loginByQQBtn=findViewById(R.id.btn_login_by_qq);
        loginByQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByQQ();
            }
        });
        sp = getSharedPreferences(LoginActivity.class.getSimpleName(), MODE_PRIVATE);
        getLogInfo();
    }

    /**
     * Restores the checkbox in three cases: saved credentials refill both fields and tick it; a
     * stored is_save of false unticks it; with no is_save key at all, as on first launch, it
     * defaults to ticked.
     */
    private void getLogInfo()
    {

        boolean isSave = sp.getBoolean("is_save", false);
        if (isSave)
        {
            String user = sp.getString("user", "");
            String pswd = sp.getString("password", "");
            account.setText(user);
            pwd.setText(pswd);
            saveLogInfoCb.setChecked(true);
        }
        else if (sp.contains("is_save"))
            saveLogInfoCb.setChecked(false);
        else
            saveLogInfoCb.setChecked(true);
    }

    public void onForgetClicked(View v)
    {
        startActivity(IntentUtils
                .getBtnClickOpenIntent(getBaseContext(), ForgetPwdActivity.class));
    }

    public void onLoginClicked(View v)
    {
        login();
    }

    private void login()
    {

        // Runs before validation, so unticking the box clears stored credentials even when the
        // login then stops on an empty field.
        if (saveLogInfoCb.isChecked())
            saveInfo();
        else
            cleanSaveInfo();

        if (!checkAccount())
            return;

        if (!checkPwd())
            return;

        showLoginDialog();
        // The last two arguments are the empty token and login type used for password login;
        // loginByQQ passes the QQ token and Q instead.
        DataManager.getInstance().login(getAccount(), getPwd(), getImei(), this, new String(), new String());
        KDTApplication.getKDTApplication().setLoginByQQ(false);

    }

    /**
     * Clears the same three keys in both preference files that saveInfo writes: this activity's
     * own file and login.
     */
    private void cleanSaveInfo()
    {
        Editor editor = sp.edit();
        editor.putBoolean("is_save", false);
        editor.putString("user", "");
        editor.putString("password", "");
        editor.commit();

        editor = getSharedPreferences("login", MODE_PRIVATE).edit();
        editor.putBoolean("is_save", false);
        editor.putString("user", "");
        editor.putString("password", "");
        editor.commit();
    }

    private void saveInfo()
    {
        String user = getAccount();
        String pswd = getPwd();
        SharedPreferences sp = getSharedPreferences(LoginActivity.class.getSimpleName(), MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("is_save", true);
        editor.putString("user", user);
        editor.putString("password", pswd);
        editor.commit();

        sp = getSharedPreferences("login", MODE_PRIVATE);
        editor = sp.edit();
        editor.putBoolean("is_save", true);
        editor.putString("user", user);
        editor.putString("password", pswd);
        editor.commit();
    }

    private String getAccount()
    {
        return account.getText().toString();
    }

    private String getPwd()
    {
        return pwd.getText().toString();
    }

    /**
     * Caches the device id under imei, so TelephonyManager is queried only while no non-empty
     * value is stored; an empty result is queried again next time.
     */
    private String getImei()
    {
        String imei = sp.getString("imei", "");
        if (TextUtils.isEmpty(imei))
        {
            imei = PhoneUtil
                    .getDeviceId((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            sp.edit().putString("imei", imei).commit();
        }
        return imei;
    }

    /**
     * Accepts only non-empty, all-digit input: 13800 passes, while 138ab is rejected with an error
     * on the field and focus moved to it.
     */
    private boolean checkAccount()
    {
        Editable check = account.getText();
        if (TextUtils.isEmpty(check))
        {
            account.setError("请输入账号");
            account.requestFocus();
            return false;
        }
        if (!TextUtils.isDigitsOnly(check))
        {
            account.setError("账号格式错误");
            account.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkPwd()
    {
        Editable check = pwd.getText();
        if (TextUtils.isEmpty(check))
        {
            pwd.setError("请输入密码");
            pwd.requestFocus();
            return false;
        }
        return true;
    }

    public void onRegistClicked(View v)
    {
        startActivity(IntentUtils.getBtnClickOpenIntent(this, RegistActivity.class));
    }

    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode, Object data)
    {
        // Ignores results that arrive while the activity is closing, for example from a request
        // still in flight.
        if (isFinishing())
            return;
        if (resultCode == RESULT_OK)
        {
            showToast("登录成功!");
            SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong("logintime", System.currentTimeMillis());
            editor.commit();
            KDTApplication application = (KDTApplication) getApplication();
            application.setJPushUid(DataManager.getInstance().getUserId());
            application.setLogin(true);
            // A successful login stops the re-login timer started by openTheTimer, if it is
            // running.
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            Intent intent = getIntent();
            intent.putExtra("success", true);
            setResult(10, intent);
            finish();
        }
        else
        {
            // On failure the message comes from data.toString(), so a failing result must carry
            // non-null data.
            showToast(data.toString());
        }
        // Dismissed on both outcomes, including after finish has been requested.
        if (loginDialog != null)
            loginDialog.dismiss();
    }

    Timer timer;
    private View loginByQQBtn;

    /**
     * Re-sends the password login at once (delay 0) and then every 1000*60*3 = 180000 ms, that is
     * three minutes, on the Timer's background thread. A tick does nothing for QQ sessions or
     * while DataManager has no token, and each result returns to onRequestResult.
     */
    public void openTheTimer()
    {
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // 每3分钟重新登录一次
                if (!application.isLoginByQQ()&&!TextUtils.isEmpty(DataManager.getInstance().getToken())) {
                    DataManager.getInstance().login(getAccount(), getPwd(), getImei(), LoginActivity.this, new String(), new String());

                }
            }
        };
        timer.schedule(task, 0, 1000 * 60 * 3);
    }

    /**
     * Creates the progress dialog once and reuses it on later logins.
     */
    private void showLoginDialog()
    {
        if (loginDialog == null)
            loginDialog = ProgressDialog.show(this, "", "登录中...");
        loginDialog.show();
    }




    /**
     * Creates a Tencent instance on each click and starts its login. When the SDK reports
     * completion, the overridden doComplete reads the access token and sends it to DataManager
     * with empty account and password and type Q, then marks the application as QQ-logged-in.
     */
    private void loginByQQ() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        BaseUiListener listener=new BaseUiListener(){
            @Override
            protected void doComplete(JSONObject values) {
                log.i(values);

                String token = mTencent.getAccessToken();
                log.i("token:" + token);
                showLoginDialog();
                DataManager.getInstance().login("", "", getImei(), LoginActivity.this, token, "Q");
                KDTApplication.getKDTApplication().setLoginByQQ(true);
            }
        };
        mTencent.login(this, "all", listener);

    }


    private Tencent mTencent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Tencent instance, which delivers it to the listener given to
        // login; the result is not used otherwise.
        if (mTencent == null || mTencent.onActivityResult(requestCode, resultCode, data)) {
        }
    }


    /**
     * onComplete logs the response and calls the doComplete hook, which is empty here and
     * overridden in loginByQQ. Errors and cancels are only logged, so no dialog is shown and no
     * login is sent.
     */
    private class BaseUiListener implements IUiListener
    {

        @Override
        public void onComplete(JSONObject response)
        {
            log.i("onComplete:");
            log.i(response.toString());
            doComplete(response);
        }

        protected void doComplete(JSONObject values)
        {

        }

        @Override
        public void onError(UiError e)
        {
            log.i("onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel()
        {
            log.i("onCancel");
        }
    }
}
