/*
 * Lets the user change a four-digit purchase password entered on a custom number keypad instead of
 * the system keyboard. Each key press from KeyboardPopup reaches onKeyBoardNumberSelectedFinish,
 * which offers the digit to insert, insertNew and insertRepeat in that order. Each of these fills
 * the focused box of its own row, stores the digit in a matching String field, masks the box with
 * an asterisk after a short delay and moves focus on. The new and repeat rows accept digits only
 * once every earlier row is filled. saveModifyPassword then checks that all rows are complete and
 * compares the entries with the stored password, counting wrong attempts in a static counter that
 * sends the user to AttachCardActivity when it runs out.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevia.ToastUtil.MyToast;
import com.calmevia.asynctask.LoginOutAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.ToastUtil;

import java.util.TimerTask;

import newzealand.calmevia.ui.popup.KeyboardPopup;

public class ModifyPassWordActivity extends BaseActivity implements
		KeyboardPopup.KeyBoardNumberSelectedListener {
	private TextView mTitleView;
	private KeyboardPopup keyboardPopup;
	/**
	 * Attempts left for the old password. It is static, so the count carries over when this
	 * activity is opened again in the same process. Each wrong old password decrements it: 3 to 2
	 * and 2 to 1 show a warning, and 1 to 0 reaches the default branch of
	 * checkSetToastWrongPassWord, which resets it to 3. A successful save also resets it to 3.
	 */
	private static int modifyChance = 3;
	private String beforePassword;
	private String repeatNewPassword;
	private EditText one;
	private EditText two;
	private EditText three;
	private EditText four;
	private EditText newOne;
	private EditText newTwo;
	private EditText newThree;
	private EditText newFour;
	private EditText repeatOne;
	private EditText repeatTwo;
	private EditText repeatThree;
	private EditText repeatFour;
	/**
	 * Digits accepted for each box, null until that box has been filled. The checks read these
	 * fields and not the EditText contents, because each box is overwritten with an asterisk
	 * shortly after entry.
	 */
	private String onePW;
	private String twoPW;
	private String threePW;
	private String fourPW;
	private String newOnePW;
	private String newTwoPW;
	private String newThreePW;
	private String newFourPW;
	private String repeatOnePW;
	private String repeatTwoPW;
	private String repeatThreePW;
	private String repeatFourPW;
	private static TimerTask mTimerTask;
	private String newPassword;
	private String purchasePassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShakeManager.getInstance().initShakePhoneView(
				findViewById(R.id.modify_password), mContext);

	}

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.title_center_label);
		mTitleView.setText(getString(R.string.set_password_title_txt));
		keyboardPopup = new KeyboardPopup(this, this);
		one = (EditText) findViewById(R.id.one);
		two = (EditText) findViewById(R.id.two);
		three = (EditText) findViewById(R.id.three);
		four = (EditText) findViewById(R.id.four);
		newOne = (EditText) findViewById(R.id.new_one);
		newTwo = (EditText) findViewById(R.id.new_two);
		newThree = (EditText) findViewById(R.id.new_three);
		newFour = (EditText) findViewById(R.id.new_four);
		repeatOne = (EditText) findViewById(R.id.repeat_one);
		repeatTwo = (EditText) findViewById(R.id.repeat_two);
		repeatThree = (EditText) findViewById(R.id.repeat_three);
		repeatFour = (EditText) findViewById(R.id.repeat_four);

		// TYPE_NULL keeps the system soft keyboard from opening for these twelve boxes, so digits
		// come in through keyboardPopup.
		one.setInputType(InputType.TYPE_NULL);
		two.setInputType(InputType.TYPE_NULL);
		three.setInputType(InputType.TYPE_NULL);
		four.setInputType(InputType.TYPE_NULL);
		newOne.setInputType(InputType.TYPE_NULL);
		newTwo.setInputType(InputType.TYPE_NULL);
		newThree.setInputType(InputType.TYPE_NULL);
		newFour.setInputType(InputType.TYPE_NULL);
		repeatOne.setInputType(InputType.TYPE_NULL);
		repeatTwo.setInputType(InputType.TYPE_NULL);
		repeatThree.setInputType(InputType.TYPE_NULL);
		repeatFour.setInputType(InputType.TYPE_NULL);

		// Only the first old-password box opens the keypad when it gains focus. The other focus
		// listeners below only request focus again for their own box.
		one.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
					one.requestFocus();
				}
			}
		});

		two.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					two.requestFocus();
				}
			}
		});
		three.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					three.requestFocus();
				}
			}
		});
		four.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					four.requestFocus();
				}
			}
		});
		repeatOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					repeatOne.requestFocus();
				}
			}
		});
		repeatTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					repeatTwo.requestFocus();
				}
			}
		});
		repeatThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					repeatThree.requestFocus();
				}
			}
		});
		repeatFour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					repeatFour.requestFocus();
				}
			}
		});
		// Every one of the twelve boxes reopens the keypad on a tap. This covers a box that
		// already has focus, where no focus change fires.
		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		newOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		newTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		newThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		newFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
			}
		});
		repeatFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoard(findViewById(R.id.set_password));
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
	 * The new password is written to Preferences and the attempt counter reset only when all
	 * twelve digits are present and checkIsSamePassword passes. The && means the comparison never
	 * runs on an incomplete entry.
	 */
	public void saveModifyPassword(View v) {
		if (checkIsCompleteInputPassword() && checkIsSamePassword()) {
			modifyChance = 3;
			Preferences.putPurchasePassword(newPassword);
			ToastUtil.showToast(mContext, mContext
					.getString(R.string.modify_password_success_toast_txt));
			finish();
		}
	}

	/**
	 * Checks the rows in the order old, new, repeat and shows a toast only for the first
	 * incomplete row. For example, an empty old row hides a missing new row.
	 */
	private boolean checkIsCompleteInputPassword() {
		boolean result = false;
		if (onePW != null && twoPW != null && threePW != null && fourPW != null) {
			if (newOnePW != null && newTwoPW != null && newThreePW != null
					&& newFourPW != null) {
				if (repeatOnePW != null && repeatTwoPW != null
						&& repeatThreePW != null && repeatFourPW != null) {
					result = true;
				} else {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.set_password_repeat_new_not_complete_toast_txt));
				}
			} else {
				ToastUtil.showToast(mContext, mContext.getResources()
						.getString(R.string.set_password_new_not_complete_toast_txt));
			}
		} else {
			ToastUtil.showToast(mContext, mContext.getResources().getString(
					R.string.set_password_not_complete_toast_txt));
		}
		return result;
	}

	private boolean checkIsSamePassword() {
		boolean result = false;
		// Joins the four stored digits of each row; with 1, 2, 3, 4 in the old row, beforePassword
		// becomes "1234". This runs only after checkIsCompleteInputPassword returned true, so
		// every piece is set.
		beforePassword = new StringBuilder(String.valueOf(onePW)).append(twoPW)
				.append(threePW).append(fourPW).toString();
		newPassword = new StringBuilder(String.valueOf(newOnePW)).append(newTwoPW)
				.append(newThreePW).append(newFourPW).toString();
		repeatNewPassword = new StringBuilder(String.valueOf(repeatOnePW)).append(repeatTwoPW)
				.append(repeatThreePW).append(repeatFourPW).toString();
		// The order of checks matters. A mismatch between new and repeat is reported before the
		// old password is checked, so it costs no attempt; only a wrong old password lowers
		// modifyChance.
		if (!newPassword.equals(repeatNewPassword)) 
		{// new -> repeat new不一致toast
			ToastUtil.showToast(mContext, mContext.getResources()
					.getString(R.string.modify_password_no_same_as_new_repeat_toast_txt));
		} 
		else if (!beforePassword.equals(Preferences.getPurchasePassword())) 
		{// 输入错误，提示几次机会
			// Decremented before the warning so that the message reflects the chances left: the
			// first miss passes 2, the second 1, and the third 0, which triggers the reset in the
			// default branch.
			modifyChance--;
			checkSetToastWrongPassWord(this, modifyChance);
		} 
		else if (Preferences.getPurchasePassword().equals(newPassword)) 
		{// new 与 old一致toast
			// Reached only when the old password matched, so this comparison rejects reusing the
			// current password as the new one.
			ToastUtil.showToast(mContext, mContext.getResources()
					.getString(R.string.modify_password_same_as_old_toast_txt));
		} 
		else if (beforePassword != null
				&& repeatNewPassword != null
				&& beforePassword.equals(Preferences.getPurchasePassword())
				&& newPassword.equals(repeatNewPassword)) {
			// The earlier branches have already established each condition here. This branch
			// therefore runs when the new entries match each other, the old password is right and
			// the new one differs from it.
			purchasePassword = (String) repeatNewPassword;
			result = true;
		}
		return result;
	}

	/**
	 * Shows a two-part warning for the number of chances left. It is static and takes the activity
	 * as a parameter, and it also resets the static modifyChance. Any value other than 1 or 2,
	 * including the 0 from a third miss, falls to the default branch. That branch resets the
	 * counter, clears the attached card information, starts AttachCardActivity and finishes the
	 * calling activity.
	 */
	public static void checkSetToastWrongPassWord(Activity mContext,
			int proptyTimes) {
		switch (proptyTimes) {
		case 1:
			MyToast.makeText(
					mContext,
					mContext.getString(R.string.modify_password_wrong_before_txt),
					mContext.getString(R.string.modify_password_wrong_after_1_txt),
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			MyToast.makeText(
					mContext,
					mContext.getString(R.string.modify_password_wrong_before_txt),
					mContext.getString(R.string.modify_password_wrong_after_2_txt),
					Toast.LENGTH_LONG).show();
			break;
		default:
			MyToast.makeText(
					mContext,
					mContext.getString(R.string.modify_password_wrong_no_chance_toast_before_txt),
					mContext.getString(R.string.modify_password_wrong_no_chance_toast_after_txt),
					Toast.LENGTH_LONG).show();
			modifyChance = 3;
			LoginOutAsyncTask.clearAttachCardInfo();
			Intent mIntent = new Intent(mContext, AttachCardActivity.class);
			mContext.startActivity(mIntent);
			mContext.finish();
			break;
		}
	}

	/**
	 * Sets RESULT_OK before closing, so a caller that started this screen for a result gets OK
	 * even when no password was saved.
	 */
	public void finish(View v) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Fills the old-password row. The first four branches handle an empty focused box and move
	 * focus to the next box. The last four overwrite a box that is already filled, so tapping a
	 * filled box and pressing a digit replaces it. The fourth box keeps focus, so further presses
	 * keep replacing its digit. If no box of this row is focused, the digit is ignored here.
	 */
	private void insert(String noBR) {
		if (onePW == null && one.isFocused()) {
			one.setText(noBR);
			onePW = noBR;
			setXingAfter1s(one);
			two.requestFocus();
		} else if (twoPW == null && two.isFocused()) {
			two.setText(noBR);
			twoPW = noBR;
			setXingAfter1s(two);
			three.requestFocus();
		} else if (threePW == null && three.isFocused()) {

			three.setText(noBR);
			threePW = noBR;
			setXingAfter1s(three);
			four.requestFocus();
		} else if (fourPW == null && four.isFocused()) {
			four.setText(noBR);
			fourPW = noBR;
			setXingAfter1s(four);
		} else if (one.isFocused()) {
			two.requestFocus();
			one.setText(noBR);
			onePW = noBR;
			setXingAfter1s(one);
		} else if (two.isFocused()) {
			three.requestFocus();
			twoPW = noBR;
			two.setText(noBR);
			setXingAfter1s(two);
		} else if (three.isFocused()) {
			four.requestFocus();
			three.setText(noBR);
			threePW = noBR;
			setXingAfter1s(three);
		} else if (four.isFocused()) {
			four.requestFocus();
			four.setText(noBR);
			fourPW = noBR;
			setXingAfter1s(four);
		}

	}

	/**
	 * The digit stays visible for 500 ms before the box shows an asterisk. The real value is kept
	 * only in the matching PW field.
	 */
	public void setXingAfter1s(final EditText text) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				text.setText("*");
			}
		}, 500);
	}

	/**
	 * Bound to the looper of the thread that creates the activity. It is used only to post the
	 * delayed masking runnables from setXingAfter1s.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Fills the new-password row, but only after all four old digits are set. A digit pressed
	 * while a new box is focused and the old row is still incomplete is dropped. The branches
	 * follow the same fill-then-overwrite pattern as insert.
	 */
	private void insertNew(String noBR) {
		if (onePW != null && twoPW != null && threePW != null && fourPW != null) {
			if (newOnePW == null && newOne.isFocused()) {
				newOne.setText(noBR);
				setXingAfter1s(newOne);
				newTwo.requestFocus();
				newOnePW = noBR;
			} else if (newTwoPW == null && newTwo.isFocused()) {
				newTwo.setText(noBR);
				newTwoPW = noBR;
				setXingAfter1s(newTwo);
				newThree.requestFocus();
			} else if (newThreePW == null && newThree.isFocused()) {
				newThree.setText(noBR);
				newThreePW = noBR;
				setXingAfter1s(newThree);
				newFour.requestFocus();
			} else if (newFourPW == null && newFour.isFocused()) {
				newFour.setText(noBR);
				newFourPW = noBR;
				setXingAfter1s(newFour);
			} else if (newOne.isFocused()) {
				newOne.setText(noBR);
				newOnePW = noBR;
				setXingAfter1s(newOne);
				newTwo.requestFocus();
			} else if (newTwo.isFocused()) {
				newThree.requestFocus();
				setXingAfter1s(newTwo);
				newTwoPW = noBR;
				newTwo.setText(noBR);
			} else if (newThree.isFocused()) {
				newThree.setText(noBR);
				setXingAfter1s(newThree);
				newThreePW = noBR;
				newFour.requestFocus();
			} else if (newFour.isFocused()) {
				newFour.setText(noBR);
				newFourPW = noBR;
				setXingAfter1s(newFour);
			}
		}
	}

	/**
	 * Fills the confirmation row, but only once both the old and the new rows are complete. Its
	 * branches follow the same pattern as insert.
	 */
	private void insertRepeat(String noBR) {
		if (onePW != null && twoPW != null && threePW != null && fourPW != null
				&& newOnePW != null && newTwoPW != null && newThreePW != null
				&& newFourPW != null) {
			if (repeatOnePW == null && repeatOne.isFocused()) {
				repeatOne.setText(noBR);
				repeatOnePW = noBR;
				repeatTwo.requestFocus();
				setXingAfter1s(repeatOne);
			} else if (repeatTwoPW == null && repeatTwo.isFocused()) {
				repeatTwo.setText(noBR);
				repeatTwoPW = noBR;
				repeatThree.requestFocus();
				setXingAfter1s(repeatTwo);
			} else if (repeatThreePW == null && three.isFocused()) {
				repeatThree.setText(noBR);
				repeatThreePW = noBR;
				setXingAfter1s(repeatThree);
				repeatFour.requestFocus();
			} else if (repeatFourPW == null && repeatFour.isFocused()) {
				repeatFour.setText(noBR);
				repeatFourPW = noBR;
				setXingAfter1s(repeatFour);
			} else if (repeatOne.isFocused()) {
				repeatOne.setText(noBR);
				repeatOnePW = noBR;
				setXingAfter1s(repeatOne);
				repeatTwo.requestFocus();
			} else if (repeatTwo.isFocused()) {
				repeatThree.requestFocus();
				setXingAfter1s(repeatTwo);
				repeatTwo.setText(noBR);
				repeatTwoPW = noBR;
			} else if (repeatThree.isFocused()) {
				repeatThree.setText(noBR);
				repeatFour.requestFocus();
				repeatThreePW = noBR;
				setXingAfter1s(repeatThree);
			} else if (repeatFour.isFocused()) {
				repeatFour.setText(noBR);
				setXingAfter1s(repeatFour);
				repeatFourPW = noBR;
			}
		}
	}

	/**
	 * Each requestFocus call also moves focus, and the || stops at the first box that accepts it.
	 * The text checks that follow read the old boxes, which hold an asterisk once they are masked,
	 * and show a toast if any of them is empty.
	 */
	private void checkIsCompletePassword() {
		if (repeatOne.requestFocus() || repeatTwo.requestFocus()
				|| repeatThree.requestFocus() || repeatFour.requestFocus()) {
			if (one.getText().toString() != null
					&& !"".equals(one.getText().toString())) {
				if (two.getText().toString() != null
						&& !"".equals(two.getText().toString())) {
					if (three.getText().toString() != null
							&& !"".equals(three.getText().toString())) {
						if (four.getText().toString() == null
								|| "".equals(four.getText().toString())) {
							ToastUtil.showToast(mContext, mContext
									.getResources()
									.getString(
											R.string.set_password_not_complete_toast_txt));
						}
					} else {
						ToastUtil.showToast(mContext, mContext.getResources()
								.getString(
										R.string.set_password_not_complete_toast_txt));
					}
				} else {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(
									R.string.set_password_not_complete_toast_txt));
				}
			} else {
				ToastUtil.showToast(mContext, mContext.getResources()
						.getString(R.string.set_password_not_complete_toast_txt));
			}
		}
	}

	/**
	 * Back closes the keypad if it is showing and otherwise leaves through finishActivity.
	 * Returning false marks every key as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	 * Each digit from the keypad is offered to all three rows in the order old, new, repeat. The
	 * completeness gates and the focus checks in each method decide which row, if any, takes the
	 * digit.
	 */
	@Override
	public void onKeyBoardNumberSelectedFinish(String keyBoardSelectResult) {
		insert(keyBoardSelectResult);
		insertNew(keyBoardSelectResult);
		insertRepeat(keyBoardSelectResult);
	}
}
