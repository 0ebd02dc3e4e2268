/*
 * Shows the splash layout, waits two seconds, then decides where the user goes. A stored
 * verification id sends them to PinNumberActivity. Otherwise a stored user id of 0 sends them to
 * LoginActivity, and any other id triggers a POST asking the server whether that account is still
 * active. An active account opens DashboardActivity, while an inactive one wipes all TinyDB data
 * and goes to login. Each navigation finishes the splash, so Back does not return to it.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds before the routing task runs.
     */
    private final int delayedSec = 2000;
    /**
     * Both context and activity alias this, so the anonymous callbacks below can reach the
     * activity where a bare this would mean the callback object.
     */
    private final Context context = this;
    private final Activity activity = this;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Runnable dereferences tinyDB, which is only assigned further down in onCreate. This
        // works because the Handler posts to the main looper, which cannot run the task until
        // onCreate has returned and the two-second delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A non-empty verification id takes priority over the user id and goes straight to
                // PIN entry.
                if (tinyDB.getString(TinyDBKeys.verificationId).isEmpty()) {
                    checkUserNull();
                } else {
                    Intent intent = new Intent(context, PinNumberActivity.class);
                    activity.startActivity(intent);
                    finish();
                }
            }
        }, delayedSec);

        tinyDB = new TinyDB(context);
        Log.d(TAG, "onCreate: verificationId present = " + !TextUtils.isEmpty(tinyDB.getString(TinyDBKeys.verificationId)));

    }

    /**
     * Offers a Settings button that opens the wireless settings screen. Turning off
     * cancel-on-touch-outside after show means taps outside the dialog do not dismiss it.
     */
    private void showAlertDialog() {
        MaterialDialog md = new MaterialDialog.Builder(context)
                .title("No Internet Available!")
                .content("Please Check Your Mobile data or WIFI")
                .positiveText("Settings")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }).build();

        md.show();
        md.setCanceledOnTouchOutside(false);
    }

    public void checkUserNull() {
        // The stored int is turned into text for both the zero check and the request parameter;
        // for example, 57 becomes "57" and goes to the server check.
        String userId = Integer.toString(tinyDB.getInt(TinyDBKeys.userIDKey));
        Log.d(TAG, "checkUserNull: userId " + userId);

        // An id of 0 counts as no logged-in user, so no network call is made.
        if (userId.equals("0")) {
            Intent intent = new Intent(context, LoginActivity.class);
            activity.startActivity(intent);
            finish();
        } else {
            checkActiveStatus(userId);
        }
    }

    /**
     * Sends a form POST carrying type, userId and the device IP parameters. The reply must be JSON
     * with boolean "error" and "isActive" keys.
     */
    public void checkActiveStatus(final String userId) {
        String url = "https://script.google.com/macros/s/SCRIPT_ID/exec";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: splash active response " + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    // When "error" is true, only a toast appears and the splash stays open with no
                    // navigation. A missing key throws JSONException, which is logged and also
                    // leaves the user on the splash.
                    if (!obj.getBoolean("error")) {
                        if (obj.getBoolean("isActive")) {
                            Intent intent = new Intent(context, DashboardActivity.class);
                            activity.startActivity(intent);
                        } else {
                            Log.d(TAG, "onResponse: navigate login screen");
                            // Clears every stored value, dropping the saved session before the
                            // login screen opens.
                            tinyDB.clear();
                            Intent intent = new Intent(context, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                        // Shared by both active and inactive branches, so the splash is closed
                        // whichever screen opened.
                        finish();
                    } else {
                        Toast.makeText(context, "User Doesn't Exists!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are handed to SweetDialogs and do not navigate
                // anywhere.
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "check_active_status");
                params.put("userId", userId);
                // Merged after type and userId, so if the IP map holds either key, its value
                // overwrites the one set above.
                params.putAll(new GetIpAddress(context).ipAddressParams());

                return params;
            }
        };

        // Queued on the shared RequestHandler queue; Volley delivers both listeners on the main
        // thread, which lets them start activities and show toasts.
        RequestHandler.getInstance(context).addToRequestQueue(request);
    }
}
