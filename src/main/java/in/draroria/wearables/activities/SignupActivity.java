/*
 * Runs a sign-up screen that holds the signup data in TinyDB rather than reading it straight from
 * the form, and then drives a paid registration. On start it loads the service options and then
 * the countries from one POST endpoint, fills the option list and the country spinner, and stores
 * the country and city as the user picks them. When the pay button passes the field checks, the
 * form values are stored and a payment dialog opens; its callback calls register(), which posts
 * the stored data and opens PaymentActivity for a result. A successful payment result leads to
 * addPayment() and then updateActiveStatus(), which opens the dashboard. A cancelled one clears
 * TinyDB but keeps the email, country and city.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.Interface.SignUpInterface;
import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.MD5;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.adapters.OptionsAdapters;
import in.draroria.wearables.models.OptionListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the country spinner, so onItemSelected gets the picked country's
 * position in the countries list.
 */
public class SignupActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "SignupFragment";
    private Spinner spinner;
    /**
     * This same list is handed to the options adapter and to the payment dialog. register, its
     * getParams and addPayment each scan it for the entry whose isChecked() is true. When more
     * than one is checked the last wins; when none is, they send id 0 and prices 0.
     */
    ArrayList<OptionListModel> optionList = new ArrayList<>();
    private ArrayList<String> countries;
    TinyDB tinyDB;
    /**
     * Both fields hold this activity: one is used where a Context is wanted, the other where an
     * Activity is wanted, such as in error dialogs and for starting activities.
     */
    private final Context context = this;
    private final Activity activity = this;
    private ImageView logo;
    private TextView login;
    private EditText name;
    private EditText email;
    private EditText password;
    private EditText address;
    private EditText pincode;
    private AutoCompleteTextView citySpinner;
    private SignUpInterface signUpInterface;
    /**
     * Filled in onItemSelected from a string-array resource chosen by the selected country, and
     * backs the city dropdown.
     */
    String[] cityArray;
    private EditText confirmPassword, mobileNo;
    private TextView title;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private Button paynowBtn;


    /**
     * The request callbacks read tinyDB, countries, spinner and mRecyclerView. All of these are
     * assigned later in this method, so those assignments must stay here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_screen);
        // Starts the progress dialog and the chained fetch of options then countries;
        // getCountryList's listeners are the ones that stop the dialog on a normal run.
        getOptionsList();
        initializeVaribales();
        countries = new ArrayList<String>();
        // Prefills the email field from the stored emailKey. Register later sends the stored
        // emailKey, not this field, so edits to the field are not read.
        email.setText(tinyDB.getString(TinyDBKeys.emailKey));
        spinner = findViewById(R.id.countrySpinner);
        citySpinner = findViewById(R.id.citySpinner);
        spinner.setOnItemSelectedListener(this);
        // All checks run in validateFields; only when every one passes is the payment dialog
        // shown.
        paynowBtn.setOnClickListener(view -> {
            validateFields();
        });
        // Wipes every stored TinyDB value before going to login. This activity is not finished, so
        // it stays on the back stack.
        login.setOnClickListener(view -> {
            tinyDB.clear();
            Intent loginIntent = new Intent(context, LoginActivity.class);
            activity.startActivity(loginIntent);
        });

        // Passed to the payment dialog in validateFields; a true argument starts the register
        // request, and false does nothing beyond the log.
        signUpInterface = isRegister -> {
            Log.d(TAG, "onCreate: isRegisterScreen" + isRegister);
            if (isRegister) {
                register();
            }
        };
    }

    /**
     * Handles the PaymentActivity result started with request code 123 in register. The email,
     * country and city are read first, so they can be written back after a clear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The form still shows the email, country and city, so a cancelled payment keeps them stored
        String emailId = tinyDB.getString(TinyDBKeys.emailKey), country = tinyDB.getString(TinyDBKeys.countryKey), city = tinyDB.getString(TinyDBKeys.locationKey);

        // Any result code other than RESULT_OK, whatever the request code, takes the cancel path
        // below. RESULT_OK with a request code other than 123 does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123) {
                // Handle the Intent
                boolean result = data.getBooleanExtra("payment", false);
                Log.d(TAG, "onActivityResult: result " + result);
                PDialog.stopPDialog();
                // The "payment" extra defaults to false when absent, so a missing extra counts as
                // a cancel. On success the user id that register stored from the server reply is
                // used.
                if (result) {
                    int userId = tinyDB.getInt(TinyDBKeys.userIDKey);
                    addPayment(userId);
                    Log.d(TAG, "onActivityResult: success");
                } else {
                    // The clear removes the user id, option, password and form values stored
                    // during signup. Only the three values the form still shows are put back.
                    tinyDB.clear();
                    tinyDB.putString(TinyDBKeys.emailKey, emailId);
                    tinyDB.putString(TinyDBKeys.countryKey, country);
                    tinyDB.putString(TinyDBKeys.locationKey, city);
                    Toast.makeText(context, "Payment Cancelled!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Same handling as a declined payment: clear, restore email, country and city, and
            // show the cancel toast.
            tinyDB.clear();
            tinyDB.putString(TinyDBKeys.emailKey, emailId);
            tinyDB.putString(TinyDBKeys.countryKey, country);
            tinyDB.putString(TinyDBKeys.locationKey, city);
            Toast.makeText(context, "Payment Cancelled!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the stored signup data. On a reply with error false it stores user_id and opens
     * PaymentActivity for request 123. The progress dialog started here is stopped only on the
     * failure paths or later in onActivityResult.
     */
    public void register() {
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/SCRIPT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: register res " + response);

                        try {
                            // converting response to json object
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");

                            // The reply must carry a boolean "error" and, when it is false, an int
                            // "user_id"; a missing key throws JSONException and lands in the catch
                            // below.
                            if (!error) {
                                int user = obj.getInt("user_id");
                                Log.d(TAG, "onResponse: user - " + user);
                                tinyDB.putInt(TinyDBKeys.userIDKey, user);

                                int optionId = 0;
                                String optionName = "";
                                String amount = "";
                                String usdAmt = "";
                                String option_desc = "";

                                // Picks the checked option for the payment screen.
                                // option_description is filled from getOption, the same value as
                                // option_name, and both prices go on as strings, e.g. 499 becomes
                                // "499".
                                for (OptionListModel optionListModel : optionList) {
                                    if (optionListModel.isChecked()) {
                                        optionId = optionListModel.getId();
                                        optionName = optionListModel.getOption();
                                        option_desc = optionListModel.getOption();
                                        Log.d(TAG, "onClick: optionName " + optionName);
                                        amount = String.valueOf(optionListModel.getINRPrice());
                                        usdAmt = String.valueOf(optionListModel.getUSDPrice());
                                    }
                                }

                                // Country comes from TinyDB, as set by the spinner.
                                // PaymentActivity gets both currency amounts and the country to
                                // choose between them.
                                Intent paymentI = new Intent(context, PaymentActivity.class);

                                Bundle detailsBundle = new Bundle();
                                detailsBundle.putInt("option_id", optionId);
                                detailsBundle.putString("option_name", optionName);
                                detailsBundle.putString("option_description", option_desc);
                                detailsBundle.putString("country", tinyDB.getString(TinyDBKeys.countryKey));
                                detailsBundle.putString("inr_amt", amount);
                                detailsBundle.putString("usd_amt", usdAmt);
                                paymentI.putExtras(detailsBundle);
                                activity.startActivityForResult(paymentI, 123);
                            } else {
                                // error true from the server only shows a toast; the stored form
                                // values stay in TinyDB.
                                PDialog.stopPDialog();
                                Toast.makeText(context, "Register Failed!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException err) {
                            // A malformed reply closes the dialog and is only logged, so the user
                            // sees no message.
                            PDialog.stopPDialog();
                            Log.e(TAG, "onResponse: jsonError" + err);
                            err.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: errorRes" + error);
            }
        }) {
            // Besides building the POST body, this stores the chosen option id, name and a display
            // amount in TinyDB as a side effect of sending the request.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                int optionId = 0;
                String optionName = "";
                int inrPrice = 0;
                int usPrice = 0;

                String country = tinyDB.getString(TinyDBKeys.countryKey);
                for (OptionListModel optionListModel : optionList) {
                    if (optionListModel.isChecked()) {
                        optionId = optionListModel.getId();
                        optionName = optionListModel.getOption();
                        inrPrice = optionListModel.getINRPrice();
                        usPrice = optionListModel.getUSDPrice();
                    }
                }
                // optionAmount gets a currency prefix only when the country is exactly "India" or
                // "INDIA". For example, 499 INR gives "Rs.499". Any other spelling, such as
                // "india", takes the dollar branch, e.g. "$9".
                tinyDB.putInt(TinyDBKeys.optionIdKey, optionId);
                tinyDB.putString(TinyDBKeys.optionNameKey, optionName);
                if (country.equals("India") || country.equals("INDIA"))
                    tinyDB.putString(TinyDBKeys.optionAmount, "Rs." + inrPrice);
                else
                    tinyDB.putString(TinyDBKeys.optionAmount, "$" + usPrice);

                // This value was stored in validateFields as MD5.md5 of the confirmed password.
                String passwordMD5 = tinyDB.getString(TinyDBKeys.password);
                Map<String, String> params = new HashMap<>();
                params.put("type", "register");
                params.put("name", tinyDB.getString(TinyDBKeys.userNameKey));
                params.put("email", tinyDB.getString(TinyDBKeys.emailKey));
                params.put("contactNo", tinyDB.getString(TinyDBKeys.phoneNo));
                params.put("location", tinyDB.getString(TinyDBKeys.locationKey));
                params.put("pincode", tinyDB.getString(TinyDBKeys.pinCodeKey));
                params.put("homeAddress", tinyDB.getString(TinyDBKeys.addressKey));
                params.put("password", passwordMD5);
                params.put("country", tinyDB.getString(TinyDBKeys.countryKey));
                params.put("option", String.valueOf(optionId));
                // Merges in whatever map GetIpAddress.ipAddressParams returns; keys it shares with
                // the fields above would overwrite them.
                GetIpAddress getIpAddress = new GetIpAddress(context);
                params.putAll(getIpAddress.ipAddressParams());
                // the password hash is kept out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("password");
                Log.d(TAG, "getParams: params" + loggedParams);
                return params;
            }
        };
        // Queued through the shared RequestHandler instance; the reply arrives later in the
        // listeners above.
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Final step of a paid signup: posts change_active_status with status "true" for the stored
     * user id. On error false it opens the dashboard and finishes this screen; error true only
     * closes the dialog.
     */
    private void updateActiveStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: activeRes= " + response);
                PDialog.stopPDialog();
                try {
                    // converting response to json object
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    // When error is true no message is shown, and the user stays on this screen
                    // with the dialog closed.
                    if (!error) {
                        Toast.makeText(context, "Payment Success!", Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(context, DashboardActivity.class));
                        // finish removes the signup screen, so back from the dashboard does not
                        // return here.
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error" + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SweetDialogs.checkForError(error, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: -", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "change_active_status");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.put("status", "true");
                Log.d(TAG, "getParams: active params = " + params);
                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Records a payment for the given user and, on a reply with error false, chains to
     * updateActiveStatus. The user id comes from onActivityResult, read from TinyDB.
     */
    private void addPayment(int userId) {
        // Read once when addPayment is called; getParams and its amount choice use this captured
        // value, not a later TinyDB read.
        String countryName = tinyDB.getString(TinyDBKeys.countryKey);
        Log.d(TAG, "addPayment: country = " + countryName);
        Log.d(TAG, "addPayment: userId = " + userId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PDialog.stopPDialog();
                Log.d(TAG, "onResponse: add payment res " + response);
                try {
                    // converting response to json object
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");

                    if (!error) {
                        updateActiveStatus();
                    } else
                        Toast.makeText(SignupActivity.this, "Payment Failed!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: errorRes" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Uses the same last-checked-option rule as register, so the recorded option
                // matches what was sent at registration, provided the selection has not changed
                // since.
                int optionId = 0;
                int inrPrice = 0, usPrice = 0;
                for (OptionListModel model : optionList) {
                    if (model.isChecked()) {
                        optionId = model.getId();
                        inrPrice = model.getINRPrice();
                        usPrice = model.getUSDPrice();
                    }
                }

                Map<String, String> params = new HashMap<>();
                params.put("type", "add_payment");
                params.put("userId", String.valueOf(userId));
                params.put("optionId", String.valueOf(optionId));
                // Sends a bare number without the currency prefix used for optionAmount. For
                // example, an India user with 499 INR sends "499"; any other country sends the USD
                // price.
                params.put("amount", (countryName.equals("India") || countryName.equals("INDIA")) ? String.valueOf(inrPrice) : String.valueOf(usPrice));
                // servicesId, transactionId and paymentStatus are sent as the fixed values written
                // here, whatever the payment screen returned beyond its "payment" flag.
                params.put("servicesId", "");
                params.put("transactionId", "465");
                params.put("paymentStatus", "SUCCESS");
                GetIpAddress getIpAddress = new GetIpAddress(context);
                params.putAll(getIpAddress.ipAddressParams());
                Log.d(TAG, "getParams: params" + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Prefixes the field label, so showWarningToast("Name") shows "Enter Name"; it uses the
     * application context, not the activity.
     */
    public void showWarningToast(String field) {
        Toast.makeText(activity.getApplicationContext(), "Enter " + field, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the form views and creates the TinyDB instance that every later step reads from and
     * writes to. The spinners are bound separately in onCreate.
     */
    private void initializeVaribales() {
        Log.d(TAG, "initializeVaribales ");
        title = findViewById(R.id.title);
        login = findViewById(R.id.login);
        logo = findViewById(R.id.logo);
        name = findViewById(R.id.user_name);
        email = findViewById(R.id.useremail);
        password = findViewById(R.id.pass);
        confirmPassword = findViewById(R.id.confirm_password);
        mobileNo = findViewById(R.id.phoneNo);
        address = findViewById(R.id.address);
        pincode = findViewById(R.id.pincode);
        mRecyclerView = findViewById(R.id.optionRecyclerViewId);
        paynowBtn = findViewById(R.id.paynow);
        tinyDB = new TinyDB(context);
    }

    /**
     * First of two chained requests. The options reply triggers getCountryList before parsing, so
     * countries load even when the options reply has error true or is malformed. The dialog
     * started here stays up until the country request ends.
     */
    private void getOptionsList() {
        Log.d(TAG, "getOptionsList: ");
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/SCRIPT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: = " + response);
                        // Called even when the options reply turns out to carry error true or bad
                        // JSON.
                        getCountryList();
                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            if (!error) {
                                // Each entry needs "option", "id", "price_in_inr" and
                                // "price_in_usd". One bad entry throws and leaves the list with
                                // only the entries parsed before it, and no RecyclerView is built.
                                JSONArray array = obj.getJSONArray("services");

                                //now looping through all the elements of the json array
                                for (int i = 0; i < array.length(); i++) {
                                    //getting the json object of the particular index inside the array
                                    JSONObject serviceObj = array.getJSONObject(i);
                                    String option = serviceObj.getString("option");
                                    int optionId = serviceObj.getInt("id");
                                    int price_in_inr = serviceObj.getInt("price_in_inr");
                                    int price_in_usd = serviceObj.getInt("price_in_usd");

                                    // Every option starts unchecked, so nothing counts as chosen
                                    // until its isChecked() becomes true.
                                    OptionListModel optionListModel = new OptionListModel(optionId, option, price_in_inr, price_in_usd, false);
                                    optionList.add(optionListModel);
                                }
                                Log.d(TAG, "onResponse: length " + optionList.size());
                                //build RecyclerView
                                buildOptionRecyclerView(optionList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: -", error);
                        SweetDialogs.checkForError(error, context, activity);
                        PDialog.stopPDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_all_options");
                return params;
            }
        };
        //adding request to queue
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Gives the adapter the shared optionList object itself, so the adapter and this activity use
     * the same entries.
     */
    public void buildOptionRecyclerView(ArrayList<OptionListModel> optionLists) {
        LinearLayoutManager manager = new LinearLayoutManager(context);

        mRecyclerView.setHasFixedSize(true);
        // The adapter is built with both the activity and the context, which here are the same
        // object.
        mAdapter = new OptionsAdapters(optionLists, activity, context);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Second chained request: fills countries from the reply and sets the spinner adapter. Both of
     * its listeners close the progress dialog started in getOptionsList.
     */
    public void getCountryList() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/SCRIPT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //dismiss progress dialog
                        PDialog.stopPDialog();
                        // The reply must have a boolean "error" and, when it is false, a
                        // "countries" array whose items have "id" and "countryName".
                        Log.d(TAG, "onResponse: response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean isError = jsonObject.getBoolean("error");
                            if (!isError) {
                                JSONArray jArray = jsonObject.getJSONArray("countries");

                                //now looping through all the elements of the json array
                                for (int i = 0; i < jArray.length(); i++) {
                                    //getting the json object of the particular index inside the array
                                    JSONObject serviceObj = jArray.getJSONObject(i);
                                    int countryId = serviceObj.getInt("id");
                                    String countryName = serviceObj.getString("countryName");
                                    // Appends in reply order, so spinner position i maps to
                                    // countries.get(i) in onItemSelected.
                                    countries.add(countryName);
                                }

                                // Setting this adapter can fire onItemSelected for the first
                                // country, which stores it before the user picks anything.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignupActivity.this, android.R.layout.simple_spinner_dropdown_item, countries) {
                                };

                                spinner.setAdapter(adapter);

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: json error " + e);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e(TAG, "onErrorResponse: response error " + error);
                        PDialog.stopPDialog();
                        SweetDialogs.checkForError(error, context, activity);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "get_countries");
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(postRequest);
    }

    /**
     * Stores the picked country and rebuilds the city dropdown. The position indexes countries,
     * which is the list backing the spinner adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String countryName = countries.get(i);
        tinyDB.putString(TinyDBKeys.countryKey, countryName);
        Log.d(TAG, "onItemSelected: countryName" + countryName);
        // Only "INDIA" or "India" selects the Indian district list; every other country gets the
        // US city list.
        if (countryName.equals("INDIA") || countryName.equals("India"))
            cityArray = getResources().getStringArray(R.array.indiadistricts);
        else
            cityArray = getResources().getStringArray(R.array.usacities);
        // A new adapter and click listener replace the old ones on each country change. A city
        // already stored under locationKey stays until another city is clicked.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.city_dropdown, cityArray);


        // citySpinner is an AutoCompleteTextView; a city is stored only when an item is clicked in
        // the dropdown, not when it is typed.
        citySpinner.setAdapter(adapter);
        //getting the selected item
        citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from this adapter, the one created for the current country, so
                // the stored city matches the list being shown.
                String selectedItem = adapter.getItem(position).toString();
                tinyDB.putString(TinyDBKeys.locationKey, selectedItem);
                Log.d(TAG, "onItemClick: city= " + selectedItem);
                Toast.makeText(SignupActivity.this, adapter.getItem(position).toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Required by OnItemSelectedListener; the stored country stays unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Checks the form in a fixed order and reports only the first failure. For example, an empty
     * name shows "Enter Name" even if other fields are also empty.
     */
    private void validateFields() {
        String userName = name.getText().toString();
        String mobileNO = mobileNo.getText().toString();
        String passwords = password.getText().toString();
        String confirmPasswords = confirmPassword.getText().toString();
        String addresses = address.getText().toString();
        String pincodes = pincode.getText().toString();

        // The mobile number must be exactly 10 characters: "98765" (5) gives "Invalid Mobile
        // Number". The country check reads TinyDB, so it passes once the spinner has stored any
        // country. Email and city are not checked here.
        if (userName.isEmpty())
            showWarningToast("Name");
        else if (mobileNO.isEmpty())
            showWarningToast("Mobile Number");
        else if (mobileNO.length() != 10)
            Toast.makeText(context, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
        else if (addresses.isEmpty())
            showWarningToast("Address");
        else if (tinyDB.getString(TinyDBKeys.countryKey).isEmpty())
            showWarningToast("Country");
        else if (pincodes.isEmpty())
            showWarningToast("PinCode");
        else if (passwords.isEmpty())
            showWarningToast("Password");
        else if (confirmPasswords.isEmpty())
            showWarningToast("Confirm Password");
        else if (passwords.length() < 6 || confirmPasswords.length() < 6) {
            // Both entries must have at least 6 characters before they are compared. For example,
            // "abc12" fails here even when both fields match.
            Toast.makeText(context, "Password contains atleast 6 Characters", Toast.LENGTH_SHORT).show();
        } else if (!passwords.equals(confirmPasswords)) {
            Toast.makeText(context, "Password Doesn't Match!", Toast.LENGTH_SHORT).show();
        } else {
            // Stores only the validated values. Email, country and city were stored earlier by
            // onCreate's source, the spinner and the city click, and register reads all of them
            // from TinyDB.
            tinyDB.putString(TinyDBKeys.userNameKey, userName);
            // Hashes the confirm field; it equals the password field at this point, so either
            // would do.
            tinyDB.putString(TinyDBKeys.password, MD5.md5(confirmPasswords));
            tinyDB.putString(TinyDBKeys.phoneNo, mobileNO);
            tinyDB.putString(TinyDBKeys.pinCodeKey, pincodes);
            tinyDB.putString(TinyDBKeys.addressKey, addresses);
            // The dialog gets the shared option list and signUpInterface. Its callback with true
            // is what triggers register, and the stored country is passed when the dialog is
            // shown.
            PaymentDialogActivity dialogActivity = new PaymentDialogActivity(context, activity, optionList, signUpInterface, true);

            dialogActivity.showPaymentDialog(tinyDB.getString(TinyDBKeys.countryKey));
        }
    }
}
