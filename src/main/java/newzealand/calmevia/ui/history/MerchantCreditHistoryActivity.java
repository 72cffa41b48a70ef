/*
 * Shows the paged credit-order history of one merchant, whose id comes from the "merchant_id"
 * intent extra. Every load, whether initial, from a new intent, from pull-to-refresh or from
 * "more", runs MerchantCreditOrderHistoryAsyncTask with the current mPage and updateHandler. The
 * handler reads a "resultJson" string from the message data. A page-1 response resets the page
 * total and builds a new adapter, and a response for any later page is appended to the existing
 * adapter. mPage is shared state: refresh and new intents set it to 1, "more" raises it before
 * sending its request, and a parse failure on a later page lowers it again.
 */
package newzealand.calmevia.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevia.adapter.PurchaseHistoryAdapter;
import com.calmevia.asynctask.MerchantCreditOrderHistoryAsyncTask;
import com.calmevia.entity.Order;

import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.widget.PullToRefreshListView;

import java.util.ArrayList;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

import org.json.JSONException;

/**
 * Activity for show purchase history of specific merchant.
 */
public class MerchantCreditHistoryActivity extends BaseActivity implements MerchantCreditOrderHistoryAsyncTask.CreditOrderHistoryFinishListener {
	private RelativeLayout mTitleLay;
	private TextView mTitleTxt;
	private PullToRefreshListView mListView;
	/**
	 * Replaced by each response with only that page's orders; rows from earlier pages live in the
	 * adapter.
	 */
	private ArrayList<Order> listOrder = new ArrayList<Order>();
	private PurchaseHistoryAdapter mPurchaseHistoryAdapter;
	private RelativeLayout mPurchaseListEmptyView;
	private LinearLayout mLoadingLay;
	/**
	 * True when the reported total is 0; it drives both the adapter and the empty view.
	 */
	private boolean mIsNoData;
	private int mPage = 1;
	/**
	 * Set only by page-1 responses and compared with mPage to decide whether to show the "more"
	 * footer.
	 */
	private int mTotalPage;
	private String resultJson;
	private String mMerchantId = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_history_list);
        initViews();
        initData(getIntent());
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads its own merchant id from page 1.
        mPage = 1;
        initData(intent);
    }
	
	 /**
     * initialize all the views
     */
	private void initViews(){
		
		mTitleLay = (RelativeLayout)findViewById(R.id.title);
		mTitleLay.setVisibility(View.VISIBLE);
		mTitleTxt = (TextView)findViewById(R.id.title_center_label);	
		mTitleTxt.setText(getString(R.string.purchase_history));
		
		mListView = (PullToRefreshListView) findViewById(R.id.merchant_list_lv);
        mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        mListView.setOnRefreshListener(mRefreshListener);
        mListView.setOnMoreListener(mMoreClickListener);  
        mPurchaseListEmptyView = (RelativeLayout)findViewById(R.id.purchaselist_empty);
        mLoadingLay = (LinearLayout)findViewById(R.id.loading_lay);       
	}
	
	/**
     * initialize the activity data
     * @param mIntent intent carrying the merchant id
     */
	private void initData(Intent mIntent){
		mMerchantId = mIntent.getStringExtra("merchant_id");
    	// A missing or empty id closes the screen without a request. The return is needed because
    	// finish() does not stop this method.
    	if(mMerchantId==null || mMerchantId.equals("")){
    		finish();
    		return;
    	}
    	mLoadingLay.setVisibility(View.VISIBLE);
    	// The task gets both the listener and updateHandler; in this class only the handler
    	// changes the list.
    	new MerchantCreditOrderHistoryAsyncTask(MerchantCreditHistoryActivity.this,mMerchantId,mPage, this,updateHandler).execute();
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
			// Going back to 1 sends the response down the handler's page-1 path, which rereads the
			// total and rebuilds the adapter.
			mPage = 1;
			new MerchantCreditOrderHistoryAsyncTask(MerchantCreditHistoryActivity.this,mMerchantId, mPage, MerchantCreditHistoryActivity.this,updateHandler).execute();
	    }
	};
	
	/**
	 * initial the merchant history list
	 */
	private void setListAdapter(){
    	// A new adapter is built for each page-1 response, so a refresh drops the rows loaded
    	// before.
    	mPurchaseHistoryAdapter = new PurchaseHistoryAdapter(mContext,listOrder,mIsNoData,"order_type_credit");
		mListView.setAdapter(mPurchaseHistoryAdapter);
		loadDataAfter(false);
		
		if(mIsNoData){
			mPurchaseListEmptyView.setVisibility(View.VISIBLE);
		}else{
			mPurchaseListEmptyView.setVisibility(View.GONE);
		}
    }
	 /**
     * After loading the data, should notify the android data had changed to show the new data
     * @param downFlag true after loading more, false after a refresh
     */
	private void loadDataAfter(boolean downFlag){
		// With mTotalPage 3, the footer stays after page 2 and is hidden after page 3; a total of
		// 0 hides it on page 1.
		if(mTotalPage <= mPage){
        	mListView.missMoreView();
        }else{
        	mListView.showMoreView();
        }
		
        // Ends whichever indicator started the load: the "more" footer or the pull-to-refresh
        // header.
        if(downFlag){
        	mListView.onMoreComplete();
        }else{	        
        	mListView.onRefreshComplete();
        }
	}
	
	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		@Override
		public void onMore() {
			// Ignores "more" while a refresh is pending, so the two cannot both change mPage.
			if(mListView.isRefreshing() == false){
				mListView.onMorePrepare();
				// Raised before the request so the handler sees, for example, page 2 and appends
				// instead of rebuilding.
				mPage = mPage + 1;
				new MerchantCreditOrderHistoryAsyncTask(MerchantCreditHistoryActivity.this,mMerchantId, mPage, MerchantCreditHistoryActivity.this,updateHandler).execute();
			}
		}
	};
	
	 /**
	  * Made with the no-argument constructor, so it uses the looper of the thread that creates the
	  * activity, and handleMessage runs on that thread.
	  */
	 Handler updateHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		try {
    			mLoadingLay.setVisibility(View.GONE);
    			Bundle data=msg.getData();
    			String resultJson=data.getString("resultJson");
				listOrder = JsonUtil.getOrderHistoryList(resultJson);
				// Checks mPage when the response is handled, not when it was requested, so a later
				// refresh or "more" changes which path this response takes.
				if(mPage==1){
					mTotalPage = JsonUtil.getMerchantHistoryTotal(resultJson);
					if(mTotalPage == 0){
						mIsNoData = true;
					}else{
						mIsNoData = false;
					}
					setListAdapter();
				}else{
					mPurchaseHistoryAdapter.addData(listOrder);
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

	@Override
	public void onCreditOrderHistoryFinish(String resultJson) {
		
	}
	
	/**
     * Finish current activity.
     */
	public void finish(View v){
		finish();
	}
}
