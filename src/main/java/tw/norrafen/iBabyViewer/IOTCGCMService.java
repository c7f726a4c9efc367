package tw.norrafen.iBabyViewer;

import com.mars.cloud.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Tells the push server how often to send this phone each camera's events: 0 real time, 60..1800
 * seconds at most that often, -1 none.
 */
public class IOTCGCMService {
    private static final Map<String, Integer> _Intervals = new ConcurrentHashMap<String, Integer>();
    // One background sender keeps the requests in order and off the UI thread.
    private static final ExecutorService _Sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "push-sender");
            t.setDaemon(true);
            return t;
        }
    });

    public static void UpdateDevice(String uid, int intervalSeconds) {
        if (uid == null) return;
        _Intervals.put(uid, intervalSeconds);
        // Before the phone is registered the interval is only kept; GCMReceiver.Init sends it.
        if (GCMReceiver._Token != null) Post(uid);
    }

    static void SendAll() {
        for (String uid : _Intervals.keySet()) {
            Post(uid);
        }
    }

    private static void Post(final String uid) {
        _Sender.execute(new Runnable() {
            public void run() {
                try {
                    // The latest interval for the camera is read when the request goes out.
                    GCMReceiver.Send("/device?token=" + GCMReceiver.Enc(GCMReceiver._Token) + "&uid="
                            + GCMReceiver.Enc(uid) + "&interval=" + _Intervals.get(uid));
                } catch (Exception e) {
                    Tools.ExceptionMsgPrintOut(e, new Object() {
                    }.getClass());
                }
            }
        });
    }
}
