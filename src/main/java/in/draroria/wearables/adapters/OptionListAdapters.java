/*
 * Lists options with a price in rupees or dollars, and lets each row expand to show the services
 * that option includes. Expanding a row posts a Volley request for that option's services. The
 * success callback parses them into a fresh list, attaches a ServiceListAdapter to the row's
 * nested RecyclerView and only then makes it visible; collapsing just hides it again. A TinyDB
 * created when holders are made supplies the stored country that picks the currency.
 */
package in.draroria.wearables.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.Interface.OnOptionClickListenerInterface;
import in.draroria.wearables.R;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.models.OptionListModel;
import in.draroria.wearables.models.ServiceListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionListAdapters extends RecyclerView.Adapter<OptionListAdapters.OptionListViewHolder> {

    private static final String TAG = "OptionListAdapters";
    final ArrayList<OptionListModel> optionList;
    final Activity activity;
    final Context context;
    OnOptionClickListenerInterface optionClickListenerInterface;
    /**
     * Created in onCreateViewHolder, which RecyclerView runs for a holder before binding it, so it
     * is set when onBindViewHolder reads it.
     */
    TinyDB tinyDB;

    public OptionListAdapters(ArrayList<OptionListModel> optionList, Activity activity, Context context) {
        this.optionList = optionList;
        this.activity = activity;
        this.context = context;
    }

    @NonNull
    @Override
    public OptionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        tinyDB = new TinyDB(context);
        View v = LayoutInflater.from(context).inflate(R.layout.options_cardview, parent, false);
        return new OptionListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionListViewHolder holder, int position) {
        OptionListModel valuesModel = optionList.get(position);

        holder.options.setText(valuesModel.getOption());
        String country = tinyDB.getString(TinyDBKeys.countryKey);
        // Only the exact strings "India" and "INDIA" select rupees; any other stored value,
        // including "india", falls through to the dollar price.
        if (country.equals("India") || country.equals("INDIA")) {
            holder.optionAmount.setText("Amount : Rs." + valuesModel.getINRPrice());
        } else {
            holder.optionAmount.setText("Amount : $" + valuesModel.getUSDPrice());
        }
        // The row and the arrow icon share one toggle, so tapping either expands or collapses the
        // services.
        holder.optionLayout.setOnClickListener(view -> {
            toggleServiceList(holder, valuesModel);
        });

        holder.iconBtn.setOnClickListener(view -> {
            toggleServiceList(holder, valuesModel);
        });

    }

    private void toggleServiceList(@NonNull OptionListViewHolder holder, OptionListModel valuesModel) {
        // Visibility serves as the expanded flag: GONE means collapsed, so the next tap fetches.
        if (holder.recyclerView.getVisibility() == View.GONE) {
            // Each expand builds a new list and sends a new request, so services are fetched again
            // on every open rather than kept on the holder.
            ArrayList<ServiceListModel> serviceLists = new ArrayList<>();
            getService(valuesModel.getId(), serviceLists, holder.recyclerView);
            // The icon flips at once, but the list appears only when a successful reply arrives;
            // on a failed request or an error reply it stays hidden.
            holder.iconBtn.setImageResource(R.drawable.ic_up);
        } else {
            holder.iconBtn.setImageResource(R.drawable.ic_down);
            // Collapsing needs no network call; the adapter already attached stays on the view
            // until the next expand replaces it.
            holder.recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return optionList.size();
    }

    /**
     * Posts a form request for one option's services and fills serviceList from the reply. The
     * progress dialog opened here is closed in both the success and the error listener.
     * mRecyclerView is filled and shown only on the success path.
     */
    public void getService(int optionId, ArrayList<ServiceListModel> serviceList, RecyclerView mRecyclerView) {
        PDialog.startPDialog(context);
        Log.d(TAG, "getService: option id " + optionId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: service response " + response);
                        PDialog.stopPDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be a JSON object whose boolean "error" is false; its
                            // "services" array then holds objects with id, service, amount and
                            // description.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("services");
                                for (int i=0;i<jsonArray.length(); i++) {
                                    JSONObject serviceObject = jsonArray.getJSONObject(i);
                                    int serviceId = serviceObject.getInt("id");
                                    String service = serviceObject.getString("service");
                                    String amount  = serviceObject.getString("amount");
                                    Log.d(TAG, "onResponse: amount - "+amount);
                                    String desc = serviceObject.getString("description");
                                    // amount arrives as a string; an empty one counts as 0,
                                    // otherwise it is parsed as an int, so "250" becomes 250.
                                    ServiceListModel serviceListModel = new ServiceListModel(serviceId,service,amount.isEmpty() ? 0 : Integer.parseInt(amount),desc);
                                    serviceList.add(serviceListModel);
                                }

                                // These are set in the callback, so a row's nested list is
                                // configured only once it has data.
                                mRecyclerView.setHasFixedSize(true);
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                                mRecyclerView.setAdapter(new ServiceListAdapter(context, activity, serviceList));
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged and the nested list stays hidden; the
                            // dialog was already stopped above.
                            Log.e(TAG, "onResponse: json error" + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError resError) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(resError, context, activity);
                Log.e(TAG, "onErrorResponse: resError" + resError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_services_for_option");
                params.put("optionId", String.valueOf(optionId));
                Log.d(TAG, "getParams: service params" + params);
                return params;
            }
        };

        // The shared queue runs the request asynchronously, so getService returns before any
        // reply.
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);

    }

    public static class OptionListViewHolder extends RecyclerView.ViewHolder {
        public TextView options;
        public TextView optionAmount;
        public RecyclerView recyclerView;
        public ImageView iconBtn;
        public RelativeLayout optionLayout;

        public OptionListViewHolder(@NonNull View itemView) {
            super(itemView);

            options = itemView.findViewById(R.id.optName);
            optionAmount = itemView.findViewById(R.id.optAmount);
            recyclerView = itemView.findViewById(R.id.serviceRViewId);
            iconBtn = itemView.findViewById(R.id.toggleBtn);
            optionLayout = itemView.findViewById(R.id.optionListLayout);

        }
    }
}
