/*
 * Downloads an APK from a URL into Constants.SDPATH on a background thread while a progress dialog
 * that cannot be cancelled shows the percent done, then opens the file with the package installer.
 * SDPATH is read when the download starts, so it must already hold the folder by then. A failed
 * download dismisses the dialog and shows the network-error toast instead.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.calmevia.constants.Constants;
import com.calmevia.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import newzealand.calmevia.ui.R;

/**
 * Downloads the new APK into Constants.SDPATH with a progress dialog and hands it to the
 * installer.
 */
public class UpdateAsyncTask extends AsyncTask<Void, Integer, File> {

	private Activity context;
	private String url;
	private ProgressDialog pd;

	public UpdateAsyncTask(Activity context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.downloading));
		pd.setCancelable(false);
		// The maximum of 100 matches the integer percentages published from doInBackground.
		pd.setMax(100);
		pd.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(40 * 1000);
			conn.setReadTimeout(40 * 1000);
			// getContentLength gives -1 when the server sends no length; progress is then never
			// published and the bar stays at 0.
			int length = conn.getContentLength();
			File dir = new File(Constants.SDPATH);
			dir.mkdirs();
			// The file is named after the URL's last path segment, so ".../app-2.apk" becomes
			// app-2.apk; a URL with no '/' keeps its whole text, because lastIndexOf gives -1 and
			// substring(0) is used.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int count = 0;
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not positive.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// For example, count 4096 of length 16384 gives 4096*100/16384 = 25.
					publishProgress(count * 100 / length);
				}
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		pd.dismiss();
		if (file == null) {
			ToastUtil.showToast(context, context.getString(R.string.network_error));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer activity start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
