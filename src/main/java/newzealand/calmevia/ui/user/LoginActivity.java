/*
 * Signs the user in through one of four external platforms (Facebook, Sina Weibo, Tencent Weibo,
 * Twitter) and sends every success into one LoginAsynTask call tagged with a platform string. Each
 * path first stores the user's display name and avatar URL in Preferences and then starts
 * LoginAsynTask. Its onLoginFinished callback either shows a failure toast or opens MainActivity
 * and finishes this screen. Twitter comes back through onNewIntent with a verifier, Sina and
 * Tencent through onActivityResult, and Facebook through its session callback. The Twitter and
 * Tencent network work runs on plain threads, which hand back to the UI thread with runOnUiThread
 * before touching views or starting the task.
 */
package newzealand.calmevia.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvivio.common.ActivityTaskManager;
import cn.pelvivio.weibo.JsonUtilSina;
import cn.pelvivio.weibo.UserInfoSina;
import cn.pelvivio.weibo.tencent.JsonUtilTencent;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.UserAPI;
import cn.pelvivio.weibo.tencent.UserInfoTencent;
import cn.pelvivio.weibo.tencent.WeiboTencentLogin;

import com.calmevia.asynctask.LoginAsynTask;
import com.calmevia.asynctask.TwitterLoginAsynTask;
import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.QGUtils;
import com.calmevia.util.SinaAuthDialogListener;
import com.calmevia.util.ToastUtil;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.renrero.lib.RenreRoInterface;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import newzealand.catcheme.DialogUtil.DialogFactory;
import newzealand.catcheme.DialogUtil.ProgressDialogUtil;
import newzealand.catchme.facebook.FacebookUtil;
import newzealand.catchme.twitter.TwitterUtil;
import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.LoadingActivity;
import newzealand.calmevia.ui.MainActivity;
import newzealand.calmevia.ui.R;

import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * 
 * 登录引导Activity
 */
@SuppressLint("NewApi")
public class LoginActivity extends Activity implements LoginAsynTask.LoginFinishedListener,
		FacebookUtil.FbAuthFinishedListener, WeiboTencentLogin.TencentAuthFinishedListener {
	private Context mContext;
	private TextView mTitleView;
	/**
	 * Progress dialog for the Facebook path; showProgressDlg replaces it on every call, so
	 * dismissDlg only closes the most recent one.
	 */
	private Dialog pd;
	private WeiboTencentLogin mWeiboTencentLogin;
	private Handler handler = new Handler();
	public static final int PROGRESS_ID = 1;
	private Weibo mWeibo;
	private SsoHandler mSsoHandler;
	private String mLoginFrom = "";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";
	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	/**
	 * Kept apart from pd because onActivityResult creates it for the Tencent path and
	 * onTencentAuthFinished dismisses it later.
	 */
	private Dialog mTencentGetUserInfoDlg;
	/**
	 * Set when the Twitter flow starts; it makes the Back key return to the login layout instead
	 * of closing the app.
	 */
	private boolean isTwitterView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		mContext = this;
		// Installed first, so crashes during the rest of setup reach the custom handler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(mContext));
		ActivityTaskManager.getInstance().putActivity(getClass().getName(), LoginActivity.this);
		// A non-empty stored platform id means an earlier login, so LoadingActivity is started;
		// this activity still runs the rest of its setup.
		if (!Preferences.getPlatformId().equals("")) {
			Intent mIntent = new Intent(mContext, LoadingActivity.class);
			startActivity(mIntent);
		}
		initViews();
		initData(savedInstanceState);
		try {
			// Logs a Base64 SHA digest of each signing certificate of the named package; if the
			// package or the algorithm is missing, the exception is swallowed and nothing is
			// logged.
			PackageInfo info = getPackageManager().getPackageInfo("newzealand.catchme.ui",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		// Above Gingerbread the thread policy is set to permit all, so StrictMode does not throw
		// when network calls run on the UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 通过twitter返回的intent跳转回soundink的时候的回调函数
		Log.i("test", "New Intent Arrived");
		// When a redirect intent reaches the running instance, its data URI is checked for the
		// Twitter callback.
		dealWithTwitterResponse(intent);
	}

	/**
	 * 
	 * @param view
	 * FACEBOOK登陆
	 */
	public void facebooklogin(View view) {
		if (QGUtils.checkNetwork(mContext)) {
			// facebookExit runs before onFacebookLogin so each tap starts again from
			// FacebookUtil's exited state; the outcome arrives in onLoginFinished(Session).
			FacebookUtil.facebookExit();
			FacebookUtil.onFacebookLogin(this, FacebookUtil.statusCallback, LoginActivity.this, "facebook_login_auth");
		}
	}

	public void exitTwitter(View view) {
		TwitterUtil.clearCredentials(mContext);

	}

	/**
	 * 
	 * @param view
	 * TXWEIBO登陆
	 */
	public void tencentWeiboLogin(View view) {
		if (QGUtils.checkNetwork(mContext)) {
			// The WeiboTencentLogin is created once with this activity as its listener and then
			// reused; Oauth starts the authorization, whose result comes back to onActivityResult
			// under REQUEST_AUTH.
			if (mWeiboTencentLogin == null) {
				mWeiboTencentLogin = new WeiboTencentLogin(LoginActivity.this);// 授权类
				mWeiboTencentLogin.Oauth((Activity) mContext);// 腾讯授权
			} else {
				mWeiboTencentLogin.Oauth((Activity) mContext);// 腾讯授权
			}
		}

	}

	/**
	 *  
	 * 
	 * @param view
	 * SINA登陆
	 */
	public void weibologin(View view) {
		if (QGUtils.checkNetwork(mContext)) {
			// Builds a new SsoHandler on each tap and keeps it in mSsoHandler so that
			// onActivityResult can forward the SSO result to it.
			setSinaLoginListener();
		}
	}

	/**
	 *
	 * twitter 登陆
	 * 
	 * @param view
	 */
	public void twitterlogin(View view) {
		if (QGUtils.checkNetwork(mContext)) {
			// The async task reports back through mShowTwitterLoginUrl, which loads the
			// authorization URL.
			isTwitterView = true;
			new TwitterLoginAsynTask(this, mShowTwitterLoginUrl).execute();
		}
	}

	/**
	 * 
	 * 再次从twitter登陆跳转回来，获取到token
	 * 
	 * @param intent
	 */
	private void dealWithTwitterResponse(Intent intent) {

		Uri uri = intent.getData();
		// Only URIs with the Twitter callback prefix are handled. Other intent data is ignored,
		// and so is a callback without an oauth_verifier.
		if (uri != null && uri.toString().startsWith("tweet-to-twitter-demo-0-android:///")) {
			final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			// The token exchange and profile request are network calls, so they run off the UI
			// thread.
			if (oauthVerifier != null)
				new Thread() {
					public void run() {
						authoriseNewUser(oauthVerifier, R.layout.userlogin);
					}
				}.start();
			return;
		}

	}

	/**
	 * 
	 * 调用第三方登陆接口. Runs on a worker thread and hands the screen changes to the UI thread.
	 * 
	 * @param oauthVerifier
	 * @param resId
	 *          void
	 */
	private void authoriseNewUser(String oauthVerifier, final int resId) {
		try {
			// Needs the client and the request token from the earlier request-token step; without
			// them the screen just goes back to the login layout.
			if (null != TwitterUtil.mTwitter && null != TwitterUtil.mReqToken) {
				// Exchanges the request token plus the verifier for an access token and sets it on
				// the client, so that showUser is an authorized call.
				AccessToken at = TwitterUtil.mTwitter.getOAuthAccessToken(TwitterUtil.mReqToken, oauthVerifier);
				TwitterUtil.mTwitter.setOAuthAccessToken(at);
				long userID = at.getUserId();
				final User user = TwitterUtil.mTwitter.showUser(userID);
				// Name and avatar are saved before the login task runs so UserActivity can show
				// them later.
				Preferences.putUserHead(user.getMiniProfileImageURL());
				Preferences.putUserName(user.getName());
				user.getName();
				Log.e("userimg: ", "userimg: " + user.getMiniProfileImageURL());
				TwitterUtil.saveAccessToken(at);
				// setContentView and AsyncTask.execute must run on the UI thread, so both are
				// posted there; resId restores the login layout in case the Twitter flow replaced
				// the content view.
				runOnUiThread(new Runnable() {
					public void run() {
						setContentView(resId);
						new LoginAsynTask(LoginActivity.this, getString(R.string.login_is_authing), Preferences.getUUID(), "twitter",
								String.valueOf(user.getId()), user.getName(), LoginActivity.this).execute();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						setContentView(R.layout.userlogin);
					}
				});
			}
		} catch (TwitterException te) {
			CustomExceptionHandler.saveToSD("" + CustomExceptionHandler.getDate() + ":twitter auth error " + "\n", "UCubeLog.txt");
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(LoginActivity.this, "Twitter auth error x01, try again later", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 
	 * 界面数据初始化操作
	 * 
	 * @param savedInstanceState
	 *          void
	 */
	private void initData(Bundle savedInstanceState) {
		// Must run before any Sina login, since setSinaLoginListener builds its SsoHandler from
		// mWeibo; the scope string lists the permissions requested.
		mWeibo = Weibo.getInstance(Constants.SINA_APP_KEY, "http://www.redirect.example", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog");
		// Passes the saved state and the shared status callback to the Facebook helper.
		FacebookUtil.initFacebook(this, savedInstanceState, FacebookUtil.statusCallback);
		TwitterUtil.init();

	}

	/**
	 * 
	 * UI组件初始化
	 */
	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.title_center_label);
		mTitleView.setText(getString(R.string.login_title));

	}

	/**
	 * 注册新浪登录相应事件
	 */
	private void setSinaLoginListener() {
		mSsoHandler = new SsoHandler(this, mWeibo);
		// SinaAuthDialogListener wraps requestlistener, whose onComplete receives the user JSON.
		mSsoHandler.authorize(new SinaAuthDialogListener(this, requestlistener));
	}

	/**
	 * 新浪微博请求事件监听
	 */
	private SinaAuthDialogListener.RequestListener requestlistener = new SinaAuthDialogListener.RequestListener() {

		@Override
		public void onStart(Activity ctx) {
			// Failures while creating the dialog are printed and ignored, so authorization
			// continues without a progress indicator.
			try {
				ProgressDialogUtil.createLoadingDialog(mContext, mContext.getResources().getString(R.string.login_is_authing))
						.setCancelable(true);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onIOException(IOException e) {
			CustomExceptionHandler.saveToSD("" + CustomExceptionHandler.getDate() + ":weibo auth error " + e.getMessage() + "\n",
					"UCubeLog.txt");

		}

		@Override
		public void onError(WeiboException e) {
			CustomExceptionHandler.saveToSD("" + CustomExceptionHandler.getDate() + ":weibo auth error " + e.getMessage() + "\n",
					"UCubeLog.txt");
			ToastUtil.showToast(mContext, "login  failed");
		}

		/**
		 * 文本响应
		 * 
		 * @param ctx
		 * @param response
		 */
		@Override
		public void onComplete(Activity ctx, String response) {
			// A null or empty response is ignored without any message.
			if (response != null && !response.equals("")) {
				try {
					final UserInfoSina userInfoSina = JsonUtilSina.UserInfoSina(response);
					Preferences.putUserHead(userInfoSina.getProfile_image_url());
					Preferences.putUserName(userInfoSina.getName());
					// execute is posted to the UI thread, whatever thread delivers onComplete.
					runOnUiThread(new Runnable() {
						public void run() {
							new LoginAsynTask(LoginActivity.this, getString(R.string.login_is_authing), Preferences.getUUID(), "weibo",
									String.valueOf(userInfoSina.getId()), userInfoSina.getName(), LoginActivity.this).execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					CustomExceptionHandler.saveToSD(
							"" + CustomExceptionHandler.getDate() + ":weibo auth error " + e.getMessage() + "\n", "UCubeLog.txt");
				}
			}

		}
	};

	/**
	 * 
	 * 从第三方授权界面返回activity的回调函数
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the active Facebook Session first and, if a Sina login was started,
		// to the SsoHandler; the request code then picks the remaining handling.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case 4006:
				if (resultCode == Activity.RESULT_OK) {
					// A result of RESULT_OK under this request code closes the login screen.
					finish();
				}
				break;
			case WeiboTencentLogin.REQUEST_AUTH:// 腾讯授权后的返回
				// Only this result code counts as a finished Tencent authorization; any other code
				// reaches break with nothing done.
				if (resultCode == 40062) {
					try {
						mTencentGetUserInfoDlg = ProgressDialogUtil
								.createLoadingDialog(mContext, mContext.getString(R.string.login_is_authing));
						mTencentGetUserInfoDlg.setCancelable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");// 获取授权信息
					// Status 0 means success; the token and expiry are saved in the private
					// sp_tencent preferences before the profile is fetched.
					if (oAuth.getStatus() == 0) {// 授权状态，0为成功
						// 保存授权信息到SharedPreferences
						SharedPreferences sp_tencent = getSharedPreferences("sp_tencent", MODE_PRIVATE);
						SharedPreferences.Editor mEditor_tencent = sp_tencent.edit();
						mEditor_tencent.putString("oauth_token", oAuth.getAccessToken());
						mEditor_tencent.putString("expiretime", oAuth.getExpiresIn() + "");
						mEditor_tencent.commit();
						// The profile request runs on a new thread. If info or its parse is null,
						// onTencentAuthFinished is never called.
						new Thread() {
							public void run() {
								try {
									UserAPI userAPI = new UserAPI("2.a");// 实例化对应的API对象
									String info = userAPI.info(oAuth, "json"); // 执行对应的API调用
									if (info != null) {
										final UserInfoTencent userInfoTencent = JsonUtilTencent.UserInfoTencent(info);
										if (userInfoTencent != null) {
											Preferences.putUserHead(userInfoTencent.getHead());
											Preferences.putUserName(userInfoTencent.getName());
											runOnUiThread(new Runnable() {
												public void run() {
													onTencentAuthFinished(userInfoTencent.getOpenid(), userInfoTencent.getName());
												}
											});
										}
									}
									userAPI.shutdownConnection();
								} catch (Exception e) {
									e.printStackTrace();
									CustomExceptionHandler.saveToSD(
											"" + CustomExceptionHandler.getDate() + "tencent auth faild" + e.getMessage() + "\n",
											"UCubeLog.txt");

								}
							}
						}.start();
					}
				}
				break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onLoginFinished(String result) {
		// A null result means failure; any non-null result counts as success.
		if (result == null) {
			ToastUtil.showToast(mContext, "login failed!");
		} else {
			jumpToMain();
		}

	}

	/**
	 * 
	 * 登陆成功跳转到主页面
	 * 
	 * void
	 */
	private void jumpToMain() {
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		// finish removes the login screen, so Back from MainActivity does not return to it.
		finish();
	}

	/**
	 * 
	 * facebook 分享授权回调
	 * 
	 * @see newzealand.catchme.facebook.FacebookUtil.FbAuthFinishedListener#onShareAuthFinished(com.facebook.Session)
	 */
	@Override
	public void onShareAuthFinished(Session session) {

	}

	@Override
	public void onLoginFinished(Session session) {
		// Only an opened session goes on; any other state does nothing.
		if (session.isOpened()) {
			try {
				showProgressDlg(mContext.getResources().getString(R.string.login_is_authing));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("test", "expiredDate==" + session.getExpirationDate());
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					try {
						// The dialog is dismissed first, whether or not the request returned a
						// user.
						dismissDlg();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					if (user != null) {
						Log.e("test", "user" + user.getName());
						Log.e("test", "user" + user.getId());
						String uid = user.getId();
						Log.e("test", "picurl=http://graph.facebook.com/" + uid + "/picture");
						Preferences.putUserName(user.getName());
						// The avatar URL is built from the Facebook user id instead of being read
						// from the response.
						Preferences.putUserHead("http://graph.facebook.com/" + uid + "/picture");
						new LoginAsynTask(LoginActivity.this, getString(R.string.login_is_authing), Preferences.getUUID(), "facebook",
								String.valueOf(user.getId()), user.getName(), LoginActivity.this).execute();
					} else {
						// With no user, the error goes only to the log file and logcat, and no
						// toast is shown.
						FacebookRequestError error = response.getError();
						if (error != null) {
							CustomExceptionHandler.saveToSD(
									"" + CustomExceptionHandler.getDate() + ":facebookLoginError " + error.getErrorMessage() + "\n",
									"UCubeLog.txt");
							Log.e("test", "error==" + error.getErrorMessage());

						}
					}
				}
			});

		}

	}

	/**
	 * 
	 * 弹出等待框
	 * 
	 * @param text
	 *          void
	 */
	public void showProgressDlg(String text) {
		// Creates a new dialog on every call, overwriting the previous reference.
		pd = ProgressDialogUtil.createLoadingDialog(mContext, text);
		pd.setCancelable(true);
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	/**
	 * 
	 * 消失等待框
	 * 
	 * void
	 */
	public void dismissDlg() {
		if (pd != null && mContext != null) {
			pd.dismiss();
		}
	}

	/**
	 * 
	 * 处理onkey down事件
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only a Back key-down is handled here, and the method returns true. Outside the Twitter
		// flow it marks the app for closing, stops RenreRoInterface and finishes. Inside the flow
		// it restores the login layout, clears Twitter credentials and leaves the flow. All other
		// keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!isTwitterView) {
				BaseActivity.IS_CLOSE_APP = true;
				RenreRoInterface.stop(mContext);
				finish();
			} else {
				setContentView(R.layout.userlogin);
				TwitterUtil.clearCredentials(this);
				isTwitterView = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTencentAuthFinished(String openId, String userName) {
		if (mTencentGetUserInfoDlg != null && mContext != null) {
			// Closes the dialog that onActivityResult opened for the Tencent path.
			mTencentGetUserInfoDlg.dismiss();
		}
		// The "t.qq" tag is the same string UserActivity checks to pick the Tencent icon.
		new LoginAsynTask(this, this.getString(R.string.login_is_authing), Preferences.getUUID(), "t.qq",
				openId, userName,

				LoginActivity.this).execute();

	}

	/**
	 * 
	 * 获取第三方登陆请求的URL
	 */
	Handler mShowTwitterLoginUrl = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The login URL comes under the "twitter_result" key; if it is null, an error toast is
			// shown.
			String msgdata = bundle.getString("twitter_result");
			if (msgdata != null) {
				TwitterUtil.loadTwitterLoginUrl(LoginActivity.this, msgdata);
			} else {
				ToastUtil.showToast(mContext, "Twitter Login error, try again later");
			}

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// All managed dialogs are built by DialogFactory from their id.
		return DialogFactory.createDialog(mContext, id);

	}

}
