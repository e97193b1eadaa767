package com.ixvator.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogView {
	private ProgressDialog dialog = null;
	private Context context = null;
	
	public DialogView(Context context) {
		this.context = context;
	}
	
	/**
	 * Only which == 1 shows a dialog; other values do nothing, and title is not used.
	 */
	public void showDialog(String title, String message, int which, DialogInterface.OnClickListener clc) {
		switch (which) {
			case 1:
				// type 1: indeterminate progress dialog
				createDialog(message, clc);
				break;
			default:
				break;
		}
	}
	
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes a repeated dismiss a no-op.
			dialog = null;
		}
	}
	
	private void showLoadingDialog(String title, String message) {
		
	}
	
	private void createDialog(String message, DialogInterface.OnClickListener clc) {
		dialog = new ProgressDialog(context);
		// An empty label hides the button, so it gets one when there is a callback to call.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, clc != null ? "取消" : "", clc);
		dialog.setMessage(message);
		// The back key cannot close it; only dismissDialog or the negative button callback can.
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}
}
