/*
 * Shows the user's favourite couriers in a list and returns the tapped one to the caller. onCreate
 * wires the click handlers and asks DataManager for the favourite list with the stored token. The
 * answer arrives later in onRequestResult, which drops couriers that cannot take orders, keeps the
 * rest in courierList and shows either the list or the empty-state layout. Both add controls open
 * AddNewCourierActivity with request code 1, and onActivityResult reloads the list when that
 * screen returns, so a newly added courier appears.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ln.R;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.CourierAdapter;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectCourierActivity extends XDBaseActivity implements
        RequestManager.OnGetDataResult {

    private ListView favList;
    private ImageView iv;
    private CourierAdapter favAdapter;
    private RelativeLayout rl;
    /**
     * Filtered result of the last successful request; list positions index into it, so it must
     * stay the same list the adapter was built from.
     */
    private List<Courier> courierList;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_courier);
        rl = (RelativeLayout) findViewById(R.id.rl_add_courier);
        iv = (ImageView) findViewById(R.id.imageview_add);
        favList = (ListView) findViewById(R.id.fav_list);
        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position maps directly into courierList because the adapter is built from
                // that same filtered list.
                Courier courier = courierList.get(position);
                Intent intent = new Intent();
                intent.putExtra("courier", courier);
                intent.putExtra("action", 1);
                // The caller reads result code 5 with the "courier" extra and "action" 1; putExtra
                // accepts the Courier only because it is Parcelable or Serializable.
                setResult(5, intent);

                SelectCourierActivity.this.finish();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCourierActivity.this,
                        AddNewCourierActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectCourierActivity.this.finish();
            }
        });
        findViewById(R.id.btn_add_courier).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectCourierActivity.this,
                                AddNewCourierActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });

        // The request is asynchronous, so courierList stays null and the list empty until
        // onRequestResult receives a success.
        getFavouriteCourier();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sends the favourite-courier request with the current token, with this activity as the
     * receiver of onRequestResult.
     */
    private void getFavouriteCourier() {
        String token = getToken();
        DataManager manager = DataManager.getInstance();
        manager.requestForResult(RequestToken.FAV_COURIER, this,
                RequestToken.FAV_COURIER.makeRequestParam(token));
    }

    private String getToken() {
        DataManager manager = DataManager.getInstance();
        return manager.getToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the add screen reloads the list, whatever its resultCode, so even a
        // cancelled add refetches.
        if (requestCode == 1) {
            getFavouriteCourier();
        }
    }

    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode,
            Object data) {
        // Non-OK results are ignored, leaving the previous list and visibility as they were.
        if (resultCode == Activity.RESULT_OK) {
            courierList = (List<Courier>) data;
            if (courierList == null) {
                courierList = new ArrayList<Courier>();
            }

            // drop couriers that cannot take orders
            int i = 0;
            // The index advances only when an item is kept, because remove(i) shifts the next item
            // into slot i; e.g. [A no, B yes, C no]: i=0 removes A giving [B, C], i=0 keeps B, i=1
            // removes C, leaving [B]. This filters the list received as data in place.
            while (i < courierList.size()) {
                Courier c = courierList.get(i);
                if (!c.canTakeOrder()) {
                    courierList.remove(i);
                } else {
                    i++;
                }
            }

            // With nothing left, the empty-state layout replaces the list and the header add
            // button is hidden, leaving the add image inside rl as the way to add.
            if (courierList.size() == 0) {
                rl.setVisibility(View.VISIBLE);
                favList.setVisibility(View.GONE);
                findViewById(R.id.btn_add_courier).setVisibility(View.GONE);
            } else {
                favAdapter = new CourierAdapter(this, courierList);
                favAdapter.setNearBy(false);
                favList.setAdapter(favAdapter);
                rl.setVisibility(View.GONE);
                favList.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_add_courier).setVisibility(View.VISIBLE);
            }
        }
    }
}
