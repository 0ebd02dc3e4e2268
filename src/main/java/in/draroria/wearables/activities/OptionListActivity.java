/*
 * Loads the list of plan options from the remote script and shows them in one RecyclerView. It
 * then loads the services for option id 0 into a second list. getOptionsList opens a progress
 * dialog and, on success, chains into getAdditionalService, whose reply closes it. Each failure
 * path closes the dialog where it stops.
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
import in.draroria.wearables.adapters.OptionListAdapters;
import in.draroria.wearables.adapters.ServiceListAdapter;
import in.draroria.wearables.models.OptionListModel;
import in.draroria.wearables.models.ServiceListModel;
import in.draroria.wearables.models.UserServiceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionListActivity extends AppCompatActivity {

    private static final String TAG = "OptionListActivity";
    private Context context=this;
    private Activity activity=this;
    RecyclerView recyclerView;
    /**
     * Filled by getOptionsList in reply order and passed to OptionListAdapters as that same list
     * object.
     */
    ArrayList<OptionListModel> optionList=new ArrayList<>();
    TinyDB tinyDB;
    private RecyclerView additionalServiceRV;
    private final ArrayList<ServiceListModel> serviceList=new ArrayList<>();
    /**
     * Cleared at the start of each getAdditionalService call and refilled from its reply, one
     * UserServiceModel per service.
     */
    private ArrayList<UserServiceModel> additionalServiceList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_list);

        recyclerView =findViewById(R.id.optionRVId);
        tinyDB=new TinyDB(context);
        additionalServiceRV=findViewById(R.id.additionalServiceRV);


        // Starts the chain of two requests; the layout must already be set, because both recycler
        // views were looked up just above.
        getOptionsList();


    }

    /**
     * Posts a get_all_options request with no other parameters. On success it fills optionList,
     * attaches the adapter and requests services for option 0. That second request, not this one,
     * closes the progress dialog.
     */
    private void getOptionsList(){
        PDialog.startPDialog(context);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: optionList = "+response );

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean error=jsonObject.getBoolean("error");

                    if(!error){
                        //id, option, price_in_inr, price_in_usd, description
                        JSONArray jsonArray=jsonObject.getJSONArray("services");
                        // Every entry must have option, id, price_in_inr and price_in_usd; one
                        // missing key throws and drops the whole list into the JSONException
                        // handler, which closes the dialog.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            String optionName=jsonObject1.getString("option");
                            int optionId=jsonObject1.getInt("id");
                            int price_in_inr=jsonObject1.getInt("price_in_inr");
                            int price_in_usd=jsonObject1.getInt("price_in_usd");
                            jsonObject1.getString("description");
                            OptionListModel optionListModel=new OptionListModel(optionId,optionName,price_in_inr,price_in_usd,false);

                            optionList.add(optionListModel);

                        }

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(new OptionListAdapters(optionList,activity,context));

                        // The dialog is left open on purpose here, because getAdditionalService
                        // closes it when its own reply arrives.
                        getAdditionalService(0);
                    } else {
                        PDialog.stopPDialog();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: error = "+e);
                    PDialog.stopPDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SweetDialogs.checkForError(volleyError,context,activity);
                Log.e(TAG, "onErrorResponse: -",volleyError );
                PDialog.stopPDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("type","get_all_options");
                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Posts get_services_for_option for the given option id plus the IP parameters. It shows the
     * reply in additionalServiceRV through a new adapter and closes the progress dialog on every
     * outcome.
     */
    public void getAdditionalService(int optionID){
        // The clear happens when the request is queued, so the list stays empty until the reply
        // arrives, and it also stays empty if the request fails.
        additionalServiceList.clear();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG,"onResponse: additional service response = "+response);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean error=jsonObject.getBoolean("error");

                    if(!error){

                        JSONArray optionServicesJSONArray=jsonObject.getJSONArray("services");

                        // A new local list is built for each reply, so the adapter never shows
                        // services from an earlier option id.
                        ArrayList<ServiceListModel> services=new ArrayList<>();

                        for (int i = 0; i < optionServicesJSONArray.length(); i++) {
                            JSONObject serviceJSONObject=optionServicesJSONArray.getJSONObject(i);

                            int serviceId=serviceJSONObject.getInt("id");
                            String serviceName=serviceJSONObject.getString("service");
                            String description=serviceJSONObject.getString("description");

                            // Each service goes into two models: a UserServiceModel kept in the
                            // field with an empty string and false, and a ServiceListModel with 0,
                            // which is the one displayed.
                            UserServiceModel userServiceModel=new UserServiceModel(serviceId,serviceName,description,"",false);
                            ServiceListModel serviceListModel = new ServiceListModel(serviceId, serviceName,0,description);
                            services.add(serviceListModel);
                            additionalServiceList.add(userServiceModel);
                        }

                        // Closing the dialog before the adapter is attached also closes the one
                        // opened by getOptionsList when this call was chained from there.
                        PDialog.stopPDialog();

                        additionalServiceRV.setHasFixedSize(true);
                        additionalServiceRV.setLayoutManager(new LinearLayoutManager(context));
                        additionalServiceRV.setAdapter(new ServiceListAdapter(context, activity, services));
                    } else {
                        PDialog.stopPDialog();
                    }
                } catch (JSONException e) {
                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error = "+e );
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(volleyError,context,activity);
                Log.e(TAG, "onErrorResponse: resError = "+volleyError );
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("type","get_services_for_option");
                params.put("optionId",String.valueOf(optionID));
                // IP parameters are merged after optionId, so an entry with the same key from
                // ipAddressParams would replace it.
                params.putAll(new GetIpAddress(context).ipAddressParams());

                Log.d(TAG, "getParams: params "+params);
                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);

    }

}
