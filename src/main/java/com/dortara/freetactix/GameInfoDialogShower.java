/*
 * Builds the non-cancelable info dialog on the UI thread for IdleRetryPoster and picks its message
 * from the view's selection flags. The dialog is a local handed only to InfoDialogConfirmListener,
 * and it cannot be cancelled, so its OK button closes it. That listener plays a sound and
 * dismisses; InfoDialogDismissListener then resets the view's illegal-move state.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

class GameInfoDialogShower implements Runnable {
	final IdleRetryPoster wrapper;

	GameInfoDialogShower(IdleRetryPoster idleRetryPoster) {
		wrapper = idleRetryPoster;
	}
	
	@Override
	public void run() {
		Context context = wrapper.loop.view.activity;
		Dialog dialog = new Dialog(context, 2131361990);
		dialog.setCancelable(false);
		// It must be requested before setContentView or the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(2130968617);
		// findViewById finds these only after setContentView has inflated the layout; called
		// earlier, both would be null.
		ImageButton ok = (ImageButton) dialog.findViewById(2131624166);
		TextView infoText = (TextView) dialog.findViewById(2131624165);
		
		// Message priority: an empty selection beats an illegal one, which beats the default text.
		if (wrapper.loop.view.selectionWasEmpty) {
			infoText.setText(wrapper.loop.view.activity.getResources().getString(2131230874));
		} else if (wrapper.loop.view.selectionIllegal) {
			infoText.setText(wrapper.loop.view.activity.getResources().getString(2131230873));
		} else {
			infoText.setText(wrapper.loop.view.activity.getResources().getString(2131230872));
		}

		View.OnClickListener okClick = new InfoDialogConfirmListener(this, dialog);
		ok.setOnClickListener(okClick);
		// Dismissal clears illegalMoveFlag and illegalMoveCount.
		DialogInterface.OnDismissListener onDismissed = new InfoDialogDismissListener(this);
		dialog.setOnDismissListener(onDismissed);
		dialog.show();
	}
}
