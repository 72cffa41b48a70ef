/*
 * Shows a paged merchant history list and reloads it on request, on a new intent, and when a
 * "broad_merchant_check_in_finish" broadcast arrives. Each load runs MerchantHistoryAsyncTask with
 * the current mPage and updateHandler. The handler parses the "resultJson" string from the message
 * data: a page-1 response resets the page total and builds a new adapter, and a response for any
 * later page is appended. mPage is shared by refresh, "more", the broadcast and the handler, and
 * the handler's choice of path depends on its value when the response arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package newzealand.calmevia.ui.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.adapter.MerchantHistoryAdapter;
import com.calmevia.asynctask.MerchantHistoryAsyncTask;
import com.calmevia.entity.Merchant;

import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.widget.PullToRefreshListView;

import java.util.ArrayList;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

import org.json.JSONException;

/**
 * Activity for show merchant history list.
 */
public class MerchantHistoryActivity extends BaseActivity implements MerchantHistoryAsyncTask.MerchantHistoryFinishListener {
	
	private TextView mTitleTxt;
	private PullToRefreshListView mListView;
	/**
	 * Holds only the latest response's merchants; rows from earlier pages stay in the adapter.
	 */
	private ArrayList<Merchant> listMerchant = new ArrayList<Merchant>();
	private MerchantHistoryAdapter mMerchantHistoryAdapter;
	private LinearLayout mMerchantListEmptyView;
	private LinearLayout mLoadingLay;
	/**
	 * True when the page total is 0; it shows the empty view and is passed to the adapter.
	 */
	private boolean mIsNoData;
	private int mPage = 1;
	/**
	 * Updated only from page-1 responses.
	 */
	private int mTotalPage;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_history_list);
        // Registered here and paired with the unregister in onDestroy, so the reload also runs
        // while the activity is paused.
        registerBroadcastReceiver();
        initViews();
        initData();
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads from page 1, so the list is rebuilt even after loading more.
        mPage = 1;
        initData();
    }
	
	 /**
     * initialize all the views
     */
	private void initViews(){
		mListView = (PullToRefreshListView) findViewById(R.id.merchant_list_lv);
        mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        mListView.setOnRefreshListener(mRefreshListener);
        mListView.setOnMoreListener(mMoreClickListener);  
        mMerchantListEmptyView = (LinearLayout)findViewById(R.id.merchantlist_empty);
        mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);       
	}
	
	private void initData(){
		// Only the first page load shows this view; the handler hides it on every response.
		mLoadingLay.setVisibility(View.VISIBLE);
		new MerchantHistoryAsyncTask(MerchantHistoryActivity.this,mPage, this,updateHandler).execute();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.merchant_history), mContext);
	}
	
	@Override
	protected void onPause() {    
	    super.onPause();
	}
	
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
	    public void onRefresh() {
			// Resetting to 1 makes the handler rebuild the adapter and reread the total instead of
			// appending.
			mPage = 1;
			new MerchantHistoryAsyncTask(MerchantHistoryActivity.this,mPage, MerchantHistoryActivity.this,updateHandler).execute();
	    }
	};
	
	/**
	 * initial the merchant history list
	 */
	private void setListAdapter(){
    	// A new adapter is built on each page-1 response, so a refresh or broadcast reload
    	// replaces the old rows.
    	mMerchantHistoryAdapter = new MerchantHistoryAdapter(mContext,listMerchant,mIsNoData);
		mListView.setAdapter(mMerchantHistoryAdapter);
		loadDataAfter(false);	
		if(mIsNoData){
			mMerchantListEmptyView.setVisibility(View.VISIBLE);
		}else{
			mMerchantListEmptyView.setVisibility(View.GONE);
		}
    }
	 /**
     * After loading the data, should notify the android data had changed to show the new data
     * @param downFlag true after loading more, false after a refresh
     */
	private void loadDataAfter(boolean downFlag){
		// With mTotalPage 4, the footer remains after page 3 and is hidden after page 4; a total
		// of 0 hides it at once.
		if(mTotalPage <= mPage){
        	mListView.missMoreView();
        }else{
        	mListView.showMoreView();
        }
        // Stops the indicator that belongs to the load: the footer after "more", the header after
        // a refresh.
        if(downFlag){
        	mListView.onMoreComplete();
        }else{	        
            mListView.onRefreshComplete();
        }
	}
	
	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		@Override
		public void onMore() {
			// "More" does nothing while a refresh is running, so it cannot raise mPage under a
			// pending page-1 request.
			if(mListView.isRefreshing() == false){
				mListView.onMorePrepare();
				// Raised before sending, for example from 1 to 2, so the response is appended in
				// the handler.
				mPage = mPage + 1;
				new MerchantHistoryAsyncTask(MerchantHistoryActivity.this,mPage, MerchantHistoryActivity.this,updateHandler).execute();
			}
		}
	};
	
	/**
	 * The no-argument constructor ties it to the creating thread's looper, so list updates run on
	 * that thread.
	 */
	Handler updateHandler = new Handler(){     	
    	public void handleMessage(Message msg) {
    		try {
    			mLoadingLay.setVisibility(View.GONE);
    			Bundle data=msg.getData();
    			String resultJson=data.getString("resultJson");
				listMerchant = JsonUtil.getMerchantHistoryList(resultJson);
				// Uses mPage as it is when the message is handled, which a refresh or broadcast
				// may have reset to 1 in the meantime.
				if(mPage==1){
					mTotalPage = JsonUtil.getMerchantHistoryTotal(resultJson);
					if(mTotalPage == 0){
						mIsNoData = true;
					}else{
						mIsNoData = false;
					}
					setListAdapter();
				}else{
					// Appends this page's merchants to the rows the adapter already holds.
					mMerchantHistoryAdapter.addData(listMerchant);
					loadDataAfter(true);
				}
			} catch (JSONException e) {
				// The loading view is already hidden, and the list keeps its previous rows. The load
				// still ends, and a failed more is undone so the next one asks for that page again.
				e.printStackTrace();
				if(mPage > 1){
					mPage--;
					loadDataAfter(true);
				}else{
					loadDataAfter(false);
				}
			}
    	};
    };
	
	/**
     * Finish current activity.
     */
	public void finish(View v){
		finish();
	}

	@Override
	public void onMerchantHistoryFinish(String resultJson) {
		
	}
	
	private BroadcastReceiver mMerchantHistoryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls equals on the action, so an intent with a null action would throw here; a
			// match reloads from page 1.
			if(intent.getAction().equals("broad_merchant_check_in_finish")){
				mPage = 1;
				new MerchantHistoryAsyncTask(MerchantHistoryActivity.this,mPage, MerchantHistoryActivity.this,updateHandler).execute();
			}
		}
	};
    
	public void registerBroadcastReceiver() {  
    	IntentFilter myIntentFilter = new IntentFilter();  
    	myIntentFilter.addAction("broad_merchant_check_in_finish");
    	registerReceiver(mMerchantHistoryBroadcastReceiver, myIntentFilter);  
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered once the activity is destroyed, so the receiver cannot reload into a
		// destroyed activity.
		unregisterReceiver(mMerchantHistoryBroadcastReceiver);
	}
}
