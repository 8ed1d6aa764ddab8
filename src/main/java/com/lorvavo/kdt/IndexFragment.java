package com.lorvavo.kdt;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;

public class IndexFragment extends  IFragment
{


    private RelativeLayout indexrl1;
    private RelativeLayout indexrl2;
    private RelativeLayout indexrl3;
    private RelativeLayout indexrl4;
    private MainActivity activity;

    public IndexFragment(MainActivity activity,ViewGroup parent)
    {
        super(parent, R.layout.fragment_index);
        this.activity = activity;
    }

    public void sendOrder(String orderType){
        Intent orderDetail= IntentUtils.getBtnClickOpenIntent(activity,OrderActivity.class);
        orderDetail.putExtra("orderType",orderType);
        activity.startActivity(orderDetail);
    }

    @Override
    protected void fillIn(ViewGroup parent) {

        indexrl1=(RelativeLayout) id(R.id.indexrl1);
        indexrl2=(RelativeLayout) id(R.id.indexrl2);
        indexrl3=(RelativeLayout) id(R.id.indexrl3);
        indexrl4=(RelativeLayout) id(R.id.indexrl4);


        indexrl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder("U");
            }
        });
        indexrl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder("O");
            }
        });
        indexrl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.checkView(R.id.main_menu_gr);
            }
        });
        indexrl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.checkView(1);
            }
        });

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
