/*
 * Home-screen fragment with four tappable entries: two open OrderActivity with a different
 * orderType extra, and two ask the owning MainActivity to switch to another view. The layout is
 * handed to the IFragment base in the constructor, and fillIn looks up the entries and wires their
 * click listeners.
 */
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


    private RelativeLayout inquiryEntry;
    private RelativeLayout directOrderEntry;
    private RelativeLayout searchEntry;
    private RelativeLayout callCourierEntry;
    private MainActivity activity;

    /**
     * Keeps the MainActivity so the click handlers can start activities and call checkView on it;
     * the layout resource goes to the base class.
     */
    public IndexFragment(MainActivity activity,ViewGroup parent)
    {
        super(parent, R.layout.fragment_index);
        this.activity = activity;
    }

    /**
     * Builds the open intent through IntentUtils and adds the given code as the orderType extra
     * for OrderActivity to read; the entries pass "U" or "O".
     */
    public void sendOrder(String orderType){
        Intent intent= IntentUtils.getBtnClickOpenIntent(activity,OrderActivity.class);
        intent.putExtra("orderType",orderType);
        activity.startActivity(intent);
    }

    @Override
    protected void fillIn(ViewGroup parent) {

        inquiryEntry=(RelativeLayout) id(R.id.indexrl1);
        directOrderEntry=(RelativeLayout) id(R.id.indexrl2);
        searchEntry=(RelativeLayout) id(R.id.indexrl3);
        callCourierEntry=(RelativeLayout) id(R.id.indexrl4);


        inquiryEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder("U");
            }
        });
        directOrderEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder("O");
            }
        });
        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.checkView(R.id.main_menu_gr);
            }
        });
        callCourierEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.checkView(MainActivity.CREATE_ORDER);
            }
        });

    }

    /**
     * The lifecycle overrides are empty, so the fragment has no state to save or release.
     */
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
