/*
 * Handler bound to a supplied Looper that shows one fixed message on that thread, chosen by the
 * message's what field. A what of 0 shows a short toast, 1 shows an alert titled with R.string.tip
 * and a single confirm button, and any other value does nothing.
 */
package com.calmevia.error;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import newzealand.calmevia.ui.R;

public class HandlerError extends Handler {

	private Context context;
	private String str;

	public HandlerError(Context c, String str, Looper mainLoop) {
		super(mainLoop);
		context = c;
		this.str = str;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
			break;
		case 1:
			// Any exception thrown while building or showing the dialog is printed and dropped, so
			// a failure here does not reach the looper.
			try {
				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle(R.string.tip);
				alert.setMessage(str);
				alert.setButton(context.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
