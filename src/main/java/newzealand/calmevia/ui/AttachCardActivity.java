/*
 * Collects a payment card from the user and opens the password screen with an authorisation
 * Transaction built from it. The card type is chosen by tapping one of three images. Each image's
 * position in CARD_TYPE_IMG_IDS is the type index used by the image, highlight and toast arrays
 * and by AttachCardUtil. next checks the fields in a fixed order and maps the spinner positions
 * back to the OrderUtil expiry arrays. onActivityResult closes this screen once the password
 * screen reports either outcome.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmevia.entity.Transaction;
import com.calmevia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newzealand.calmevia.purchaseUtil.AttachCardUtil;
import newzealand.calmevia.purchaseUtil.OrderUtil;
import newzealand.calmevia.purchaseUtil.PurchaseUtil;

/**
 * Attach card screen: card type, number, name, expiry and CVC are checked here; a valid card goes
 * on to AttachPassWordActivity, which sets the purchase password and authorises the card at DPS
 * as a billing card.
 */
public class AttachCardActivity extends BaseActivity {

	/** card types in the order of AttachCardUtil: 0 Visa, 1 Mastercard, 2 American Express */
	private static final int[] CARD_TYPE_IMG_IDS = { R.id.visa_img, R.id.mastercard_img, R.id.american_img };
	/**
	 * Indexed like CARD_TYPE_IMG_IDS; these are the plain images for the types that are not
	 * selected.
	 */
	private static final int[] CARD_TYPE_IMG = { R.drawable.visa_check, R.drawable.mastercard_check,
			R.drawable.american_check };
	/**
	 * Highlighted image for the selected type, indexed the same way.
	 */
	private static final int[] CARD_TYPE_IMG_ON = { R.drawable.visa_check_on,
			R.drawable.mastercard_check_on, R.drawable.american_check_on };
	/**
	 * Toast text for a number that fails the selected type's check, indexed by mCardType.
	 */
	private static final int[] WRONG_CARD_TOAST = { R.string.attach_wrong_visa_card_toast_txt,
			R.string.attach_wrong_mastercard_toast_txt, R.string.attach_wrong_american_card_toast_txt };
	/** amount of the authorisation that adds the card */
	private static final String AUTH_AMOUNT = "1.00";
	/**
	 * Request code that onActivityResult matches to recognise the password screen.
	 */
	private static final int REQUEST_SET_PASSWORD = 1;

	/**
	 * Stays at the first type until an image is tapped, and is sent as the transaction's card
	 * type.
	 */
	private int mCardType = AttachCardUtil.VISA;
	private EditText mCardNoEt, mCardNameEt, mSecretCodeEt;
	private Spinner mExpiryMonthSpr, mExpiryYearSpr;
	private CheckBox mContractTermsCb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_card);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_center_label)).setText(getString(R.string.attach_card_title_txt));
		mCardNoEt = (EditText) findViewById(R.id.attach_card_no_et_txt);
		mCardNameEt = (EditText) findViewById(R.id.attach_card_name_et_txt);
		mSecretCodeEt = (EditText) findViewById(R.id.attach_secret_code_et);
		mContractTermsCb = (CheckBox) findViewById(R.id.contract_terms_check_box);
		mExpiryMonthSpr = (Spinner) findViewById(R.id.attach_expiry_month_spr);
		mExpiryYearSpr = (Spinner) findViewById(R.id.attach_expiry_year_spr);
		// the first entry of each spinner is its label and means nothing chosen yet
		mExpiryMonthSpr.setAdapter(getExpiryAdapter(getString(R.string.month_txt), OrderUtil.EXPIRY_MONTH));
		// Because the label sits at position 0, position n corresponds to values[n - 1] in next.
		mExpiryYearSpr.setAdapter(getExpiryAdapter(getString(R.string.year_txt), OrderUtil.EXPIRY_YEAR));
	}

	private ArrayAdapter<String> getExpiryAdapter(String label, String[] values) {
		List<String> items = new ArrayList<String>();
		items.add(label);
		items.addAll(Arrays.asList(values));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * A tap on one card type image selects that type.
	 */
	public void chooseCardType(View v) {
		// Every image is reset on each tap: the tapped one gets its highlighted drawable and the
		// others their plain one. A view whose id matches none of the three leaves mCardType
		// unchanged but shows all three as plain.
		for (int i = 0; i < CARD_TYPE_IMG_IDS.length; i++) {
			if (CARD_TYPE_IMG_IDS[i] == v.getId()) {
				mCardType = i;
			}
			((ImageView) findViewById(CARD_TYPE_IMG_IDS[i]))
					.setImageResource(CARD_TYPE_IMG_IDS[i] == v.getId() ? CARD_TYPE_IMG_ON[i] : CARD_TYPE_IMG[i]);
		}
	}

	/**
	 * Checks the entries in order; the first wrong one is told by a toast. A valid card opens the
	 * password screen with the authorisation transaction.
	 */
	public void next(View v) {
		// Fields are trimmed, so an entry of spaces alone counts as empty.
		String cardNumber = mCardNoEt.getText().toString().trim();
		String cardName = mCardNameEt.getText().toString().trim();
		String secretCode = mSecretCodeEt.getText().toString().trim();
		int month = mExpiryMonthSpr.getSelectedItemPosition();
		int year = mExpiryYearSpr.getSelectedItemPosition();
		// The number is checked against the chosen type; for example, with type 0 chosen, a number
		// of another type shows WRONG_CARD_TOAST[0].
		if (!AttachCardUtil.isCreditCard(cardNumber, mCardType)) {
			ToastUtil.showToast(mContext, getString(WRONG_CARD_TOAST[mCardType]));
			return;
		}
		if (cardName.equals("")) {
			ToastUtil.showToast(mContext, getString(R.string.attach_no_name_on_card_toast_txt));
			return;
		}
		// Position 0 is the label entry and -1 means no selection, so either case stops here.
		if (month <= 0 || year <= 0) {
			ToastUtil.showToast(mContext, getString(R.string.attach_no_date_expiry_on_card_toast_txt));
			return;
		}
		if (secretCode.equals("")) {
			ToastUtil.showToast(mContext, getString(R.string.attach_no_cvc2_on_card_toast_txt));
			return;
		}
		if (!mContractTermsCb.isChecked()) {
			ToastUtil.showToast(mContext, getString(R.string.attach_no_degree_contract_terms));
			return;
		}
		// Example: month position 3 and year position 2 give EXPIRY_MONTH[2] and EXPIRY_YEAR[1].
		// substring(2) drops the first two characters, so a four-digit year keeps only its last
		// two.
		Transaction transaction = getAttachTransactionObject(cardNumber, cardName,
				OrderUtil.EXPIRY_MONTH[month - 1], OrderUtil.EXPIRY_YEAR[year - 1].substring(2), secretCode);
		Intent mIntent = new Intent(mContext, AttachPassWordActivity.class);
		mIntent.putExtra("transaction", transaction);
		// Started for a result so that onActivityResult can close this screen afterwards.
		startActivityForResult(mIntent, REQUEST_SET_PASSWORD);
	}

	/**
	 * An authorisation that adds the card as a billing card under a new billing id. The gateway
	 * account is the one of the order being paid, if any.
	 */
	private Transaction getAttachTransactionObject(String cardNumber, String cardName,
			String expiryMonth, String expiryYear, String secretCode) {
		Transaction transactionObject = new Transaction();
		transactionObject.setTxnType(PurchaseUtil.AUTH);
		transactionObject.setTxnRefType(PurchaseUtil.txnRef_auth);
		// The fixed AUTH_AMOUNT is charged in PurchaseUtil.CURRENCY.
		transactionObject.setAmount(AUTH_AMOUNT);
		transactionObject.setCurrency(PurchaseUtil.CURRENCY);
		transactionObject.setCardType(mCardType);
		transactionObject.setCardNumber(cardNumber);
		transactionObject.setCardName(cardName);
		transactionObject.setExpiryMonth(expiryMonth);
		transactionObject.setExpiryYear(expiryYear);
		transactionObject.setCvc2(secretCode);
		transactionObject.setEnableAddBillCard(true);
		// A new random id is made on every call, so each tap on next that passes the checks
		// carries a different billing id.
		transactionObject.setBillingId(OrderUtil.getRandomUUID());
		// Without an order, the username and password stay unset on the transaction.
		if (PurchaseActivity.order != null) {
			transactionObject.setUsername(PurchaseActivity.order.getUsername());
			transactionObject.setPassword(PurchaseActivity.order.getPassword());
		}
		return transactionObject;
	}

	/**
	 * The password screen answers RESULT_FIRST_USER once the card is attached and RESULT_OK when
	 * it failed or was left; either closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open for another attempt.
		if (requestCode == REQUEST_SET_PASSWORD
				&& (resultCode == Activity.RESULT_FIRST_USER || resultCode == Activity.RESULT_OK)) {
			finish();
		}
	}

	/**
	 * Click handler wired from the layout; the view argument is not used.
	 */
	public void finish(View v) {
		finish();
	}
}
