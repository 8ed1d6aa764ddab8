/*
 * Collects user feedback. onCommitClicked requires non-empty text, then sends the rating, contact
 * and text through DataManager.feedBack with this activity as the callback. onRequestResult shows
 * the outcome and closes the screen on success. waitFeedBack drops repeat taps while a request is
 * outstanding.
 */
package com.lorvavo.kdt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class FeedBackActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {

    private EditText contact;
    private EditText content;
    private RatingBar rate;

    /**
     * Set when a request is sent and cleared on any result, so a second tap before the reply sends
     * nothing.
     */
    private boolean waitFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        contact = (EditText) findViewById(R.id.contact);
        content = (EditText) findViewById(R.id.content);
        rate = (RatingBar) findViewById(R.id.rate);
    }

    public void onCommitClicked(View v) {
        if (waitFeedBack)
            return;
        if (checkInput()) {
            waitFeedBack = true;
            // The rating is truncated to a whole number; for example, 3.5 stars is sent as "3".
            String level = Integer.toString((int) rate.getRating());
            DataManager.getInstance().feedBack(level, contact.getText().toString(), content.getText().toString(), this);
            showToast("正在发送请求");
        }
    }

    private boolean checkInput() {
        boolean good = true;
        // Only the feedback text is required; the contact may be left empty.
        if (TextUtils.isEmpty(content.getText())) {
            content.setError("请输入您的建议");
            good = false;
        }
        return good;
    }

    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
        // Cleared before the token check, so any reply, including a failure, lets the user submit
        // again.
        waitFeedBack = false;
        if (RequestToken.FEED_BACK.equals(requestToken)) {
            if (RESULT_OK == resultCode) {
                showToast("发送成功");
                finish();
            } else {
                showToast(data.toString());
            }
        }
    }
}
