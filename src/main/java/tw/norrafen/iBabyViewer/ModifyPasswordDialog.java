/*
 * Shows a password-entry dialog for an activity and passes a non-empty entry to a static callback.
 * showDialog builds the dialog from a fixed layout, records it in a static map keyed by the
 * activity's toString, and wires confirm and cancel buttons that both close it through
 * dismissAlert. On confirm, the caller's click listener runs first and then the typed text goes to
 * the listener given to setListener, which is static and so shared by every instance.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class ModifyPasswordDialog {

	public interface callBack {
		public abstract void getPassword(String password);
	}

	private static callBack listener = null;
	/**
	 * Holds one dialog per activity key; a second showDialog for the same activity overwrites the
	 * entry, so dismissAlert reaches only the newest dialog.
	 */
	private static HashMap<String, Dialog> dialogs = new HashMap<String, Dialog>();

	public static Dialog showDialog(final Activity activity, String content, String title, final View.OnClickListener confirmClick) {
		final Dialog dialog = createBasicDialog(activity);

		dialogs.put(activity.toString(), dialog);
		// However the dialog closes (the back button too), its entry goes, unless a newer one replaced it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (dialogs.get(activity.toString()) == d) dialogs.remove(activity.toString());
			}
		});

		TextView mDesc = (TextView) dialog.findViewById(R.id.dialog_content);
		final TextView password = (TextView) dialog.findViewById(R.id.password);

		mDesc.setText(content);

		Button tvSure = (Button) dialog.findViewById(R.id.dialog_btn_sure);
		tvSure.setText(activity.getString(R.string.txt_confirm));
		Button tvCancel = (Button) dialog.findViewById(R.id.dialog_btn_canncel);
		tvCancel.setText(activity.getString(R.string.txt_cancle));
		tvSure.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before either callback runs, so it is gone even if a
				// callback throws.
				dismissAlert(activity);
				// The password is forwarded only when a confirm listener was given; with a null
				// confirmClick the typed text is dropped.
				if (confirmClick != null) {
					confirmClick.onClick(v);
					String pswd = password.getText().toString();
					// An empty field sends nothing to the callback.
					if (null != pswd && pswd.length() > 0) {
						listener.getPassword(pswd);
					}
				}
			}
		});

		tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlert(activity);
			}
		});
		dialog.show();
		return dialog;
	}

	public static void dismissAlert(Activity activity) {
		Dialog dialog = dialogs.get(activity.toString());
		// Dismissing a dialog that is still showing also removes its entry, through its dismiss listener.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialogs.remove(activity.toString());
		}
	}

	private static Dialog createBasicDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.dialog_basic);
		dialog.setContentView(R.layout.dialog_custom_layout);
		// Touching outside does not close the dialog; only the two buttons or the back button do.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setListener(callBack listener) {
		ModifyPasswordDialog.listener = listener;
	}

}
