/*
 * Shows the support screen and routes taps on its email, FAQ and website items to
 * SendmailActivity, FAQActivity or the vendor web page; the address icon and unknown ids do
 * nothing.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class SupportActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
        setContentView(R.layout.support_viewer);

    }
    public void onSupportButtonClicked(View v){
        try {
            Intent intent = new Intent(); // used for explicit activity call
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
                    .parse("http://www.vendor.example"));

            // Each text and icon pair shares a case, so tapping either opens the same destination.
            // Any exception, such as no app to open the web page, is swallowed with no message.
            switch (v.getId()) {
                case R.id.iconaddr:
                    break;
                case R.id.txtemail:
                case R.id.iconemail:
                    intent.setClass(this, SendmailActivity.class);
                    startActivity(intent);
                    break;
                case R.id.txtfaqs:
                case R.id.iconfaqs:
                    intent.setClass(this, FAQActivity.class);
                    startActivity(intent);
                    break;
                case R.id.txtwebsite:
                case R.id.iconwebsite:

                    startActivity(websiteIntent);

                    break;

                default:
                    break;
            }
        }
        catch (Exception e){ }
    }
}
