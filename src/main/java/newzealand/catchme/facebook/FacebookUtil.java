/*
 * Keeps one static listener and auth type for the latest Facebook request. onFacebookLogin stores
 * both, gets or creates the active Session, and either calls the given callback at once if the
 * session is already open or opens the session for reading. statusCallback then sends each state
 * change to onLoginFinished or onShareAuthFinished, depending on the stored auth type. A later
 * call replaces the listener, so only the latest requester hears results.
 */
package newzealand.catchme.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;

/**
 * Facebook sign-in: keeps the active session and hands its state changes to the screen that asked
 * for the sign-in.
 */
public class FacebookUtil {

	/** Auth type of a sign-in; any other auth type is a share authorisation */
	public static final String LOGIN_AUTH = "facebook_login_auth";

	private static FbAuthFinishedListener mListener;
	private static String mAuthType;

	public static Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, Exception exception) {
			// Before any onFacebookLogin call there is nobody to notify, so state changes are
			// dropped.
			if (mListener == null) {
				return;
			}
			if (LOGIN_AUTH.equals(mAuthType)) {
				mListener.onLoginFinished(session);
			} else {
				mListener.onShareAuthFinished(session);
			}
		}
	};

	/**
	 * Makes sure there is an active session (LoginActivity hands every activity result to it).
	 */
	public static void initFacebook(Activity activity, Bundle savedInstanceState, Session.StatusCallback callback) {
		activeSession(activity);
	}

	/** The active session, a new one when there is none or it is closed */
	private static Session activeSession(Activity activity) {
		Session session = Session.getActiveSession();
		// A closed session cannot be opened again, so it is replaced by a new one bound to the
		// activity.
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		return session;
	}

	public static void onFacebookLogin(Activity activity, Session.StatusCallback callback,
			FbAuthFinishedListener listener, String authType) {
		mListener = listener;
		mAuthType = authType;
		Session session = activeSession(activity);
		if (session.isOpened()) {
			callback.call(session, null);
		} else {
			session.openForRead(activity, callback);
		}
	}

	public static void facebookExit() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	public interface FbAuthFinishedListener {
		public void onLoginFinished(Session session);

		public void onShareAuthFinished(Session session);
	}
}
