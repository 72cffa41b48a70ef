/*
 * Builds and immediately shows a non-cancelable update prompt from within the constructor.
 * Accepting starts an UpdateAsyncTask on the version's URL. The second button either just closes
 * the dialog or, when force_update is set, finishes the activity.
 */
package com.cyreTro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calmevia.asynctask.UpdateAsyncTask;
import com.calmevia.entity.Version;

import newzealand.calmevia.ui.R;

public class Update {
	public interface UpdateCancelListener{
		void onUpdateFinished();
	}
	public Update(
			final Activity context,
			final Version version,
			final boolean force_update) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.update_tip));
		// The back button and taps outside cannot dismiss the dialog, so the user must pick one of
		// the two buttons.
		builder.setCancelable(false);
		// A null or empty version message falls back to the update_msg string resource.
		if(version.getMsg()!=null&&!"".equals(version.getMsg())){
			builder.setMessage(version.getMsg());
		}else{
			builder.setMessage(context.getString(R.string.update_msg));
		}
		builder.setPositiveButton(context.getString(R.string.update_on),	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UpdateAsyncTask(context,version.getUrl()).execute();
					}
		});
		if(!force_update){
			builder.setNegativeButton(
					context.getString(R.string.update_off),
					 new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int id) {
			                	 dialog.cancel();
			           }
			    });
		}else{
			builder.setNegativeButton(
					context.getString(R.string.update_exit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							context.finish();
						}
			});
		}
		builder.show();
	}

}
