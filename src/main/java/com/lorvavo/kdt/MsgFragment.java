/*
 * Shows the user's messages newest first inside the main screen, loading pages from the server as
 * the list is scrolled to its end. The constructor hands the layout to IFragment, and fillIn binds
 * the list, resets all paging state and asks for the first page. requestUpdate lets only one
 * request be in flight; onRequestResult clears that guard and, on success, resetAdapter reads
 * DataManager's message list, sets the next page, sorts by time and refreshes the adapter. Errors
 * and row inflation go through the MainActivity passed in.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.kdt.bean.Message;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgFragment extends IFragment implements RequestManager.OnGetDataResult{

	/**
	 * Host activity, used for toasts and for the context that inflates rows.
	 */
	private MainActivity activity;
	private ListView listView;
	private String time = "";
	private int page = 1, count = 20;
	private List<Message> list = new ArrayList<Message>();
	private MsgAdapter adapter = null;
	/**
	 * True while a request is in flight, so repeated idle-scroll events cannot send duplicates.
	 */
	private boolean waitUpdate ;

	public MsgFragment(MainActivity act, ViewGroup content, Bundle save) {
		super(content, R.layout.activity_message);
		this.activity = act;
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
			// page unchanged.
			if(newMsgs.size() > list.size()){
				// Integer division gives the next page, e.g. 40 messages with count 20 gives page
				// 3.
				page = (newMsgs.size()/count+1);
				sortByTime(newMsgs);
			}
		}
	}

	/**
	 * These lifecycle methods have empty bodies, so pausing or stopping leaves requests and the
	 * list as they are.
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
	
	private void sortByTime(List<Message> msgs){
		int len = msgs.size();
		Message[] arr = new Message[len]; 
		msgs.toArray(arr);
		//冒泡法从大到小排序
        for(int i=0; i<len-1; i++){  
            for(int j=0; j<len-i-1; j++){  
                // Swaps only when the earlier time is strictly smaller, so equal times keep their
                // incoming order; every message needs a non-null time.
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
		if(RequestToken.MSG_LIST.equals(requestToken)){
			// A fragment has no RESULT_OK of its own, so the Activity constant is compared.
			if(Activity.RESULT_OK == resultCode){
				resetAdapter();
			}else{
				// data must be non-null here, as toString is called on it directly.
				activity.showToast(data.toString());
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
			// A fresh row is inflated on every call with the host's application context;
			// convertView is not reused.
			View item = View.inflate(activity.getApplicationContext(), R.layout.message_item, null);
			TextView time = (TextView) item.findViewById(R.id.time);
			TextView content = (TextView) item.findViewById(R.id.content);
			time.setText(DateUtils.getIntactTime(msg.getTime()));
			content.setText(msg.getContent());
			return item;
		}
		
	}

	@Override
	protected void fillIn(ViewGroup content) {
		listView = (ListView) id(R.id.list);
		listView.setEmptyView(id(R.id.empty));
		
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
					// Requests when the list is empty or when its last item is visible.
					if(view.getCount() == 0 || lastPos == itemnum-1)
					requestUpdate();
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
		// Resetting here makes each fillIn start from page 1 with an empty list, and clearing
		// waitUpdate keeps a request left from an earlier fill from blocking the new one.
		page = 1;
		count = 20;
		waitUpdate = false;
		list = new ArrayList<Message>();
		time = "";
		// Forces notifyAdapter to attach a fresh adapter to the rebound list.
		adapter = null;
		requestUpdate();
	}
	
}
