/*
 * Signs a user in against a remote script endpoint and stores the returned profile locally. The
 * submit handler checks the typed email and password, then calls doLogin. doLogin posts the MD5 of
 * the password and, on a successful reply, writes the profile, plan and service ids to TinyDB. An
 * active account then goes through addLoginRecord before opening the dashboard; an inactive one
 * opens the renewal screen instead. One progress dialog, opened in doLogin, is closed by whichever
 * step ends the flow.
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
import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * The same instance is held as both Context and Activity so the anonymous listeners and
     * callbacks below can reach it without qualifying this.
     */
    private final Context context = this;
    private final Activity activity = this;
    private TextView title, signup, forgotPassword;
    private ImageView logo;
    private EditText email, password;
    private Button submit;
    /**
     * Created in initializeVariables, so it is null until onCreate has run that method; doLogin
     * and its callbacks depend on it.
     */
    private TinyDB tinyDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // Must run before the listeners are attached, because submit, forgotPassword and signup
        // stay null until these lookups assign them.
        initializeVariables();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mEmail = email.getText().toString().trim();
                // The password is not trimmed, unlike the email, so leading or trailing spaces
                // count toward the six-character minimum.
                final String mPassword = password.getText().toString();

                // Checks run in order and only the first failure is shown; for example an empty
                // email never reaches the format check.
                if (mEmail.isEmpty()) {
                    Toast.makeText(context, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (!mEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    Toast.makeText(context, "Invalid Email!", Toast.LENGTH_SHORT).show();
                } else if (mPassword.isEmpty()) {
                    Toast.makeText(context, "Enter Password", Toast.LENGTH_SHORT).show();
                } else if (mPassword.length() < 6) {
                    Toast.makeText(context, "Minimum 6 Characters", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(mEmail, mPassword);
                }
            }
        });

        //Forgot Password Button
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, ForgotPasswordActivity.class);
                activity.startActivity(intent);
            }
        });

        //Signup Button
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, EmailVerificationActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    public void initializeVariables() {
        title = findViewById(R.id.title);
        signup = findViewById(R.id.signup);
        forgotPassword = findViewById(R.id.forgotPassword);
        logo = findViewById(R.id.logo);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        submit = findViewById(R.id.loginSubmit);
        tinyDB = new TinyDB(context);
    }


    /**
     * Opens the progress dialog and queues a POST; the method returns at once and the outcome
     * arrives through the listeners. Success with an active account leaves the dialog open for
     * addLoginRecord to close.
     */
    public void doLogin(final String emailId, final String password) {
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: login response" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getBoolean throws if "error" is missing or not a boolean, which sends
                    // control to the JSONException handler below.
                    boolean error = jsonObject.getBoolean("error");

                    // Both conditions must hold: error false and the message exactly "Login
                    // Successful". Any other message, even with error false, is treated as bad
                    // credentials.
                    if (!error && jsonObject.getString("message").equals("Login Successful")) {
                        int user_id = jsonObject.getInt("user_id");
                        Log.d(TAG, "onResponse: userid - " + user_id);
                        String name = jsonObject.getString("name");
                        long phoneNo = jsonObject.getLong("contactNo");
                        String location = jsonObject.getString("location");
                        String registarDate = jsonObject.getString("registeredDate");
                        String address = jsonObject.getString("homeAddress");
                        String country = jsonObject.getString("country");
                        String pinCode = jsonObject.getString("pincode");
                        Log.d(TAG, "onResponse: pincode "+pinCode);
                        boolean isActive = jsonObject.getBoolean("isActive");
                        boolean cameraEnabled = jsonObject.getBoolean("cameraEnabled");

                        Log.d(TAG, "onResponse: " + name);

                        JSONArray servicesJsonArray = jsonObject.getJSONArray("services");

                        // With an empty array the stored service id list is not written by this
                        // login.
                        if (servicesJsonArray.length() != 0) {

                            ArrayList<Integer> serviceIds = new ArrayList<>();
                            for (int i = 0; i < servicesJsonArray.length(); ++i) {
                                JSONObject serviceObj = servicesJsonArray.getJSONObject(i);
                                // The key is read with this exact spelling; a reply using another
                                // spelling throws and ends in the JSONException handler.
                                int serviceId = serviceObj.getInt("serivce_id");

                                serviceObj.getString("service_name");

                                serviceIds.add(serviceId);
                            }
                            tinyDB.putListInt(TinyDBKeys.serviceIdKey, serviceIds);
                        }

                        // The "option" value is first read as a string, and only a non-empty value
                        // is parsed as an object. When it is empty, no option name, id or amount
                        // is written.
                        String options = jsonObject.getString("option");
                        if (!options.isEmpty()) {
                            JSONObject optionJSON = jsonObject.getJSONObject("option");
                            int optionId = optionJSON.getInt("option_id");

                            int priceInUsd=optionJSON.getInt("price_in_usd");
                            int priceInINR=optionJSON.getInt("price_in_inr");

                            String optionName = optionJSON.getString("option_name");
                            tinyDB.putString(TinyDBKeys.optionNameKey, optionName);
                            tinyDB.putInt(TinyDBKeys.optionIdKey, optionId);

                            // Only the exact spellings "India" and "INDIA" choose rupees. With
                            // price_in_inr 499 and price_in_usd 7, "India" stores "Rs.499" and
                            // "india" stores "$7".
                            if(country.equals("India") || country.equals("INDIA"))
                                tinyDB.putString(TinyDBKeys.optionAmount,"Rs."+priceInINR);
                            else
                                tinyDB.putString(TinyDBKeys.optionAmount,"$"+priceInUsd);

                        }

                        // These writes follow the service and option writes, so a JSONException
                        // thrown earlier can leave service ids and option values stored without
                        // the profile. Values read before it are not saved.
                        tinyDB.putInt(TinyDBKeys.userIDKey, user_id);
                        tinyDB.putString(TinyDBKeys.phoneNo, String.valueOf(phoneNo));
                        tinyDB.putString(TinyDBKeys.userNameKey, name);
                        tinyDB.putString(TinyDBKeys.locationKey, location);
                        tinyDB.putString(TinyDBKeys.countryKey, country);
                        tinyDB.putString(TinyDBKeys.addressKey, address);
                        tinyDB.putString(TinyDBKeys.regDateKey, registarDate);
                        // The MD5 of the typed password is stored, the same digest that getParams
                        // sends.
                        tinyDB.putString(TinyDBKeys.password, MD5.md5(password));
                        tinyDB.putString(TinyDBKeys.emailKey, emailId);
                        tinyDB.putString(TinyDBKeys.pinCodeKey, pinCode);
                        tinyDB.putBoolean(TinyDBKeys.cameraEnabledKey,cameraEnabled);

                        Log.d(TAG, "onResponse: isActive= "+isActive);

                        if(isActive){
                            addLoginRecord(tinyDB.getInt(TinyDBKeys.userIDKey));
                        }else{
                            // An inactive account still keeps everything written above. This
                            // activity is finished, so back navigation does not return to the
                            // login form.
                            PDialog.stopPDialog();
                            Toast.makeText(context, "Your Subscription has been Expired", Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(context,RenewalActivity.class);
                            startActivity(intent);
                            finish();
                        }




                    } else {
                        // Covers both error true and an unexpected message. Only this branch tells
                        // the user the credentials were rejected.
                        PDialog.stopPDialog();
                        Toast.makeText(context, "Invalid Username / Password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key closes the dialog but shows the user no
                    // message.
                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error is handed to SweetDialogs together with the activity before the
                // progress dialog is closed.
                SweetDialogs.checkForError(volleyError, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: error " + volleyError );
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                final String hashPassword = MD5.md5(password);

                params.put("type", "login");
                params.put("email", emailId);
                params.put("password", hashPassword);
                params.putAll(new GetIpAddress(context).ipAddressParams());

                // Only the parameter names are logged, not the email or password hash.
                Log.d(TAG, "getParams: params = " + params.keySet());

                return params;
            }
        };

        // The request is queued through the shared RequestHandler instance, not sent on this
        // thread.
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);


    }

    /**
     * Posts an add_login_record request for the given user id. It runs only after doLogin has
     * stored the profile of an active account, and it closes the progress dialog that doLogin
     * opened.
     */
    public void addLoginRecord(int userId){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: login res"+response);
                // The dialog is closed before parsing, so it is gone whether the reply succeeds,
                // reports an error or fails to parse.
                PDialog.stopPDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean error=jsonObject.getBoolean("error");
                    // Only error false leads to the dashboard; this activity is finished so back
                    // does not return to login.
                    if(!error){
                        Toast.makeText(context, "Login Success!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, DashboardActivity.class);
                        activity.startActivity(intent);
                        finish();
                    }else {
                        // The profile from doLogin stays stored even though the user remains on
                        // this screen.
                        Toast.makeText(context, "User Not Found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // The dialog was already closed above, so a parse failure leaves the user on
                    // the form with no message.
                    Log.e(TAG, "onResponse: json error"+e );
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SweetDialogs.checkForError(volleyError, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: error res"+volleyError );
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("type","add_login_record");
                params.put("userId",String.valueOf(userId));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params for login "+params);
                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }
}
