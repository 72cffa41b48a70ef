/*
 * Runs a card-attach transaction off the main thread and reports it through a Handler. The loading
 * dialog is built in the constructor, shown before the work only when a message text is given, and
 * dismissed afterwards. The resulting Transaction then goes to the handler inside a Bundle.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmevia.entity.Transaction;

import newzealand.catcheme.DialogUtil.ProgressDialogUtil;
import newzealand.calmevia.purchaseUtil.PurchaseUtil;

public class AttachCardAsynTask extends AsyncTask<Void, Void, Transaction> {

	private Activity context;
	private ProgressDialog pd;
	private String msg;
	private Transaction transaction;
	private Dialog bindDialog;
	private Handler handler;

	public AttachCardAsynTask(Activity context, String msg,
			Transaction transactionObject, Handler handler) {
		this.context = context;
		this.msg = msg;
		this.handler = handler;
		this.transaction = transactionObject;
		bindDialog = ProgressDialogUtil.createLoadingDialog(context, msg);
	}

	@Override
	protected void onPreExecute() {
		try {
				// A null or empty msg skips the dialog entirely, so the task then runs with no
				// visible progress.
				if (msg != null && !msg.equals("")) {
					bindDialog.setCancelable(false);
					if (!bindDialog.isShowing()) {
						bindDialog.show();
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Transaction doInBackground(Void... params) {
		Transaction transactionResult = PurchaseUtil
				.goTransaction(transaction);
		return transactionResult;
	}

	@Override
	protected void onPostExecute(Transaction transaction) {
		try {
				if ((bindDialog != null) && context != null){
					bindDialog.dismiss();
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// This sits in finally, so the handler hears back even if dismissing throws. The
			// Transaction, possibly null, travels under the key "msg", and this local Message
			// named msg hides the String field of the same name.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg", transaction);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	public interface AttachCompleteListener {
		public void attachComplete(Transaction transaction);
	}

}
