/*
 * Feeds a list of couriers or sites into courier_item rows. Each row shows a name, a company, a
 * favourite icon, a distance or send-area line, an avatar and one tappable row per phone number.
 * Avatars come from a weak in-memory map, then from a file in the DataManager cache directory;
 * otherwise a download starts, and when it finishes notifyDataSetChanged rebinds the row from the
 * file. Taps on the row, a number or the favourite icon start the detail or dial screens, or a
 * favourite toggle whose result rewrites the courier's flags and redraws the list. Several of
 * these actions also send a typed courier log request through DataManager.
 */
package com.lorvavo.kdt.courier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.CourierDetailActivity;
import com.lorvavo.kdt.LoginActivity;
import com.lorvavo.kdt.OrderActivity;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.widget.SendAreaDialog;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Also acts as the list's item-click listener, opening the detail screen for the tapped courier.
 */
public class CourierAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = "CourierAdapter";
    private LayoutInflater inflater;
    private XDBaseActivity context;
    private List<Courier> data;
    /**
     * Decoded avatars keyed by image URL. A WeakHashMap drops an entry once its URL key is no
     * longer strongly referenced elsewhere, so getDrawable may have to decode the file again.
     */
    WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
    /**
     * Absolute path of the DataManager cache directory, where avatar files are read from and
     * downloaded to.
     */
    String cache;
    /**
     * When true the third line shows keyword plus distance; when false it shows the send area.
     */
    private boolean nearby = false;
    /**
     * Created on first use by showAreaDialog and then reused for every courier.
     */
    private SendAreaDialog sAreaDialog;
    public XDLocationUtils locationUtils;
    /**
     * Screen density in dpi, used as the target when decoding avatars.
     */
    int targetDensity;

    public CourierAdapter(XDBaseActivity con, List<Courier> list) {
        this.data = list;
        this.context = con;
        this.inflater = LayoutInflater.from(context);
        cache = DataManager.getInstance().getCache().getAbsolutePath();
        targetDensity = con.getResources().getDisplayMetrics().densityDpi;
    }

    public void setNearBy(boolean nearBy) {
        this.nearby = nearBy;

    }

    public boolean getNearBy() {
        return nearby;
    }

    public List<Courier> getData() {
        return data;
    }

    public void setData(List<Courier> data) {
        this.data = data;
    }

    /**
     * Receives the result of a favourite add or remove for one courier. On success it updates both
     * favourite and the att string ("1" or "0") that setUpHolder reads, then redraws the list. On
     * failure it only shows a toast.
     */
    private class ToggleListener implements RequestManager.OnGetDataResult {
        Courier courier;

        public ToggleListener(Courier c) {
            this.courier = c;
        }

        @Override
        public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
            if (RequestToken.ADD_FAC_COURIER.equals(requestToken)) {
                if (resultCode == Activity.RESULT_OK) {
                    courier.favourite = true;
                    courier.setAtt("1");
                    notifyDataSetChanged();
                } else {
                    context.showToast("操作失败");
                }
            } else if (RequestToken.DEL_FAV_COURIER.equals(requestToken)) {
                if (resultCode == Activity.RESULT_OK) {
                    courier.favourite = false;
                    courier.setAtt("0");
                    notifyDataSetChanged();
                } else {
                    context.showToast("操作失败");
                }

            }

        }
    }

    /**
     * Sends a COURIER_LOG request with the courier and site ids, the coordinates held statically
     * in XDLocationUtils, a type code (T dial, M message, O order, D detail, as used in this
     * class) and the login token. The null listener means no result is handled here.
     */
    private void logToServer(String cid, String siteId, String type) {
        LogUtil.i("日志类型:" + type);
        DataManager.getInstance().requestForResult(RequestToken.COURIER_LOG, null,
                RequestToken.COURIER_LOG.makeRequestParam(
                        cid,
                        siteId,
                        String.valueOf(XDLocationUtils.lon),
                        String.valueOf(XDLocationUtils.lat),
                        type,
                        DataManager.getInstance().getToken()
                )
        );
    }


    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Courier getItem(int position) {
        // List.get throws for positions outside 0..size-1.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LogUtil.i(TAG, " position:" + position);
        // Only a freshly inflated row looks up its child views; a recycled row already carries its
        // ViewHolder as its tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.courier_item, parent, false);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_scope);
            holder.favourite = (ImageView) convertView.findViewById(R.id.favourite);
            holder.img = (ImageView) convertView.findViewById(R.id.picture);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phoneContainer = (LinearLayout) convertView.findViewById(R.id.phone_container);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Binding runs for new and recycled rows alike, so setUpHolder must set every field on
        // every call to overwrite the previous courier's content.
        setUpHolder(holder, position);
        return convertView;
    }

    /**
     * Called when an avatar download finishes; the full redraw makes getDrawable run again and
     * find the file now in the cache.
     */
    private class DownListener implements RequestManager.DownloadListener {
        @Override
        public void onDownLoad(String url, String path) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an empty URL or while a download is pending, and the caller then shows the
     * placeholder. On a miss in the memory map it checks the file named img_pic_ plus id; for id
     * "1237" that is img_pic_1237 in the cache directory.
     */
    private Drawable getDrawable(String url, String id) {
        Drawable drawable;
        if (TextUtils.isEmpty(url))
            drawable = null;
        else {
            drawable = weakDrawable.get(url);
            if (drawable == null) {
                File img = new File(cache, "img_pic_" + id);
                if (img.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
                    // inDensity is DENSITY_HIGH (240 dpi) and the target is the device density, so
                    // the bitmap is scaled by targetDensity/240; on a 480 dpi screen a 100-pixel
                    // image decodes to 200 pixels.
                    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
                    opts.inScreenDensity = targetDensity;
                    opts.inTargetDensity = targetDensity;
                    BitmapDrawable draw = new BitmapDrawable(BitmapFactory.decodeFile(img.getAbsolutePath(), opts));
                    weakDrawable.put(url, draw);
                    drawable = weakDrawable.get(url);
                } else {
                    // The file is missing, so a download to that path starts; DownListener redraws
                    // the list when it completes, and null is returned for now.
                    DataManager.getInstance().downLoad(new DownListener(), url, img.getAbsolutePath());
                }
            }
        }
        return drawable;
    }

    private void setUpHolder(ViewHolder holder, int position) {
        Courier courier = data.get(position);
        // Couriers show their own name; other entries show the site name.
        holder.name.setText(courier.isCourier() ? courier.name : courier.siteName);
        // A company of Acme becomes "(Acme)"; an empty one shows nothing.
        String company = TextUtils.isEmpty(courier.companyName) ? "" : String.format("(%s)", courier.companyName);
        holder.company.setText(company);
        if (!TextUtils.isEmpty(courier.getAtt())) {
            if ("1".equals(courier.getAtt())) {
                holder.favourite.setImageResource(R.drawable.ac_fav_yes);
            } else {
                holder.favourite.setImageResource(R.drawable.ac_fav_no);
            }
        } else {
            // An empty att is written back to the courier as "0", so later clicks see a non-empty
            // flag.
            courier.setAtt("0");
            holder.favourite.setImageResource(R.drawable.ac_fav_no);
        }
        // INVISIBLE keeps the icon's space in the layout for non-courier entries.
        holder.favourite.setVisibility(courier.isCourier() ? View.VISIBLE : View.INVISIBLE);

        if (nearby) {
            // Keywords longer than 10 characters are cut: "ABCDEFGHIJKL" with distance "1.2km"
            // shows "ABCDEFGHIJ...  1.2km". A keyword of 10 or fewer characters is shown whole,
            // and a null one goes through nullStr.
            if (!TextUtils.isEmpty(courier.getKeyword()) && courier.getKeyword().length() > 10) {
                holder.distance.setText(courier.getKeyword().substring(0, 10) + "...  " + courier.distance);
            } else {
                holder.distance.setText(StringUtils.nullStr(courier.getKeyword()) + "  " + courier.distance);
            }
        } else {
            holder.distance.setText(courier.sendArea);
        }
        // The cache file id joins the phone field and the courier id, while the memory map is
        // keyed by URL.
        Drawable d = getDrawable(courier.img, courier.phone + courier.getId());
        LogUtil.i(TAG, " setupandholder");
        if (d != null) {
            holder.img.setImageDrawable(d);
        } else {
            holder.img.setImageResource(R.drawable.ic_contact_picture);
        }
        ActionClickListener listener = new ActionClickListener(courier);
        // A recycled row still holds the phone views of its previous courier, so they are cleared
        // before new ones are added.
        holder.phoneContainer.removeAllViews();
        LogUtil.e("p:" + courier.phone);
        if (!TextUtils.isEmpty(courier.phone)) {
            // Numbers are separated by semicolons; "111;;222" gives the pieces "111", "" and
            // "222", and the empty piece adds no row.
            String p[] = courier.phone.split(";");
            for (int i = 0; i < p.length; i++) {
                if (!TextUtils.isEmpty(p[i])) {
                    View view = inflater.inflate(R.layout.phone_item, holder.phoneContainer,
                            false);
                    TextView t = (TextView) view.findViewById(R.id.v_tel);
                    t.setText(p[i]);
                    ImageView iv = (ImageView) view.findViewById(R.id.imageview);
                    // The per-number image is hidden, so the number text itself is the tap target.
                    iv.setVisibility(View.GONE);
                    t.setOnClickListener(new DialListener(p[i], courier));
                    holder.phoneContainer.addView(view);
                }
            }
        }
        // Only the favourite icon receives ActionClickListener, so its id selects the favourite
        // case.
        holder.favourite.setOnClickListener(listener);

    }

    /**
     * Dials one number taken from the phone field rather than the whole field.
     */
    private class DialListener implements View.OnClickListener {

        private String phone;
        private Courier courier;

        public DialListener(String p, Courier courier) {
            phone = p;
            this.courier = courier;
        }

        @Override
        public void onClick(View v) {
            // Returns without dialing when the courier has a non-empty flag and there is no login
            // token.
            if (!TextUtils.isEmpty(courier.getAtt()) && TextUtils.isEmpty(DataManager.getInstance().getToken())) {
                return;
            } else {
                // Only couriers without an attention flag or with "0" can be dialed here
                if (!TextUtils.isEmpty(courier.getAtt()) && !courier.getAtt().equals("0")) {
                    return;
                }
                if (TextUtils.isEmpty(courier.getAtt())) {
                    // An empty flag is stored as "0" before the dial screen opens.
                    courier.att = "0";
                }
                context.startActivity(IntentUtils.getDialIntent(this.phone));
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Dial and message log T or M and use the whole phone
     * field. Order sends users without a token to login; otherwise it logs O and opens the order
     * screen with the courier. Favourite toggles the state, and area opens the send-area dialog.
     */
    private class ActionClickListener implements View.OnClickListener {
        Courier courier;

        public ActionClickListener(Courier cour) {
            this.courier = cour;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.call:
                case R.id.v_tel:
                    logToServer(courier.cid, courier.siteId, "T");
                    context.startActivity(IntentUtils.getDialIntent(this.courier.phone));
                    break;
                case R.id.message:
                    logToServer(courier.cid, courier.siteId, "M");
                    context.startActivity(IntentUtils.sendSMS(this.courier.phone, "请输入您的姓名、地址以及手机号"));
                    break;
                case R.id.order:
                    if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        logToServer(courier.cid, courier.siteId, "O");
                        Intent order = IntentUtils.getBtnClickOpenIntent(context, OrderActivity.class);
                        order.putExtra("courier", courier);
                        context.startActivity(order);
                    }
                    break;
                case R.id.favourite:
                    // "A" is passed for every toggle; ToggleListener tells add from remove by the
                    // request token it gets back.
                    DataManager.getInstance().toggleCourierFavState(courier, "A",
                            new ToggleListener(courier));
                    break;
                case R.id.area:
                    showAreaDialog(courier);
                    break;

            }
        }
    }

    private class ViewHolder {
        TextView name;
        TextView company;
        ImageView img;
        TextView distance;
        LinearLayout phoneContainer;
        ImageView favourite;
    }

    /**
     * One dialog serves all couriers; setCourier runs before show so the dialog displays the
     * courier just tapped.
     */
    private void showAreaDialog(Courier courier) {
        if (sAreaDialog == null) {
            sAreaDialog = new SendAreaDialog(context);
            sAreaDialog.setOwnerActivity(context);
        }
        sAreaDialog.setCourier(courier);
        sAreaDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, CourierDetailActivity.class);
        // The courier is taken from the parent's getItemAtPosition, not from data directly.
        Courier c = (Courier) parent.getItemAtPosition(position);
        logToServer(c.cid, c.siteId, "D");
        intent.putExtra("courier", c);
        // Started for a result with request code 1, which the hosting activity receives.
        context.startActivityForResult(intent, 1);
    }

}
