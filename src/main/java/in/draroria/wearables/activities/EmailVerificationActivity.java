/*
 * Runs the first step of registration: an email address is checked locally, then checked on the
 * server for prior use, and then a verification email is requested. checkEmail and
 * sendVerificationEmail are chained, so the second request is sent only from the first one's
 * success branch. One progress dialog spans both requests; it is opened in checkEmail and closed
 * in whichever callback ends the chain. On success the email and the returned verification id are
 * stored in TinyDB before PinNumberActivity is opened.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationActivity extends AppCompatActivity {

    private static final String TAG = "EmailVerification";
    private Context context = this;
    private Activity activity = this;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        final EditText email = findViewById(R.id.emailID);
        Button sendEmail = findViewById(R.id.sendEmailBtn);
        tinyDB = new TinyDB(context);

        // Returns to sign-in and closes this screen.
        findViewById(R.id.backToSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                activity.startActivity(intent);
                finish();
            }
        });

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that leading or trailing spaces neither fail the pattern nor reach
                // the server.
                String emailId = email.getText().toString().trim();

                if (emailId.isEmpty()) {
                    Toast.makeText(context, "Enter Email", Toast.LENGTH_SHORT).show();
                } else {
                    // The pattern needs letters, digits, dot, underscore or hyphen before the @
                    // and at least one dot-separated label after the domain, so a domain with no
                    // dot, or a local part with a plus sign, is rejected.
                    if (!emailId.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                        Toast.makeText(context, "Invalid Email!", Toast.LENGTH_SHORT).show();
                    } else {
                        checkEmail(emailId);
                    }
                }
            }
        });
    }

    private void checkEmail(final String emailId) {
        PDialog.startPDialog(context);
        StringRequest checkEmail = new StringRequest(StringRequest.Method.POST,
                "https://script.google.com/macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec",
                response -> {
                    Log.d(TAG, "checkEmail: response = " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean error = jsonObject.getBoolean("error");
                        // Here the error flag means the address is already registered; the chain
                        // stops and the dialog is closed.
                        if (error) {
                            PDialog.stopPDialog();
                            Toast.makeText(context, "E-Mail Already Exists", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is not stopped on this branch; the callbacks of
                            // sendVerificationEmail close it.
                            Toast.makeText(context, "E-Mail Available", Toast.LENGTH_SHORT).show();
                            sendVerificationEmail(emailId);
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed ends the chain with only a stack trace and
                        // no message to the user.
                        PDialog.stopPDialog();
                        e.printStackTrace();
                    }
                }, error -> {
            PDialog.stopPDialog();
            SweetDialogs.checkForError(error, context, activity);
            // Network or server failures get the shared error handling plus a generic toast.
            Toast.makeText(context, "Try Again Later", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "check_email");
                params.put("email", emailId);
                // Adds the device IP address parameters
                GetIpAddress getIpAddress = new GetIpAddress(context);
                // The IP parameters are added last, so any key they share with type or email would
                // replace that value.
                params.putAll(getIpAddress.ipAddressParams());
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(checkEmail);
    }

    private void sendVerificationEmail(final String emailId) {
        StringRequest emailRequest = new StringRequest(StringRequest.Method.POST,
                "https://script.google.com/macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec",
                response -> {
                    // Closed first, so every outcome of this response, including a parse failure,
                    // ends with no dialog.
                    PDialog.stopPDialog();
                    Log.d(TAG, "onResponse: verification res =  " + response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        boolean error = jsonObject.getBoolean("error");
                        if (!error) {
                            // The key is read exactly as spelled here; a reply without it throws
                            // JSONException, and then nothing is stored or opened.
                            int verificationId = jsonObject.getInt("verfication_id");
                            Toast.makeText(context, "New Pin No Generated..Check your mail.", Toast.LENGTH_SHORT).show();
                            tinyDB.putString(TinyDBKeys.emailKey, emailId);
                            // Both values are written to TinyDB before the next screen is started.
                            tinyDB.putString(TinyDBKeys.verificationId, String.valueOf(verificationId));
                            Intent intent = new Intent(context, PinNumberActivity.class);
                            startActivity(intent);
                            // finish() drops this screen from the back stack once the pin screen
                            // is started.
                            finish();
                        } else {
                            Toast.makeText(context, "Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: json error " + e);
                        e.printStackTrace();
                    }
                }, error -> {
            PDialog.stopPDialog();

            SweetDialogs.checkForError(error, context, activity);
            Log.e(TAG, "onErrorResponse: res error- " + error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "send_verification_email");
                params.put("email", emailId);

                // Adds the device IP address parameters
                GetIpAddress ipAddress = new GetIpAddress(context);
                params.putAll(ipAddress.ipAddressParams());

                Log.d(TAG, "getParams: params " + params);

                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(emailRequest);
    }
}
