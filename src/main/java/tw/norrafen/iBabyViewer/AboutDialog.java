/*
 * Builds an About dialog from the about layout. It shows the app version with a fixed suffix, the
 * IOTC and AV library versions read from their APIs, and a link chosen by the locale. Tapping the
 * link starts an ACTION_VIEW intent only when a language matched. Ten quick taps on the version
 * text flip the debugger flag in DatabaseManager and save it. All setup runs inside the
 * constructor, so a failure is logged and leaves a partly filled dialog.
 */
package tw.norrafen.iBabyViewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mars.cloud.Tools;
import com.mars.partial.DatabaseManager;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

public class AboutDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    /**
     * Taps counted in the current window and the time that window opened; zero means no tap has
     * been seen yet.
     */
    private int     _DebuggerClickCount = 0;
    private long    _PrevTimeTick = 0;

    private Context mContext = null;
    /**
     * 0 when no link matched, 1 for the German link, 2 for the English one; the link's click
     * handler reads it.
     */
    private int Language = 0;
    private String linkUrl = "";

    public AboutDialog(Context context, String Title, String Version)
    {
        super(context);

        try
        {
            mContext = context;

            LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = factory.inflate(R.layout.about, null);
            setView(layout);

            setTitle(Title);
            // The OK button's handler is this class's onClick, which does nothing, so the button
            // only closes the dialog as AlertDialog buttons do.
            setButton(context.getText(R.string.ok), this);

            TextView txtVersion = (TextView) layout.findViewById(R.id.txtVersion);
            TextView txtIOTCAPIs = (TextView) layout.findViewById(R.id.txtIOTCAPIs);
            TextView txtAVAPIs = (TextView) layout.findViewById(R.id.txtAVAPIs);
            TextView txtRandUUID = (TextView) layout.findViewById(R.id.txtRandUUID);
            String strVerIOTC = IOTCAPIs.GetVersion();
            String strVerAV = AVAPIs.GetVersion();

            txtVersion.setText(Version + " (16bit)");
            txtIOTCAPIs.setText(strVerIOTC);
            txtAVAPIs.setText(strVerAV);

            txtVersion.setTextColor(Color.BLACK);
            txtIOTCAPIs.setTextColor(Color.BLACK);
            txtAVAPIs.setTextColor(Color.BLACK);
            txtRandUUID.setTextColor(Color.BLACK);

            TextView url = (TextView)layout.findViewById(R.id.url);
            String lan = Tools.GetLocaleLanguage();
            // "de-DE" must match exactly and is checked first. Any other tag containing "en"
            // anywhere gets the English link. For any other language, linkUrl stays empty, the
            // link text is blank and a tap opens nothing.
            if (lan.equals("de-DE")){
                Language = 1;
                linkUrl = "http://www.vendor.example/de/babyphone";
            } else if (lan.contains("en")){
                Language = 2;
                linkUrl = "http://www.vendor.example/en/babyphone";
            }

            url.setText(linkUrl);
            url.setOnClickListener(new TextView.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Language == 1) {
                        intent.setData(Uri.parse(linkUrl));
                    }else if (Language == 2) {
                        intent.setData(Uri.parse(linkUrl));
                    }
                    if (intent.getData() != null) mContext.startActivity(intent);
                }
            });

            // Clicking the version number 10 times toggles debugging mode
            txtVersion.setEnabled(true);
            txtVersion.setOnClickListener(new TextView.OnClickListener(){
                @Override
                public void onClick(View v){
                    try{
                        long ClickTime = System.currentTimeMillis();
                        long Delta = ClickTime - _PrevTimeTick;

                        // The window restarts when more than 3000 ms have passed since its first
                        // tap, not since the previous tap, so all ten taps must land within three
                        // seconds of the first. Taps every 300 ms starting at 0 reach the tenth at
                        // 2700 ms and toggle. An eleventh tap in the same window makes the count
                        // 11 and does nothing more.
                        if (Delta > 3000 || _PrevTimeTick == 0) {
                            _PrevTimeTick = ClickTime;
                            _DebuggerClickCount = 0;
                        }

                        _DebuggerClickCount++;
                        if (_DebuggerClickCount == 10)
                        {
                            // The flipped flag is written to the device-info file straight away,
                            // and the toast reports the value after the flip.
                            DatabaseManager._SystemInfo._IsDebuggerMode = !DatabaseManager._SystemInfo._IsDebuggerMode;

                            DatabaseManager.SaveData(VideoActivity._DeviceInfoFile);

                            Toast.makeText(mContext, (DatabaseManager._SystemInfo._IsDebuggerMode ? "Debug mode ENABLE !!!" : "Debug mode DISABLE !!!"), Toast.LENGTH_LONG).show();
                        }

                        Tools.Log_2.Print(2, "About dialog click ~");
                    }
                    catch (Exception ex) { Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
                }

            });
        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    @Override public void onClick(DialogInterface dialog, int whichButton)
    {
        try
        {

        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }
}
