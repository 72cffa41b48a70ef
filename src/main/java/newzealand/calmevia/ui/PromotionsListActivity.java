/*
 * Fetches promotions in the background and shows them as a tappable list. onCreate and onNewIntent
 * both call initData, which shows the loading layout and starts PromotionsAsyncTask. The task's
 * JSON reaches updateHandler, which hides the loader, parses the JSON into listPromotion, toggles
 * the empty view and rebuilds the adapter. Tapping a row passes that promotion's description URL
 * to PromotionContentDetailActivity under PROMOTION_DETAIL.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.adapter.PromotionListAdapter;
import com.calmevia.asynctask.PromotionsAsyncTask;
import com.calmevia.entity.Promotion;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.ShakeManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists promotions. Results arrive through updateHandler rather than onPromotionsFinish. A result
 * with no items shows the empty view in place of the list.
 */
public class PromotionsListActivity extends BaseActivity implements
		PromotionsAsyncTask.PromotionsFinishListener, AdapterView.OnItemClickListener {
	/**
	 * Extra key the detail screen is started with; its value is a URL string, not a Promotion
	 * object.
	 */
	public final static String PROMOTION_DETAIL = "promotion_detail_object";
	private ListView mPromotionListView;
	private LinearLayout mPromotionListEmptyView, mLoadingLay;
	private PromotionListAdapter mPromotionsListAdapter;
	/**
	 * Replaced wholesale by each parsed result; row positions from the list view index into it, so
	 * it must match the adapter's data.
	 */
	private ArrayList<Promotion> listPromotion = new ArrayList<Promotion>();
	private boolean mIsNoData;
	private TextView mTitleTxt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotionlist);
		initViews();
		initData();
	}

	/**
	 * An activity reused through a new intent fetches the list again rather than keeping the old
	 * result.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData();
	}

	private void initViews() {
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.promotion_list_title));
		mPromotionListView = (ListView) findViewById(R.id.promotion_list);
		mPromotionListView.setOnItemClickListener(this);
		mPromotionListEmptyView = (LinearLayout) findViewById(R.id.promotionlist_empty);
		mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);
	}

	private void initData() {
		mLoadingLay.setVisibility(View.VISIBLE);
		// The task reports its JSON back through updateHandler. The loading layout stays visible
		// until that message is handled.
		new PromotionsAsyncTask(this, this, updateHandler).execute();
	}

	protected void onResume() {
		super.onResume();
		// Re-attached on every resume, with the root promotion list layout as the view.
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.promotionlist), mContext);
	}

	protected void onPause() {
		super.onPause();
	}

	private void setListAdapter() {
		mPromotionsListAdapter = new PromotionListAdapter(mContext,
				listPromotion, mIsNoData);
		mPromotionListView.setAdapter(mPromotionsListAdapter);
	}

	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Hidden before parsing, so a JSONException still removes the loader while leaving
				// the previous list and empty-view state in place.
				mLoadingLay.setVisibility(View.GONE);
				String resultJson = msg.getData().getString("resultJson");
				listPromotion = JsonUtil.getPromotionList(resultJson);
				if (listPromotion == null || listPromotion.size() == 0) {
					mPromotionListEmptyView.setVisibility(View.VISIBLE);
				} else {
					mPromotionListEmptyView.setVisibility(View.GONE);
				}
				// An empty result replaces the old rows too, so the list shows listPromotion.
				setListAdapter();
				System.out.println("size==" + listPromotion.size());
				// The raw JSON is appended to two log files; any failure here is printed and does
				// not affect the list already shown.
				try {
					CustomExceptionHandler.saveToSD("promotionlist result:"
							+ resultJson + "\n",
							"UCubeLog.txt");
					CustomExceptionHandler.saveToSD("promotionlist result:"
							+ resultJson + "\n",
							"UCubeDataLog.txt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Target for a layout click attribute; the View argument is ignored.
	 */
	public void finish(View v) {
		finish();
	}

	/**
	 * Nothing is done here; the result is handled in updateHandler.
	 */
	@Override
	public void onPromotionsFinish(String resultJson) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes listPromotion directly, which works because setListAdapter builds
		// the adapter from that same list.
		Intent mIntent = new Intent(mContext, PromotionContentDetailActivity.class);
		mIntent.putExtra(PROMOTION_DETAIL, listPromotion.get(position)
				.getDescritptionUrl());
		startActivity(mIntent);
	}
}
