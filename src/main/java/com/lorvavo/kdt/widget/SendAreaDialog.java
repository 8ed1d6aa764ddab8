/*
 * Dialog that shows a courier's or site's delivery area. setCourier first shows the area stored on
 * the courier, then replaces it with the cached one from DataManager. When none is cached, it asks
 * DataManager to fetch it with this dialog as the callback, and onRequestResult puts the reply
 * into the text.
 */
package com.lorvavo.kdt.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;

public class SendAreaDialog extends Dialog implements RequestManager.OnGetDataResult{

    private TextView text;
    /**
     * Key of the courier last passed to setCourier, used to match asynchronous results to it.
     */
    private String downId = "";
    
    public SendAreaDialog(Context context) {
        super(context, R.style.dialog_base_them);
        setContentView(R.layout.dialog_send_area);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text = (TextView) findViewById(R.id.area_text);
    }
    public void setCourier(Courier courier){
        // Type and id are concatenated, e.g. type 2 and id "15" give "215".
        downId = courier.type+courier.getId();
        text.setText(courier.sendArea);
        final DataManager data = DataManager.getInstance();
        final String id = courier.getId();
        // Couriers and sites have separate caches, picked by isCourier.
        String areaString = courier.isCourier() ? 
                data.getCourierSendArea(id): data.getSiteSendArea(id);

        if(TextUtils.isEmpty(areaString)){
            DataManager.getInstance().updateSendArea(courier.cid, courier.siteId, this);
        } else {
            text.setText(areaString);
        }
    }
    @Override
    public void onRequestResult(RequestToken requestToken, int status, Object object) {
        // Status -1 carries an Intent with the id and area. The area is shown only if its id
        // matches downId, so a late reply for an earlier courier does not overwrite the current
        // one. Any other status appends the result's text on a new line below what is shown.
        if(status == -1) {
            Intent intent = (Intent)object;
            String id = intent.getStringExtra("id");
            if(downId != null && downId.equals(id)){
                text.setText(intent.getStringExtra("area"));
            }
        } else{
            text.append("\n"+object.toString());
        }
    }
}
