/*
 * Collects a four-digit purchase password through four boxes that take input only from a custom
 * KeyboardPopup, then checks it against the password stored in Preferences. Each digit arrives
 * through onKeyBoardNumberSelectedFinish and goes to insert, which saves it in a per-box field and
 * then masks the box. purchasePasswordConfirm requires all four fields to be set before it
 * compares their concatenation. A wrong attempt lowers a static counter that the static
 * checkSetToastWrongPassWord reads to choose a warning; the third miss clears the attached card
 * and swaps in the failed layout. A correct password finishes with PURCHASE_PASSWORD_RIGHT_CODE.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevia.asynctask.LoginOutAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.ImgLoadView;

import newzealand.calmevia.ui.popup.KeyboardPopup;

public class PurchasePasswordInputActivity extends BaseActivity implements KeyboardPopup.KeyBoardNumberSelectedListener{

	/**
	 * Static so that the static checkSetToastWrongPassWord can reach it; it holds the view from
	 * the most recent initViews call, which must run before that method is used.
	 */
	private static LinearLayout mPasswordInputParentLay;
	private EditText one, two, three, four;
	private static LinearLayout mPasswordLay;
	private KeyboardPopup keyboardPopup;
	/**
	 * Digits are kept apart from the box text because the boxes are overwritten with "*"; each
	 * stays null until its box receives a digit, and the completeness check depends on that.
	 */
	private String onePW,twoPW,threePW,fourPW;
	private String password;
	private static LinearLayout mPasswordInputFailedLay;

	private String bankImgLogoUrl = "";
	private ImgLoadView mBankLogoImg;
	private ImageLoader mImageLoader;
	private static TextView mWrongPasswordToastTxt;
	/**
	 * Static, so the remaining attempts carry across instances of this activity within the
	 * process; it goes back to 3 only once it is used up.
	 */
	private static int modifyChance = 3;
	public static final int PURCHASE_PASSWORD_RIGHT_CODE = 1;
	public static final int PURCHASE_PASSWORD_WRONG_CODE = -1;

	/**
	 * Used only to post the delayed masking runnables; handleMessage adds nothing to the default.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setFinishOnTouchOutside exists from API 11, hence the check; it keeps a touch outside
		// the window from finishing the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		setContentView(R.layout.purchase_password_input);
		initViews();
		Intent mIntent = getIntent();
		initData(mIntent);
	}

	private void initData(Intent mIntent) {

		mImageLoader = new ImageLoader(mContext.getApplicationContext());

		// Without a "bank_img_url" extra, no logo is loaded and bankImgLogoUrl stays empty.
		if(mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().containsKey("bank_img_url")){
			bankImgLogoUrl = mIntent.getExtras().getString("bank_img_url");
			mImageLoader.displayImage(bankImgLogoUrl, mBankLogoImg,true,false);
		}
	}
	/**
	 * When input is incomplete a toast is shown, and when it is wrong the counter drops; in both
	 * cases the activity stays open for another try.
	 */
	public void purchasePasswordConfirm(View v){
		boolean isComplete = checkIsCompleteInputPassword();
		boolean isRight = false;
		if(isComplete){
			isRight = checkIsSamePassword();
			if(isRight){
				setResult(PURCHASE_PASSWORD_RIGHT_CODE);			
				finish();
			}
		}

	}
	private void initViews() {
		mBankLogoImg = (ImgLoadView) findViewById(R.id.bank_logo_img);
		mWrongPasswordToastTxt = (TextView)findViewById(R.id.purchase_password_input_wrong_toast_txt);
		mWrongPasswordToastTxt.setVisibility(View.INVISIBLE);
		mPasswordInputParentLay = (LinearLayout)findViewById(R.id.purchase_password_check_input_lay);
		mPasswordLay = (LinearLayout)findViewById(R.id.password_input_lay);
		mPasswordInputFailedLay = (LinearLayout)findViewById(R.id.purchase_password_input_failed_lay);
		keyboardPopup = new KeyboardPopup(this, this);

		one = (EditText) findViewById(R.id.one);
		two = (EditText) findViewById(R.id.two);
		three = (EditText) findViewById(R.id.three);
		four = (EditText) findViewById(R.id.four);


		// TYPE_NULL keeps the system soft keyboard from opening, so digits reach the boxes only
		// through KeyboardPopup and insert.
		one.setInputType(InputType.TYPE_NULL);
		two.setInputType(InputType.TYPE_NULL);
		three.setInputType(InputType.TYPE_NULL);
		four.setInputType(InputType.TYPE_NULL);


		// Only box one opens the popup on gaining focus; the other boxes open it only through
		// their click listeners below.
		one.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					keyboardPopup.updateAndShowKeyBoardBelowPasswordEdit(mPasswordLay);
					one.requestFocus();

				}

			}});


		two.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					two.requestFocus();
				}

			}});
		three.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					three.requestFocus();
				}

			}});
		four.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					four.requestFocus();
				}

			}});

		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoardBelowPasswordEdit(mPasswordLay);

			}
		});
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoardBelowPasswordEdit(mPasswordLay);

			}
		});
		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoardBelowPasswordEdit(mPasswordLay);

			}
		});
		four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardPopup.updateAndShowKeyBoardBelowPasswordEdit(mPasswordLay);

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// an empty focused box takes the digit; once none is, the focused box is overwritten
	private void insert(String text){

		// Boxes are tested in order and a box takes the digit only when it is empty and focused;
		// for example, after 1 and 2, focus sits on box three, so the next digit fills it and
		// focus moves to box four.
		if(one.getText().toString().trim() == null || ("".equals(one.getText().toString().trim()) && one.isFocused())){
			one.setText(text);
			onePW = text;
			setXingAfter1s(one);
			two.requestFocus();

		}else if(two.getText().toString().trim() == null || ("".equals(two.getText().toString().trim()) && two.isFocused())){
			two.setText(text);
			twoPW = text;
			setXingAfter1s(two);
			three.requestFocus();

		}else if(three.getText().toString().trim() == null || ("".equals(three.getText().toString().trim()) && three.isFocused())){
			three.setText(text);
			threePW = text;
			setXingAfter1s(three);
			four.requestFocus();

		}else if(four.getText().toString().trim() == null || ("".equals(four.getText().toString().trim()) && four.isFocused())){
			four.setText(text);
			fourPW = text;
			setXingAfter1s(four);
		}else{
			if(one.isFocused()){
				two.requestFocus();
				one.setText(text);
				onePW = text;
				setXingAfter1s(one);
			}else if(two.isFocused()){
				three.requestFocus();
				two.setText(text);
				twoPW = text;
				setXingAfter1s(two);
			}else if(three.isFocused()){
				four.requestFocus();
				three.setText(text);
				threePW = text;
				setXingAfter1s(three);
			}else if(four.isFocused()){
				four.requestFocus();
				fourPW = text;
				setXingAfter1s(four);
				four.setText(text);
			}


		}


	}

	/**
	 * Any digit field still null means its box never received a digit, so a toast is shown and
	 * false is returned.
	 */
	private boolean checkIsCompleteInputPassword(){
		boolean isComplete = true;
		if(onePW == null || twoPW == null || threePW == null || fourPW == null){
			isComplete = false;
			ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.set_password_not_complete_toast_txt));
		}
		return isComplete;
	}

	private boolean checkIsSamePassword(){
		boolean isSame = true;
		// For example, digits 1, 2, 3, 4 give "1234", which must equal
		// Preferences.getPurchasePassword() exactly.
		password = onePW + twoPW + threePW + fourPW;
		boolean isChecked = password.equals(Preferences.getPurchasePassword());
		if(!isChecked){
			modifyChance--;
			checkSetToastWrongPassWord(this,modifyChance);
			isSame = false;
		}
		return isSame;
	}
	/**
	 * Starting from 3, the first miss passes 2 and the second passes 1, and each shows its warning
	 * text; the third miss passes 0 and reaches the default branch.
	 */
	public static void checkSetToastWrongPassWord(Activity mContext,int number){
		String toastTxt = "";
		switch (number) {
		case 1:
			mWrongPasswordToastTxt.setVisibility(View.VISIBLE);
			toastTxt = mContext.getString(R.string.modify_password_wrong_before_txt)
			+ mContext.getString(R.string.modify_password_wrong_after_1_txt);
			mWrongPasswordToastTxt.setText(toastTxt);
			break;
		case 2:
			mWrongPasswordToastTxt.setVisibility(View.VISIBLE);
			toastTxt = mContext.getString(R.string.modify_password_wrong_before_txt)
			+ mContext.getString(R.string.modify_password_wrong_after_2_txt);
			mWrongPasswordToastTxt.setText(toastTxt);
			break;
		default:
			// no chances left: reset the counter, drop the attached card and show the failed layout
			modifyChance = 3;
			LoginOutAsyncTask.clearAttachCardInfo();
			mPasswordInputFailedLay.setVisibility(View.VISIBLE);
			mPasswordInputParentLay.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Gives the caller PURCHASE_PASSWORD_WRONG_CODE, while cancel sets no result and so leaves the
	 * default RESULT_CANCELED.
	 */
	public void replaceCardCancel(View v){
		setResult(PURCHASE_PASSWORD_WRONG_CODE);			
		finish();
	}
	public void cancel(View v){
		finish();
	}

	/**
	 * Opens AttachCardActivity and closes this screen without setting a result code.
	 */
	public void reAttachCard(View v){
		Intent mIntent = new Intent(mContext, AttachCardActivity.class);
		mContext.startActivity(mIntent);
		finish();
	}

	/**
	 * Returning false without calling Activity.onKeyDown gives keys such as back none of the
	 * default Activity handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;

	}
	// masks the entered digit with '*' after a short delay
	public void setXingAfter1s(final EditText text){

		// The runnable keeps a reference to the box and replaces its text 500 ms after the digit
		// was set.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				text.setText("*");
			}
		}, 500);

	}

	/**
	 * Called by KeyboardPopup each time a key is chosen; the chosen text is passed straight to
	 * insert.
	 */
	@Override
	public void onKeyBoardNumberSelectedFinish(String keyBoardSelectResult) {
		insert(keyBoardSelectResult);
	}

}
