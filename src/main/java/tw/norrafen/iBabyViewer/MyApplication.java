package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in creation order (AddDeviceActivity closes the setup pages through it)
 * and registers the connectivity receiver, which a manifest entry no longer gets.
 */
public class MyApplication extends Application {
    public static List<Activity> acts = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                acts.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                acts.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        // A system broadcast: on API 33+ the receiver must be exported to get it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new NetworkStateReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new NetworkStateReceiver(), filter);
        }
    }
}
