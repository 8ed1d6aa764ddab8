/*
 * Lets the user look up a parcel by picking a courier and typing or scanning an order number, and
 * lists earlier lookups, using a segmented view with a search page and a history list. fillIn
 * wires both segments and restores the last company and order number from the "search_log"
 * preferences; search() opens SearchOrderResultActivity, records the lookup in DataManager and
 * saves the choice back. The history segment shows local history when no token is set, and
 * otherwise pages through the server with filldata, whose results arrive in onRequestResult. The
 * requestType string decides which page counter, row list and time label apply. Picker and scanner
 * results come back through onResult.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.view.SegmentView;
import com.lorvavo.kdt.view.XListView;
import com.lorvavo.log.LogUtil;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the list's pull listener (onRefresh, onLoadMore) and as the request callback
 * (onRequestResult), so all of these paths share the fields below.
 */
public class SearchOrder extends IFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        XListView.IXListViewListener, RequestManager.OnGetDataResult {
    private EditText orderId;
    private static final String TAG = "SearchOrder";
    /**
     * names, namesComcode, namescid and icons are parallel arrays of ten entries indexed by grid
     * position: label, company code, company id and cell icon. Their order and length must stay in
     * step, or a grid click will pick values for the wrong company.
     */
    private static final String[] names = { "顺丰", "EMS", "圆通", "申通",
            "中通", "汇通", "韵达", "全峰", "快捷", "龙邦" };
    private static final String[] namesComcode = { "SF", "EMS", "YT",
            "ST", "ZT", "HT", "YD", "QF", "KJ", "LB" };
    private static final String[] namescid = { "sf", "ems", "yto",
            "sto", "zto", "ht", "yd", "qfkd", "kj", "lb" };
    private static final int[] icons = { R.drawable.cicon_1,
            R.drawable.cicon_2, R.drawable.cicon_3, R.drawable.cicon_4,
            R.drawable.cicon_5, R.drawable.cicon_6, R.drawable.cicon_8,
            R.drawable.cicon_qf, R.drawable.cicon_kj, R.drawable.cicon_lb };
    private ListView shoujian;
    private XListView listView;
    private GridView gv_search_common;
    /**
     * The list received last: either local history from DataManager or the page passed to
     * onRequestResult.
     */
    private List<HashMap<String, String>> his;
    private List<HashMap<String, String>> my;
    /**
     * Rows shown for server history (requestType "1") and for local history. Each HistoryAdapter
     * keeps a reference to this same list, so a change shows after notifyDataSetChanged.
     */
    private List<HashMap<String, String>> hisdatas;
    /**
     * Server-list adapters are built when the first non-empty page arrives. onResume drops them so
     * that the next result builds a fresh one.
     */
    private HistoryAdapter netSAdapter;
    private HistoryAdapter netHAdapter;
    /**
     * Rows accumulated for requestType "2".
     */
    private List<HashMap<String, String>> mydatas;
    private SegmentView sv;
    private View first;
    private View second;
    private CommonAdapter commonAdapter;
    private TextView tv_result;
    private HistoryAdapter adapter;
    private Toast toast;
    /**
     * The last page requested for each list. 0 means nothing has been loaded yet, which makes the
     * history tab ask for page 1.
     */
    private int myPage;
    private int historyPage;
    private SharedPreferences sp;
    private String refreshTimeDate;
    /**
     * Grid position shown as selected. 10 is one past the last index and means the company did not
     * come from the grid, so no cell matches it.
     */
    private int selectPoi;
    private ImageView iv_search_order_noresult;
    /*
     * 请求码
     */
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_PICKER = 2;
    /**
     * "0" is the search page, "1" is server history, and "2" pages into mydatas. It is compared as
     * a string everywhere.
     */
    private String requestType;
    private String companycodeString;
    /**
     * Maps a display name to its grid position, so that a company picked elsewhere can still
     * highlight its cell.
     */
    private Map<String, Integer> nameMap;
    private boolean isload = true;

    public SearchOrder(ViewGroup content) {
        super(content, R.layout.fragment_search_order);
    }

    @Override
    protected void fillIn(ViewGroup content) {
        sv = (SegmentView) id(R.id.sv_search_title);
        // Search tab: resets both page counters so that the next visit to history reloads from
        // page 1, and hides the list, which is the second page.
        sv.getSegTv1().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sv.segTv1Sel();
                iv_search_order_noresult.setVisibility(View.GONE);
                requestType = 0 + "";
                first.setVisibility(View.VISIBLE);
                second.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                initPage();

            }
        });
        sv.getSegTv2().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // History tab: previously shown rows are cleared first, so a reload does not mix
                // with a stale page.
                sv.segTv2Sel();
                initPage();
                if (hisdatas != null && hisdatas.size() > 0) {
                    hisdatas.clear();
                }
                first.setVisibility(View.GONE);
                second.setVisibility(View.VISIBLE);
                // Without a token, local history is shown with its own adapter, and both pulls are
                // turned off because there is nothing to page. With three stored entries the list
                // shows three rows; with none, the no-result image appears instead.
                if (TextUtils
                        .isEmpty(DataManager.getInstance().getToken())) {
                    his = DataManager.getInstance().getHistory();
                    if (his.size() > 0) {
                        hisdatas.clear();
                        hisdatas.addAll(his);
                        iv_search_order_noresult.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        listView.setPullRefreshEnable(false);
                        HistoryAdapter localHAdapter = new HistoryAdapter(
                                hisdatas);
                        listView.setAdapter(localHAdapter);
                    } else {
                        listView.setVisibility(View.GONE);
                        iv_search_order_noresult.setVisibility(View.VISIBLE);
                    }

                } else {
                    requestType = 1 + "";
                    // initPage has just set historyPage to 0, so each tap on this tab requests
                    // page 1 again.
                    if (historyPage == 0) {
                        historyPage++;
                        filldata(historyPage, requestType, refreshTimeDate);
                    }
                    listView.setVisibility(View.VISIBLE);
                    listView.setPullLoadEnable(true);
                    listView.setPullRefreshEnable(false);
                }
            }
        });
        iv_search_order_noresult = (ImageView) id(R.id.iv_search_order_noresult);
        iv_search_order_noresult.setVisibility(View.GONE);
        first = id(R.id.first_page);
        second = id(R.id.second_page);
        orderId = (EditText) id(R.id.et_search_orderid);
        // Looked up with the same id as second, so toggling second also toggles this list.
        listView = (XListView) id(R.id.second_page);
        listView.setOnItemClickListener(new HistoryClickListener());
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAuto(true);
        listView.setXListViewListener(this);
        // Both row lists exist before any request can complete and append to them.
        hisdatas = new ArrayList<HashMap<String, String>>();
        mydatas = new ArrayList<HashMap<String, String>>();
        gv_search_common = (GridView) id(R.id.gv_search_common);
        tv_result = (TextView) id(R.id.tv_result);
        TextView tv_other_comp = (TextView) id(R.id.tv_other_comp);
        Button btn_scan = (Button) id(R.id.btn_scan);
        tv_other_comp.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        commonAdapter = new CommonAdapter();
        fillnames();
        requestType = 0 + "";
        gv_search_common.setAdapter(commonAdapter);
        gv_search_common
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // A grid click takes every value from the parallel arrays at one index.
                        // For example, position 2 gives namesComcode[2] "YT" and namescid[2]
                        // "yto". The redraw then moves the red highlight to that cell.
                        selectPoi = position;
                        companycodeString = namesComcode[position];
                        kuaidi = namescid[position];
                        commonAdapter.notifyDataSetChanged();
                        tv_result.setText(names[position]);
                    }
                });
        id(R.id.btn_search_order).setOnClickListener(this);
        // Restores the last search. The defaults apply on first run, before search() has saved
        // anything.
        sp = context().getSharedPreferences("search_log", Context.MODE_PRIVATE);
        kuaidi = sp.getString("company_id", "ln");
        name = sp.getString("company_name", "雷鸟");
        tv_result.setText(name);
        kid = sp.getString("kid", "");
        refreshTimeDate = sp.getString("loadtime", null);
        orderId.setText(kid);
        /*
         * 获得上一次操作
         */
        selectPoi = sp.getInt("selectPoi", 10);
        // Stored positions below 9 take the code from namesComcode, for example 3 gives "ST". Any
        // other value, including the default 10, uses the stored "companycode", which falls back
        // to "LN".
        if (selectPoi < 9) {
            companycodeString = namesComcode[selectPoi];
        } else {
            companycodeString = sp.getString("companycode", "LN");
        }
    }

    /**
     * Builds the name-to-position lookup. If a name appeared twice, the later index would win.
     */
    private void fillnames() {
        nameMap = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++) {
            nameMap.put(names[i], i);
        }
    }

    @Override
    public void onResume() {
        // Resuming restarts paging from page 0 and discards the server adapters. The next server
        // result then creates a new adapter and sets it on the list.
        initPage();
        if (netHAdapter != null) {
            netHAdapter = null;
        }
        if (netSAdapter != null) {
            netSAdapter = null;
        }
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

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    private void initPage() {
        myPage = 0;
        historyPage = 0;
    }

    @Override
    public void onClick(View v) {
        // Only starts the picker or scanner here. Their results come back through onResult,
        // matched by REQUEST_PICKER or REQUEST_SCAN.
        switch (v.getId()) {
        case R.id.tv_other_comp:
            ((Activity) context()).startActivityForResult(
                    IntentUtils.getBtnClickOpenIntent(context(),
                            CompanyPickerActivity.class), REQUEST_PICKER);
            break;
        case R.id.btn_scan:
            ((Activity) context()).startActivityForResult(
                    IntentUtils.getBtnClickOpenIntent(
                            context(), CaptureActivity.class),
                    REQUEST_SCAN);
            break;
        case R.id.btn_search_order:
            search();
            break;
        }
    }

    String kid;
    String name;
    String kuaidi;

    /**
     * Nothing happens unless checkInput passes. The order number and label are read at click time,
     * so they win over any values restored in fillIn.
     */
    private void search() {
        if (checkInput()) {
            Intent intent = IntentUtils.getBtnClickOpenIntent(
                    context(), SearchOrderResultActivity.class);
            intent.putExtra("cid", kuaidi);
            kid = orderId.getText().toString();
            name = tv_result.getText().toString();
            intent.putExtra("searchCode", kuaidi);
            intent.putExtra("kid", kid);
            intent.putExtra("cname", name);
            intent.putExtra("companycode", companycodeString);
            startActivity(intent);
            // The lookup is added to DataManager history, which the history tab shows when no
            // token is set.
            DataManager.getInstance().addHistory(kuaidi, name, kid,
                    companycodeString);
            LogUtil.i(TAG, "companycode:" + companycodeString);
            // Saved with commit, so fillIn restores this company, order number and grid position
            // the next time the fragment is built.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("company_id", kuaidi);
            edit.putString("company_name", name);
            edit.putString("kid", kid);
            edit.putString("companycode", companycodeString);
            edit.putInt("selectPoi", selectPoi);
            edit.commit();
        }
    }

    /**
     * The order number is checked first. An empty field gets an inline error and the company is
     * not checked. An empty kuaidi shows a toast. Only when both are present is the result true.
     */
    private boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(orderId.getText())) {
            orderId.setError("请输入订单号");
        } else {
            if (TextUtils.isEmpty(kuaidi)) {
                showToast("请选择公司");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * One Toast is reused, so a new message replaces the text of the previous one.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context(), msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the id, the display name and the company code. All three
                // replace the current selection together.
                kuaidi = data.getStringExtra("id");
                name = data.getStringExtra("name");
                companycodeString = data.getStringExtra("companycode");
                LogUtil.i(TAG, "xuanqude:"+companycodeString);
                // A picked name that matches a grid label highlights that cell. Any other name
                // gets 10, so no cell is highlighted.
                if (nameMap.containsKey(name)) {
                    selectPoi = nameMap.get(name);
                } else {
                    selectPoi = 10;
                }
                commonAdapter.notifyDataSetChanged();
                LogUtil.i(TAG, "hahaha" + companycodeString);
                tv_result.setText(name);
            }
        } else if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            // A scanned code fills the order field and searches at once with the company already
            // selected.
            orderId.setText(data.getStringExtra("result"));
            search();
        }
    }

    private class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always ten cells, one per entry in names.
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view for every call instead of reusing convertView. This keeps the
            // selection styling simple at the cost of allocation.
            convertView = View.inflate(context(),
                    R.layout.list_common_item, null);
            ImageView iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_homeitem_icon);
            ImageView iv = (ImageView) convertView
                    .findViewById(R.id.imageview_tag);
            TextView tv_name = (TextView) convertView
                    .findViewById(R.id.tv_homeitem_name);
            iv_icon.setImageResource(icons[position]);
            tv_name.setText(names[position]);
            // The selected cell shows its tag image and red text. Every other cell hides the tag
            // and uses black text.
            if (selectPoi == position) {
                iv.setVisibility(View.VISIBLE);
                tv_name.setTextColor(Color.RED);
            } else {
                iv.setVisibility(View.INVISIBLE);
                tv_name.setTextColor(Color.BLACK);
            }
            if (selectPoi == 10) {
                tv_name.setTextColor(Color.BLACK);
            }
            return convertView;
        }

    }

    /*
     * 刷新加载时的方法
     */
    private void onLoad() {
        // Stops both pull indicators and shows refreshTimeDate as the last refresh. It then stamps
        // the current time and persists it under "loadtime", which fillIn reads back.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (StringUtils.isNotEmpty(refreshTimeDate)) {
            listView.setRefreshTime(refreshTimeDate);
        }
        setNewTime();
        sp.edit().putString("loadtime", refreshTimeDate).commit();
        LogUtil.i(TAG, refreshTimeDate);
    }

    private void setNewTime() {
        // Current time as "yyyy-MM-dd HH:mm:ss", the same format the refresh label and the request
        // use.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        refreshTimeDate = dateFormat.format(date);
    }

    @Override
    public void onRefresh() {
        LogUtil.i(TAG, "onRefresh");
        isload = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        refreshTimeDate = dateFormat.format(date);
        // A pull-to-refresh restarts the list of the current type at page 1. For type "1",
        // onRequestResult then clears hisdatas before adding the page.
        if ("1".equals(requestType)) {
            historyPage = 1;
            filldata(historyPage, requestType, refreshTimeDate);
        } else {
            myPage = 1;
            filldata(myPage, requestType, refreshTimeDate);
        }
        // Runs as soon as filldata returns, so the refresh indicator stops here. onRequestResult
        // calls onLoad again when the data arrives.
        onLoad();

    }

    @Override
    public void onLoadMore() {
        LogUtil.i(TAG, "onLoadMore");
        // Without a token, the indicators are stopped at once. The page counter still advances,
        // and filldata then only shows its not-logged-in toast.
        if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
            isload = false;
            listView.stopLoadMore();
            listView.stopRefresh();
        } else {
            isload = true;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        refreshTimeDate = dateFormat.format(date);
        if ("1".equals(requestType)) {
            // The counter moves forward before the request, so page N+1 is asked for even if page
            // N returned no rows.
            historyPage++;
            filldata(historyPage, requestType, refreshTimeDate);
            if (netHAdapter != null)
                netHAdapter.notifyDataSetChanged();
        } else {
            myPage++;
            filldata(myPage, requestType, refreshTimeDate);
            if (netSAdapter != null)
                netSAdapter.notifyDataSetChanged();
        }
    }

    /*
     * 历史记录点击事件
     */
    private class HistoryClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // getItemAtPosition is used instead of the adapter's getItem, so any header row of the
            // list is accounted for in the position.
            Map<String, String> map = (Map<String, String>) listView
                    .getItemAtPosition(position);
            Intent i = IntentUtils.getBtnClickOpenIntent(context(),
                    SearchOrderResultActivity.class);
            // A missing row map fails inside this try, and the error is only printed.
            try {
                i.putExtra("cid", map.get("cid"));
                i.putExtra("kid", map.get("kid"));
                i.putExtra("cname", map.get("cname"));
                LogUtil.i(TAG, "" + map.get("companycode"));
                // An empty or missing company code is sent as an empty string rather than null.
                if (StringUtils.isEmpty(map.get("companycode"))) {
                    i.putExtra("companycode", "");
                } else {
                    i.putExtra("companycode", map.get("companycode"));
                }
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 历史记录适配器
     */
    private class HistoryAdapter extends BaseAdapter {
        /**
         * Keeps the caller's list by reference. Rows added to hisdatas or mydatas appear after
         * notifyDataSetChanged, without building a new adapter.
         */
        List<HashMap<String, String>> history;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        public HistoryAdapter(List<HashMap<String, String>> data) {
            history = data;
        }

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through a ViewHolder. The company-name view is made visible
            // once, when the row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context()).inflate(
                        R.layout.track_item, parent, false);
                holder = new ViewHolder();
                holder.kid = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.cname = (TextView) convertView.findViewById(R.id.cname);
                holder.cname.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, history.get(position));
            // Notifying the adapter that is binding this row would lay the list out again, and
            // bind again, without end.
            if (netHAdapter != null && netHAdapter != this)
                netHAdapter.notifyDataSetChanged();
            if (netSAdapter != null && netSAdapter != this)
                netSAdapter.notifyDataSetChanged();

            return convertView;
        }

        private void bindView(ViewHolder holder, Map<String, String> data) {
            holder.kid.setText(data.get("kid"));
            // The time label depends on requestType: "1" prefixes the last query time and "2" the
            // send time. For any other value the time view is not set, so a recycled row keeps its
            // old text.
            if ("1".equals(requestType)) {
                holder.time.setText("最后查询时间:" + data.get("time"));
            } else if ("2".equals(requestType)) {
                holder.time.setText("发件时间:" + data.get("time"));
            }
            holder.cname.setText(data.get("cname"));
        }
    }

    /**
     * Caches the three row TextViews so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView kid;
        TextView time;
        TextView cname;
    }

    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode,
            Object data) {
        // Only RESULT_OK is handled. Any other code leaves the list and its page counter
        // as they are.
        if (Activity.RESULT_OK == resultCode) {
            // The result is assumed to be a list of string maps, each with "kid", "time" and
            // "cname".
            his = (List<HashMap<String, String>>) data;
            if ("1".equals(requestType)) {
                onLoad();
                LogUtil.i(TAG, "1 :isload" + isload);
                // An empty page with no rows yet shows the no-result image. A non-empty page is
                // appended to the rows already shown, and page 1 replaces them. An empty page after
                // earlier rows only shows a "no more results" toast.
                if (his.size() == 0 && hisdatas.size() == 0) {
                    listView.setVisibility(View.GONE);
                    iv_search_order_noresult.setVisibility(View.VISIBLE);
                } else if (his.size() > 0) {
                    iv_search_order_noresult.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the shown rows, and later pages append. For example, page 1
                    // with 10 rows shows 10, and page 2 with 5 more shows 15.
                    if (historyPage == 1) {
                        hisdatas.clear();
                    }
                    hisdatas.addAll(his);
                    // The first non-empty page builds the adapter and sets it on the list. Later
                    // pages only notify, since the adapter already holds hisdatas.
                    if (netHAdapter == null) {
                        netHAdapter = new HistoryAdapter(hisdatas);
                        listView.setAdapter(netHAdapter);
                    } else {
                        netHAdapter.notifyDataSetChanged();
                    }
                } else if (his.size() == 0 && hisdatas.size() > 0) {
                    LogUtil.i(TAG, "fanhui  wei  null");
                    Toast.makeText(context(), "没有更多的结果了", Toast.LENGTH_SHORT)
                            .show();
                }
            } else if ("2".equals(requestType)) {
                onLoad();
                if (his.size() == 0 && mydatas.size() == 0) {
                    listView.setVisibility(View.GONE);
                    iv_search_order_noresult.setVisibility(View.VISIBLE);
                } else if (his.size() > 0) {
                    // For type "2", each non-empty page is appended to mydatas. Unlike the type
                    // "1" branch, page 1 does not clear it.
                    mydatas.addAll(his);
                    listView.setVisibility(View.VISIBLE);
                    if (netSAdapter == null) {
                        netSAdapter = new HistoryAdapter(mydatas);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        netSAdapter.notifyDataSetChanged();
                    }
                } else if (his.size() == 0 && mydatas.size() > 0) {
                    Toast.makeText(context(), "没有更多的结果了", Toast.LENGTH_SHORT)
                            .show();
                }

            }

        }
    }

    private void filldata(int page, String type, String time) {
        // Does nothing on the search page, type "0". It checks the requestType field, not the type
        // argument.
        if (!("0".equals(requestType))) {
            // Without a token no request is sent, and the user is told to register or log in.
            if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
                Toast.makeText(context(), "你未注册/未登录，不能从服务器获取数据", Toast.LENGTH_LONG)
                .show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date date = new Date();
                String willsendtime = dateFormat.format(date);
                // Sends a history inquiry with the page, the current formatted time, the type and
                // the token. The answer comes back to this fragment through onRequestResult.
                DataManager
                        .getInstance()
                        .requestForResult(
                                RequestToken.HISTORY_INQUIRY,
                                this,
                                RequestToken.HISTORY_INQUIRY
                                        .makeRequestParam(
                                                page,
                                                willsendtime,
                                                type,
                                                DataManager.getInstance()
                                                        .getToken()));
            }

        }
    }
}
