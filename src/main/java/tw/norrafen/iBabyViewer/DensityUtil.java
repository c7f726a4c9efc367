package tw.norrafen.iBabyViewer;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels, rounded: 100 dp on a 2.0 density screen gives 200. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** The width of the screen space available to the app, in dp. */
    public static int screenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }
}
