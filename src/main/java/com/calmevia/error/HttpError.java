/*
 * Turns an exception into a message taken from string resources and shows it as a toast
 * (ToastReason), shows it in an alert (DialogReason), or returns it (StringReason). All three use
 * the same mapping order. SocketTimeoutException and SocketException are both IOException
 * subclasses and are tested before IOException, so they keep their own messages. ApiException
 * picks one of two messages depending on whether it has a message. The two display methods build a
 * HandlerError for the calling thread's looper, or the main looper when that thread has none, and
 * post a message selecting toast or alert.
 */
package com.calmevia.error;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import newzealand.calmevia.ui.R;

import org.json.JSONException;

/**
 * @Description: for showing the error to the user
 */
public class HttpError {
private static final String TAG = HttpError.class.getSimpleName();
private static final boolean DEBUG = false;
/**
 * Replaced by every ToastReason or DialogReason call, so it holds only the most recent handler.
 */
private static HandlerError myHandler = null;
/**
 * Displays the specific error reason using Toast.
 * @param context
 * @param e
 */
public static void ToastReason(Context context, Exception e){
String reason = "";
// A null exception gives fixed literal text instead of a resource string.
if(e == null)
reason = "error is null?";
else if(e instanceof JSONException)
reason = context.getString(R.string.analyze_error);
else if(e instanceof SocketTimeoutException)
reason = context.getString(R.string.server_request_timeout);
else if(e instanceof SocketException)
reason = context.getString(R.string.network_error_again);
else if(e instanceof IOException)
reason = context.getString(R.string.network_error);
else if (e instanceof ApiException) {
// Only whether the message is null matters; its text is never shown.
if(e.getMessage()==null)
reason = context.getString(R.string.invalid_request);
else
reason = context.getString(R.string.invalid_addr_request);
}else
reason = context.getString(R.string.unknown_problem_err);
Looper curLooper = Looper.myLooper();
Looper mainLooper = Looper.getMainLooper();
// A thread without a Looper could not handle the message, so the main looper is used and the UI
// call runs there.
if(curLooper == null){
myHandler = new HandlerError(context, reason, mainLooper);
}else
myHandler = new HandlerError(context, reason, curLooper);
// what 0 selects the toast branch of HandlerError.handleMessage.
Message m = myHandler.obtainMessage(0);
myHandler.sendMessage(m);
}
/**
 * Displays the specific error reason.
 * @param context
 * @param e
 */
public static void DialogReason(Context context, Exception e){
String reason = "";
if(e == null)
reason = "error is null?";
else if(e instanceof JSONException)
reason = context.getString(R.string.analyze_error);
else if(e instanceof SocketTimeoutException)
reason = context.getString(R.string.server_request_timeout);
else if(e instanceof SocketException)
reason = context.getString(R.string.network_error_again);
else if(e instanceof IOException)
reason = context.getString(R.string.network_error);
else if (e instanceof ApiException) {
if(e.getMessage()==null)
reason = context.getString(R.string.invalid_request);
else
reason = context.getString(R.string.invalid_addr_request);
}else
reason = context.getString(R.string.unknown_problem_err);
Looper curLooper = Looper.myLooper();
Looper mainLooper = Looper.getMainLooper();
if(curLooper == null){
myHandler = new HandlerError(context, reason, mainLooper);
}else
myHandler = new HandlerError(context, reason, curLooper);
// This sends what 1, the alert, where ToastReason sends what 0, the toast.
Message m = myHandler.obtainMessage(1);
myHandler.sendMessage(m);
}
/**
 * Gets the specific error reason.
 * @param activity
 * @param e
 * @return
 */
public static String StringReason(Activity activity, Exception e){
// Same mapping as the two methods above, but resolved through the activity and returned without
// being shown.
String reason = "";
if(e == null)
reason = "error is null?";
else if(e instanceof JSONException)
reason = activity.getString(R.string.analyze_error);
else if(e instanceof SocketTimeoutException)
reason = activity.getString(R.string.server_request_timeout);
else if(e instanceof SocketException)
reason = activity.getString(R.string.network_error_again);
else if(e instanceof IOException)
reason = activity.getString(R.string.network_error);
else if (e instanceof ApiException) {
if(e.getMessage()==null)
reason = activity.getString(R.string.invalid_request);
else
reason = activity.getString(R.string.invalid_addr_request);
}else
reason = activity.getString(R.string.unknown_problem_err);
return reason;
}
}
