/*
 * Shows a splash screen and, after 2 seconds, MainTask sends COMPANY_LIST_ADD with the current
 * token and ignores the reply. On first run, when the "first" preferences lack the "first" key, it
 * records the key, opens FirstGuideActivity and sends INSTALL_LOG with the device id. Otherwise it
 * opens MainActivity. The splash finishes in both cases, and onDestroy removes the delayed task so
 * leaving early starts nothing.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.InstrumentedActivity;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.other.PhoneUtil;

public class GateActivity extends InstrumentedActivity {

    private MainTask task;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate);

        task = new MainTask();
        handler = new Handler();
        handler.postDelayed(task, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(task);
    }

    /**
     * Returns the device id cached in the LoginActivity-named preferences. PhoneUtil is asked only
     * while the cached value is empty, and its answer is stored for later launches.
     */
    private String getImei(){
        SharedPreferences sp = getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String imei = sp.getString("imei", "");
        if(TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = PhoneUtil.getDeviceId(telephonyManager);
            sp.edit().putString("imei", imei).commit();
        }
        return imei;
    }

    private class MainTask implements Runnable {

        @Override
        public void run() {
            DataManager.getInstance().requestForResult(RequestToken.COMPANY_LIST_ADD, new RequestManager.OnGetDataResult() {
                @Override
                public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
                }
            }, RequestToken.COMPANY_LIST_ADD.makeRequestParam(DataManager.getInstance().getToken()));
            SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
            if (!sp.contains("first")) {
                // Only the key's presence is checked, not its value. It is written before the
                // guide opens, so later launches go straight to MainActivity.
                sp.edit().putBoolean("first", true).commit();
                startActivity(IntentUtils.getBtnClickOpenIntent(getBaseContext(), FirstGuideActivity.class));
                // The install log is sent with a null callback, so its reply is not handled here.
                DataManager.getInstance().requestForResult(RequestToken.INSTALL_LOG, null, RequestToken.INSTALL_LOG.makeRequestParam(getImei()));
            } else {
                startActivity(IntentUtils.getBtnClickOpenIntent(getBaseContext(), MainActivity.class));
            }
            // Finishing after startActivity takes the splash off the back stack.
            finish();
        }
    }

}
