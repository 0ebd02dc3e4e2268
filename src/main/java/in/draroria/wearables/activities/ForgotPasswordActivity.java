/*
 * Requests a new password for a registered email. The submit handler trims the address and checks
 * it against the same pattern used at sign-up, then forgotPassword posts it with the device IP
 * parameters. A success reply opens the login screen with a notice, while an error reply is shown
 * as an unknown email. The back link returns to login and closes this screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    private ImageView logo;
    private TextView login;
    private EditText email;
    private final Context context = this;
    private final Activity activity = this;
    private static final String TAG = "ForgotPasswordActivity";
    private Button submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_screen);
        login = findViewById(R.id.backToLogin);
        logo = findViewById(R.id.logo);
        email = findViewById(R.id.femail);
        submit = findViewById(R.id.save);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before both checks, so surrounding spaces are neither sent nor counted
                // against the pattern.
                String emailId = email.getText().toString().trim();

                if (emailId.isEmpty())
                    Toast.makeText(context, "Enter Your Email-Id", Toast.LENGTH_SHORT).show();
                else{

                    // Requires at least one dot-separated label after the domain, so a domain with
                    // no dot is rejected before any request.
                    if (!emailId.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                        Toast.makeText(context, "Invalid Email-Id", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //Server call
                        forgotPassword(emailId);
                    }
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                activity.startActivity(intent);
                finish();
            }
        });
    }

    private void forgotPassword(final String emailId){
        PDialog.startPDialog(context);
        StringRequest forgotPassword = new StringRequest(StringRequest.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: res " + response);
                // Stopped before parsing, so a malformed reply, which is only printed, still
                // leaves no dialog on screen.
                PDialog.stopPDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {

                        // Unlike the back link, this branch does not call finish(), so this screen
                        // stays beneath the login screen.
                        Intent intent = new Intent(context, LoginActivity.class);
                        activity.startActivity(intent);
                        Toast.makeText(context, "New Password Generated..Check Your Mail!", Toast.LENGTH_SHORT).show();
                    } else {
                        // An error flag in the reply is read only as an unregistered address; no
                        // other cause is told apart.
                        Toast.makeText(context, "Email Doesn't Exists", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures go to the shared dialog helper, and the progress dialog
                // is closed afterwards.
                SweetDialogs.checkForError(error, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: error res " + error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("type", "forgot_password");
                // This request sends the address under eMail, a different key from the email key
                // used by the sign-up requests.
                params.put("eMail", emailId);
                // Adds the device IP address parameters
                GetIpAddress getIpAddress = new GetIpAddress(context);
                // putAll runs after the two fixed keys, so an IP parameter with the same name
                // would replace that value.
                params.putAll(getIpAddress.ipAddressParams());
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(forgotPassword);
    }
}
