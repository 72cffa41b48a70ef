/*
 * Shows the card saved in Preferences and lets the user replace or unbind it. onCreate looks up
 * the views once, and onResume reads the card type and number again on each return to the
 * foreground, so the screen shows what is stored now. Replacing opens AttachCardActivity and
 * closes this screen. Unbinding asks for confirmation in a dialog that is built once and reused;
 * its OK clears the stored card through LoginOutAsyncTask.clearAttachCardInfo and then finishes.
 */
package newzealand.calmevia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.asynctask.LoginOutAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.util.ShakeManager;

/**
 * Activity for show attached card message.
 */
public class ShowAttachCardActivity extends BaseActivity{
	
	private TextView mTitleView;
	private TextView mCardNameTxt;
	private TextView mCardNoTxt;
	private ImageView mCardImg;
	/**
	 * Built on the first unbind press and kept, so later presses show the same dialog.
	 */
	private AlertDialog mUnBindDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_attach_card);
        initViews();
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Done in onResume so the shake view is bound again each time the activity returns to the
	    // front.
	    ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.show_attach_card_lay), mContext);
	    initCardTypeImg();
	    initCardMsg();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
	 /**
     * initialize all the views
     */
	private void initViews(){
		mTitleView = (TextView)findViewById(R.id.title_center_label);
		mTitleView.setText(getString(R.string.attach_card_title_txt));
		
		mCardNameTxt = (TextView)findViewById(R.id.card_name_txt);
		mCardNoTxt = (TextView)findViewById(R.id.card_no_txt);
		mCardImg = (ImageView)findViewById(R.id.card_img);
	}
	
	/**
     * show attached card message.
     */
	private void initCardMsg(){
		// Calls equals on the returned value, so getCardNumber must not return null here; an empty
		// number leaves the text view as it was.
		if(!Preferences.getCardNumber().equals("")){
			mCardNoTxt.setText(Preferences.getCardNumber());
		}
	}
	
	private void initCardTypeImg(){
		// Codes 0, 1 and 2 pick the visa, mastercard and american drawables; any other code, such
		// as 3, leaves the current image unchanged.
		switch(Preferences.getCardType()){
			case 0:
			    mCardImg.setImageResource(R.drawable.visa_check_on);
			    break;
			case 1:
			    mCardImg.setImageResource(R.drawable.mastercard_check_on);
			    break;
			case 2:
			    mCardImg.setImageResource(R.drawable.american_check_on);
			    break;
			default:
			    break;    
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	/**
	 * Replace the attached card.
	 */
	public void replaceCard(View v){
		Intent mIntent = new Intent(mContext, AttachCardActivity.class);
		startActivity(mIntent);
		// Closing this screen means going back from the attach screen skips the old card view.
		finish();
	}
	
	/**
     * Finish current activity.
     */
	public void finish(View v){
		finish();
	}
	
	/**
	 * Unbind the card.
	 */
	public void unbindCard(View v){
		creatUnBindDialog();
	}
	
	/**
	 * call the dialog to unbind card after press 'unbind card' button
	 */
	private void creatUnBindDialog(){
		if(mUnBindDialog==null){
			// show() returns the dialog it built, so the field keeps it for reuse.
			mUnBindDialog = new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.tip))
			.setMessage(mContext.getString(R.string.unbind_card_toast_txt))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The stored card is cleared first, and then the screen closes, since there is
					// no card left to show.
					LoginOutAsyncTask.clearAttachCardInfo();
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				// Cancel does nothing beyond the dialog dismissing itself.
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}else{
			mUnBindDialog.show();
		}
	}
}
