/*
 * Collects a four-digit purchase password twice through a custom KeyboardPopup, then binds a card
 * by running AttachCardAsynTask with the Transaction passed in the "transaction" extra. Each key
 * press reaches insert and insertRepeat. These store the digit in the matching PW field, show it
 * briefly, mask it with "*" and move focus on, so the PW fields rather than the box text hold the
 * real state. attach checks that all eight digits exist and match, then starts the task.
 * disposeTransactionResult handles the reply, saving card data and finishing with
 * RESULT_FIRST_USER on success, or finishing with RESULT_OK on known failures.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.ToastUtil.MyToast;
import com.calmevia.asynctask.AttachCardAsynTask;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Transaction;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;

import newzealand.calmevia.ui.popup.KeyboardPopup;

/**
 * 设置支付密码界面
 * 
 */
public class AttachPassWordActivity extends BaseActivity implements
		KeyboardPopup.KeyBoardNumberSelectedListener {

	/** title view **/
	private TextView mTitleView;
	/**
	 * Display boxes for the first entry; each box's text becomes "*" 500 ms after its digit
	 * arrives, so digits are read from the PW fields, not from these views.
	 */
	private EditText one, two, three, four;
	private EditText repeatOne, repeatTwo, repeatThree, repeatFour;
	/**
	 * Digits of the first entry, one per box; null means not yet entered, and within this class a
	 * set digit is only overwritten, never cleared.
	 */
	private String onePW, twoPW, threePW, fourPW;
	/**
	 * Digits of the confirmation entry, which insertRepeat fills only after all four first digits
	 * exist.
	 */
	private String repeatOnePW, repeatTwoPW, repeatThreePW, repeatFourPW;
	private String purchasePassword;
	private KeyboardPopup keyboardPopup;
	/**
	 * Transaction taken from the launching intent in onResume; attach does nothing while it is
	 * null.
	 */
	private Transaction mTransactionObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent mIntent = getIntent();
		// Read on every resume; when the extra is missing, the previous value stays, and that
		// value is null at first.
		if (mIntent != null && mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("transaction")) {
			mTransactionObject = (Transaction) mIntent.getExtras().get(
					"transaction");
		}
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.set_password), mContext);
	}

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.title_center_label);
		mTitleView.setText(getString(R.string.set_password_title_txt));
		keyboardPopup = new KeyboardPopup(this, this);
		one = (EditText) findViewById(R.id.one);
		two = (EditText) findViewById(R.id.two);
		three = (EditText) findViewById(R.id.three);
		four = (EditText) findViewById(R.id.four);
		repeatOne = (EditText) findViewById(R.id.repeat_one);
		repeatTwo = (EditText) findViewById(R.id.repeat_two);
		repeatThree = (EditText) findViewById(R.id.repeat_three);
		repeatFour = (EditText) findViewById(R.id.repeat_four);
		// TYPE_NULL tells the input method these boxes take no text, leaving KeyboardPopup and
		// onKeyBoardNumberSelectedFinish as the path by which digits arrive.
		one.setInputType(InputType.TYPE_NULL);
		two.setInputType(InputType.TYPE_NULL);
		three.setInputType(InputType.TYPE_NULL);
		four.setInputType(InputType.TYPE_NULL);
		repeatOne.setInputType(InputType.TYPE_NULL);
		repeatTwo.setInputType(InputType.TYPE_NULL);
		repeatThree.setInputType(InputType.TYPE_NULL);
		repeatFour.setInputType(InputType.TYPE_NULL);
		// Only the first box opens the popup when it gains focus; every box also opens it on
		// click.
		one.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboardPopup
							.updateAndShowKeyBoard(findViewById(R.id.set_password));
					one.requestFocus();
				}
			}
		});
		two.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					two.requestFocus();
				}
			}
		});
		three.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					three.requestFocus();
				}
			}
		});
		four.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					four.requestFocus();
				}
			}
		});
		repeatOne.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repeatOne.requestFocus();
				}
			}
		});
		repeatTwo.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repeatTwo.requestFocus();
				}
			}
		});
		repeatThree.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repeatThree.requestFocus();
				}
			}
		});
		repeatFour.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repeatFour.requestFocus();
				}
			}
		});
		one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
				// The || chain stops at the first requestFocus that returns true, normally
				// repeatOne itself, and then checks that every first-entry box has text.
				if (repeatOne.requestFocus() || repeatTwo.requestFocus()
						|| repeatThree.requestFocus()
						|| repeatFour.requestFocus()) {
					// An empty box means the first entry is unfinished: the toast warns and return
					// ends the handler, while insertRepeat still ignores digits until all four
					// first digits exist.
					if (one.getText().toString() == null
							|| "".equals(one.getText().toString())) {
						ToastUtil
								.showToast(
										mContext,
										mContext.getResources()
												.getString(
														R.string.set_password_not_complete_toast_txt));
						return;
					}
					if (two.getText().toString() == null
							|| "".equals(two.getText().toString())) {
						ToastUtil
								.showToast(
										mContext,
										mContext.getResources()
												.getString(
														R.string.set_password_not_complete_toast_txt));
						return;

					}
					if (three.getText().toString() == null
							|| "".equals(three.getText().toString())) {
						ToastUtil
								.showToast(
										mContext,
										mContext.getResources()
												.getString(
														R.string.set_password_not_complete_toast_txt));
						return;
					}
					if (four.getText().toString() == null
							|| "".equals(four.getText().toString())) {
						ToastUtil
								.showToast(
										mContext,
										mContext.getResources()
												.getString(
														R.string.set_password_not_complete_toast_txt));
						return;
					}
				}
			}
		});
		repeatTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatFour.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup
						.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * button click
	 * 
	 * @param v
	 */
	public void attach(View v) {
		// Completeness is checked first so checkIsSamePassword never joins a null digit, which
		// StringBuilder would append as the text "null".
		if (!checkIsCompletePassword()) {
			ToastUtil.showToast(mContext,
					mContext.getString(R.string.set_password_new_not_complete_toast_txt));
			return;
		}
		// On a match, checkIsSamePassword also writes the joined password into mTransactionObject.
		if (!checkIsSamePassword()) {
			ToastUtil.showToast(mContext,
					mContext.getString(R.string.set_password_not_same_toast_txt));
			return;
		}
		// With no Transaction or no network, the click ends here with no toast from this method.
		if (mTransactionObject == null || !QGUtils.checkNetwork(mContext)) {
			return;
		}
		// The reply comes back through mAttachCardHandler, which reads the resulting Transaction
		// from the message data under "msg".
		AttachCardAsynTask task = new AttachCardAsynTask(this,
				mContext.getString(R.string.attach_card_asyntask_toast_txt),
				mTransactionObject, mAttachCardHandler);
		task.execute();

	}

	/**
	 * Sets the result code the caller receives and closes this screen; RESULT_FIRST_USER is used
	 * only after a successful binding, RESULT_OK after failures.
	 */
	private void backToAttachCard(int result) {
		setResult(result);
		finish();
	}

	/**
	 * 检测密码是否填写完整
	 * 
	 * @return
	 */
	private boolean checkIsCompletePassword() {
		// True only when all eight digit fields are non-null; the box text is not consulted.
		boolean isCompletePassword = false;
		if (onePW != null && twoPW != null && threePW != null && fourPW != null
				&& repeatOnePW != null && repeatTwoPW != null
				&& repeatThreePW != null && repeatFourPW != null) {
			isCompletePassword = true;
		}
		return isCompletePassword;
	}

	private boolean checkIsSamePassword() {
		boolean isSamePassword = false;
		// Example: digits 1,2,3,4 then 1,2,3,4 give "1234" and "1234", which match, so
		// purchasePassword becomes "1234"; 1,2,3,4 then 1,2,4,3 give "1243", and the method
		// returns false without touching the Transaction.
		String beforePassword = new StringBuilder().append(onePW).append(twoPW)
				.append(threePW).append(fourPW).toString();
		String afterPassword = new StringBuilder().append(repeatOnePW)
				.append(repeatTwoPW).append(repeatThreePW).append(repeatFourPW)
				.toString();
		if (beforePassword != null && afterPassword != null
				&& beforePassword.equals(afterPassword)) {
			isSamePassword = true;
			purchasePassword = afterPassword;
			mTransactionObject.setPurchasePassword(afterPassword);
		}
		return isSamePassword;
	}

	/** finish **/
	public void finish(View v) {
		// Closes with RESULT_OK, the same code that the failure paths of disposeTransactionResult
		// use.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 添加密码-补齐星号
	 * 
	 * @param text
	 */
	private void insert(String text) {
		// First pass: a focused box whose digit is still null takes the digit, shows it, schedules
		// the mask and hands focus on. Example: with focus on one and onePW null, pressing 5 sets
		// onePW to "5" and moves focus to two, and 500 ms later one shows "*".
		if (onePW == null && one.isFocused()) {
			one.setText(text);
			onePW = text;
			setXingAfter1s(one);
			two.requestFocus();
		} else if (twoPW == null && two.isFocused()) {
			two.setText(text);
			setXingAfter1s(two);
			twoPW = text;
			three.requestFocus();
		} else if (threePW == null && three.isFocused()) {
			three.setText(text);
			setXingAfter1s(three);
			threePW = text;
			four.requestFocus();
		} else if (fourPW == null && four.isFocused()) {
			four.setText(text);
			fourPW = text;
			setXingAfter1s(four);

		} else {
			// Second pass: the focused box already holds a digit, so the new key overwrites it and
			// focus still advances; this is how a digit is re-entered.
			if (one.isFocused()) {
				two.requestFocus();
				one.setText(text);
				onePW = text;
				setXingAfter1s(one);
			} else if (two.isFocused()) {
				three.requestFocus();
				setXingAfter1s(two);
				twoPW = text;
				two.setText(text);
			} else if (three.isFocused()) {
				four.requestFocus();
				three.setText(text);
				threePW = text;
				setXingAfter1s(three);
			} else if (four.isFocused()) {
				four.requestFocus();
				four.setText(text);
				fourPW = text;
				setXingAfter1s(four);
			}
		}
	}

	/**
	 * 添加重复密码-补齐星号
	 * 
	 * @param text
	 */
	private void insertRepeat(String text) {
		// Nothing is recorded for the confirmation until all four first digits exist; since only
		// one box holds focus, at most one of insert and insertRepeat writes per key.
		if (onePW != null && twoPW != null && threePW != null && fourPW != null) {
			if (repeatOnePW == null && repeatOne.isFocused()) {
				repeatOne.setText(text);
				repeatOnePW = text;
				setXingAfter1s(repeatOne);
				repeatTwo.requestFocus();
			} else if (repeatTwoPW == null && repeatTwo.isFocused()) {
				repeatTwo.setText(text);
				setXingAfter1s(repeatTwo);
				repeatTwoPW = text;
				repeatThree.requestFocus();
			} else if (repeatThreePW == null && repeatThree.isFocused()) {
				repeatThree.setText(text);
				setXingAfter1s(repeatThree);
				repeatThreePW = text;
				repeatFour.requestFocus();
			} else if (repeatFourPW == null && repeatFour.isFocused()) {
				repeatFour.setText(text);
				repeatFourPW = text;
				setXingAfter1s(repeatFour);
			} else {
				// A repeat box that already has a digit is overwritten, with focus advancing as in
				// insert, except that repeatFour keeps focus.
				if (repeatOne.isFocused()) {
					repeatOne.setText(text);
					repeatOnePW = text;
					setXingAfter1s(repeatOne);
					repeatTwo.requestFocus();
				} else if (repeatTwo.isFocused()) {
					repeatThree.requestFocus();
					setXingAfter1s(repeatTwo);
					repeatTwo.setText(text);
					repeatTwoPW = text;
				} else if (repeatThree.isFocused()) {
					repeatThree.setText(text);
					setXingAfter1s(repeatThree);
					repeatFour.requestFocus();
					repeatThreePW = text;
				} else if (repeatFour.isFocused()) {
					setXingAfter1s(repeatFour);
					repeatFour.setText(text);
					repeatFourPW = text;
				}
			}
		}
	}

	/**
	 * show keyboard
	 */
	private void showKeyBoard() {
		// Refreshes the popup keys and shows the popup at the bottom of the set_password root
		// view.
		keyboardPopup.updateKeyBoard();
		keyboardPopup.showAtLocation((View) findViewById(R.id.set_password),
				Gravity.BOTTOM, 0, 0);
		keyboardPopup.update();
	}

	private void updateAndShowKeyBoard1() {
		showKeyBoard();
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread and may update views
	 * and finish the activity.
	 */
	Handler mAttachCardHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Transaction transaction = (Transaction) msg.getData().get("msg");
			disposeTransactionResult(transaction);
		}
	};

	public void disposeTransactionResult(Transaction transaction) {
		/** bind success **/
		if (null != transaction
				&& transaction.getTransactionResult() != null) {
			// On success, saveAttachTransaction stores the card data and calls finish, but finish
			// does not end this method, so the toast and log lines below still run.
			if (transaction.getTransactionResult().equals("00")) {
				saveAttachTransaction(transaction);
				MyToast.makeOneLineText(
						mContext,
						mContext.getString(R.string.attach_card_asyntask_result_success_toast),
						Toast.LENGTH_LONG).show();
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_success_toast), "UCubeLog.txt");
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_success_toast), "UCubeDataLog.txt");
				System.out.println("auth success");
			}

			/** bind fail **/
			if (transaction.getTransactionResult().equals("QH")) {
				// Each failure path finishes with RESULT_OK first, then logs to both UCubeLog.txt
				// and UCubeDataLog.txt and shows a long toast.
				backToAttachCard(Activity.RESULT_OK);
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast), "UCubeLog.txt");
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast), "UCubeDataLog.txt");
				MyToast.makeOneLineText(
						mContext,
						mContext.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast),
						Toast.LENGTH_LONG).show();
			}
			/** bind fail **/
			if (transaction.getTransactionResult().equals("phurase_failed")) {
				backToAttachCard(Activity.RESULT_OK);
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast), "UCubeLog.txt");
				CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_failed_expired_date_toast), "UCubeDataLog.txt");
				MyToast.makeOneLineText(mContext,	mContext.getString(R.string.attach_card_asyntask_result_fail_toast), Toast.LENGTH_LONG).show();
			}
		} else {
			backToAttachCard(Activity.RESULT_OK);
			MyToast.makeOneLineText(mContext,
					mContext.getString(R.string.attach_card_asyntask_result_fail_toast),
					Toast.LENGTH_LONG).show();
			CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_fail_toast), "UCubeLog.txt");
			CustomExceptionHandler.saveToSD("bind result"+"=="+mContext.getString(R.string.attach_card_asyntask_result_fail_toast), "UCubeDataLog.txt");
		}
	}

	/** save infos **/
	public void saveAttachTransaction(Transaction transaction) {
		// The stored card number goes through maskCardNumber, so only its first four and last four
		// characters are kept unmasked.
		Preferences.putPurchasePassword(transaction.getPurchasePassword());
		Preferences.putCardNumber(maskCardNumber(transaction.getCardNumber()));
		Preferences.putCardType(transaction.getCardType());
		Preferences.putBillingId(transaction.getBillingId());
		// A logging failure is printed and ignored, so the screen still closes below.
		try {
			CustomExceptionHandler.saveToSD("success bind credit card msg:"
					+ "txnRef:" + transaction.getBillingId() + ",cardNumber="
					+ maskCardNumber(transaction.getCardNumber()) + "\n",
					"UCubeLog.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}

		backToAttachCard(Activity.RESULT_FIRST_USER);
	}

	private String maskCardNumber(String cardNumber) {
		// Keeps the first four and last four characters, with (length minus eight) characters from
		// the start, digits turned to "*", between them. Example: "1234567890123456" has length 16
		// and gives "1234" + "********" + "3456". Input shorter than eight characters makes
		// substring throw StringIndexOutOfBoundsException.
		int length = cardNumber.trim().length();
		String beforeCardNumber = cardNumber.substring(0, 4);
		String middleCardNumber = cardNumber.substring(0, length - 8);
		middleCardNumber = middleCardNumber.replaceAll("\\d", "*");
		String lastCardNumber = cardNumber.substring(length - 4, length);
		return new StringBuilder().append(beforeCardNumber)
				.append(middleCardNumber).append(lastCardNumber).toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the popup if it is open, and only a second Back leaves through
		// finishActivity, which sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardPopup != null && keyboardPopup.isShowing()) {
				keyboardPopup.dismiss();
			} else {
				finishActivity();
			}
		}
		return false;
	}

	/**
	 * Does no message work of its own; it only carries the delayed runnables that setXingAfter1s
	 * posts onto the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	public void setXingAfter1s(final EditText text) {
		// After 500 ms the box text is replaced by "*", so a digit stays visible only briefly.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				text.setText("*");
			}
		}, 500);
	}

	@Override
	public void onKeyBoardNumberSelectedFinish(String keyBoardSelectResult) {
		insert(keyBoardSelectResult);
		insertRepeat(keyBoardSelectResult);
	}

}
