/*
 * Checks that the message isn't blank, then starts a mailto SENDTO intent to the support_email
 * address carrying the trimmed subject and message; the mail app the user picks does the sending.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * A message form for support; Send hands the subject and text to the phone's mail app, addressed
 * to the support_email string.
 */
public class SendmailActivity extends Activity {

    private EditText edtSubject;
    private EditText edtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmail);
        edtSubject = (EditText) findViewById(R.id.edtMailSubject);
        edtMessage = (EditText) findViewById(R.id.edtMailMessage);
        findViewById(R.id.btnMailSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtMessage.getText().toString().trim();
                // Whitespace-only text counts as empty: a toast shows and no intent is started.
                if (text.length() == 0) {
                    Toast.makeText(SendmailActivity.this, getText(R.string.sendmail_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // SENDTO with a mailto address lets only apps that handle mail answer the intent.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                // An empty subject is still passed along, as an empty string.
                intent.putExtra(Intent.EXTRA_SUBJECT, edtSubject.getText().toString().trim());
                intent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SendmailActivity.this, getText(R.string.sendmail_no_app), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
