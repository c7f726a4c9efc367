package tw.norrafen.iBabyViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash page's version line.
 */
public class Splash extends TextView {

    public Splash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows e.g. "Version 1.0.6"; nothing when the name is unknown. */
    public void setVersion(String name) {
        if (name == null || name.length() == 0) {
            setText("");
        } else {
            setText(getContext().getString(R.string.splash_version, name));
        }
    }
}
