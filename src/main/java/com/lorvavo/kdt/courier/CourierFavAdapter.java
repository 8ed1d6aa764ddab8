/*
 * Binds favourite couriers into courier_item_fav rows. Each row gets the same name, company,
 * distance or send-area line, avatar caching and per-number phone rows as the main courier list,
 * but the favourite icon stays hidden. Every row also gets its own action buttons: dial and SMS on
 * the whole phone field, an order button that opens OrderNotifyActivity, and a tap on the top area
 * that opens the detail screen marked as coming from favourites. These actions log through
 * DataManager.saveCourierLog with a type code. Avatar downloads call notifyDataSetChanged, so rows
 * are rebound once the file exists.
 */
package com.lorvavo.kdt.courier;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.CourierDetailActivity;
import com.lorvavo.kdt.LoginActivity;
import com.lorvavo.kdt.OrderActivity;
import com.lorvavo.kdt.OrderNotifyActivity;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.widget.SendAreaDialog;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Has no item-click handling of its own; each row's top layout carries its own click listener
 * instead.
 */
public class CourierFavAdapter extends BaseAdapter {
    private static final String TAG = "CourierFavAdapter";
    private LayoutInflater inflater;
    private XDBaseActivity context;
    private List<Courier> data;
    /**
     * Decoded avatars keyed by image URL. Entries vanish once their key string is no longer
     * strongly referenced, after which the file is decoded again.
     */
    WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
    /**
     * Absolute path of the DataManager cache directory holding the img_pic_ avatar files.
     */
    String cache;
    /**
     * Chooses keyword plus distance (true) or send area (false) for the third line.
     */
    private boolean nearby = false;
    /**
     * Created lazily by showAreaDialog and reused for later couriers.
     */
    private SendAreaDialog sAreaDialog;
    public XDLocationUtils locationUtils;
    /**
     * Device density in dpi, the target for avatar decoding.
     */
    int targetDensity;

    public CourierFavAdapter(XDBaseActivity con, List<Courier> list) {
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
     * Called only from FavActionClickListener; the row buttons bound in setUpHolder log through
     * saveCourierLog instead. Sends the ids, the static coordinates, the type code and the token,
     * and ignores the result.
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
        // Zero rows when no list is set.
        return data != null ? data.size() : 0;
    }

    @Override
    public Courier getItem(int position) {
        // Throws for an out-of-range position, as List.get does.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LogUtil.i(TAG, " position:" + position);
        // New rows look up their child views once and keep them in the tag; recycled rows skip
        // this.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.courier_item_fav, parent, false);
            holder.company = (TextView) convertView.findViewById(R.id.company_fav);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_scope_fav);
            holder.favourite = (ImageView) convertView.findViewById(R.id.favourite_fav);
            holder.img = (ImageView) convertView.findViewById(R.id.picture_fav);
            holder.name = (TextView) convertView.findViewById(R.id.name_fav);
            holder.phoneContainer = (LinearLayout) convertView.findViewById(R.id.phone_container_fav);
            // Besides the shared fields, the favourite row holds its top area and its phone, SMS
            // and order buttons.
            holder.rlFavLayout = (RelativeLayout) convertView.findViewById(R.id.rl_fav_top);
            holder.acPhone = (ImageButton) convertView.findViewById(R.id.ac_phone);
            holder.acSms = (ImageButton) convertView.findViewById(R.id.ac_sms);
            holder.acOrder = (ImageButton) convertView.findViewById(R.id.ac_order);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        setUpHolder(holder, position);
        return convertView;
    }

    /**
     * Redraws all rows once a download finishes, so getDrawable can load the new file.
     */
    private class DownListener implements RequestManager.DownloadListener {
        @Override
        public void onDownLoad(String url, String path) {
            notifyDataSetChanged();
        }
    }

    /**
     * Memory map first, then the cache file img_pic_ plus id, else a download. Returns null for an
     * empty URL or a missing file, and the caller then shows the placeholder.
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
                    // The file is treated as 240 dpi and decoded for the screen density; on a 320
                    // dpi screen a 120-pixel image comes out at 160 pixels.
                    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
                    opts.inScreenDensity = targetDensity;
                    opts.inTargetDensity = targetDensity;
                    BitmapDrawable draw = new BitmapDrawable(BitmapFactory.decodeFile(img.getAbsolutePath(), opts));
                    weakDrawable.put(url, draw);
                    drawable = weakDrawable.get(url);
                } else {
                    // Starts the download and returns null; DownListener triggers the rebind after
                    // it completes.
                    DataManager.getInstance().downLoad(new DownListener(), url, img.getAbsolutePath());
                }
            }
        }
        return drawable;
    }

    private void setUpHolder(ViewHolder holder, int position) {
        // Final so the anonymous listeners below capture this courier; each bind captures the
        // courier currently at this position.
        final Courier courier = data.get(position);
        holder.name.setText(courier.isCourier() ? courier.name : courier.siteName);
        String company = TextUtils.isEmpty(courier.companyName) ? "" : String.format("(%s)", courier.companyName);
        holder.company.setText(company);
        if (!TextUtils.isEmpty(courier.getAtt())) {
            if ("1".equals(courier.getAtt())) {
                holder.favourite.setImageResource(R.drawable.ac_fav_yes);
            } else {
                holder.favourite.setImageResource(R.drawable.ac_fav_no);
            }
        } else {
            // Normalizes an empty att to "0" on the courier object itself.
            courier.setAtt("0");
            holder.favourite.setImageResource(R.drawable.ac_fav_no);
        }
        // The icon is always GONE in this list, though its image and listener are still set below.
        holder.favourite.setVisibility(View.GONE);

        if (nearby) {
            // Same truncation rule: a 12-character keyword shows its first 10 characters, then
            // "...", two spaces and the distance.
            if (!TextUtils.isEmpty(courier.getKeyword()) && courier.getKeyword().length() > 10) {
                holder.distance.setText(courier.getKeyword().substring(0, 10) + "...  " + courier.distance);
            } else {
                holder.distance.setText(StringUtils.nullStr(courier.getKeyword()) + "  " + courier.distance);
            }
        } else {
            holder.distance.setText(courier.sendArea);
        }
        // The file id is phone plus courier id; the memory key is the URL.
        Drawable d = getDrawable(courier.img, courier.phone + courier.getId());
        LogUtil.i(TAG, " setupandholder");
        if (d != null) {
            holder.img.setImageDrawable(d);
        } else {
            holder.img.setImageResource(R.drawable.ic_contact_picture);
        }
        FavActionClickListener listener = new FavActionClickListener(courier);
        // Removes the previous courier's number rows from a recycled view.
        holder.phoneContainer.removeAllViews();
        // Clearing both listeners resets hasOnClickListeners, so the check below binds them afresh
        // for this courier; otherwise a recycled row would keep acting for the previous courier.
        // If the phone field has no non-empty piece, both buttons stay without a listener.
        holder.acPhone.setOnClickListener(null);
        holder.acSms.setOnClickListener(null);
        LogUtil.e("p:" + courier.phone);
        if (!TextUtils.isEmpty(courier.phone)) {
            // Semicolon-separated numbers; empty pieces such as the middle one in "111;;222" are
            // skipped.
            String p[] = courier.phone.split(";");
            for (int i = 0; i < p.length; i++) {
                if (!TextUtils.isEmpty(p[i])) {
                    View view = inflater.inflate(R.layout.phone_item, holder.phoneContainer,
                            false);
                    TextView t = (TextView) view.findViewById(R.id.v_tel);
                    t.setText(p[i]);
                    final String number = p[i];
                    ImageView iv = (ImageView) view.findViewById(R.id.imageview);
                    // The per-number image dials just this piece and logs T.
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(IntentUtils.getDialIntent(number));
                            DataManager.getInstance().saveCourierLog(courier, "T");
                        }
                    });
                    // The action buttons are bound while handling the first non-empty piece only,
                    // not once per number. They act on the whole phone field.
                    if (!holder.acPhone.hasOnClickListeners()) {
                        holder.acPhone.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                context.startActivity(IntentUtils.getDialIntent(courier.phone));
                                DataManager.getInstance().saveCourierLog(courier, "T");
                            }
                        });
                        holder.acSms.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                context.startActivity(IntentUtils.sendSMS(courier.phone, "请输入您的姓名、地址以及手机号"));
                                DataManager.getInstance().saveCourierLog(courier, "M");
                            }
                        });

                    }
                    holder.phoneContainer.addView(view);
                }
            }
        }
        // Bound on every call regardless of phone numbers. It opens the order notify screen for a
        // result with request code 1, then logs O.
        holder.acOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = IntentUtils.getBtnClickOpenIntent(context, OrderNotifyActivity.class);
                intent.putExtra("courier", courier);
                context.startActivityForResult(intent, 1);
                DataManager.getInstance().saveCourierLog(courier, "O");
            }
        });
        // The extra from=fav tells the detail screen it was opened from this list; D is logged
        // before the screen starts.
        holder.rlFavLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourierDetailActivity.class);
                DataManager.getInstance().saveCourierLog(courier, "D");
                intent.putExtra("courier", courier);
                intent.putExtra("from", "fav");
                context.startActivityForResult(intent, 1);
            }
        });
        holder.favourite.setOnClickListener(listener);

    }


    /**
     * Dispatches on the clicked view's id. Call and message log T or M and use the whole phone
     * field. Order sends users without a token to the login screen, otherwise it logs O and opens
     * OrderActivity. Area shows the send-area dialog.
     */
    private class FavActionClickListener implements View.OnClickListener {
        Courier courier;

        public FavActionClickListener(Courier cour) {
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
                    // An empty token means the user is not logged in, so the login screen opens
                    // instead of the order screen.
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
        RelativeLayout rlFavLayout;
        ImageButton acPhone, acSms, acOrder;
    }

    /**
     * The single dialog is retargeted with setCourier before each show.
     */
    private void showAreaDialog(Courier courier) {
        if (sAreaDialog == null) {
            sAreaDialog = new SendAreaDialog(context);
            sAreaDialog.setOwnerActivity(context);
        }
        sAreaDialog.setCourier(courier);
        sAreaDialog.show();
    }

}
