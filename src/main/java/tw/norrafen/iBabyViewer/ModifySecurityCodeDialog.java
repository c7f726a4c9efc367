/*
 * Alert dialog whose body is the modify_security_code layout and whose title is the contact UID;
 * if inflating fails, the exception is swallowed and the dialog has no body view.
 */
package tw.norrafen.iBabyViewer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ModifySecurityCodeDialog extends AlertDialog {

	protected ModifySecurityCodeDialog(Context context, String contactUid) {
		super(context);

		try {
			LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogLayout = li.inflate(R.layout.modify_security_code, null);
			setView(dialogLayout);
			setTitle(contactUid);

		} catch (Exception e) {

		}

	}
}
