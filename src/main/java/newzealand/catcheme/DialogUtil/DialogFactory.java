/*
 * Maps a progress ID to a localized message and builds a cancelable loading dialog that shows it,
 * through ProgressDialogUtil.
 */
package newzealand.catcheme.DialogUtil;

import android.app.Dialog;
import android.content.Context;

import newzealand.calmevia.ui.R;

public class DialogFactory {
	// 加载进度
	public final static int VERIFYING_PROGRESS_ID = 1;
	public final static int LOADING_PROGRESS_ID = 2;
	public final static int AUTHING_PROGRESS_ID = 3;
	public final static int BINDING_PROGRESS_ID = 4;

	public static Dialog createDialog(Context mContext, int id) {
		String msg = null;
		switch (id) {
		case VERIFYING_PROGRESS_ID:
			msg = mContext.getResources().getString(
					R.string.login_is_checking);
			break;
		case LOADING_PROGRESS_ID:
			msg = mContext.getResources()
					.getString(R.string.progress_loading);
			break;
		case AUTHING_PROGRESS_ID:
			msg = mContext.getResources().getString(
					R.string.login_is_authing);
			break;
		case BINDING_PROGRESS_ID:
			msg = mContext.getResources().getString(
					R.string.attach_card_asyntask_toast_txt);
			break;
		// An unknown ID leaves msg null, but a dialog is still built and returned with a null
		// message.
		default:
			break;
		}
		return ProgressDialogUtil.createLoadingDialog(mContext, msg);
	}
}
