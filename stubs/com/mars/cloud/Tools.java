// Stand-in for the camera SDK's helper kit: logging, waiting dialog, worker threads with a UI step, small utilities.
package com.mars.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Tools {
    private static final String TAG = "iBabyViewer";

    public static class Log_2 {
        // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 and above error.
        public static void Print(int level, String msg) {
            int priority = level <= 0 ? Log.VERBOSE : level == 1 ? Log.DEBUG : level == 2 ? Log.INFO
                    : level == 3 ? Log.WARN : Log.ERROR;
            Log.println(priority, TAG, msg == null ? "null" : msg);
        }
    }

    // Logs the exception with the place it was caught (c is usually an anonymous class made in that method).
    public static void ExceptionMsgPrintOut(Exception e, Class<?> c) {
        Log.e(TAG, "Exception in " + GetFunctionName(c) + ": " + e, e);
    }

    // "Outer.method" for a class made inside a method, else the class name.
    public static String GetFunctionName(Class<?> c) {
        if (c == null) return "";
        Class<?> outer = c.getEnclosingClass();
        String outerName = outer == null ? "" : outer.getName().substring(outer.getName().lastIndexOf('.') + 1) + ".";
        Method m = c.getEnclosingMethod();
        if (m != null) return outerName + m.getName();
        if (c.getEnclosingConstructor() != null) return outerName + "<init>";
        return c.getName();
    }

    // The default locale as "language-COUNTRY", e.g. "de-DE" (just the language when there is no country).
    public static String GetLocaleLanguage() {
        Locale l = Locale.getDefault();
        return l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }

    // The active network when it is connected, else null.
    public static NetworkInfo IsNetworkAvailable(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected()) ? ni : null;
    }

    // Runs r on the activity's UI thread (at once when already there); nothing when either is null.
    public static void runOnUiThreadSafe(Activity activity, final Runnable r) {
        if (activity == null || r == null) return;
        activity.runOnUiThread(guard(r));
    }

    private static Runnable guard(final Runnable r) {
        return new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    ExceptionMsgPrintOut(e, Tools.class);
                }
            }
        };
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) guard(r).run();
        else new Handler(Looper.getMainLooper()).post(guard(r));
    }

    // The one waiting dialog; touched only on the main thread.
    private static ProgressDialog _WaitingDialog = null;

    // Shows a waiting dialog (replacing the one shown, if any); may be called from any thread.
    public static void ShowWaitingDialog(final Context context, final String title, final String msg) {
        if (context == null) return;
        runOnMain(new Runnable() {
            public void run() {
                dismissWaitingDialog();
                if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
                    return;
                ProgressDialog dlg = new ProgressDialog(context);
                if (title != null && title.length() > 0) dlg.setTitle(title);
                dlg.setMessage(msg);
                dlg.setIndeterminate(true);
                dlg.setCanceledOnTouchOutside(false);
                _WaitingDialog = dlg;
                dlg.show();
            }
        });
    }

    // Closes the waiting dialog, if one is shown; may be called from any thread.
    public static void CloseWaitingDialog() {
        runOnMain(new Runnable() {
            public void run() {
                dismissWaitingDialog();
            }
        });
    }

    private static void dismissWaitingDialog() {
        ProgressDialog dlg = _WaitingDialog;
        _WaitingDialog = null;
        if (dlg == null) return;
        try {
            dlg.dismiss();
        } catch (Exception e) {
            ExceptionMsgPrintOut(e, Tools.class);
        }
    }

    private static final Set<SafeThread> _Threads = new HashSet<SafeThread>();

    // A worker: Processor() runs on its own thread, then PostProcessorUI() on the activity's UI thread
    // (the main thread when the activity is null), unless StopAllThreads stopped it first.
    public static abstract class SafeThread extends Thread {
        private final Activity mActivity;
        private volatile boolean mStopped = false;

        public SafeThread(Activity activity, Class<?> c) {
            this(activity, GetFunctionName(c));
        }

        public SafeThread(Activity activity, String name) {
            super(name == null ? "SafeThread" : name);
            mActivity = activity;
        }

        public abstract void Processor();

        public void PostProcessorUI() {
        }

        @Override
        public synchronized void start() {
            synchronized (_Threads) {
                _Threads.add(this);
            }
            super.start();
        }

        @Override
        public final void run() {
            try {
                Processor();
            } catch (Exception e) {
                ExceptionMsgPrintOut(e, getClass());
            } finally {
                synchronized (_Threads) {
                    _Threads.remove(this);
                }
            }
            if (mStopped) return;
            Runnable ui = new Runnable() {
                public void run() {
                    PostProcessorUI();
                }
            };
            if (mActivity != null) runOnUiThreadSafe(mActivity, ui);
            else runOnMain(ui);
        }
    }

    // Stops the SafeThreads still running: their PostProcessorUI is dropped; bInterrupt also interrupts them;
    // waitMs > 0 waits up to that long for each to end.
    public static void StopAllThreads(boolean bInterrupt, int waitMs) {
        List<SafeThread> list;
        synchronized (_Threads) {
            list = new ArrayList<SafeThread>(_Threads);
        }
        for (SafeThread t : list) {
            t.mStopped = true;
            if (bInterrupt) t.interrupt();
        }
        if (waitMs <= 0) return;
        for (SafeThread t : list) {
            if (t == Thread.currentThread()) continue;
            try {
                t.join(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean _HandlerInstalled = false;

    // Logs the uncaught exceptions of all threads; the process is left running.
    public static synchronized void EnableUncaughtExceptionHandler(Context context) {
        if (_HandlerInstalled) return;
        _HandlerInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "Uncaught exception in thread " + t.getName(), e);
            }
        });
    }

    // The bytes up to the first NUL, as a trimmed string ("" for null).
    public static String ExtTrim(byte[] data) {
        if (data == null) return "";
        int n = 0;
        while (n < data.length && data[n] != 0) n++;
        return new String(data, 0, n, StandardCharsets.UTF_8).trim();
    }
}
