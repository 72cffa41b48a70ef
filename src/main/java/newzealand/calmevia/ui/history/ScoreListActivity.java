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

	private PullToRefreshListView mListView;
	private int mTotalPage;
	private LinearLayout  mLoadingLay;
	private ScoreListAdapter mScoreListAdapter;
	private boolean mIsNoData;
	private ArrayList<Order> listOrder = new ArrayList<Order>();
	private int mPage = 1;
	private RelativeLayout  mPurchaseListEmptyView;
	private TextView mTitleTxt;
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
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.my_credits_title));
		mListView = (PullToRefreshListView) findViewById(R.id.merchant_list_lv);
		// Stops row children from taking focus, so taps reach onItemClick.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnMoreListener(mMoreClickListener);
		mPurchaseListEmptyView = (RelativeLayout) findViewById(R.id.purchaselist_empty);
        mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);
        mListView.setOnItemClickListener(this);
	}
	
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		public void onRefresh() {
			// Going back to page 1 makes updateHandler rebuild the adapter and reread the page
			// total.
			mPage = 1;
			new ScoreListAsyncTask(ScoreListActivity.this, mPage, updateHandler).execute();
		}
	};
	
	private PullToRefreshListView.OnMoreClickListener mMoreClickListener = new PullToRefreshListView.OnMoreClickListener() {
		
		public void onMore() {
			if (!mListView.isRefreshing()) {
				mListView.onMorePrepare();
				mPage++;
				new ScoreListAsyncTask(ScoreListActivity.this, mPage, updateHandler).execute();
			}
		}
	};

	/**
	 * Receives the score list JSON loaded by the async task and shows it.
	 */
	Handler updateHandler = new Handler() {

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
					mScoreListAdapter.addData(listOrder);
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
        new ScoreListAsyncTask(ScoreListActivity.this, mPage, updateHandler).execute();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void setListAdapter(){
		mScoreListAdapter = new ScoreListAdapter(mContext, listOrder, mIsNoData);
		mListView.setAdapter(mScoreListAdapter);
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
			mListView.missMoreView();
		} else {
			mListView.showMoreView();
		}
		if (mDownFlag) {
			mListView.onMoreComplete();
		} else {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Position 0 is skipped, and position n reads the adapter's rows (every page loaded) at index
	 * n - 1. Entries with a null or empty merchant id open nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//merchant purchase credit history
			if(position-1 >= 0){
				String merchantId = mScoreListAdapter.getData().get(position - 1).getMerchantId();
				if(merchantId != null && !"".equals(merchantId)){
					Intent mIntent = new Intent(ScoreListActivity.this, MerchantCreditHistoryActivity.class);
					mIntent.putExtra("merchant_id", merchantId);
					startActivity(mIntent);
				}
			}

	}
	
}
