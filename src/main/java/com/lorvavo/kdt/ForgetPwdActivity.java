/*
 * Resets a password by phone number. The code button sends VERIFICATION_CODE with type "F" and
 * starts a 60-second countdown that relabels the button and later re-enables it. An SmsContent
 * observer on the SMS provider is handed the code field. OK runs checkInput, then sends
 * FIND_NEW_PWD, and a success reply closes the screen. onDestroy unregisters the observer and
 * cancels the timer.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.observer.SmsContent;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class ForgetPwdActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {

    private ClearEditText phone;
    private ClearEditText npwd;
    private ClearEditText qpwd;
    private ClearEditText etsCode;
    /**
     * Runs 60,000 ms with a tick every 500 ms; the same instance is restarted on each tap.
     */
    private CountDownTimer countDown = new CountDown(60 * 1000, 500);
    private TextView vCodeBtn;
    private SmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        phone = (ClearEditText) findViewById(R.id.phone);
        etsCode = (ClearEditText) findViewById(R.id.et_scode);
        npwd = (ClearEditText) findViewById(R.id.npwd);
        qpwd = (ClearEditText) findViewById(R.id.qpwd);
        vCodeBtn = (TextView) findViewById(R.id.tv_pwd);
        vCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the countdown started before the code request, so it
                // stays off for the full 60 s even if sending fails; the failure is shown.
                if (!StringUtils.isBlank(phone.getText().toString())) {
                    vCodeBtn.setClickable(false);
                    vCodeBtn.setTextColor(Color.parseColor("#cbcbcb"));
                    countDown.start();
                    getVerCode();
                } else {
                    showToast("请输入手机号！");
                }
            }
        });

        // The Handler binds to the main thread's looper, since onCreate runs there.
        content = new SmsContent(this, new Handler(), etsCode);
        // notifyForDescendants is true, so changes under any sms child URI are reported too.
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true,
                content);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The line number may be null or empty and is used only when non-blank. "+86" is stripped
        // so the field holds digits only and can pass checkInput.
        String tel = tm.getLine1Number();
        if (!StringUtils.isBlank(tel)) {
            if (tel.startsWith("+86")) {
                tel = tel.replace("+86", "");
            }
            phone.setText(tel);
        }
    }

    private void getVerCode() {
        // Only a failure is reported; a successful send shows nothing. The phone is passed as its
        // Editable, while findPwd passes strings.
        DataManager.getInstance().requestForResult(RequestToken.VERIFICATION_CODE,
                new RequestManager.OnGetDataResult() {
                    @Override
                    public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
                        if (RESULT_OK != resultCode) {
                            showToast(String.valueOf(data));
                        }
                    }
                }, RequestToken.VERIFICATION_CODE.makeRequestParam(phone.getText(), "F"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(content);
        countDown.cancel();
    }

    public void onOkClicked(View v) {
        findPwd();
    }

    private void findPwd() {
        if (checkInput()) {
            showToast("正在发送数据");
            DataManager.getInstance().requestForResult(RequestToken.FIND_NEW_PWD, this,
                    RequestToken.FIND_NEW_PWD.makeRequestParam(phone.getText().toString(), npwd.getText().toString(),etsCode.getText().toString()));
        }
    }

    /**
     * Stops at the first failing check and sets an error on that field only. For example, a valid
     * phone with an empty code marks only etsCode. isDigitsOnly rejects "+86", spaces or dashes,
     * and the two passwords must match exactly.
     */
    private boolean checkInput() {
        Editable phoneText = phone.getText();
        if (TextUtils.isEmpty(phoneText)) {
            this.phone.setError("请输入手机号！");
        } else if (!TextUtils.isDigitsOnly(phoneText)) {
            this.phone.setError("请输入正确的手机号！");
        } else if (TextUtils.isEmpty(etsCode.getText())) {
            this.etsCode.setError("请输入短信验证码！");
        } else if (TextUtils.isEmpty(npwd.getText())) {
            this.npwd.setError("请输入新密码！");
        } else if (!npwd.getText().toString().equals(qpwd.getText().toString())) {
            this.qpwd.setError("确认密码与新密码不一致！");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
        if (RequestToken.FIND_NEW_PWD.equals(requestToken)) {
            // Here RESULT_OK is the success code. Otherwise data holds the message to show.
            if (RESULT_OK == resultCode) {
                showToast("密码修改成功！");
                finish();
            } else {
                showToast(data.toString());
            }
        }
    }

    private class CountDown extends CountDownTimer {
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown by integer division; for example, 59,500 ms left displays
            // 59. The 500 ms tick updates each second about twice.
            vCodeBtn.setText(String.format("还剩%d秒", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the colour and clickability set off by the tap and relabels the button so a
            // new code can be requested.
            vCodeBtn.setTextColor(Color.parseColor("#4cd0bb"));
            vCodeBtn.setClickable(true);
            vCodeBtn.setText("重新获取");
        }
    }
}
