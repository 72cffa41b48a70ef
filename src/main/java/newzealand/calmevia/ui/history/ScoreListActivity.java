package newzealand.calmevia.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevia.adapter.ScoreListAdapter;
import com.calmevia.asynctask.ScoreListAsyncTask;
import com.calmevia.entity.Order;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;
import com.calmevia.widget.PullToRefreshListView;

import java.util.ArrayList;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

import org.json.JSONException;

/**
 * Shows the score list one page at a time. Tapping an entry that has a merchant id opens that
 * merchant's credit history.
 */
public class ScoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mViewPagerView;
	private int mTotalPage;
	private LinearLayout  mLoadingLay;
	private ScoreListAdapter mPurchaseHistoryAdapter;
	private boolean mIsNoData;
	private ArrayList<Order> listOrder = new ArrayList<Order>();
	private int mPage = 1;
	private RelativeLayout  mPurchaseListEmptyView;
	private TextView mtitleTxt;
	private String resultJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		initViews();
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
		mtitleTxt = (TextView) findViewById(R.id.title_center_label);
		mtitleTxt.setText(getString(R.string.my_credits_title));
		mViewPagerView = (PullToRefreshListView) findViewById(R.id.merchant_list_lv);
		// Stops row children from taking focus, so taps reach onItemClick.
		mViewPagerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mViewPagerView.setOnRefreshListener(mRefreshListener);
		mViewPagerView.setOnMoreListener(mMoreClickListener);
		mPurchaseListEmptyView = (RelativeLayout) findViewById(R.id.purchaselist_empty);
        mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);
        mViewPagerView.setOnItemClickListener(this);
	}
	
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		public void onRefresh() {
			// Going back to page 1 makes updatHandler rebuild the adapter and reread the page
			// total.
			mPage = 1;
			new ScoreListAsyncTask(ScoreListActivity.this, mPage, updatHandler).execute();
		}
	};
	
	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		
		public void onMore() {
			if (!mViewPagerView.isRefreshing()) {
				mViewPagerView.onMorePrepare();
				mPage++;
				new ScoreListAsyncTask(ScoreListActivity.this, mPage, updatHandler).execute();
			}
		}
	};

	/**
	 * Receives the score list JSON loaded by the async task and shows it.
	 */
	Handler updatHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Hidden first so the loading view clears even when parsing throws.
				mLoadingLay.setVisibility(View.GONE);
				String resultJson = msg.getData().getString("resultJson");
				listOrder = JsonUtil.getScoreList(resultJson);
				// The total is read only from page 1. Later pages are only appended to the
				// existing adapter.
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
					// Compares the page just added with the total read from page 1, so with 3
					// pages the third load hides the more control.
					loadDataAfter(true);
				}
				
				// Logging failures are swallowed and do not affect the list, which has already
				// been updated.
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
	
	/**
	 * Takes a View so the layout can bind it as a click handler.
	 */
	public void finish(View v){
		finish();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Attached again on every resume, using this screen's root view.
        ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.score_list), mContext);
    }
    
	private void initData() {
        mLoadingLay.setVisibility(View.VISIBLE);
        new ScoreListAsyncTask(ScoreListActivity.this, mPage, updatHandler).execute();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void setListAdapter(){
		mPurchaseHistoryAdapter = new ScoreListAdapter(mContext, listOrder, mIsNoData);
		mViewPagerView.setAdapter(mPurchaseHistoryAdapter);
		loadDataAfter(false);
		if(mIsNoData){
			mPurchaseListEmptyView.setVisibility(View.VISIBLE);
		}else{
			mPurchaseListEmptyView.setVisibility(View.GONE);
		}
	}

    private void loadDataAfter(boolean mDownFlag) {
		// A total of 0, or a page at or past the total, hides the more control.
		if (mTotalPage <= mPage) {
			mViewPagerView.missMoreView();
		} else {
			mViewPagerView.showMoreView();
		}
		if (mDownFlag) {
			mViewPagerView.onMoreComplete();
		} else {
			mViewPagerView.onRefreshComplete();
		}
	}

	/**
	 * Position 0 is skipped, and position n reads the adapter's rows (every page loaded) at index
	 * n - 1. Entries with a null or empty merchant id open nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//merchant purchase credit history
			if(position-1 >= 0){
				String merchantId = mPurchaseHistoryAdapter.getData().get(position - 1).getMerchantId();
				if(merchantId != null && !"".equals(merchantId)){
					Intent mIntent = new Intent(ScoreListActivity.this, MerchantCreditHistoryActivity.class);
					mIntent.putExtra("merchant_id", merchantId);
					startActivity(mIntent);
				}
			}

	}
	
}
