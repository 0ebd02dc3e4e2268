/*
 * Lets a user renew by choosing an option and paying. On start it fetches the options from a
 * script endpoint into optionList and shows them in a list. The renewal button opens a payment
 * dialog, and the signUpInterface callback starts PaymentActivity for a result. A successful
 * payment runs three POSTs in a fixed order: update_option, then add_payment, then
 * change_active_status. Only after all three does it open the dashboard. optionList is shared by
 * every step, and whichever entry has isChecked() true is treated as the chosen option.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.Interface.SignUpInterface;
import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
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

public class RenewalActivity extends AppCompatActivity {

    private static final String TAG = "RenewalActivity";

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    /**
     * Both fields are this same activity, set when the instance is built. The lambdas and
     * anonymous classes use them instead of RenewalActivity.this.
     */
    private final Context context = RenewalActivity.this;
    private final Activity activity = RenewalActivity.this;
    TinyDB tinyDB;
    /**
     * Filled only by getOptionsList. The same instance goes to the adapter and the payment dialog,
     * and every request builder scans it for the checked entry.
     */
    ArrayList<OptionListModel> optionList = new ArrayList<>();
    SignUpInterface signUpInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal_screen);

        mRecyclerView = findViewById(R.id.optionRVId);
        tinyDB = new TinyDB(context);
        getOptionsList();

        // navigateToPayment ignores isRegisterScreen. It reads the current selection and forwards
        // the country from TinyDB, plus both prices as strings.
        signUpInterface = new SignUpInterface() {
            @Override
            public void navigateToPayment(boolean isRegisterScreen) {
                String optionName = "";
                String usdAmt = "";
                int optionId = 0;
                String inrAmt = "";
                // If several entries are checked, the last one wins. If none is checked, optionId
                // stays 0 and the name and amounts stay empty strings.
                for (OptionListModel optionListModelData : optionList) {
                    if (optionListModelData.isChecked()) {
                        optionId = optionListModelData.getId();
                        optionName = optionListModelData.getOption();
                        Log.d(TAG, "onClick: optionName " + optionName);
                        inrAmt = String.valueOf(optionListModelData.getINRPrice());
                        usdAmt = String.valueOf(optionListModelData.getUSDPrice());
                    }
                }
                Intent intent = new Intent(context, PaymentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("option_id",optionId);
                bundle.putString("option_name",optionName);
                bundle.putString("country", tinyDB.getString(TinyDBKeys.countryKey));
                bundle.putString("inr_amt",inrAmt);
                bundle.putString("usd_amt",usdAmt);
                intent.putExtras(bundle);
                // Request code 123 must match the check in onActivityResult, or the payment result
                // is ignored.
                activity.startActivityForResult(intent, 123);
            }
        };

        findViewById(R.id.renewalBtn).setOnClickListener(view -> renewalNow());
    }


    private void renewalNow() {

        String currentCountryName = tinyDB.getString(TinyDBKeys.countryKey);
        Log.d(TAG, "renewalNow: countryname " + currentCountryName);
        // signUpInterface is assigned in onCreate before this button listener is set, so the
        // dialog never receives a null callback.
        PaymentDialogActivity paymentDialogActivity = new PaymentDialogActivity(context, activity, optionList, signUpInterface, false);
        paymentDialogActivity.showPaymentDialog(currentCountryName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result only shows a toast and keeps the user on this screen. An OK result
        // whose payment extra is false instead logs the user out.
        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                boolean result = data.getBooleanExtra("payment", false);
                Log.d(TAG, "onActivityResult: result " + result);

                if (result)
                    updateOption();
                else {
                    // Wipes everything stored in TinyDB, including the user id and country, before
                    // sending the user to LoginActivity.
                    tinyDB.clear();
                    activity.startActivity(new Intent(context, LoginActivity.class));
                    finish();
                    Toast.makeText(context, "Payment Cancelled!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, "Payment Cancelled!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The progress dialog started here stays up through the next request. addPayment's response
     * callback is what stops it.
     */
    private void updateOption() {
        PDialog.startPDialog(context);

        StringRequest optionRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
                , response -> {
            Log.d(TAG, "onResponse: optRes= " + response);
            try {

                JSONObject object = new JSONObject(response);
                // getBoolean throws JSONException if "error" is missing or not a boolean. The
                // catch below then stops the dialog.
                if (!object.getBoolean("error"))
                    addPayment(tinyDB.getInt(TinyDBKeys.userIDKey));

            } catch (JSONException e) {
                PDialog.stopPDialog();
                Log.e(TAG, "onResponse: json error" + e);
                e.printStackTrace();
            }
        },
                error -> {
                    SweetDialogs.checkForError(error, context, activity);
                    PDialog.stopPDialog();
                    Log.e(TAG, "onErrorResponse: -", error);
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the body, so the selection is read at send
                // time, not when the request is created. The same last-checked rule applies, with
                // 0 if nothing is checked.
                int optionId = 0;
                for (OptionListModel optionListModelData : optionList) {
                    if (optionListModelData.isChecked()) {
                        optionId = optionListModelData.getId();
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put("type", "update_option");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.put("optionId", String.valueOf(optionId));
                Log.d(TAG, "getParams: option params = " + params);
                return params;

            }

        };

        RequestHandler.getInstance(context).addToRequestQueue(optionRequest);
    }

    /**
     * Second step of the chain, called with the user id read from TinyDB. The country is read once
     * here and captured by getParams below.
     */
    private void addPayment(int userId) {

        String countryName = tinyDB.getString(TinyDBKeys.countryKey);
        Log.d(TAG, "addPayment: country = " + countryName);
        Log.d(TAG, "addPayment: userId = " + userId);

        StringRequest paymentRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
                , response -> {
            // The dialog is stopped before updateActiveStatus may be queued. That step starts no
            // dialog of its own, so the third request runs without one.
            PDialog.stopPDialog();
            Log.d(TAG, "onResponse: add payment res " + response);
            try {
                JSONObject object = new JSONObject(response);
                // An error flag of true shows "Payment Failed!" and ends the chain, so the active
                // status is never changed.
                if (!object.getBoolean("error"))
                    updateActiveStatus();
                else
                    Toast.makeText(RenewalActivity.this, "Payment Failed!", Toast.LENGTH_SHORT).show();


            } catch (JSONException e) {
                Log.e(TAG, "onResponse: json error " + e);
                e.printStackTrace();
            }

        },
                error -> {
                    PDialog.stopPDialog();
                    SweetDialogs.checkForError(error, context, activity);
                    Log.e(TAG, "onErrorResponse: errorRes" + error);
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                int optionId = 0;
                int INRAmt = 0;
                int USDAmt = 0;
                for (OptionListModel optionListModelData : optionList) {
                    if (optionListModelData.isChecked()) {
                        optionId = optionListModelData.getId();
                        INRAmt = optionListModelData.getINRPrice();
                        USDAmt = optionListModelData.getUSDPrice();
                    }
                }

                Map<String, String> params = new HashMap<>();
                params.put("type", "add_payment");
                params.put("userId", String.valueOf(userId));
                params.put("optionId", String.valueOf(optionId));

                // Only the exact strings "India" or "INDIA" choose the rupee price; any other
                // spelling or country sends the USD price. For example, an option priced 499 INR
                // and 7 USD sends amount 499 for "India" and 7 for "india".
                if (countryName.equals("India") || countryName.equals("INDIA")) {
                    params.put("amount", String.valueOf(INRAmt));
                } else {
                    params.put("amount", String.valueOf(USDAmt));
                }

                params.put("servicesId", "");
                params.put("transactionId", "465");
                params.put("paymentStatus", "SUCCESS");
                // Merged after the fixed keys, so any key that ipAddressParams also returns
                // replaces the value set above.
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params" + params);
                return params;

            }

        };

        RequestHandler.getInstance(context).addToRequestQueue(paymentRequest);
    }

    /**
     * Last step of the chain. Only a response with error false shows the success toast, opens
     * DashboardActivity and closes this screen.
     */
    private void updateActiveStatus() {
        StringRequest activeRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
                , response -> {
            Log.d(TAG, "onResponse: activeRes= " + response);
            // Stops the dialog again even though addPayment already stopped it before queuing this
            // request.
            PDialog.stopPDialog();
            try {
                JSONObject object = new JSONObject(response);
                if (!object.getBoolean("error")) {
                    Toast.makeText(RenewalActivity.this, "Payment Success!", Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(context, DashboardActivity.class));
                    finish();
                }

            } catch (JSONException e) {
                Log.e(TAG, "onResponse: json error" + e);
                e.printStackTrace();
            }
        },
                error -> {
                    SweetDialogs.checkForError(error, context, activity);
                    PDialog.stopPDialog();
                    Log.e(TAG, "onErrorResponse: -", error);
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

        RequestHandler.getInstance(context).addToRequestQueue(activeRequest);
    }

    /**
     * Called once from onCreate. Entries are appended without clearing, so a second call would
     * duplicate every option in the shared list.
     */
    private void getOptionsList() {

        PDialog.startPDialog(RenewalActivity.this);
        StringRequest optionsRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"
                , response -> {
            Log.d(TAG, "onResponse: = " + response);
            try {

                JSONObject object = new JSONObject(response);
                // When error is true, nothing is added and no adapter is set. The dialog is also
                // left running because only the success path and the catch stop it.
                if (!object.getBoolean("error")) {

                    JSONArray servicesArray = object.getJSONArray("services");
                    // Each service becomes an unchecked model. One malformed entry throws and
                    // jumps to the catch, leaving earlier entries in optionList but never building
                    // the list view.
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject dataObj = servicesArray.getJSONObject(i);
                        String option_name = dataObj.getString("option");
                        int option_id = dataObj.getInt("id");
                        int rate_in_inr = dataObj.getInt("price_in_inr");
                        int rate_in_usd = dataObj.getInt("price_in_usd");
                        OptionListModel optionListModel = new OptionListModel(option_id, option_name, rate_in_inr, rate_in_usd, false);
                        optionList.add(optionListModel);
                    }
                    Log.d(TAG, "onResponse: length " + optionList.size());
                    PDialog.stopPDialog();
                    // The adapter is created only here, after parsing succeeds. Until then
                    // mRecyclerView has no adapter or layout manager.
                    buildOptionRecyclerView(optionList);
                }
            } catch (JSONException e) {
                PDialog.stopPDialog();
                e.printStackTrace();
            }

        }, error -> {
            SweetDialogs.checkForError(error, context, activity);
            Log.e(TAG, "onErrorResponse: -", error);
            PDialog.stopPDialog();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("type", "get_all_options");
                return param;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(optionsRequest);
    }


    /**
     * Hands the adapter the same list object that the request builders scan. Checked flags it sets
     * are therefore what navigateToPayment and getParams read.
     */
    public void buildOptionRecyclerView(ArrayList<OptionListModel> optionLists) {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new OptionsAdapters(optionLists, activity, context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }
}
