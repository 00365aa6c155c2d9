/*
 * Builds and shows the result dialog on the UI thread, where BoardTextPoster sends it. The dialog
 * is not cancelable, so only its buttons close it. OK goes to BoardTextOkListener, which restarts
 * the view, and cancel goes to BoardTextCancelListener, which exits.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

class BoardTextDialogShower implements Runnable {
	final BoardTextPoster wrapper;

	BoardTextDialogShower(BoardTextPoster boardTextPoster) {
		wrapper = boardTextPoster;
	}
	
	@Override
	public void run() {
		Context context = wrapper.task.view.activity;
		Dialog dialog = new Dialog(context, 2131361990);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(2130968610);
		TextView textView = (TextView) dialog.findViewById(2131624140);
		textView.setText(wrapper.text);
		ImageButton okButton = (ImageButton) dialog.findViewById(2131624141);
		// restarted must be false before the dialog appears, because BoardTextOkListener ignores
		// taps while it is true.
		wrapper.task.view.restarted = false;
		wrapper.task.view.gameSession.ready = false;
		View.OnClickListener okListener = new BoardTextOkListener(this, dialog);
		okButton.setOnClickListener(okListener);
		ImageButton cancelButton = (ImageButton) dialog
				.findViewById(2131624142);
		View.OnClickListener cancelListener = new BoardTextCancelListener(this, dialog);
		cancelButton.setOnClickListener(cancelListener);
		dialog.show();
	}
}
