/*
 * Verifies the PIN the user types for their email. onCreate wires two buttons. The submit button
 * rejects an empty entry and otherwise calls verifyEmail. The back button clears TinyDB and
 * returns to LoginActivity. verifyEmail posts the PIN together with the email and verificationId
 * read from TinyDB. On success it removes the verificationId and moves on to SignupActivity; on a
 * server error flag it keeps this screen open for another try.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class PinNumberActivity extends AppCompatActivity {

    /**
     * Both refer to this activity so the anonymous listeners can pass it where a Context or
     * Activity is needed.
     */
    private Context context = PinNumberActivity.this;
    private Activity activity = PinNumberActivity.this;
    TinyDB tinyDB;
    private static final String TAG = "PinNumberActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_number);
        EditText pinNo = findViewById(R.id.pinNo);
        Button submit = findViewById(R.id.submitBtn);

        tinyDB = new TinyDB(context);

        // Logs the id that verifyEmail will send; it is read again from TinyDB when the request is
        // built, not kept in a field.
        Log.d(TAG, "onCreate: verifId " + tinyDB.getString(TinyDBKeys.verificationId));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pinNumber = pinNo.getText().toString();

                // Only a fully empty entry is refused; any other text, including spaces, goes to
                // the server unchanged.
                if (pinNumber.isEmpty()) {
                    Toast.makeText(context, "Enter PinCode", Toast.LENGTH_SHORT).show();
                } else {

                    verifyEmail(pinNumber);

                }
            }
        });

        findViewById(R.id.backToLoginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TinyDB is cleared before LoginActivity starts, and finish() removes this screen
                // from the back stack so Back does not return to it.
                tinyDB.clear();

                activity.startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        });
    }


    /**
     * The pin argument is captured by the anonymous request subclass and read when Volley calls
     * getParams.
     */
    public void verifyEmail(String pin) {

        PDialog.startPDialog(context);
        StringRequest verifyRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // Closing the dialog first covers every later branch, including a JSON parse
                // failure, which only logs.
                PDialog.stopPDialog();
                Log.d(TAG, "onResponse: res =  " + res);
                try {
                    JSONObject obj = new JSONObject(res);

                    if (!obj.getBoolean("error")) {
                        //Delete verificationId from shared preferences
                        tinyDB.remove(TinyDBKeys.verificationId);
                        Toast.makeText(context, "Email Verified Successfully", Toast.LENGTH_SHORT).show();

                        Intent task = new Intent(context, SignupActivity.class);
                        startActivity(task);
                        // finish keeps the PIN screen from being reached again with Back once
                        // verification has succeeded.
                        finish();

                    } else {
                        // The stored verificationId is left in place, so a retry sends the same id
                        // with the new pin.
                        Toast.makeText(context, "Invalid Code!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error " + e);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                // Network or HTTP failure: the dialog is closed and SweetDialogs.checkForError
                // chooses what to show for this error.
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: res error- " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "verify_email");
                // email and verificationId are read from TinyDB when Volley builds the body, so
                // they reflect what is stored at send time rather than at onCreate.
                params.put("email", tinyDB.getString(TinyDBKeys.emailKey));
                params.put("pin", pin);
                params.put("verificationId", tinyDB.getString(TinyDBKeys.verificationId));
                params.putAll(new GetIpAddress(context).ipAddressParams());

                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };

        // No retry policy is set here, so the queue applies Volley's default timeout and retries.
        RequestHandler.getInstance(context).addToRequestQueue(verifyRequest);

    }

}
