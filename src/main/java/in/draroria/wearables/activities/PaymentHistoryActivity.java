/*
 * Loads the signed-in user's payment records from the remote script endpoint and shows them in a
 * vertical list ordered by descending payment id. onCreate binds the RecyclerView and calls
 * getPaymentHistory, which shows the progress dialog and queues a POST on the shared
 * RequestHandler queue. The response listener turns each JSON payment and its nested option into a
 * PaymentHistoryModel and appends it to paymentHistoryList. It then sorts that list and attaches
 * an adapter built over it. Each outcome closes the progress dialog: success, a server error flag,
 * malformed JSON or a network failure.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import in.draroria.wearables.adapters.PaymentHistoryAdapter;
import in.draroria.wearables.models.PaymentHistoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity {

    private TinyDB tinyDB;

    /**
     * Both fields hold this activity; the anonymous Volley listeners use them because a bare this
     * inside them would mean the listener object.
     */
    private Context context = PaymentHistoryActivity.this;
    private Activity activity = PaymentHistoryActivity.this;

    private static final String TAG = "PaymentHistoryActivity";

    /**
     * Filled by the response listener, then sorted in place by descending payment id before the
     * adapter is attached.
     */
    private ArrayList<PaymentHistoryModel> paymentHistoryList = new ArrayList<>();

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        tinyDB = new TinyDB(context);
        recyclerView = findViewById(R.id.paymentRVId);

        // The request is asynchronous, so onCreate returns with the list still empty, and the
        // RecyclerView only gets an adapter once a good response arrives.
        getPaymentHistory();
    }

    private void getPaymentHistory() {
        PDialog.startPDialog(context);

        // Expected body: a boolean "error" and, when it is false, a "payments" array whose entries
        // carry id, payment_date, transaction_id, payment_status, amount and a nested "option"
        // object. Any missing key or wrong type throws JSONException and ends in the catch below.
        StringRequest paymentsRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: payment response " + response);

                try {

                    JSONObject obj = new JSONObject(response);

                    if (!obj.getBoolean("error")) {
                        JSONArray payments = obj.getJSONArray("payments");

                        for (int i = 0; i < payments.length(); i++) {
                            JSONObject jsonObject = payments.getJSONObject(i);

                            int paymentId = jsonObject.getInt("id");
                            String created_date = jsonObject.getString("payment_date");
                            int transactionId = jsonObject.getInt("transaction_id");
                            String paymentStatus = jsonObject.getString("payment_status");
                            String amount = jsonObject.getString("amount");

                            JSONObject paymentOptions = jsonObject.getJSONObject("option");

                            int optionId = paymentOptions.getInt("option_id");
                            String optionName = paymentOptions.getString("option_name");
                            int pricePerMonthInINR = paymentOptions.getInt("price_in_inr");
                            int pricePerMonthInUSD = paymentOptions.getInt("price_in_usd");
                            String description = paymentOptions.getString("description");

                            // Only an empty amount string becomes 0; any other value is parsed as
                            // a whole number, so "499" gives 499.
                            PaymentHistoryModel paymentHistoryModel = new PaymentHistoryModel(paymentId, optionName, description, pricePerMonthInINR, pricePerMonthInUSD, paymentStatus, transactionId, amount.isEmpty() ? 0 : Integer.parseInt(amount), created_date);

                            paymentHistoryList.add(paymentHistoryModel);

                        }

                        PDialog.stopPDialog();

                        //Attach Recyclerview
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));

                        PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(context, activity, paymentHistoryList);

                        // Descending by id: ids 3, 7, 5 become 7, 5, 3. Integer.compare is used
                        // instead of subtracting the ids, because subtraction could overflow for
                        // far-apart values.
                        Collections.sort(paymentHistoryList, new Comparator<PaymentHistoryModel>() {
                            @Override
                            public int compare(PaymentHistoryModel o1, PaymentHistoryModel o2) {
                                return Integer.compare(o2.getPaymentId(), o1.getPaymentId());
                            }
                        });

                        recyclerView.setAdapter(adapter);

                    } else {
                        // A true error flag only closes the dialog; the list is never attached and
                        // nothing is shown to the user.
                        PDialog.stopPDialog();
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first bad entry; entries already added stay in
                    // paymentHistoryList, but no adapter is attached.
                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                // Network or HTTP failure: SweetDialogs.checkForError decides what to show for
                // this VolleyError, after the dialog has been closed.
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this map as the form body when it sends the POST. userId is the int
                // stored under userIDKey, turned into text. The GetIpAddress entries are merged in
                // last, so they would replace any key with the same name.
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_payments_for_user");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.putAll(new GetIpAddress(context).ipAddressParams());

                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier.
        paymentsRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listener callbacks on the main thread, which is why they can touch
        // the RecyclerView and dialogs directly.
        RequestHandler.getInstance(context).addToRequestQueue(paymentsRequest);
    }
}
