/*
 * Shows a list of courier orders with two tabs: one-click orders rebuilt from the local history
 * kept by DataManager, and full orders fetched page by page from the server. Both tabs fill the
 * same dataList, which TempAdapter renders. Tab clicks, pull-to-refresh and scrolling to the
 * bottom set page and the refresh flag, then call either getTheLocalOrder or updateData. Server
 * pages arrive in onRequestResult, which appends them and recomputes the next page. Opening the
 * local tab also checks the saved login and may start LoginActivity, whose result is handled in
 * onActivityResult.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.bean.Page;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.view.SegmentView;
import com.lorvavo.kdt.widget.PullToRefreshListView;
import com.lorvavo.log.LogUtil;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the RequestManager callback, so every request started with this as listener,
 * including the silent login, reports back through onRequestResult.
 */
public class OrderListFragment extends XDBaseActivity implements RequestManager.OnGetDataResult
{
	/**
	 * One shared formatter produces the time string sent with each server list request.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SegmentView svOrderTitle;
	private ImageView ivOrderWaiting;			// 正在加载图标顶层
	private PullToRefreshListView listView;
	/**
	 * Starts at 0 but is set to 1 in fillIn before any request is made.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server, also used to work out the next page number from the loaded
	 * count.
	 */
	private int num = 10;
	private MainActivity parent;
	private TempAdapter adapter = null;
	private List<Order> dataList = new ArrayList<Order>();
	/**
	 * Set by refresh(); while true, updateData sends an empty time, and updateAdapter ends the
	 * pull-to-refresh animation.
	 */
	private boolean refresh = false;
	private Toast toast;
	/**
	 * Total number of server orders, taken from the last Page result; scrolling loads more only
	 * while fewer than this are loaded.
	 */
	private int count;
	private ImageView noOrderIv;
	private String currentTime;
	// 登录界面的请求码
	private static final int LOGIN_STATUS = 11;
	/**
	 * Raw local history rows; each map holds one one-click order, keyed by field name.
	 */
	private List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_list);
		fillIn();
	}

	protected void fillIn()
	{
		ivOrderWaiting = (ImageView) findViewById(R.id.iv_order_wating);
		svOrderTitle = (SegmentView) findViewById(R.id.sv_order_title);
		parent = MainActivity.getInstance();
		page = 1;
		listView = (PullToRefreshListView) findViewById(R.id.lv_order);
		final TextView oneClickTab = svOrderTitle.getSegTv1();
		final TextView fullTab = svOrderTitle.getSegTv2();
		oneClickTab.setText("一键单");
		fullTab.setText("完整单");
		oneClickTab.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each tab hides the list and the empty image and shows the waiting icon until
				// updateAdapter runs.
				listView.setVisibility(View.GONE);
				noOrderIv.setVisibility(View.GONE);
				ivOrderWaiting.setVisibility(View.VISIBLE);
				svOrderTitle.segTv1Sel();
				getTheLocalOrder();
			}
		});
		fullTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listView.setVisibility(View.GONE);
				noOrderIv.setVisibility(View.GONE);
				ivOrderWaiting.setVisibility(View.VISIBLE);
				svOrderTitle.segTv2Sel();
				// The list is emptied and loading starts again from page 1, so one-click rows are
				// not mixed with server rows.
				dataList.clear();
				page = 1;
				updateData();
			}
		});
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
			    // A local row is one whose local flag is "1"; the id passed to the detail screen
			    // is the adapter item id, which TempAdapter parses from the order code.
			    Order order = (Order)listView.getItemAtPosition(position);
				if(!(order == null) && !TextUtils.isEmpty(order.getLocal()) && "1".equals(order.getLocal()))
				{
					showToast("一键下单的订单不支持查看订单详情");
				}
				else
				{
					Intent i = IntentUtils.getBtnClickOpenIntent(OrderListFragment.this, OrderDetailActivity.class);
					i.putExtra("id", id);
					startActivity(i);
				}
			}
		};
		listView.setOnItemClickListener(listener);
		PullToRefreshListView.OnPullDownRefreshListener refreshListener = new PullToRefreshListView.OnPullDownRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Index 0 is the one-click tab, so a pull there rebuilds the local list instead of
				// asking the server.
				if (svOrderTitle.getSelectIndex() == 0)
				{

					refresh();
					getTheLocalOrder();
				} 
				else
				{
					refresh();
					updateData();
				}
			}
		};
		listView.setOnRefreshListener(refreshListener);

		PullToRefreshListView.OnScrollStateChangeListener scrollListener = new PullToRefreshListView.OnScrollStateChangeListener()
		{
			@Override
			public void onScrollStateChanged(int state)
			{
				LogUtil.i("停止" + state + "----0");
				// Loads more only after scrolling stops, when the last visible position equals the
				// number of loaded orders and the server total is larger. With 10 orders loaded
				// and count 25, last visible position 10 triggers a request for the page in page.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					int lastVisiblePosition = listView.getLastVisiblePosition();
					int size = dataList.size();
					LogUtil.i(size + "~~~~" + lastVisiblePosition);
					if (lastVisiblePosition == size && dataList.size() < count)
					{
						LogUtil.i("请求新数据");
						updateData();
					}
				}
			}
		};
		listView.setOnScrollStateChangeListener(scrollListener);
		noOrderIv = (ImageView) findViewById(R.id.iv_no_order);
		// Sets the initial request time; updateData sets it again before every request.
		currentTime = format.format(new Date());
		ivOrderWaiting.setVisibility(View.VISIBLE);
		noOrderIv.setVisibility(View.GONE);
		// 调用getTheLocalOrder得到本地订单
		getTheLocalOrder();
	}

	/**
	 * 得到本地订单数据
	 */
	private void getTheLocalOrder()
	{
		// Rebuilds dataList from the local history and then decides whether a login is needed. The
		// list is cleared first, so repeated calls do not stack copies of the same orders.
		maps = DataManager.getInstance().getLocalHistory();
		// dataList里面的数据不清空，就会重复添加订单数据
		if (dataList != null && dataList.size() > 0)
		{
			dataList.clear();
		}
		Order order = null;
		for (int j = 0; j < maps.size(); j++)
		{
			HashMap<String, String> map = maps.get(j);
			order = new Order();
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Entries with an empty key are skipped, and keys that match none of the branches
				// below are ignored.
				if (TextUtils.isEmpty(key))
				{
					continue;
				}
				if ("code".equals(key))
				{
					order.setCode(value);
				}
				else if ("barcode".equals(key))
				{
					// 运单号不写入订单
				}
				else if ("companyname".equals(key))
				{
					order.setCompanyName(value);
				}
				else if ("status".equals(key))
				{
					order.setStatus(value);
				}
				else if ("contact".equals(key))
				{
					order.setSendName(value);
				}
				else if ("address".equals(key))
				{
					order.setSendAddress(value);
				}
				else if ("date".equals(key))
				{
					order.setDate(value);
				}
				else if ("cname".equals(key))
				{
					order.setCouriername(value);
				}
				else if ("cancel".equals(key))
				{
					order.setCancel(value);
				}
				else if ("telephone".equals(key))
				{
					order.setCourierPhone(value);
				}
			}
			// Every order built here gets a fixed receiver label and local flag "1". The click
			// handler and the adapter use that flag to block the detail screen and the cancel
			// button.
			order.setReceiverName("此单为一键下单");
			order.setLocal("1");
			dataList.add(order);
			
		}
		// 先获取登录时保存的用户名和密码，进行“免多登陆”
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		// With no saved login time the default 0 makes aftertime the full current epoch time, so
		// the login branch below always runs.
		long logintime = preferences.getLong("logintime", 0);
		long aftertime = System.currentTimeMillis() - logintime;
		System.out.println("离登录时间过去了" + aftertime + "-------------登录的时间为" + logintime + "OrderListFragement");
		// Logs in again when more than 1,500,000 ms (25 minutes) have passed since the saved login
		// time, or when DataManager has no token.
		if(aftertime > 1500000L || TextUtils.isEmpty(DataManager.getInstance().getToken()))
		{
			String usersaved = preferences.getString("user", "");
			String pswdsaved = preferences.getString("password", "");
			// Opens the login screen only when both saved values are empty. The early return skips
			// updateAdapter, so the waiting icon stays until onActivityResult reloads the list.
			if (TextUtils.isEmpty(usersaved) && TextUtils.isEmpty(pswdsaved))
			{
				Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, LOGIN_STATUS);
				return;
			}
			System.out.println("用户名" + usersaved);
			boolean is_save = preferences.getBoolean("is_save", false);
			// Logs in in the background only when is_save is true. The login result is not an
			// ORDER_LIST token, so onRequestResult does nothing with it, and the local list is
			// shown at once.
			if (is_save)
			{
				DataManager.getInstance().login(
						usersaved,
						pswdsaved,
						PhoneUtil.getDeviceId((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)),
						this, new String(), new String());
			}	
		}
		// 调用updateAdapter方法刷新UI
		updateAdapter();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/** 请求订单列表数据 */
	private void updateData()
	{
		// Asks the server for page page of num orders. A refresh sends an empty time; any other
		// request sends the current time. The reply arrives in onRequestResult.
		if(refresh)
		{
			currentTime = "";
		}
		else
		{
			currentTime = format.format(new Date());
		}
		DataManager.getInstance().requestForResult(RequestToken.ORDER_LIST, OrderListFragment.this,
				RequestToken.ORDER_LIST.makeRequestParam(page, num, currentTime, 1, DataManager.getInstance().getToken()));
	}

	private void updateAdapter()
	{
		// Hides the waiting icon and shows the list, whatever state the request ended in.
		ivOrderWaiting.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (refresh)
		{
			listView.onRefreshComplete();
		}
		// Creates the adapter once. After that it re-attaches the adapter if the list lost it,
		// then notifies it so rows are redrawn from dataList.
		if (adapter == null)
		{
			adapter = new TempAdapter();
			listView.setAdapter(adapter);
		}
		else
		{
			if (null == listView.getAdapter())
			{
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		// 无订单时显示没有订单图标
		if (dataList.size() == 0)
		{
			noOrderIv.setVisibility(View.VISIBLE);
		}
		else
		{
			noOrderIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Leaving this screen calls showCreateOrder on the activity from
		// MainActivity.getInstance().
		parent.showCreateOrder();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 销毁的时候清空订单记录
		if(dataList != null && dataList.size() > 0)
		{
			dataList.clear();
		}
	}

	/** 刷新订单列表 */
	public void refresh()
	{
		// Restarts paging at 1 and clears the list. The refresh flag also makes the next non-empty
		// server page clear the list again before appending.
		page = 1;
		refresh = true;
		if (dataList != null && dataList.size() > 0)
		{
			dataList.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request is handled. No data or a failed login falls back to the local
		// orders; a success loads the server list from the current page.
		if (requestCode == LOGIN_STATUS)
		{
			if (data == null)
			{
				getTheLocalOrder();
				return;
			}
			boolean loginSuccess = data.getBooleanExtra("success", false);
			if (loginSuccess)
			{
				 updateData();
			}
			else
			{
				getTheLocalOrder();
			}
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data)
	{
		// Runs for every callback, so the waiting icon is cleared even when the token is not
		// ORDER_LIST.
		listView.setVisibility(View.VISIBLE);
		ivOrderWaiting.setVisibility(View.GONE);
		if (RequestToken.ORDER_LIST.equals(requestToken))
		{
			listView.onRefreshComplete();
			// For ORDER_LIST, RESULT_OK counts as success and data is a Page of orders. For
			// any other code, data is shown as a message.
			if (resultCode == Activity.RESULT_OK)
			{
				Page<Order> pageResult = (Page<Order>) data;
				if (Activity.RESULT_OK == resultCode && pageResult != null)
				{
					// count is updated from any non-null page, even one with no rows.
					count = pageResult.getCount();
					List<Order> result = pageResult.getList();
					if (result != null && result.size() > 0)
					{
						// On a refresh the list is cleared here, just before the first rows
						// arrive, and the server search time is kept as currentTime.
						if (refresh)
						{
							refresh = false;
							dataList.clear();
							currentTime = pageResult.getSearchTime();
						}
						// If the first returned order is already in the list, the page is dropped.
						// The method then returns without calling updateAdapter.
						if (dataList.contains(result.get(0)))
						{
							return;
						}
						dataList.addAll(result);
						// Computes the next page from how many orders are loaded. With 20 orders
						// and num 10 it gives 3; with 15 it gives 2, so the partial page is
						// requested again.
						page = dataList.size() / num + 1;
					}
					else
					{
						LogUtil.e("未请求到新数据");
					}
				}
				// Redraws even when the page was null or empty, so the list reappears and the
				// empty image matches dataList.
				updateAdapter();
			}
			else
			{
				if (!TextUtils.isEmpty(data.toString()) && getString(R.string.user_validate_failure).equals(data.toString()))
				{
					showToast(data.toString());
					updateAdapter();
				}
				else
				{
					showToast(data.toString());
					updateAdapter();
				}
			}
		}
	}

	@Override
	public void showToast(String msg)
	{
		// Creates one Toast and reuses it, so a new message replaces the text on screen instead of
		// queueing another toast.
		if (toast == null)
		{
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	@SuppressWarnings("unused")
	private String getState(String flag)
	{
		return "1".equals(flag) ? "已提交" : "2".equals(flag) ? "已应答" : "3".equals(flag) ? "已取件" : "已收件";
	}

	@Override
	public LayoutInflater getLayoutInflater()
	{
		return LayoutInflater.from(this);
	}

	/**
	 * Caches one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView name;
		TextView time;
		TextView ccname;
		TextView cname;
		TextView oid;
		TextView state;
		Button cancel;
		TextView orderTv;
		TextView phone;
	}

	/**
	 * Sends a cancel request for the order code with the current token. The reply goes to the
	 * given listener.
	 */
	public void cancelOrder(String id, RequestManager.OnGetDataResult result)
	{
		DataManager.getInstance().requestForResult(RequestToken.CANCEL_ORDER, result,
				RequestToken.CANCEL_ORDER.makeRequestParam(id, DataManager.getInstance().getToken()));
	}

	/**
	 * Built per row with that row's holder, order code and local flag. Its request callback is
	 * empty, so the row is updated on click, before and apart from any server reply.
	 */
	private class CancelListener implements View.OnClickListener, RequestManager.OnGetDataResult
	{
		ViewHolder holder;
		String oid;
		int position;
		String local;
		
		public CancelListener(ViewHolder viewHolder, int index, String id, String localFlag) 
		{
			holder = viewHolder;
			oid = id;
			position = index;
			local = localFlag;
		}

		@Override
		public void onRequestResult(RequestToken requestToken, int resultCode, Object data)
		{
		}

		@Override
		public void onClick(View v)
		{
			LogUtil.i("取消订单");
			// Hides the button and marks the row cancelled in the view at once. dataList is not
			// changed, so a later redraw shows the order's stored values again.
			holder.cancel.setVisibility(View.GONE);
			holder.state.setText("已取消");
			
			// 一键单只更新本地记录，完整单请求服务器取消
			if(!TextUtils.isEmpty(local) && "1".equals(local))
			{
				DataManager.getInstance().updateLocalHistory(oid);
			}
			else{
				cancelOrder(oid, this);
			}
		}
	}

	/**
	 * Reads dataList directly on every call, so it must be notified after dataList changes, which
	 * updateAdapter does.
	 */
	private class TempAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The item id is the order code parsed as a long. A code that is not numeric throws
			// NumberFormatException.
			return Long.parseLong(dataList.get(i).getCode());
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and caches the views only for a new row; a recycled row reuses its cached
			// holder.
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.orderlist_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.oid = (TextView) view.findViewById(R.id.oid);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.state = (TextView) view.findViewById(R.id.state);
				holder.ccname = (TextView) view.findViewById(R.id.courier_company);
				holder.cname = (TextView) view.findViewById(R.id.courier_name);
				holder.cancel = (Button) view.findViewById(R.id.cancel_order);
				holder.orderTv = (TextView) view.findViewById(R.id.tv_order);
				holder.phone = (TextView) view.findViewById(R.id.tv_courier_phone_number);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			final Order o = dataList.get(position);
			holder.name.setText(o.getReceiverName());
			holder.time.setText(o.getDate());
			holder.oid.setText(o.getBarCode() == null ? "" : o.getBarCode());
			holder.orderTv.setText(o.getCode());
			holder.phone.setText(o.getCourierPhone());
			final String phonenumber = o.getCourierPhone();
			// The click listener is set again on every bind because the row may be recycled from
			// another order. An empty number does nothing.
			holder.phone.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (!TextUtils.isEmpty(phonenumber))
					{
						mContext.startActivity(IntentUtils.getDialIntent(phonenumber));
					}
				}
			});
			String flag = o.getStatus();
			// Local orders never get a cancel button. Server orders get one only with status "1"
			// and a cancel value other than 5 or 6; the button then replaces the phone number.
			if ("1".equals(o.getLocal()))
			{
				holder.cancel.setVisibility(View.GONE);
				holder.phone.setVisibility(View.VISIBLE);
			}
			else if ("1".equals(flag) &&    6 != Integer.parseInt(o.getCancel()) && 5 != Integer.parseInt(o.getCancel()) )
			{
				holder.cancel.setVisibility(View.VISIBLE);
				holder.phone.setVisibility(View.GONE);
				holder.cancel.setOnClickListener(new CancelListener(holder, position, o.getCode(), o.getLocal()));
			}
			else
			{
				holder.cancel.setVisibility(View.GONE);
				holder.phone.setVisibility(View.VISIBLE);
			}
			// Maps status "1" to "4" to labels. Any other status leaves the label text unchanged.
			if ("1".equals(flag))
			{
				holder.state.setText("状态：已提交");
			}
			else if ("2".equals(flag))
			{
				holder.state.setText("状态：已响应");
			}
			else if ("3".equals(flag))
			{
				holder.state.setText("状态：已取件");
			}
			else if ("4".equals(flag))
			{
				holder.state.setText("状态：已收件");
			}
			
			// Runs after the status label, so cancel value 5 or 6 overrides it, and 6 also hides
			// the phone. Every row's cancel value must parse as an integer.
			if(5== Integer.parseInt(o.getCancel()))
			{
				holder.state.setText("状态：已取消");
			}
			else if(6== Integer.parseInt(o.getCancel()))
			{
				holder.state.setText("状态：已删除");
				holder.phone.setVisibility(View.GONE);
			}
			
			holder.cname.setText(o.getCouriername());
			holder.ccname.setText("(" + o.getCompanyName() + ")");
			// Keeps the button from taking focus, so tapping elsewhere in the row still fires the
			// list's item click.
			holder.cancel.setFocusable(false);
			return view;
		}
	}

	private class OrderAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// 以订单号作为条目id
			return Long.parseLong(dataList.get(i).getCode());
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder;
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.orderlist_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.oid = (TextView) view.findViewById(R.id.oid);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.state = (TextView) view.findViewById(R.id.state);
				holder.ccname = (TextView) view.findViewById(R.id.courier_company);
				holder.cname = (TextView) view.findViewById(R.id.courier_name);
				holder.cancel = (Button) view.findViewById(R.id.cancel_order);
				holder.orderTv = (TextView) view.findViewById(R.id.tv_order);
				holder.phone = (TextView) view.findViewById(R.id.tv_courier_phone_number);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			final Order o = dataList.get(position);
			holder.name.setText(o.getReceiverName());
			holder.time.setText(o.getDate());
			holder.oid.setText(o.getBarCode() == null ? "" : o.getBarCode());
			holder.orderTv.setText(o.getCode());
			holder.phone.setText(o.getCourierPhone());
			final String phonenumber = o.getCourierPhone();
			holder.phone.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (!TextUtils.isEmpty(phonenumber))
					{ 
						mContext.startActivity(IntentUtils.getDialIntent(phonenumber));
					}
				}
			});
			String flag = o.getStatus();
			if ("1".equals(o.getLocal()))
			{
				holder.cancel.setVisibility(View.GONE);
				holder.phone.setVisibility(View.VISIBLE);
			}
			else if ("1".equals(flag) &&    6 != Integer.parseInt(o.getCancel()) && 5 != Integer.parseInt(o.getCancel()) )
			{
				holder.cancel.setVisibility(View.VISIBLE);
				holder.phone.setVisibility(View.GONE);
				holder.cancel.setOnClickListener(new CancelListener(holder, position, o.getCode(), o.getLocal()));
			}
			else
			{
				holder.cancel.setVisibility(View.GONE);
				holder.phone.setVisibility(View.VISIBLE);
			}
			if ("1".equals(flag))
			{
				holder.state.setText("状态：已提交");
			}
			else if ("2".equals(flag))
			{
				holder.state.setText("状态：已响应");
			}
			else if ("3".equals(flag))
			{
				holder.state.setText("状态：已取件");
			}
			else if ("4".equals(flag))
			{
				holder.state.setText("状态：已收件");
			}

			if(5== Integer.parseInt(o.getCancel()))
			{
				holder.state.setText("状态：已取消");
			}
			else if(6== Integer.parseInt(o.getCancel()))
			{
				holder.state.setText("状态：已删除");
				holder.phone.setVisibility(View.GONE);
			}
			holder.cname.setText(o.getCouriername());
			holder.ccname.setText("(" + o.getCompanyName() + ")");
			holder.cancel.setFocusable(false);
			return view;
		}
	}
}
