/*
 * Shows the user's messages newest first, loading pages from the server as the list is scrolled to
 * its end. onCreate wires the scroll listener and asks for the first page; every request goes
 * through requestUpdate, which lets only one be in flight. When a result arrives, onRequestResult
 * clears that guard and, on success, resetAdapter reads the message list held by DataManager
 * rather than the callback data. If that list grew, it sets the next page, sorts by time and
 * refreshes the adapter.
 */
package com.lorvavo.kdt;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.bean.Message;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageActivity extends XDBaseActivity implements RequestManager.OnGetDataResult{

	private ListView listView;
	/**
	 * Sent as the time parameter of each request; nothing in this class changes it from empty.
	 */
	private String time = "";
	/**
	 * Next page to request and page size; count also divides the total in resetAdapter.
	 */
	private int page = 1, count = 20;
	private List<Message> list = new ArrayList<Message>();
	private MsgAdapter adapter = null;
	/**
	 * True while a request is in flight, so repeated idle-scroll events cannot send duplicates.
	 */
	private boolean waitUpdate ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemnum = listView.getCount();
				int lastPos = listView.getLastVisiblePosition();
				LogUtil.i(itemnum+"~~~"+lastPos);
				switch (scrollState) {
				case SCROLL_STATE_FLING: //滑动状态
					break;
				case SCROLL_STATE_IDLE:  //静止状态
					// Requests when the list is empty or its last item is visible; e.g. 20 items
					// with last visible position 19 triggers a load.
					if(view.getCount() == 0 || lastPos == itemnum-1){
						log.w("请求新数据");
						requestUpdate();
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:  //触摸状态
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}            
		});
		requestUpdate();
	}
	
	private void requestUpdate(){
		if(!waitUpdate){
			waitUpdate = true;
			DataManager
				.getInstance().requestForResult(RequestToken.MSG_LIST ,this, 
						RequestToken.MSG_LIST.makeRequestParam(
							time , page , count , null ,
							DataManager.getInstance().getToken()
						));
		}
	}
	
	private void resetAdapter(){
		List<Message> newMsgs = DataManager.getInstance().getMessageList();
		if(newMsgs != null){
			// Only a larger list replaces the shown one; the same size or fewer leaves list and
			// page as they are.
			if(newMsgs.size() > list.size()){
				// Integer division gives the next page, e.g. 40 messages with count 20 gives page
				// 3, and 25 messages gives page 2.
				page = (newMsgs.size()/count+1);
				sortByTime(newMsgs);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Swaps only when the earlier time is strictly smaller, so messages with equal times keep
	 * their incoming order; every message needs a non-null time.
	 */
	private void sortByTime(List<Message> msgs){
		int len = msgs.size();
		Message[] arr = new Message[len]; 
		msgs.toArray(arr);
		//冒泡法从大到小排序
        for(int i=0; i<len-1; i++){  
            for(int j=0; j<len-i-1; j++){  
                if(arr[j].getTime().getTime()<arr[j+1].getTime().getTime()){  
                	Message temp = arr[j];
                	arr[j] = arr[j+1];
                	arr[j+1] = temp;
				}
			}
		}
		// The result is a fixed-size list backed by the sorted array.
		list = Arrays.asList(arr);
		notifyAdapter();
	}
	
	private void notifyAdapter(){
		// The first call creates and attaches the adapter; later calls only tell it the data
		// changed.
		if(adapter==null){
			adapter = new MsgAdapter();
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		waitUpdate = false;
		// The guard is cleared for every callback, but only MSG_LIST results are acted on.
		if(RequestToken.MSG_LIST.equals(requestToken)){
			if(RESULT_OK == resultCode){
				resetAdapter();
			}else{
				// data must be non-null here, as toString is called on it directly.
				showToast(data.toString());
			}
		}
	}
	
	private class MsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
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
			Message msg = list.get(position);
			// A fresh row is inflated on every call; convertView is not reused.
			View item = View.inflate(getApplicationContext(), R.layout.message_item, null);
			TextView time = (TextView) item.findViewById(R.id.time);
			TextView content = (TextView) item.findViewById(R.id.content);
			time.setText(DateUtils.getIntactTime(msg.getTime()));
			content.setText(msg.getContent());
			return item;
		}
	}
	
}
