/*
 * Shows the splash view with the app version, then after a delay initialises CameraSet and
 * VideoActivity and replaces itself with VideoActivity. The static isFirstLaunch makes later
 * visits in the same process hide the splash view and wait 1000 ms instead of 2000 ms. A second
 * route, checkVersion, fetches the latest version through VersionChecker, compares it with a fixed
 * current version and sends message 1 or 2 to handler. That message either brings up an update
 * dialog or calls intoApp, which opens VideoActivity after 500 ms. Most methods catch their own
 * exceptions and pass them to Tools.ExceptionMsgPrintOut.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;

public class SplashScreenActivity extends Activity {
    private static final int SPLASH_DISPLAY_TIME = 2000;//milliseconds
    /**
     * Static, so it survives this activity being finished and recreated; it turns false only after
     * the first delayed launch of VideoActivity completes.
     */
    private static boolean isFirstLaunch = true;
    public static boolean IsCheckedRooted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.splash);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            //set app version name
            String versionName = "";
            // A failed lookup leaves versionName empty, and the splash is still shown.
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                Tools.ExceptionMsgPrintOut(e, new Object() {
                }.getClass());
            }
            Splash splash = (Splash) findViewById(R.id.splash);
            if (splash != null) {
                splash.setVersion(versionName);
                // On later launches the splash view is hidden, but the activity still waits before
                // opening VideoActivity.
                if (!isFirstLaunch) {
                    splash.setVisibility(View.INVISIBLE);
                }
            }

            Toast.makeText(this, "initializing...", Toast.LENGTH_SHORT).show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();

        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // A return before the delay ends replaces the task that the earlier resume posted.
            handler.removeCallbacksAndMessages(null);
            // The delay is 2000 ms on the first launch and 1000 ms afterwards; the task runs on
            // the main thread, where handler was created with the activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        CameraSet.Initial(0, 1, 3000);
                        VideoActivity.FastInitial(getApplicationContext());
                        // open the main activity
                        Intent mainIntent = new Intent(SplashScreenActivity.this, VideoActivity.class);
                        SplashScreenActivity.this.startActivity(mainIntent);
                        SplashScreenActivity.this.overridePendingTransition(
                                R.anim.mainfadein, R.anim.splashfadeout);
                        SplashScreenActivity.this.finish();
                        // Cleared only after the start succeeds; an exception above leaves it
                        // true, so the next resume waits the full 2000 ms again.
                        isFirstLaunch = false;
                    } catch (Exception e) {
                        Tools.ExceptionMsgPrintOut(e, new Object() {
                        }.getClass());
                    }
                }
            }, isFirstLaunch ? SPLASH_DISPLAY_TIME : 1000);
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /**
     * Created with the activity on the main thread, so its messages and posted tasks run there.
     * Message 1 shows a non-cancelable update dialog; any other value goes straight to intoApp.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//提升版本
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                builder.setMessage(getText(R.string.update_tip));
                builder.setPositiveButton(getText(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens this package's store page when some app can handle it; unlike
                        // Cancel, this button does not call intoApp, so this activity is not
                        // finished on this path.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        if (intent.resolveActivity(getPackageManager()) != null) { // 防止没有安装的情况
                            startActivity(intent);
                        }
                    }
                });
                builder.setNegativeButton(getText(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        intoApp();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);//点击空白处不隐藏对话框
                alertDialog.show();

            } else {
                intoApp();
            }
        }
    };

    public void checkVersion() {
        try {
            //获取最新版本号，拿不到自然就是null了
            VersionChecker versionCheck = new VersionChecker();
            // get() waits until VersionChecker returns, and a null result means the latest version
            // is unknown.
            String LastVersion = versionCheck.execute().get();
            // Compared part by part, as numbers: "1.0.10" is newer than "1.0.6".
            String currentVersion = "1.0.6".trim();
            selectNum(currentVersion);
            Message msg = new Message();
            if (LastVersion == null) {
                //无法获取新版本，直接进App.
                msg.what = 2;
                handler.sendMessage(msg);

                return;
            }
            // Example: "1.0.6" against "1.1.0" differs first at 0 < 1, so the update dialog is shown.
            String[] cur = currentVersion.split("\\."), last = LastVersion.trim().split("\\.");
            int cmp = 0;
            for (int i = 0; cmp == 0 && i < Math.max(cur.length, last.length); i++)
                cmp = Integer.compare(i < cur.length ? selectNum(cur[i]) : 0, i < last.length ? selectNum(last[i]) : 0);
            // Only a strictly newer remote version (cmp < 0) offers the update; an equal or older
            // one sends 2.
            if (cmp < 0) {
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    //截取字符串中的数字
    public int selectNum(String N) {
        // Keeps only ASCII digits and parses them, so "6b" gives 6 and "v10" gives 10. A part with
        // no digits, or with too many to fit an int, makes parseInt throw NumberFormatException;
        // inside checkVersion that lands in its catch and no message is sent.
        String digits = "";
        for (int i = 0; i < N.length(); i++) {
            if (N.charAt(i) >= 48 && N.charAt(i) <= 57) {
                digits += N.charAt(i);
            }
        }
        return Integer.parseInt(digits);
    }

    public void intoApp() {
        try {
            // new Handler() binds to the calling thread's looper, so intoApp has to run on a
            // thread that has one, such as the main thread where handler delivers message 2.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passes 4 as the second argument where the resume path passes 1, and
                        // skips VideoActivity.FastInitial and the fade transition.
                        CameraSet.Initial(0, 4, 3000);
                        Intent mainIntent = new Intent(SplashScreenActivity.this, VideoActivity.class);
                        SplashScreenActivity.this.startActivity(mainIntent);
                        SplashScreenActivity.this.finish();
                    } catch (Exception e) {
                        Tools.ExceptionMsgPrintOut(e, new Object() {
                        }.getClass());
                    }
                }
            }, 500);
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }
}
