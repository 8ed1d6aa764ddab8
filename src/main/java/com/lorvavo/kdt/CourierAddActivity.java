/*
 * Adds a courier from a form or from a scanned code. The form path starts when the submit button
 * is tapped. It checks the fields and sends COURIER_ADD with the token, name, phone and
 * companyCode. On success it returns RESULT_OK with a "status" extra and finishes; on failure it
 * shows the returned data as a toast. The scan path opens CaptureActivity and takes the text after
 * "courierCode=" as an id. It then chains a SEARCH_COURIER_BY_ID lookup and a favourite toggle
 * through one shared callback. The company field opens a picker popup that sets both the visible
 * name and companyCode.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.widget.CompanyPickerWindow;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

import java.util.List;

/**
 * 快递员添加
 */
public class CourierAddActivity extends XDBaseActivity {
    private LinearLayout llCourierAddData;
    private ClearEditText etCourierAddCompany;
    private ClearEditText etCourierAddName;
    private ClearEditText etCourierAddTel;
    private Button btnCourierSubmit;
    private ImageView ivCourierAddEwm;

    private CompanyPickerWindow companyPicker;

    /**
     * Request code that onActivityResult matches to recognise the scanner's answer.
     */
    private int REQUEST_SCAN = 11;

    /**
     * Set only when the picker is dismissed with OK, together with the company field's text. It is
     * sent as the last COURIER_ADD parameter.
     */
    private String companyCode;

    /**
     * Lets anonymous listeners reach the activity, because inside them "this" is the listener.
     */
    public CourierAddActivity getThis() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_add);

        llCourierAddData = (LinearLayout) findViewById(R.id.ll_courier_add_data);
        etCourierAddCompany = (ClearEditText) findViewById(R.id.courier_add_company);
        etCourierAddName = (ClearEditText) findViewById(R.id.courier_add_name);
        etCourierAddTel = (ClearEditText) findViewById(R.id.courier_add_tel);
        btnCourierSubmit = (Button) findViewById(R.id.courier_add_submit);
        ivCourierAddEwm = (ImageView) findViewById(R.id.courier_add_ewm);

        ivCourierAddEwm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getThis().startActivityForResult(IntentUtils.getBtnClickOpenIntent(getThis(), CaptureActivity.class), REQUEST_SCAN);
            }
        });

        etCourierAddCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCompanyPicker();
            }
        });

        btnCourierSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, marking only that field. For
                // example, an empty name together with a bad phone number reports only the name.
                if (TextUtils.isEmpty(etCourierAddName.getText())) {
                    etCourierAddName.setError("请输入快递员姓名！");
                    return;
                }
                if (TextUtils.isEmpty(etCourierAddTel.getText())) {
                    etCourierAddTel.setError("请输入快递员电话！");
                    return;
                }
                if (!StringUtils.isMobile(etCourierAddTel.getText().toString())) {
                    etCourierAddTel.setError("请输入正确的手机号！");
                    return;
                }
                if (TextUtils.isEmpty(etCourierAddCompany.getText())) {
                    etCourierAddCompany.setError("请选择快递公司！");
                    return;
                }

                submit();
            }
        });
    }

    private void submit() {
        // The name and phone are passed as the fields' current text, read at the moment submit
        // runs.
        DataManager.getInstance().requestForResult(RequestToken.COURIER_ADD, new RequestManager.OnGetDataResult() {
            @Override
            public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {

                if (RESULT_OK == resultCode) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "SUCCESS");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // String.valueOf turns a null data into the text "null" rather than throwing.
                    showToast(String.valueOf(data));
                }
            }
        }, RequestToken.COURIER_ADD.makeRequestParam(DataManager.getInstance().getToken(), etCourierAddName.getText(), etCourierAddTel.getText(), companyCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {

            String scanResult = data.getStringExtra("result");
            if (!TextUtils.isEmpty(scanResult)) {
                // commons-lang3 substringAfter returns the text after the first "courierCode=". It
                // returns an empty string when the marker is absent, so "x?courierCode=42" gives
                // "42" and "abc" gives "", which the next check rejects.
                String id = org.apache.commons.lang3.StringUtils.substringAfter(scanResult, "courierCode=");

                if (TextUtils.isEmpty(id)) {
                    showToast("无法获取有效信息！");
                    return;
                }

                // A scanned courier is looked up, then added; the screen stays open, a toast reports
                // the outcome and the caller reloads its favourites once this screen closes.
                DataManager.getInstance().requestForResult(RequestToken.SEARCH_COURIER_BY_ID, new RequestManager.OnGetDataResult() {
                    @Override
                    public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
                        // The same callback instance handles two requests. The search result
                        // arrives with the SEARCH_COURIER_BY_ID token. The favourite toggle, which
                        // is passed this callback, comes back here with a different token and
                        // falls to the next branch.
                        if(resultCode == RESULT_OK && RequestToken.SEARCH_COURIER_BY_ID.equals(requestToken)){
                            // On a successful search, data is cast to a list of couriers. Only the
                            // first match is toggled, and an empty list gives the not-found toast.
                            List<Courier> found = (List<Courier>) data;
                            if(found.isEmpty()) showToast("查无此人!");
                            else DataManager.getInstance().toggleCourierFavState(found.get(0), this);
                        }
                        else if(resultCode == RESULT_OK){
                            // Records the success result, but the activity does not finish here,
                            // unlike submit.
                            setResult(RESULT_OK, new Intent().putExtra("status", "SUCCESS"));
                            showToast("添加成功！");
                        }
                        else
                        showToast(String.valueOf(data));
                    }
                }, RequestToken.SEARCH_COURIER_BY_ID.makeRequestParam(id, DataManager.getInstance().getToken(), ""));
            }
        }
    }

    private void showCompanyPicker() {
        // The picker is created once and reused, so its dismiss listener is attached only one
        // time.
        if (companyPicker == null) {
            companyPicker = new CompanyPickerWindow(findDecorView());
            companyPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dismissing without OK leaves the earlier choice and companyCode unchanged.
                    if (companyPicker.isOkClicked()) {

                        companyCode = companyPicker.getCompany().getCompanyCode();
                        etCourierAddCompany.setText(companyPicker.getCompany().getCompanyName());
                    }
                }
            });
        }
        companyPicker.show();
    }

    /**
     * Walks up from the form layout until a parent is not a View, and returns the topmost view as
     * the popup's anchor.
     */
    private View findDecorView() {
        View v = llCourierAddData;
        ViewParent p = v.getParent();
        while (p != null && p instanceof View) {
            v = (View) p;
            p = v.getParent();
        }
        return v;
    }
}
