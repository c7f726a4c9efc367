/*
 * Pairs one TextView and one CheckBox, both null until assigned.
 */
package tw.norrafen.iBabyViewer;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    public TextView tv = null;
    public CheckBox cb = null;
}
