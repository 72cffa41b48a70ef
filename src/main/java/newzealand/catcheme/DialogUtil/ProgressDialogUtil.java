/*
 * Builds a transparent-styled loading dialog from the progress layout, showing the given message.
 * The user can dismiss it with the back key or by touching outside it.
 */
package newzealand.catcheme.DialogUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import newzealand.calmevia.ui.R;

/**
 * loading数据proess
 */
public class ProgressDialogUtil {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.loading_lay);// 加载布局
		TextView tipTextView = (TextView) v
				.findViewById(R.id.progress_loading_toast_txt);// 提示文字
		// A null msg is passed straight to setText.
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.Transparent_Dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(true); //点击外部消失
		// The loading layout found inside the inflated view becomes the dialog content and fills
		// the dialog in both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
}
