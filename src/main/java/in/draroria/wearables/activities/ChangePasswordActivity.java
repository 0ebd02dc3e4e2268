/*
 * Lets a signed-in user change their password. The button handler checks the three fields in a
 * fixed order and only then calls changePassword. That method posts the MD5 hashes of the old and
 * new passwords, along with the stored user id and the device IP parameters. On a success reply
 * the new hash is saved in TinyDB and the user is sent to the dashboard, while a reply flagged as
 * an error is read as a wrong old password.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.MD5;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private static final String TAG = "ChangePasswordActivity";
    private Context context = this;
    private Activity activity = this;
    private TinyDB tinyDB;
    private EditText oldPass, confirmPass, newPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        tinyDB = new TinyDB(context);
        oldPass = findViewById(R.id.oldPwd);
        confirmPass = findViewById(R.id.confirmPwd);
        newPass = findViewById(R.id.newPwd);
        findViewById(R.id.changePassBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = oldPass.getText().toString();
                String newPassword = newPass.getText().toString();
                String confirm = confirmPass.getText().toString();

                // Checks run in order and stop at the first failure, so one tap shows only one
                // toast: empty old, empty new, empty confirm, any field shorter than six
                // characters, then mismatch.
                if (old.isEmpty()) {
                    Toast.makeText(context, "Enter Old Password", Toast.LENGTH_SHORT).show();
                } else if (newPassword.isEmpty()) {
                    Toast.makeText(context, "Enter New Password", Toast.LENGTH_SHORT).show();
                } else if (confirm.isEmpty()) {
                    Toast.makeText(context, "Enter Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (old.length() < 6 || newPassword.length() < 6 || confirm.length() < 6) {
                    Toast.makeText(context, "Password contains atleast 6 Characters", Toast.LENGTH_SHORT).show();
                } else {
                    if (!newPassword.equals(confirm)) {
                        Toast.makeText(context, "Password Doesn't Match!", Toast.LENGTH_SHORT).show();
                    } else {
                        // confirm equals newPassword at this point, so passing either gives the
                        // same request.
                        changePassword(old, confirm);
                    }
                }
            }
        });
    }

    private void changePassword(String oldpwd, String newPwd) {
        PDialog.startPDialog(context);
        StringRequest changePassRequest = new StringRequest(StringRequest.Method.POST,
                "https://script.google.com/macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so a reply that fails to parse still leaves no
                        // dialog open; such a reply is only logged and shows no message.
                        PDialog.stopPDialog();
                        Log.d(TAG, "onResponse: change pwd Response " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                // Stores the same MD5 form that getParams sent as newPassword,
                                // keeping the saved value equal to the hash just sent.
                                tinyDB.putString(TinyDBKeys.password, MD5.md5(newPwd));
                                Toast.makeText(context, "Password Changed Successfully", Toast.LENGTH_SHORT).show();
                                activity.startActivity(new Intent(context, DashboardActivity.class));
                                // finish() removes this screen, so Back from the dashboard does
                                // not return to the form.
                                finish();
                            } else {
                                Toast.makeText(context, "Incorrect Old Password! Try Again..", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: error = " + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                SweetDialogs.checkForError(error, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: volley error = " + error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<>();
                params.put("type", "change_password");
                // The user id is read from TinyDB when Volley calls getParams to build the body,
                // not when the button was pressed.
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.put("oldPassword", MD5.md5(oldpwd));
                params.put("newPassword", MD5.md5(newPwd));

                // Adds the device IP address parameters
                GetIpAddress getIpAddress = new GetIpAddress(context);
                params.putAll(getIpAddress.ipAddressParams());

                // Only the key names are logged, so the hashed passwords and IP values stay out of
                // the log.
                Log.d(TAG, "getParams: params " + params.keySet());

                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(changePassRequest);
    }
}
