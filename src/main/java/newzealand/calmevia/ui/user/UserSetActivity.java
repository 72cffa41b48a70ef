/*
 * Drives the account settings screen: onCreate binds the views and prepares two logout triggers,
 * onResume refreshes the user header, the purchase-password button and the version label, and the
 * public methods taking a View act as click handlers that open other screens. Signing out goes
 * through a confirmation dialog, then either a background Weibo session-end request or straight to
 * LoginOutAsyncTask. Every logout path ends in LoginOutAsyncTask, which reports back through
 * logoutFinish, where all activities are closed and the login screen is opened.
 */
package newzealand.calmevia.ui.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvivio.common.ActivityTaskManager;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.asynctask.LoginOutAsyncTask;
import com.calmevia.asynctask.VersionAsyncTask;
import com.calmevia.database.Preferences;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.calmevia.util.Utility;
import com.renrero.lib.RenreRoInterface;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.IOException;

import newzealand.calmevia.ui.AttachCardActivity;
import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.MainActivity;
import newzealand.calmevia.ui.ModifyPassWordActivity;
import newzealand.calmevia.ui.R;
import newzealand.calmevia.ui.ShowAttachCardActivity;
import newzealand.calmevia.ui.history.PurchaseHistoryTabActivity;
import newzealand.calmevia.ui.history.ScoreListActivity;

public class UserSetActivity extends BaseActivity implements LoginOutAsyncTask.LogoutFinishListener{

	private SharedPreferences sp;
	private Handler handler;
	/**
	 * Used by the Weibo sign-out thread; only onComplete does work, clearing WebView cookies
	 * before the local logout task runs.
	 */
	private RequestListener requestlistener;
	private ProgressDialog mPd;

	/**
	 * Bundle key read by the handler; a value of 1 starts a logout.
	 */
	private String LOGINERROR = "loginerror";
	
	private TextView mTitleTxt;
	private ViewGroup mUserVGroup;
	private TextView userName;
	private ImageView ivHead;
	private ImageView img_3rdIcon;
	private Button mModifyPasswordBtn;
	private TextView mVersionNameTxt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userset);
		
		initViews();
		
		// Created in onCreate on the main thread; any message whose data has LOGINERROR equal to 1
		// starts the same logout task as the sign-out button, with this activity as finish
		// listener.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle mBundle = msg.getData();
				if (mBundle.getInt(LOGINERROR) == 1) {
					new LoginOutAsyncTask(UserSetActivity.this, getString(R.string.wait_signout),UserSetActivity.this).execute();
				}
			}
		};
		requestlistener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

			@Override
			public void onComplete(String response) {
				// Called from the sign-out thread; every cookie the WebView cookie store holds is
				// removed, not only Weibo's, before the local logout starts.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager.getInstance().removeAllCookie();
				new LoginOutAsyncTask(UserSetActivity.this,getString(R.string.wait_signout),UserSetActivity.this).execute();
			}
		};
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume so changes made in screens opened from here, such as setting a
		// purchase password, show on return; any exception is printed and super.onResume still
		// runs.
		try {
			ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.user_set),mContext);
			setUserView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	   
	private void initViews() {
		mTitleTxt = (TextView)findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.more));
		userName = (TextView) findViewById(R.id.more_user_name);
		mUserVGroup = (ViewGroup) findViewById(R.id.more_user_bg);
		ivHead = (ImageView) findViewById(R.id.more_user_head);
		img_3rdIcon = (ImageView) findViewById(R.id.img_3rdIcon);
		mModifyPasswordBtn = (Button) findViewById(R.id.bt_modify_password);
		mVersionNameTxt = (TextView) findViewById(R.id.userset_version_txt);
	}
	
	private void initData(){
		sp = getSharedPreferences("ucube", Context.MODE_PRIVATE);
		checkIsShowModifyPasswordBtn();
		mVersionNameTxt.setText(QGUtils.getVerName(mContext));
	}
	
	private void checkIsShowModifyPasswordBtn(){
		// With an empty stored purchase password the button is removed with GONE, which also frees
		// its space; any other value shows it.
		if(Preferences.getPurchasePassword().equals("")){
			mModifyPasswordBtn.setVisibility(View.GONE);
		}else{
			mModifyPasswordBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void openSignOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.tip));
		// Not cancelable, so the back key cannot dismiss it; only Sure, which calls signout(), or
		// Cancel closes it.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.tip_sureback));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signout();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	private void signout() {
		
		// ucube日志
		try {
			// The same sign-out line, stamped with getDate, is written to two log files; a failure
			// to write is printed and does not stop the sign-out.
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
					+ "signout.... :" + "username:"
					+ Preferences.getUserName() + ",platform:"
					+ Preferences.getPlatform() + ",uid:"
					+ Preferences.getPlatformId() + "\n", "UCubeLog.txt");
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
					+ "signout.... :" + "username:"
					+ Preferences.getUserName() + ",platform:"
					+ Preferences.getPlatform() + ",uid:"
					+ Preferences.getPlatformId() + "\n",
					"UCubeDataLog.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Weibo accounts also end the remote session first; every other platform logs out locally
		// right away.
		if (Preferences.getPlatform().equals("weibo")) {
			// Android forbids network calls on the main thread, so the request runs on a new
			// thread.
			new Thread() {

				@Override
				public void run() {
					super.run();
					
					// Drops the shared SSO handler held by MainActivity.
					MainActivity.mSsoHandler = null;
					  WeiboParameters postParams = new WeiboParameters();
					  postParams.add("access_token",AccessTokenKeeper.readToken(mContext));
					  
					  String result = "";
					  // result stays empty when openUrl throws; the finally block still calls
					  // onComplete, so the local logout happens whatever the request returned.
					  try {
					  
						  result = Utility.openUrl(mContext, "https://api.weibo.com/2/account/end_session.json", "GET", postParams, AccessTokenKeeper.readAccessToken(mContext));
						  } catch (Exception e) {
							  e.printStackTrace();
						  }
						  finally{
							  requestlistener.onComplete(result);
						  }
				}
			}.start();
		}
		else
		{
			new LoginOutAsyncTask(this,getString(R.string.wait_signout),this).execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public void userClick(View v) {

	}

	public void creditCardClick(View v) {
		
		// An empty billing id opens the card-attach screen; any other value opens the screen
		// showing the attached card.
		if(Preferences.getBillingId().equals(""))
			startActivity(new Intent(mContext, AttachCardActivity.class));
		else
			startActivity(new Intent(mContext, ShowAttachCardActivity.class));
	}

	public void feedBackClick(View v) {

	}

	public void aboutClick(View v) {
		startActivity(new Intent(mContext, AboutActivity.class));
	}
	
	public void historyClick(View v) {
		startActivity(new Intent(mContext, PurchaseHistoryTabActivity.class));
	}

	/**
	 * Overload taking a View so a layout can bind it as a click handler; it just closes this
	 * screen.
	 */
	public void finish(View v) {
		finish();
	}
	
	//积分列表
	public void creditsClick(View v) {
		startActivity(new Intent(mContext, ScoreListActivity.class));
	}

	/**
	 * Only opens the confirmation dialog; the logout itself begins in signout() after Sure is
	 * pressed.
	 */
	public void signout(View v) {
		try {
			openSignOutDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void modifyPassword(View view){
		startActivity(new Intent(mContext,ModifyPassWordActivity.class));
	}
	
	public void checkVersion(View view){
		new VersionAsyncTask(UserSetActivity.this, true).execute();
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	public static interface RequestListener {
		/**
		 * 请求成功结束后的回调，在非 UI 线程中执行。
		 * 
		 * @param response
		 *            请求返回的内容
		 */
		public void onComplete(String response);

		/**
		 * 请求出现异常后的回调。
		 * 
		 * @param e
		 *            WeiboException
		 */
		public void onError(WeiboException e);

		/**
		 * 请求因 I/O 错误而异常结束后的回调。
		 * 
		 * @param e
		 *            IOException
		 */
		public void onIOException(IOException e);

	}
	
	private void showUserBg() {
		mUserVGroup.setVisibility(View.VISIBLE);
		String face = Preferences.getUserHead();
				
		// The default head is set first so the view is not blank while AsyncImageLoader loads the
		// stored face into the same view.
		ivHead.setImageBitmap(ImageUtil.getBitmapById(UserSetActivity.this,
						R.drawable.user_head));
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mContext);
		asyncImageLoader.loadImage(ivHead, face);
		userName.setText(Preferences.getUserName());
		img_3rdIcon.setVisibility(View.VISIBLE);
		// The platform string picks the badge: weibo, t.qq and facebook have their own icons, and
		// any other value, an empty one included, falls back to the Twitter icon.
		if (Preferences.getPlatform().equals("weibo")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(UserSetActivity.this,
					R.drawable.login_sina_icon));
		} else if (Preferences.getPlatform().equals("t.qq")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(UserSetActivity.this,
					R.drawable.login_tencent_icon));

		} else if (Preferences.getPlatform().equals("facebook")) {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(UserSetActivity.this,
					R.drawable.login_facebook_icon));

		} else {
			img_3rdIcon.setImageBitmap(ImageUtil.getBitmapById(UserSetActivity.this,
					R.drawable.login_twitter_icon));
		}
	}
	
	private void setUserView() {
		// The header is filled only when a platform id is stored; an empty id leaves mUserVGroup
		// as the layout defines it.
		if (!Preferences.getPlatformId().equals(""))
			showUserBg();
	}

	/** 登出 **/
	@Override
	public void logoutFinish() {
		// Runs when LoginOutAsyncTask, given this activity as listener, reports completion;
		// tracked activities are closed and RenreRoInterface paused before the login screen
		// starts.
		ActivityTaskManager.getInstance().closeAllActivity();
		RenreRoInterface.pause();
		Intent mIntent = new Intent(UserSetActivity.this,LoginActivity.class);
		mContext.startActivity(mIntent);
		finish();
	}
}
