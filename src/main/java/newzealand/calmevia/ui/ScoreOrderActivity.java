/*
 * Shows a points order that arrives as an Order extra and moves it through payment using two async
 * tasks. pay checks the network, shows a busy state and starts CheckOrderStateAsynTask. Its
 * callback branches on the server status: PAID finishes the screen, CANCELED shows failure and
 * reports CANCELED, PENDING reports PAID, and any other status shows failure.
 * SendOrderStateAsynTask reports a status, and its callback reads the result code: 0 shows success
 * for a still-PENDING order and broadcasts completion, while 1 marks the order FAILED for lack of
 * points. The static order is shared by every step and is replaced by each server copy.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.asynctask.CheckOrderStateAsynTask;
import com.calmevia.asynctask.SendOrderStateAsynTask;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Order;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;

/**
 * 积分购买界面
 */
public class ScoreOrderActivity extends BaseActivity implements CheckOrderStateAsynTask.CheckOrderFinishListener,
		SendOrderStateAsynTask.SendPaidFinishListener {

	private TextView totalTxt;
	private Button mPurchaseBtn;
	private Button mCashButton;
	private Button mPurchaseCancelBtn;
	private TextView purchaseOrderIdTxt;
	private LinearLayout mPurchaseSuccessLay;
	private LinearLayout mPurchaseFailedLay;
	private LinearLayout mPurchaseBeforeLay;

	private TextView purchaseCancelToastTxt;
	private TextView purchaseSendScoreToastTxt;
	private ProgressBar mPayPb;
	private ProgressBar mPayAgainPb;
	private ImgLoadView purchaseImg;

	private ImgLoadView mBankLogoImg;
	private Button mTryAgainBtn;

	private ImageLoader mImageLoader;

	/**
	 * Static, so it persists beyond this instance; initData sets it from the intent, and the check
	 * callback replaces it with the server's copy.
	 */
	public static Order order; //APP订单信息

	public final static int PURCHASE_PASSWORD_SUCCESE = 1;
	public final static int PURCHASE_PASSWORD_FAILED = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs API 11 or later; it stops a touch outside the window from finishing the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		setContentView(R.layout.score_order_purchase);
		initView();
		initData(getIntent());

	}

	private void initView() {

		mPayPb = (ProgressBar) findViewById(R.id.pay_loading);
		mPayAgainPb = (ProgressBar) findViewById(R.id.pay_again_loading);
		totalTxt = (TextView) findViewById(R.id.purchase_total_txt);
		purchaseCancelToastTxt = (TextView) findViewById(R.id.purchase_state_cancel_toast_txt);
		purchaseCancelToastTxt.setVisibility(View.GONE);
		purchaseOrderIdTxt = (TextView) findViewById(R.id.purchase_order_id_txt);
		mPurchaseBtn = (Button) findViewById(R.id.purchase_pay_btn);
		mTryAgainBtn = (Button) findViewById(R.id.purchase_try_agin_btn);
		mPurchaseCancelBtn = (Button) findViewById(R.id.purchase_cancel_btn);
		mCashButton = (Button) findViewById(R.id.purchase_cash_btn);
		mPurchaseBeforeLay = (LinearLayout) findViewById(R.id.pay_lay_before);
		mPurchaseSuccessLay = (LinearLayout) findViewById(R.id.pay_after_lay_success);
		mPurchaseFailedLay = (LinearLayout) findViewById(R.id.pay_after_lay_failed);
		purchaseImg = (ImgLoadView) findViewById(R.id.purchase_img);
		mBankLogoImg = (ImgLoadView) findViewById(R.id.bank_logo_img);
		purchaseSendScoreToastTxt = (TextView) findViewById(R.id.purchase_success_result_txt);

		mPurchaseBeforeLay.setVisibility(View.VISIBLE);
		mPurchaseSuccessLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.GONE);


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * When a running instance receives a new intent, the displayed order and images are replaced.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private void initData(Intent mIntent) {
		mImageLoader = new ImageLoader(mContext.getApplicationContext());

		// Without this extra, the static order keeps whatever it already held and the text views
		// keep their layout text.
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("MQ100-IIN")) {
			order = (Order) mIntent.getExtras().get("MQ100-IIN");

			Log.e("test", "bankImgUrl" + order.getBankImgUrl());
			totalTxt.setText(order.getScores());
			purchaseOrderIdTxt.setText(order.getId());

			// Only the image loading is guarded; the two setText calls above run outside this try.
			try {
				mImageLoader.displayImage(order.getImgUrl(), purchaseImg, true, false);
				mImageLoader.displayImage(order.getBankImgUrl(), mBankLogoImg, true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Marks the order canceled locally and starts the report, then finishes without waiting for
	 * its answer.
	 */
	public void cancel(View v) {

		order.setStatus("CANCELED");
		updateStatesToServer("CANCELED");

		finish();
	}


	public void pay(View v) {
		// If checkIsCanPay returns false, nothing happens and this class shows no message.
		if (checkIsCanPay()) {

			goPayRefreshView();
			pay();

		}

	}


	/**
	 * Disables pay and cancel so that no second check starts while one runs; these buttons sit in
	 * the before-layout, which the failure and success views hide.
	 */
	private void goPayRefreshView() {
		mPayPb.setVisibility(View.VISIBLE);
		mPurchaseBtn.setText(R.string.purchase_pay_btn_loading_txt);
		mPurchaseBtn.setBackgroundResource(R.drawable.connect_img_btn_on);
		mPurchaseBtn.setClickable(false);
		mPurchaseCancelBtn.setClickable(false);
	}

	private void pay() {
		// The status check is keyed only on the order id; its result comes back through
		// onCheckOrderFinished.
		new CheckOrderStateAsynTask(mContext, "",  "", order.getId(), this).execute(new Void[0]);

	}


	/**
	 * Does the same as goPayRefreshView for the try-again and cash buttons on the failed layout.
	 */
	private void goPayAgainFreshView() {
		mPayAgainPb.setVisibility(View.VISIBLE);
		mTryAgainBtn.setText(R.string.purchase_pay_btn_loading_txt);
		mTryAgainBtn.setBackgroundResource(R.drawable.connect_img_btn_on);
		mTryAgainBtn.setClickable(false);
		mCashButton.setClickable(false);
	}


	private boolean checkIsCanPay() {
		return QGUtils.checkNetwork(mContext);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public void onCheckOrderFinished(Order order) {
		// A null order or a null or empty status counts as a failure and is logged to both files.
		if (order != null && order.getStatus() != null && !"".equals(order.getStatus())) {
			if (order.getStatus().equals("PAID")) {
				ScoreOrderActivity.order = order;
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:paid,no need to payment again" + "\n", "UCubeLog.txt");//写入异常日志
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:paid,no need to payment again" + "\n", "UCubeDataLog.txt");//写入异常日志
				ToastUtil.showToast(mContext, mContext.getString(R.string.purchase_state_paid_toast_txt));

				finish();
			} else if (order.getStatus().equals("CANCELED")) {
				updateFaliedView();
				mTryAgainBtn.setVisibility(View.GONE);
				purchaseCancelToastTxt.setVisibility(View.VISIBLE);
				ScoreOrderActivity.order = order;
				ScoreOrderActivity.order.setStatus("CANCELED");
				updateStatesToServer("CANCELED");

			} else if(order.getStatus().equals("PENDING")){
				ScoreOrderActivity.order = order;
				
				updateStatesToServer("PAID");
				
			}else{
				updateFaliedView();

			}
		} else {
			updateFaliedView();
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:null" + "\n", "UCubeLog.txt");//写入异常日志
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:null" + "\n", "UCubeDataLog.txt");//写入异常日志

		}
	}

	public void sure(View v) {
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "user click paid complete   button to sure to pay success " + "\n", "UCubeLog.txt");//写入异常日志

		finish();
	}

	public void cash(View v) {
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "user click pay cash button to exit: order" + "id:" + order.getId() + "\n", "UCubeLog.txt");//写入异常日志

		finish();
	}

	public void tryPayAgain(View v) {
		if (checkIsCanPay()) {
			goPayAgainFreshView();
			pay();
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "user click pay try again button" + "\n", "UCubeLog.txt");//写入异常日志
		}
	}

	/**
	 * Returns false and shows a long toast when the stored billing id is empty; getBillingId must
	 * not return null, or equals throws.
	 */
	public boolean checkIsAttachCard() {
		boolean isAttachCard = true;
		if (Preferences.getBillingId().equals("")) {
			isAttachCard = false;
			Toast.makeText(mContext, mContext.getString(R.string.purchase_no_card_attach_toast_txt), Toast.LENGTH_LONG).show();
			return false;
		}
		return isAttachCard;
	}


	@Override
	public void onSendPaidFinished(String result) {
		if (result != null) {
			int resultCode = JsonUtil.getUpdateStateCode(result);
			// 0: state updated, 1: not enough points
			switch (resultCode) {
			case 0:
				// For example, a PENDING order reported as PAID that gets code 0 shows the success
				// view and becomes PAID; after a CANCELED or FAILED report, code 0 leaves the view
				// unchanged.
				if(order.getStatus().equals("PENDING")){
					updateSuccessView(order.getScores());
					order.setStatus("PAID");
				}
				// The completion broadcast goes out for every code 0, whatever status was
				// reported.
				updateCreditHistory();
				break;
			case 1:
				updateFaliedView();
				order.setStatus("FAILED");
				updateStatesToServer("FAILED");
				mTryAgainBtn.setVisibility(View.GONE);
				purchaseCancelToastTxt.setVisibility(View.VISIBLE);
				purchaseCancelToastTxt.setText(mContext.getString(R.string.score_no_enough_txt));

				break;
			default:
				break;
			}

		} else {
			updateFaliedView();
			
		}

	}


	/**
	 * Without an order or id no task starts, so no onSendPaidFinished callback follows.
	 */
	private void updateStatesToServer(String currentState) {
		if(order == null || order.getId() == null){
			return;
		}
		new SendOrderStateAsynTask(mContext, order.getId(), currentState, this).execute(new Void[0]);
	}

	private void updateSuccessView(String scores) {
		mPayPb.setVisibility(View.GONE);
		mPayAgainPb.setVisibility(View.GONE);
		mPurchaseBeforeLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.GONE);
		mPurchaseSuccessLay.setVisibility(View.VISIBLE);
		purchaseSendScoreToastTxt.setVisibility(View.VISIBLE);
		purchaseSendScoreToastTxt.setText(getSuccessToastTxt(scores));
	}

	private String getSuccessToastTxt(String scores) {
		String date = QGUtils.getCurrentDateByDatePattern("yyyy-MM-dd");
		String xiaofeiTxt = mContext.getString(R.string.purchase_expense_txt);
		String jifenTxt = mContext.getString(R.string.purchase_credit_points);
		// For example, scores "500" give the current date formatted yyyy-MM-dd, a comma, the
		// expense text, 500 and the points text.
		return date + "," + xiaofeiTxt + scores + jifenTxt;
	}

	/**
	 * Restores the try-again button to a clickable "try again" state and undoes
	 * goPayAgainFreshView; callers showing a final failure hide that button after this call.
	 */
	private void updateFaliedView() {
		mPayPb.setVisibility(View.GONE);
		mPayAgainPb.setVisibility(View.GONE);
		mPurchaseBeforeLay.setVisibility(View.GONE);
		mPurchaseSuccessLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.VISIBLE);
		purchaseCancelToastTxt.setVisibility(View.GONE);
		mTryAgainBtn.setVisibility(View.VISIBLE);
		mTryAgainBtn.setText(mContext.getResources().getString(R.string.purchase_try_agin_btn_txt));
		mTryAgainBtn.setBackgroundResource(R.drawable.btn_connect_wifi);
		mTryAgainBtn.setClickable(true);
		mCashButton.setClickable(true);
	}


	private void updateCreditHistory() {
		Intent mIntent = new Intent();
		// Only this action string is set, so any receiver registered for
		// "broad_credit_order_finished" gets the broadcast.
		mIntent.setAction("broad_credit_order_finished");
		sendBroadcast(mIntent);
	}
}
