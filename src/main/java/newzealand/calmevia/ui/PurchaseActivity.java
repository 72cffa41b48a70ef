/*
 * Shows one order for payment and drives it to PAID, CANCELED or FAILED. initData loads the Order
 * from the "MQ100-IIN" extra into the static order field, which the later steps read. The pay flow
 * first checks for a stored billing id and, if needed, opens the password screen. A success result
 * from that screen starts CheckOrderStateAsynTask, whose onCheckOrderFinished finishes, marks the
 * order cancelled, or for PENDING sends a Purchase transaction through AttachCardAsynTask.
 * Transaction results land in mUpdatePurchaseHandler or attachComplete, which switch between the
 * before, success and failed layouts and report the status with SendOrderStateAsynTask.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.asynctask.AttachCardAsynTask;
import com.calmevia.asynctask.CheckOrderStateAsynTask;
import com.calmevia.asynctask.SendOrderStateAsynTask;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Order;
import com.calmevia.entity.Transaction;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;

public class PurchaseActivity extends BaseActivity implements
		AttachCardAsynTask.AttachCompleteListener, CheckOrderStateAsynTask.CheckOrderFinishListener,
		SendOrderStateAsynTask.SendPaidFinishListener {

	/**
	 * Static, so it is shared across instances and outlives this activity; initData and
	 * onCheckOrderFinished replace it, and the transaction, status and password steps all read it.
	 */
	public static Order order;
	private Button mPurchaseBtn, mCashButton, mTryAgainBtn, mPurchaseCancelBtn;
	private ProgressBar mPayPb, mPayAgainPb;
	private ImgLoadView purchaseImg, mBankLogoImg;
	private TextView totalTxt, purchaseOrderIdTxt;
	private TextView purchaseCancelToastTxt;
	private LinearLayout mPurchaseBeforeLay, mPurchaseSuccessLay,
			mPurchaseFailedLay;
	private TextView purchaseSendScoreToastTxt;
	private ImageLoader mImageLoader;
	/**
	 * Result codes compared against resultCode in onActivityResult; PURCHASE_PASSWORD_FAILED has
	 * the same value 0 as Activity.RESULT_CANCELED and falls to the default branch.
	 */
	public static final int PURCHASE_PASSWORD_FAILED = 0;
	public static final int PURCHASE_PASSWORD_SUCCESE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFinishOnTouchOutside exists only from API 11, hence the guard; it keeps a touch
		// outside the window from closing the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}
		setContentView(R.layout.purchase);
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
		// Start in the pre-payment state; updateSuccessView and updateFaliedView later swap which
		// of the three layouts is visible.
		mPurchaseBeforeLay.setVisibility(View.VISIBLE);
		mPurchaseSuccessLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.GONE);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private void initData(Intent mIntent) {
		mImageLoader = new ImageLoader(mContext.getApplicationContext());
		// Without the "MQ100-IIN" extra the views stay as they are and the static order keeps
		// whatever an earlier intent stored.
		if (mIntent != null && mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("MQ100-IIN")) {
			order = (Order) mIntent.getExtras().get("MQ100-IIN");
			Log.e("test", "bankImgUrl" + order.getBankImgUrl());
			totalTxt.setText(order.getTotal());
			purchaseOrderIdTxt.setText(order.getId());
			// Image loading failures are printed and ignored, so a bad URL does not stop the order
			// details from being shown.
			try {
				mImageLoader.displayImage(order.getImgUrl(), purchaseImg, true,
						false);
				mImageLoader.displayImage(order.getBankImgUrl(), mBankLogoImg,
						true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * CANCELED is sent asynchronously and the screen finishes at once, without waiting for
	 * onSendPaidFinished.
	 */
	public void cancel(View v) {
		updateStatesToServer("CANCELED");
		finish();
	}

	public void pay(View v) {
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
				+ "user click payment button: " + "\n",
				"UCubeLog.txt");
		// checkIsCanPay is run for its side effects: it opens the card-attach or password screen
		// as needed, and the actual payment starts from onActivityResult once the password screen
		// returns PURCHASE_PASSWORD_SUCCESE.
		if (checkIsCanPay()) {
		}
	}

	/**
	 * Locks both buttons and shows the spinner while a first payment attempt runs; the success or
	 * failed layout later replaces the before layout that holds these buttons.
	 */
	private void goPayRefreshView() {
		mPayPb.setVisibility(View.VISIBLE);
		mPurchaseBtn.setText(R.string.purchase_pay_btn_loading_txt);
		mPurchaseBtn.setBackgroundResource(R.drawable.connect_img_btn_on);
		mPurchaseBtn.setClickable(false);
		mPurchaseCancelBtn.setClickable(false);
	}

	/**
	 * Checks the order's current server state before charging; the empty strings are passed as
	 * given and the result arrives in onCheckOrderFinished.
	 */
	private void pay() {
		new CheckOrderStateAsynTask(mContext, "", "", order.getId(),this)
				.execute();
	}

	private void goPayAgainFreshView() {
		mPayAgainPb.setVisibility(View.VISIBLE);
		mTryAgainBtn.setText(R.string.purchase_pay_btn_loading_txt);
		mTryAgainBtn.setBackgroundResource(R.drawable.connect_img_btn_on);
		mTryAgainBtn.setClickable(false);
		mCashButton.setClickable(false);
	}

	/**
	 * Returns true only when a card is attached and the network is up. If the password has not
	 * been entered, the password screen is also launched, yet the result can still be true, so
	 * callers such as tryPayAgain also test isInputPurchasePassword.
	 */
	private boolean checkIsCanPay() {
		boolean checkNetFlag = false;
		if (!checkIsAttachCard()) {
			jumpToAttachCardActivity();
		} else {
			if (order != null && !order.isInputPurchasePassword()) {
				jumpToPurchasePasswordInputActivity();
			}
			if (QGUtils.checkNetwork(mContext)) {
				checkNetFlag = true;
			}
		}
		return checkNetFlag;
	}

	private void jumpToPurchasePasswordInputActivity() {
		Intent mIntent = new Intent(PurchaseActivity.this,
				PurchasePasswordInputActivity.class);
		mIntent.putExtra("bank_img_url", order.getBankImgUrl());
		startActivityForResult(mIntent, 101);
	}

	/**
	 * Charges the stored card directly, skipping the order-state check and password step used by
	 * the pay flow.
	 */
	private void goPayOld() {
		if (!checkIsAttachCard()) {
			jumpToAttachCardActivity();
		} else if (QGUtils.checkNetwork(mContext)) {
			Transaction transactionObject = getAttachTransactionObject();
			new AttachCardAsynTask(PurchaseActivity.this, "",
					transactionObject, mUpdatePurchaseHandler).execute();
		}
	}

	public void sure(View v) {
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
				+ "user click paid complete   button to sure to pay success "
				+ "\n", "UCubeLog.txt");
		finish();
	}

	public void cash(View v) {
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
				+ "user click pay cash button to exit: " + "order"
				+ "id:" + order.getId() + "\n", "UCubeLog.txt");
		finish();
	}

	/**
	 * Retries only when the password is already marked as entered; otherwise checkIsCanPay has
	 * opened the password screen and payment resumes in onActivityResult.
	 */
	public void tryPayAgain(View v) {
		if (checkIsCanPay() && order.isInputPurchasePassword()) {
			goPayAgainFreshView();
			pay();
		}
	}

	private void jumpToAttachCardActivity() {
		Intent mIntent = new Intent(mContext, AttachCardActivity.class);
		mContext.startActivity(mIntent);
	}
	
	/**
	 * An empty billing id from Preferences means no card is stored; a toast explains it and false
	 * is returned.
	 */
	public boolean checkIsAttachCard() {
		boolean isAttachCard = true;
		if (Preferences.getBillingId().equals("")) {
			Toast.makeText(mContext, mContext.getString(R.string.purchase_no_card_attach_toast_txt), Toast.LENGTH_LONG).show();
			isAttachCard = false;
		}
		return isAttachCard;
	}

	@Override
	public void attachComplete(Transaction transaction) {
		disposeTransactionResult(transaction);
	}

	/**
	 * Builds a Purchase in NZD from the static order, which must already be set; card number, name
	 * and expiry are left blank and the billing id from Preferences is set instead.
	 */
	private Transaction getAttachTransactionObject() {
		Transaction transactionObject = new Transaction();
		transactionObject.setTxnType("Purchase");
		transactionObject.setTxnRefType(order.getId());
		String amount = order.getTotal();
		transactionObject.setAmount(amount);
		transactionObject.setCurrency("NZD");
		transactionObject.setExpiryMonth("");
		transactionObject.setExpiryYear("");
		transactionObject.setCardNumber("");
		transactionObject.setCardName("");
		transactionObject.setEnableAddBillCard(false);
		transactionObject.setBillingId(String.valueOf(Preferences
				.getBillingId()));
		transactionObject.setScore(order.getScores());
		transactionObject.setUsername(order.getUsername());
		transactionObject.setPassword(order.getPassword());
		return transactionObject;
	}

	/**
	 * Receives the Transaction under the "msg" key from AttachCardAsynTask. Result "00" shows the
	 * success view and reports PAID. "QH" and "phurase_failed" show the failed view and report
	 * FAILED, with a toast for "QH". A null transaction or result also fails. Any other non-null
	 * code matches no branch and leaves the view unchanged. disposeTransactionResult applies the
	 * same rules for the listener path.
	 */
	Handler mUpdatePurchaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			Transaction transaction = (Transaction) (msg.getData()
					.get("msg"));
			if (transaction != null && transaction.getTransactionResult() != null) {
				if (transaction.getTransactionResult().equals(
						"00")) {
					updateSuccessView(transaction.getAmount(),
							transaction.getScore());
					CustomExceptionHandler.saveToSD(
							CustomExceptionHandler.getDate()
									+ "pay to dps success" + "\n",
							"UCubeLog.txt");
					CustomExceptionHandler.saveToSD(
							CustomExceptionHandler.getDate()
									+ "pay to dps success" + "\n",
							"UCubeDataLog.txt");
					System.out.println("purchase success");
				}
				if (transaction.getTransactionResult().equals(
						"QH")) {
					updateFaliedView("FAILED");
					CustomExceptionHandler
							.saveToSD(
									CustomExceptionHandler.getDate()
											+ "pay to dps failed by expiry date"
											+ "\n",
									"UCubeLog.txt");
					CustomExceptionHandler
							.saveToSD(
									CustomExceptionHandler.getDate()
											+ "pay to dps failed by expiry date"
											+ "\n",
									"UCubeDataLog.txt");
					Toast.makeText(
							mContext,
							mContext.getString(R.string.purchase_pay_failed_toast_txt)
									+ mContext
											.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast),
							Toast.LENGTH_LONG).show();
				}
				if (transaction.getTransactionResult().equals(
						"phurase_failed")) {
					updateFaliedView("FAILED");
					CustomExceptionHandler.saveToSD(
							CustomExceptionHandler.getDate()
									+ "pay to dps failed" + "\n",
							"UCubeLog.txt");
					CustomExceptionHandler.saveToSD(
							CustomExceptionHandler.getDate()
									+ "pay to dps failed" + "\n",
							"UCubeDataLog.txt");
				}
			} else {
				updateFaliedView("FAILED");
				CustomExceptionHandler.saveToSD(
						CustomExceptionHandler.getDate() + "pay to dps failed"
								+ "\n", "UCubeLog.txt");
				CustomExceptionHandler.saveToSD(
						CustomExceptionHandler.getDate() + "pay to dps failed"
								+ "\n", "UCubeDataLog.txt");
			}
		};
	};

	/**
	 * Listener-side twin of the mapping in mUpdatePurchaseHandler, reached through attachComplete;
	 * a change to the result codes must be made in both places.
	 */
	public void disposeTransactionResult(Transaction transaction) {
		if (transaction != null && transaction.getTransactionResult() != null) {
			if (transaction.getTransactionResult().equals("00")) {
				updateSuccessView(transaction.getAmount(), transaction.getScore());
				CustomExceptionHandler
						.saveToSD(
								CustomExceptionHandler.getDate()
										+ "pay to dps success" + "\n",
								"UCubeLog.txt");
				CustomExceptionHandler
						.saveToSD(
								CustomExceptionHandler.getDate()
										+ "pay to dps success" + "\n",
								"UCubeDataLog.txt");
				System.out.println("purchase success");
			}
			if (transaction.getTransactionResult().equals(
					"QH")) {
				updateFaliedView("FAILED");
				CustomExceptionHandler
						.saveToSD(
								CustomExceptionHandler.getDate()
										+ "pay to dps failed by expiry date"
										+ "\n",
								"UCubeLog.txt");
				CustomExceptionHandler
						.saveToSD(
								CustomExceptionHandler.getDate()
										+ "pay to dps failed by expiry date"
										+ "\n",
								"UCubeDataLog.txt");
				Toast.makeText(
						mContext,
						mContext.getString(R.string.purchase_pay_failed_toast_txt)
								+ mContext
										.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast),
						Toast.LENGTH_LONG).show();
			}
			if (transaction.getTransactionResult().equals(
					"phurase_failed")) {
				updateFaliedView("FAILED");
				CustomExceptionHandler.saveToSD(
						CustomExceptionHandler.getDate() + "pay to dps failed"
								+ "\n", "UCubeLog.txt");
				CustomExceptionHandler.saveToSD(
						CustomExceptionHandler.getDate() + "pay to dps failed"
								+ "\n", "UCubeDataLog.txt");
			}
		} else {
			updateFaliedView("FAILED");
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "pay to dps failed"
							+ "\n", "UCubeLog.txt");
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "pay to dps failed"
							+ "\n", "UCubeDataLog.txt");
		}
	}

	/**
	 * Skipped when there is no order or id; the reply comes back in onSendPaidFinished.
	 */
	private void updateStatesToServer(String status) {
		if (order != null && order.getId() != null) {
			new SendOrderStateAsynTask(mContext, order.getId(), status,this).execute();
		}
	}

	/**
	 * Also reports PAID to the server, so calling it twice sends the status twice.
	 */
	private void updateSuccessView(String amount, String score) {
		mPayPb.setVisibility(View.GONE);
		mPayAgainPb.setVisibility(View.GONE);
		mPurchaseBeforeLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.GONE);
		mPurchaseSuccessLay.setVisibility(View.VISIBLE);
		purchaseSendScoreToastTxt.setText(getSuccessToastTxt(amount, score));
		updateStatesToServer("PAID");
	}

	/**
	 * Example: amount "12.50" and score "125" give the current yyyy-MM-dd date, a comma, the
	 * expense label, "12.50NZD", a comma, the get label, "125" and the credit-points label, with
	 * no spaces added.
	 */
	private String getSuccessToastTxt(String amount, String score) {
		String result = QGUtils.getCurrentDateByDatePattern("yyyy-MM-dd")
				+ ","
				+ mContext.getString(R.string.purchase_expense_txt)
				+ amount
				+ "NZD"
				+ ","
				+ mContext.getString(R.string.purchase_get_txt)
				+ score
				+ mContext.getString(R.string.purchase_credit_points);
		return result;
	}

	/**
	 * Re-enables the retry and cash buttons and reports the given status; callers pass FAILED, or
	 * CANCELED from onCheckOrderFinished, which then hides the retry button.
	 */
	private void updateFaliedView(String status) {
		mPayPb.setVisibility(View.GONE);
		mPayAgainPb.setVisibility(View.GONE);
		mPurchaseBeforeLay.setVisibility(View.GONE);
		mPurchaseSuccessLay.setVisibility(View.GONE);
		mPurchaseFailedLay.setVisibility(View.VISIBLE);
		purchaseCancelToastTxt.setVisibility(View.GONE);
		mTryAgainBtn.setVisibility(View.VISIBLE);
		mTryAgainBtn.setText(mContext.getResources().getString(
				R.string.purchase_try_agin_btn_txt));
		mTryAgainBtn.setBackgroundResource(R.drawable.btn_connect_wifi);
		mTryAgainBtn.setClickable(true);
		mCashButton.setClickable(true);
		updateStatesToServer(status);
	}

	/**
	 * Overrides key handling without calling super, so Activity's default key-down handling does
	 * not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onCheckOrderFinished(Order order) {
		// The parameter shadows the static field, hence PurchaseActivity.order when storing it. A
		// null order or an empty status is treated as a failure.
		if(order!=null&&order.getStatus()!=null&&!"".equals(order.getStatus())) {
			if(order.getStatus().equals("PAID")) {
				PurchaseActivity.order = order;
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:paid,no need to payment again" + "\n", "UCubeLog.txt");
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:paid,no need to payment again" + "\n", "UCubeDataLog.txt");
				ToastUtil.showToast(mContext, mContext.getString(R.string.purchase_state_paid_toast_txt));
				finish();
			} else if(order.getStatus().equals("CANCELED")) {
				updateFaliedView("CANCELED");
				mTryAgainBtn.setVisibility(View.GONE);
				purchaseCancelToastTxt.setVisibility(View.VISIBLE);
				PurchaseActivity.order = order;
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:cancel" + "\n", "UCubeLog.txt");
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:cancel" + "\n", "UCubeDataLog.txt");
			} else if(order.getStatus().equals("PENDING")) {
				// Stored before goToDpsToPay because getAttachTransactionObject reads the static
				// field.
				PurchaseActivity.order = order;
				goToDpsToPay();
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:PENDING,go to pay" + "\n", "UCubeLog.txt");
				CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:PENDING,go to pay" + "\n", "UCubeDataLog.txt");
			}  else {
				updateFaliedView("FAILED");
			} 
		} else {
			updateFaliedView("FAILED");
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:null" + "\n", "UCubeLog.txt");
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "check order:null" + "\n", "UCubeDataLog.txt");
		}
	}

	private void goToDpsToPay() {
		Transaction transactionObject = getAttachTransactionObject();
		new AttachCardAsynTask(PurchaseActivity.this, "", transactionObject,
				mUpdatePurchaseHandler).execute();
	}

	@Override
	public void onSendPaidFinished(String result) {
		// Any non-null reply, whatever status was sent, triggers the "broad_cash_order_finished"
		// broadcast.
		if(result!=null) {
			Intent mIntent = new Intent();
			mIntent.setAction("broad_cash_order_finished");
			sendBroadcast(mIntent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("resultCode===" + resultCode);
		// Switches on resultCode only; requestCode 101 from jumpToPurchasePasswordInputActivity is
		// not checked.
		switch (resultCode) {
		case PURCHASE_PASSWORD_SUCCESE:
			// Marks the password as entered so later tryPayAgain calls go straight to payment.
			order.setInputPurchasePassword(true);
			goPayRefreshView();
			pay();
			break;
		// -1 equals Activity.RESULT_OK; here it is treated as the user cancelling, so CANCELED is
		// reported and the screen closes.
		case -1:
			updateStatesToServer("CANCELED");
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
