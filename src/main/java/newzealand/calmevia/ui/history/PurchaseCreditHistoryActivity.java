/*
 * Shows a paged list of credit orders that CreditOrderHistoryAsyncTask fetches one page at a time
 * and returns as JSON through updateHandler. mPage is shared state: onCreate, onNewIntent,
 * pull-to-refresh and the finished-order broadcast each start a load with it at 1, while the more
 * control raises it before each load. For page 1 the handler reads the page total and builds a new
 * adapter, and for any later page it appends to the existing adapter. loadDataAfter then shows or
 * hides the more control by comparing the page with that total, and ends the matching refresh or
 * more animation.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevia.adapter.PurchaseHistoryAdapter;
import com.calmevia.asynctask.CreditOrderHistoryAsyncTask;
import com.calmevia.entity.Order;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.JsonUtil;
import com.calmevia.widget.PullToRefreshListView;

import java.util.ArrayList;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

import org.json.JSONException;

public class PurchaseCreditHistoryActivity extends BaseActivity implements CreditOrderHistoryAsyncTask.CreditOrderHistoryFinishListener{

	private PullToRefreshListView mListView;
	/**
	 * Read only from page 1 responses; zero marks the list as empty.
	 */
	private int mTotalPage;
	private LinearLayout  mLoadingLay;
	private PurchaseHistoryAdapter mPurchaseHistoryAdapter;
	/**
	 * Derived from mTotalPage == 0, then passed to the adapter and used to switch the empty view.
	 */
	private boolean mIsNoData;
	/**
	 * Holds only the most recent page, because every handler message replaces it.
	 */
	private ArrayList<Order> listOrder = new ArrayList<Order>();
	/**
	 * 1-based number of the page last requested; the handler reads it to choose between rebuilding
	 * and appending.
	 */
	private int mPage = 1;
	private RelativeLayout  mTitleLay;
	private RelativeLayout  mPurchaseListEmptyView;
	private String resultJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_history_list);
		initViews();
		// Must follow initViews, because it makes mLoadingLay visible.
		initData();
	}
	
	@Override 
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent); 
        // Reloads from page 1, so the result replaces the list even after paging past page 1.
        mPage = 1;
        initData();
    }

	private void initViews() {
		// Registers the finished-order receiver before the first load starts; onDestroy
		// unregisters it.
		registerBroadcastReceiver();
		mTitleLay = (RelativeLayout) findViewById(R.id.title);
		mTitleLay.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.merchant_list_lv);
		// Keeps row children from taking focus, leaving focus with the list itself.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnMoreListener(mMoreClickListener);
		mPurchaseListEmptyView = (RelativeLayout) findViewById(R.id.purchaselist_empty);
        mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);
	}
	
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		public void onRefresh() {
			// Going back to page 1 makes updateHandler rebuild the adapter and reread the page
			// total.
			mPage = 1;
			new CreditOrderHistoryAsyncTask(PurchaseCreditHistoryActivity.this, mPage, PurchaseCreditHistoryActivity.this, updateHandler).execute();
		}
	};
	
	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		
		public void onMore() {
			// No more load starts while a refresh is running, so mPage is not raised while a
			// refresh resets it to 1.
			if (!mListView.isRefreshing()) {
				mListView.onMorePrepare();
				// Raised before the task starts so the handler sees a page above 1 and appends;
				// page 2 of 4, for example, keeps the more control shown.
				mPage++;
				new CreditOrderHistoryAsyncTask(PurchaseCreditHistoryActivity.this, mPage, PurchaseCreditHistoryActivity.this, updateHandler).execute();
			}
		}
	};
	

	/**
	 * Receives the order history JSON loaded by the async task and shows it.
	 */
	Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				mLoadingLay.setVisibility(View.GONE);
				// The task puts its JSON in the message bundle under resultJson; this local hides
				// the field of the same name.
				String resultJson = msg.getData().getString("resultJson");
				listOrder = JsonUtil.getOrderHistoryList(resultJson);
				if(mPage==1){
					mTotalPage = JsonUtil.getMerchantHistoryTotal(resultJson);
					if(mTotalPage == 0){
						mIsNoData = true;
					}else{
						mIsNoData = false;
					}
					setListAdapter();
				}else{
					// Appends to the adapter that the page 1 load built.
					mPurchaseHistoryAdapter.addData(listOrder);
					// Compares the page just added with the total read from page 1, so with 3
					// pages the third load hides the more control.
					loadDataAfter(true);
				}
				
				// Wrapped on its own so that a failure while writing the log leaves the already
				// updated list alone.
				try {
					String logLine = "purchaselist result: page " + mPage + ", "
							+ (listOrder == null ? 0 : listOrder.size()) + " entries\n";
					CustomExceptionHandler.saveToSD(logLine,
                            "UCubeLog.txt");
					CustomExceptionHandler.saveToSD(logLine,
                            "UCubeDataLog.txt");
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			} catch (JSONException e) {
				e.printStackTrace();
				// The load still ends, and a failed more is undone so the next one asks for that
				// page again.
				if (mPage > 1) {
					mPage--;
					loadDataAfter(true);
				} else {
					loadDataAfter(false);
				}
			}
		}
	};
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
	private void initData() {
        mLoadingLay.setVisibility(View.VISIBLE);
        // Uses mPage as it stands, which is 1 on first creation and again after onNewIntent resets
        // it.
        new CreditOrderHistoryAsyncTask(PurchaseCreditHistoryActivity.this, mPage, PurchaseCreditHistoryActivity.this, updateHandler).execute();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void setListAdapter(){
		// A new adapter replaces any earlier one and drops the rows of later pages; the type key
		// tells the adapter, which the cash screen also uses, that these are credit orders.
		mPurchaseHistoryAdapter = new PurchaseHistoryAdapter(mContext, listOrder, mIsNoData, "order_type_credit");
		mListView.setAdapter(mPurchaseHistoryAdapter);
		// Passes false because a page 1 load ends the refresh animation, not the more one.
		loadDataAfter(false);
		if(mIsNoData){
			mPurchaseListEmptyView.setVisibility(View.VISIBLE);
		}else{
			mPurchaseListEmptyView.setVisibility(View.GONE);
		}
	}

    private void loadDataAfter(boolean mDownFlag) {
		// With a total of 4, pages 2 and 3 show the more control and page 4 hides it; a total of 0
		// hides it already at page 1.
		if (mTotalPage <= mPage) {
			mListView.missMoreView();
		} else {
			mListView.showMoreView();
		}
		// True after a more load and false after a page 1 load, so the list leaves the matching
		// loading state.
		if (mDownFlag) {
			mListView.onMoreComplete();
		} else {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Does nothing; this screen takes its results from updateHandler.
	 */
	public void onCreditOrderHistoryFinish(String resultJson) {
	}
	
	/**
     * broadcast receiver which reloads the first page when a credit order
     * has finished
     */

    private BroadcastReceiver mPurchaseCreditBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 without showing mLoadingLay, unlike initData.
            if (intent.getAction().equals("broad_credit_order_finished")) {
            	mPage = 1;
    			new CreditOrderHistoryAsyncTask(PurchaseCreditHistoryActivity.this, mPage, PurchaseCreditHistoryActivity.this, updateHandler).execute();
            }
        }
    };
    
    /**
     * registerReceiver mPurchaseCreditBroadcastReceiver for
     * the credit order finished action
     */

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broad_credit_order_finished");
        // The registered receiver keeps a reference to this activity until onDestroy unregisters
        // it.
        registerReceiver(mPurchaseCreditBroadcastReceiver, myIntentFilter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPurchaseCreditBroadcastReceiver);
	}
	
}
