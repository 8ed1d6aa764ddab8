/*
 * Shows a paged, pull-to-refresh list of the user's orders fetched through DataManager's
 * MAP_ORDER_LIST request, and lets each row cancel the order, open an appraisal screen, or edit
 * its express company and tracking number. Each list request also sends a slice of the orders
 * DataManager holds locally. refresh() appends or replaces rows in dataList, and updateAdapter()
 * then redraws them through OrderAdapter. Row click handlers record the tapped row in
 * currentViewHolder and currentOrder before starting a child activity. onActivityResult later
 * writes the picked company, scanned code or appraisal back into that row, so those two fields
 * must be set before any child result arrives.
 */
package com.lorvavo.kdt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.bean.Page;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.widget.PullToRefreshListView;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图界面下的订单
 */
@SuppressLint("NewApi")
public class MapOrderFragment extends XDBaseActivity {
    /**
     * Next page number to request, starting at 1. It goes up by one only after a reply that brings
     * at least one order, so an empty page is asked for again on the next scroll.
     */
    private int page = 0;
    /**
     * Page size. It is used both as the server page size and as the length of the local order
     * slice sent with each request.
     */
    private int num = 4;

    private PullToRefreshListView mapOrderList;
    /**
     * Total number of orders. It starts as DataManager's local order count, and each successful
     * reply replaces it with the server's count. refresh() uses it to decide whether a local slice
     * still exists for the current page.
     */
    private int count = 0;
    /**
     * Sent with every list request. No code in this class ever changes it.
     */
    private String currentTime = "";
    /**
     * Backing list for OrderAdapter. Rows are only appended, except when a clearing refresh
     * succeeds, which empties the list first.
     */
    private List<Order> dataList = new ArrayList<Order>();
    private OrderAdapter orderAdapter = null;
    private int ORDER_APPRAISE = 1;
    private Toast toast;
    /**
     * True while a pull-down refresh is in flight. Together with scrollFlag it stops a load-more
     * from starting on top of another load, and the request callback clears both.
     */
    private boolean refreshFlag = false;
    private boolean scrollFlag = false;
    /**
     * Row whose editor or appraisal was opened most recently. onActivityResult writes results into
     * it, and the next row that opens its editor collapses it.
     */
    private ViewHolder currentViewHolder;
    private Order currentOrder;
    private ImageView ivWaiting;
    private ImageView ivNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds count from the local store so the first refresh() can compute its local slice
        // before any server reply has arrived.
        count = DataManager.getInstance().getOrderSize();
        setContentView(R.layout.fragment_map_order);

        mapOrderList = (PullToRefreshListView) findViewById(R.id.map_order_list);
        ivWaiting = (ImageView) findViewById(R.id.map_order_wating);
        // The waiting image stays up until the first reply arrives, whether that reply succeeds or
        // fails.
        ivWaiting.setVisibility(View.VISIBLE);
        ivNoResult = (ImageView) findViewById(R.id.map_order_noresult);
        ivNoResult.setVisibility(View.GONE);
        // The page must be 1 before refresh(true) so the first request asks for the first page and
        // the local slice starts at offset 0.
        page = 1;
        refresh(true);

        mapOrderList
                .setOnRefreshListener(new PullToRefreshListView.OnPullDownRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // 明确刷新 标志
                        scrollFlag = false;
                        refreshFlag = true;
                        // A pull-down always restarts at page 1 and clears the existing rows once
                        // the reply succeeds.
                        page = 1;
                        refresh(true);
                    }
                });
        mapOrderList
                .setOnScrollStateChangeListener(new PullToRefreshListView.OnScrollStateChangeListener() {

                    @Override
                    public void onScrollStateChanged(int state) {

                        // When idle, more rows are loaded only when the last visible
                        // position equals dataList.size() exactly and no load is under way.
                        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            int lastVP = mapOrderList.getLastVisiblePosition();
                            int size = dataList.size();
                            // With 10 rows loaded, a load-more starts only when the last visible
                            // position is exactly 10. Any other position does nothing, and so does
                            // a load that is already running.
                            if (lastVP == size && !scrollFlag && !refreshFlag) {
                                scrollFlag = true;
                                refreshFlag = false;
                                refresh(false);
                            }
                        }

                    }
                });

    }

    /**
     * refresh 刷新
     *
     * @param clear true时先清空已有数据
     */
    public void refresh(final boolean clear) {

        // Stays empty when the page's offset is past count, so in that case the request carries no
        // local orders.
        String orders = "";

        // The offset is (page - 1) * num. For page 3 with num 4 it is 8, so with count 7 the test
        // 8 <= 7 fails and no slice is read. With count 8 the test passes and the slice starts at
        // index 8.
        if ((page - 1) * num <= count) {
            orders = DataManager.getInstance().getOrders((page - 1) * num, num);
        }

        DataManager.getInstance().requestForResult(
                RequestToken.MAP_ORDER_LIST,
                new RequestManager.OnGetDataResult() {

                    @Override
                    public void onRequestResult(RequestToken requestToken,
                                                int resultCode, Object data) {
                        // Runs for every result code, so the list is shown and the waiting image
                        // hidden even when the request fails.
                        mapOrderList.setVisibility(View.VISIBLE);
                        ivWaiting.setVisibility(View.GONE);
                        // RESULT_OK is the success code here. On any other code the rows stay as they
                        // were, even for a clearing refresh, and the no-result image is not
                        // touched.
                        if (resultCode == RESULT_OK) {

                            // Unchecked cast of the reply to the page type this request returns.
                            // The null check on the next lines guards only against a null reply.
                            Page<Order> p = (Page<Order>) data;

                            if (RESULT_OK == resultCode
                                    && p != null) {
                                if (clear) {
                                    // Clearing happens only here, after a successful reply. A
                                    // failed pull-down therefore keeps the old rows instead of
                                    // blanking the list.
                                    dataList.clear();
                                }
                                count = p.getCount();
                                List<Order> result = p.getList();
                                if (result != null && result.size() > 0) {

                                    dataList.addAll(result);

                                    // Advancing the page only when rows arrived means a scroll
                                    // after an empty reply asks for the same page again.
                                    page++;
                                } else {

                                    LogUtil.e("未请求到新数据");
                                }
                            }
                            // Called even when the reply page was null, so the no-result image
                            // reflects whatever dataList now holds.
                            updateAdapter();
                        }

                        // Ends the pull-down animation and resets both load flags on every reply,
                        // which lets the next scroll or pull start a new load.
                        mapOrderList.onRefreshComplete();
                        refreshFlag = false;
                        scrollFlag = false;
                    }
                },
                RequestToken.MAP_ORDER_LIST.makeRequestParam(
                        DataManager.getInstance().getToken(), page, num,
                        currentTime, orders));

    }

    /**
     * Gives the anonymous listeners inside the adapter a reference to this activity, for building
     * intents and starting activities for a result.
     */
    public MapOrderFragment getThis() {
        return this;
    }

    @Override
    public void showToast(String msg) {
        // A single Toast is reused, so quick successive messages replace the text that is showing
        // instead of queueing new toasts.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * Shows the no-result image when dataList is empty and hides it otherwise. It creates the
     * adapter on the first call and on later calls reattaches it if the list has none, then
     * notifies a data change.
     */
    private void updateAdapter() {
        ivWaiting.setVisibility(View.GONE);
        if (dataList.size() == 0) {
            ivNoResult.setVisibility(View.VISIBLE);
        } else {
            ivNoResult.setVisibility(View.GONE);
        }

        if (orderAdapter == null) {

            orderAdapter = new OrderAdapter();
            mapOrderList.setAdapter(orderAdapter);
        } else {

            if (mapOrderList.getAdapter() == null) {
                mapOrderList.setAdapter(orderAdapter);
            }
            orderAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById. It
     * holds the order summary, the courier block, the appraisal widgets and the inline
     * tracking-number editor, which consists of rletCode, lletCode, btnPP, etEwm and the two
     * hidden code fields.
     */
    private class ViewHolder {
        TextView id, code, tel, state, time, address, grab;
        TextView courierName;
        TextView courierTel;
        TextView courierTime;
        LinearLayout llcourier;
        TextView pj;
        Button cancel;
        RatingBar ratbar;
        TextView content;
        TextView ol_ratingbar;
        TextView etcode;
        RelativeLayout rletCode;
        LinearLayout lletCode;
        TextView hidCompanyCode, hidSearchCode;
        Button btnPP, btnEwm, btnOk;
        ClearEditText etEwm;
    }

    /**
     * Binds dataList to order_list_item rows and attaches every row's click handlers. It reads and
     * writes the activity fields that onActivityResult depends on.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Uses the order code as the row id. Long.parseLong throws NumberFormatException for a
            // code that is null or not a plain decimal number.
            return Long.parseLong(dataList.get(position).getCode());

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(
                        R.layout.order_list_item, parent, false);
                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.ol_id);
                holder.code = (TextView) convertView.findViewById(R.id.ol_code);
                holder.tel = (TextView) convertView.findViewById(R.id.ol_tel);
                holder.state = (TextView) convertView
                        .findViewById(R.id.ol_state);
                holder.time = (TextView) convertView.findViewById(R.id.ol_time);
                holder.address = (TextView) convertView
                        .findViewById(R.id.ol_address);
                holder.grab = (TextView) convertView.findViewById(R.id.ol_grab);

                holder.llcourier = (LinearLayout) convertView
                        .findViewById(R.id.ol_ll_courier);
                holder.courierName = (TextView) convertView
                        .findViewById(R.id.ol_courier_name);
                holder.courierTel = (TextView) convertView
                        .findViewById(R.id.ol_courier_tel);
                holder.courierTime = (TextView) convertView
                        .findViewById(R.id.ol_courier_time);
                holder.ratbar = (RatingBar) convertView
                        .findViewById(R.id.ol_ratingbar);
                holder.pj = (TextView) convertView.findViewById(R.id.ol_pj);
                holder.cancel = (Button) convertView
                        .findViewById(R.id.ol_cancel);
                holder.content = (TextView) convertView
                        .findViewById(R.id.ol_content);

                holder.etcode = (TextView) convertView
                        .findViewById(R.id.ol_etcode);
                holder.rletCode = (RelativeLayout) convertView
                        .findViewById(R.id.rl_etcode);
                holder.lletCode = (LinearLayout) convertView
                        .findViewById(R.id.ll_etcode);

                holder.btnPP = (Button) convertView.findViewById(R.id.btn_pp);
                holder.btnEwm = (Button) convertView
                        .findViewById(R.id.btn_search_erweima);
                holder.btnOk = (Button) convertView
                        .findViewById(R.id.btn_search_ok);

                holder.etEwm = (ClearEditText) convertView
                        .findViewById(R.id.et_kuaidi_id);

                holder.hidCompanyCode = (TextView) convertView
                        .findViewById(R.id.hid_company_code);
                holder.hidSearchCode = (TextView) convertView
                        .findViewById(R.id.hid_search_code);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so every listener below is set again on each bind and captures
            // this position's order and holder.
            final Order order = dataList.get(position);
            final String id = order.getCode();

            String status = StringUtils.nullStr(order.getStatus());
            holder.state.setText("状态:" + status);
            // The cancel button starts visible only for orders whose status is 已提交. A courier
            // assignment or an urgent flag hides it again further down.
            if (!"已提交".equals(status)) {
                holder.cancel.setVisibility(View.GONE);
            } else {
                holder.cancel.setVisibility(View.VISIBLE);
            }
            // A non-blank courier name means the order has been taken. The row then shows the
            // courier block, tap-to-dial and the appraisal, and the status line is overwritten
            // with 已响应.
            if (!StringUtils.isBlank(order.getCouriername())) {
                holder.cancel.setVisibility(View.GONE);
                final String phone = order.getCourierPhone();
                holder.courierTel.setText(phone);
                holder.courierTel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping dials only when the courier's phone is non-empty. An empty phone
                        // makes the tap do nothing.
                        if (!TextUtils.isEmpty(phone)) {
                            mContext.startActivity(IntentUtils.getDialIntent(phone));
                        }

                    }
                });
                float starNum = 0;
                // The stored star value is text, so "4.5" becomes 4.5f. A blank value gives 0, and
                // text that is not a number makes parseFloat throw NumberFormatException.
                if (!StringUtils.isBlank(order.getAppraiseStar())) {
                    starNum = Float.parseFloat(order.getAppraiseStar());
                } else {
                    starNum = 0;
                }

                holder.ratbar.setRating(starNum);
                holder.content.setText(StringUtils.nullStr(order.getAppraiseContent()));
                holder.pj.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opening the appraisal turns off inline-edit mode and collapses any open
                        // editor. Because of this, rebinding does not reopen an editor while the
                        // user is away.
                        editCodeFlag = false;
                        if (currentViewHolder != null) {

                            currentViewHolder.lletCode.setVisibility(View.VISIBLE);
                            currentViewHolder.rletCode.setVisibility(View.GONE);
                        }

                        currentViewHolder = holder;
                        currentOrder = order;
                        Intent intent = new Intent(getThis(),
                                OrderAppraiseActivity.class);
                        intent.putExtra("orderCode", id);
                        // Passes the currently shown rating and text so the appraisal screen opens
                        // prefilled. Its reply comes back in onActivityResult under
                        // ORDER_APPRAISE.
                        intent.putExtra("starNum", holder.ratbar.getRating());
                        intent.putExtra("content", holder.content.getText());
                        getThis()
                                .startActivityForResult(intent, ORDER_APPRAISE);

                    }
                });
                holder.courierName.setText(StringUtils.nullStr(order.getCouriername())
                        + ("(" + StringUtils.nullStr(order.getCompanyName()) + ")"));
                holder.courierTime.setText(StringUtils.nullStr(order.getResponseTime())
                        + " 接单");
                holder.state.setText("状态:已响应");
                holder.llcourier.setVisibility(View.VISIBLE);
            } else {
                holder.llcourier.setVisibility(View.GONE);
            }
            holder.etcode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks inline-edit mode. getView keys the open editor to currentOrder's code,
                    // so the editor follows the order, not the recycled view. editCodeFlag is
                    // cleared only by the appraisal click.
                    editCodeFlag = true;
                    if (currentViewHolder != null) {
                        currentViewHolder.lletCode.setVisibility(View.VISIBLE);
                        currentViewHolder.rletCode.setVisibility(View.GONE);
                    }

                    currentViewHolder = holder;
                    currentOrder = order;
                    // Prefills the editor from the order. The hidden fields carry the company code
                    // and search code that the save request and the saved order need.
                    holder.etEwm.setText(StringUtils.nullStr(order.getBarCode()));
                    holder.hidCompanyCode
                            .setText(order.getExcompanyCode());
                    holder.hidSearchCode.setText(order.getSearchCode());

                    // The label 品牌 means no company is chosen. The OK handler checks for this
                    // exact text before saving.
                    holder.btnPP.setText(StringUtils.isBlank(order.getExcompanyName()) ? "品牌"
                            : StringUtils.nullStr(order.getExcompanyName()));

                    holder.lletCode.setVisibility(View.GONE);
                    holder.rletCode.setVisibility(View.VISIBLE);

                }
            });
            holder.btnPP.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Remembers the target row so the company picked in COMPANY_PICK is written
                    // into it.
                    currentViewHolder = holder;
                    currentOrder = order;
                    Intent intent = new Intent(getThis(),
                            CompanyPickerActivity.class);
                    // The picker's reply, with the keys id, name and companycode, arrives in
                    // onActivityResult under COMPANY_PICK.
                    getThis().startActivityForResult(intent, COMPANY_PICK);
                }
            });
            holder.btnEwm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentViewHolder = holder;
                    currentOrder = order;
                    Intent intent = new Intent(getThis(), CaptureActivity.class);
                    // The scanned text comes back under the key result and is put into etEwm in
                    // onActivityResult.
                    getThis().startActivityForResult(intent, REQUEST_SCAN);
                }
            });
            holder.btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Validation order matters: a missing company is reported before a missing
                    // tracking number, and the request is sent only when both are present.
                    if ("品牌".equals(holder.btnPP.getText())) {
                        showToast("请选择品牌！");
                    } else if (StringUtils.isBlank(holder.etEwm.getText().toString())) {
                        showToast("请扫描单号！");
                    } else {
                        DataManager.getInstance()
                                .requestForResult(RequestToken.UPDATE_ORDER_MONADID, new RequestManager.OnGetDataResult() {

                            @Override
                            public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {

                                // Only a successful update copies the editor's values into the
                                // order model and collapses the editor. On failure the editor
                                // stays open with its values and no message is shown.
                                if (resultCode == RESULT_OK) {
                                    order.setBarCode(holder.etEwm.getText().toString());
                                    order.setExcompanyCode(holder.hidCompanyCode.getText().toString());
                                    order.setExcompanyName(holder.btnPP.getText().toString());
                                    order.setSearchCode(holder.hidSearchCode.getText().toString());
                                    // Rebuilds the code line in the same "company tracking-number"
                                    // form that getView uses, so it matches what a later rebind
                                    // shows.
                                    holder.code.setText(holder.btnPP.getText().toString() + " " + holder.etEwm.getText().toString());
                                    holder.lletCode.setVisibility(View.VISIBLE);
                                    holder.rletCode.setVisibility(View.GONE);
                                }

                            }
                        }, RequestToken.UPDATE_ORDER_MONADID.makeRequestParam(
                                order.getCode(),
                                holder.etEwm.getText().toString(),
                                DataManager.getInstance().getToken(),
                                holder.hidCompanyCode.getText().toString()));
                    }
                }

            });

            // Urgent orders never show cancel. This check runs after the courier branch, so for an
            // urgent order 加急件 replaces any earlier status text.
            if ("Y".equals(order.getUrgentFlag())) {
                holder.cancel.setVisibility(View.GONE);
                holder.state.setText("状态:加急件");
            }
            holder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The local orderlist row is deleted before the server is asked, so it is gone
                    // even if the cancel request then fails.
                    DataManager.getInstance().getDataBase()
                            .delete("orderlist", "code=?", new String[]{id});

                    DataManager.getInstance().requestForResult(
                            RequestToken.CANCEL_ORDER,
                            new RequestManager.OnGetDataResult() {

                                @Override
                                public void onRequestResult(
                                        RequestToken requestToken,
                                        int resultCode, Object data) {

                                    // On success the model and the row are both marked cancelled,
                                    // so a later rebind keeps the status and the hidden button. On
                                    // failure the reply data is shown as the toast text.
                                    if (resultCode == RESULT_OK) {
                                        order.setStatus("已取消");
                                        holder.cancel.setVisibility(View.GONE);
                                        holder.state.setText("状态:已取消");

                                    } else {

                                        showToast(String.valueOf(data));
                                    }
                                }
                            },
                            RequestToken.CANCEL_ORDER.makeRequestParam(id,
                                    DataManager.getInstance().getToken()));

                }
            });
            // A count of "3" renders as 抢单次数(3次)>. Text that is not an integer makes
            // Integer.parseInt throw NumberFormatException.
            if (!StringUtils.isBlank(order.getNums()))
                holder.grab.setText("抢单次数("
                        + Integer.parseInt(order.getNums()) + "次)>");

            holder.id.setText(id);

            // Missing parts become whatever StringUtils.nullStr returns, joined by a single space.
            holder.code.setText(StringUtils.nullStr(order.getExcompanyName()) + " "
                    + StringUtils.nullStr(order.getBarCode()));
            holder.tel.setText((StringUtils.nullStr(order.getSendTel())));
            holder.time.setText(StringUtils.nullStr(order.getDate()));
            holder.address.setText((StringUtils.nullStr(order.getSendAddress())));
            // The grab line is hidden for every row, whatever text was set on it above.
            holder.grab.setVisibility(View.GONE);
            // editCodeFlag is true only after an etcode tap, and that tap always sets
            // currentOrder, so currentOrder is non-null whenever this comparison runs.
            if (editCodeFlag && currentOrder.getCode().equals(order.getCode())) {

                holder.lletCode.setVisibility(View.GONE);
                holder.rletCode.setVisibility(View.VISIBLE);
            } else {
                holder.lletCode.setVisibility(View.VISIBLE);
                holder.rletCode.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Request codes for startActivityForResult. They must differ from ORDER_APPRAISE (1) so
     * onActivityResult can tell the results apart.
     */
    private static final int REQUEST_SCAN = 3;
    /**
     * Request code for CompanyPickerActivity, whose result is handled in onActivityResult.
     */
    private static final int COMPANY_PICK = 4;
    /**
     * True while a row's inline tracking-number editor should stay open across rebinds. An etcode
     * tap sets it and an appraisal tap clears it.
     */
    private boolean editCodeFlag = false;
    private static final int ORDER_CODE_SURE = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch writes into currentViewHolder and currentOrder, which the click that
        // launched the child activity set. A result with any code other than RESULT_OK changes
        // nothing.
        if (requestCode == ORDER_APPRAISE) {
            if (resultCode == RESULT_OK) {
                // The rating is stored back as text, so 4.0f is saved as "4.0". A missing extra
                // gives 0.0f, which is saved as "0.0".
                currentOrder.setAppraiseStar(data.getFloatExtra("starNum", 0.0f)
                        + "");
                currentOrder.setAppraiseContent(data.getStringExtra("content"));

                currentViewHolder.content.setText(data.getStringExtra(
                        "content"));
                currentViewHolder.ratbar.setRating(data.getFloatExtra(
                        "starNum", 0.0f));
                orderAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {
                String barCode = StringUtils.nullStr(data.getStringExtra("result"));
                // The scanned code only fills the editor field. The order itself changes when OK
                // is pressed and the update request succeeds.
                currentViewHolder.etEwm.setText(barCode);
                orderAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == COMPANY_PICK) {
            if (resultCode == RESULT_OK) {
                String searchCode = data.getStringExtra("id");
                String companyName = data.getStringExtra("name");
                String companyCode = data.getStringExtra("companycode");
                // The company name replaces the 品牌 label, so the OK check passes afterwards. The
                // codes go into the hidden fields that the save request reads.
                currentViewHolder.btnPP.setText(companyName);
                currentViewHolder.hidCompanyCode.setText(companyCode);
                currentViewHolder.hidSearchCode.setText(searchCode);
                orderAdapter.notifyDataSetChanged();
            }
        }

    }
}
