/*
 * Runs the signed-in user's dashboard screen. It reads stored user data from TinyDB, schedules a
 * daily 9:00 broadcast to NotificationReceiver, and sets up the toolbar and navigation drawer.
 * Service lists load through a chain of Volley POST requests: plan services, then additional
 * services, then the user's existing requests. The statuses from the last step are merged into the
 * shared model lists before both RecyclerViews are bound. The request button posts the checked
 * service ids and, on success, reloads the whole chain through the ServiceInterface callback,
 * while a separate request decides whether the camera button is shown.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import in.draroria.wearables.Interface.ServiceInterface;
import in.draroria.wearables.NotificationReceiver.NotificationReceiver;
import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.adapters.ContactUsActivity;
import in.draroria.wearables.adapters.UserServiceAdapter;
import in.draroria.wearables.models.UserSelectedOptModel;
import in.draroria.wearables.models.UserServiceModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer listener interface, but drawerNavigation later installs its own anonymous
 * listener on the same NavigationView, and that one takes over from the listener set in onCreate.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "DashboardActivity";

    /**
     * Both fields hold this activity so that code inside the anonymous Volley listeners and dialog
     * callbacks, where this means the inner object, can still reach it as a Context or an
     * Activity.
     */
    private final Context context = this;
    private final Activity activity = this;
    /**
     * Created in initializeVariables, which onCreate calls before any other read of stored keys,
     * so every later method assumes it is set.
     */
    private TinyDB tinyDB;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mServiceAdapter;
    private TextView serviceProv;

    private RecyclerView additionalServiceRV;
    private RecyclerView.Adapter additionalServiceAdapter;
    private TextView additionalServiceProv;

    private Button requestServicesBtn;

    private Button cameraBtn;

    /**
     * Callback built in onCreate; sendRequest calls it after a successful submit to clear the
     * lists and reload services for the stored option id.
     */
    private ServiceInterface serviceInterface;

    /**
     * Plan and additional service models shared by the load chain, the two adapters and
     * sendRequest; the checked flags that sendRequest reads live on these same objects.
     */
    private ArrayList<UserServiceModel> serviceList = new ArrayList<>();
    private ArrayList<UserServiceModel> additionalServiceList = new ArrayList<>();
    /**
     * Holds only id and status rows from the user's existing requests, used to copy statuses onto
     * the two lists above; it is only appended to, so each reload clears it first.
     */
    private ArrayList<UserServiceModel> requestedServiceList = new ArrayList<>();
    private ArrayList<UserSelectedOptModel> optionList = new ArrayList<>();

    NavigationView navigationView;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private Button logoutBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must run before the log below and everything else that reads tinyDB. It also fires the
        // camera-status request, whose response Volley delivers on the main thread after onCreate
        // has finished, so cameraBtn below is already assigned when the handler uses it.
        initializeVariables();
        Log.d(TAG, "onCreate: country = " + tinyDB.getString(TinyDBKeys.countryKey));

        // Reload path shared with the requestBtn click: the two lists that are only appended to
        // are cleared before getServiceForUser runs, while additionalServiceList is cleared inside
        // getAdditionalService.
        serviceInterface = new ServiceInterface() {
            @Override
            public void refreshActivity() {
                serviceList.clear();
                requestedServiceList.clear();
                getServiceForUser(tinyDB.getInt(TinyDBKeys.optionIdKey));
            }
        };
        // Runs on every creation of the dashboard; because the PendingIntent uses the same target
        // and request code each time, the alarm is replaced rather than stacked.
        setRepeatingAlarm();

        cameraBtn = findViewById(R.id.cameraBtn);
        cameraBtnOnClick();


        //toolbar configuration
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbarTextView);
        setSupportActionBar(toolbar);
        title.setText("Dashboard");
        TextView opt = toolbar.findViewById(R.id.opt);
        opt.setText(tinyDB.getString(TinyDBKeys.optionNameKey));
        Log.d(TAG, "onCreate: option " + tinyDB.getString(TinyDBKeys.optionNameKey));
        // The custom toolbarTextView carries the title, so the default action bar title is hidden
        // to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //navigation drawer configuration
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle listens for drawer slides, and syncState draws the icon to match the drawer's
        // current open state; onOptionsItemSelected passes home taps to it.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.nv);
        navigationView.setNavigationItemSelectedListener(this);
        // fill the drawer header with the stored user details
        View headerView = navigationView.getHeaderView(0);
        TextView user = headerView.findViewById(R.id.user);
        TextView email = headerView.findViewById(R.id.userEmail);
        user.setText(tinyDB.getString(TinyDBKeys.userNameKey));
        email.setText(tinyDB.getString(TinyDBKeys.emailKey));
        Log.d(TAG, "onCreate: email " + tinyDB.getString(TinyDBKeys.emailKey));

        // Replaces the listener set just above with the anonymous one that handles each drawer
        // entry.
        drawerNavigation();

        requestServicesBtn = findViewById(R.id.requestBtnId);
        requestServicesBtn.setOnClickListener(view -> {
            // b becomes true as soon as any plan or additional service is checked; with nothing
            // checked in either list, only the toast is shown and nothing is sent.
            boolean b = false;
            for (UserServiceModel model: serviceList){
                if(model.isChecked() == true){
                    b = true;
                    break;
                }
            }
            for (UserServiceModel model: additionalServiceList){
                if(model.isChecked() == true){
                    b = true;
                    break;
                }
            }
            if(b){
                sendRequest();
            }else {
                Toast.makeText(context, "Select At least One Service", Toast.LENGTH_SHORT).show();
            }
        });
        // Loads the service lists on demand. The request button is hidden here and shown again
        // only by buildServiceRecyclerView at the end of a successful chain, so it stays hidden
        // while the lists are half loaded.
        findViewById(R.id.requestBtn).setOnClickListener(view -> {
            requestServicesBtn.setVisibility(View.GONE);
            serviceList.clear();
            requestedServiceList.clear();
            getServiceForUser(tinyDB.getInt(TinyDBKeys.optionIdKey));
        });

    }


    /**
     * Schedules a daily broadcast to NotificationReceiver at 9:00 local time, starting today if
     * that moment is still ahead and tomorrow otherwise; any exception is only logged.
     */
    public void setRepeatingAlarm() {
        try {
            //Current Time
            Calendar c = Calendar.getInstance();
            // c keeps the current time while calendar is moved to 9:00:00 of the same day; the
            // millisecond field isn't set, so calendar keeps the current millisecond value.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);

            long intendedTime = calendar.getTimeInMillis();
            long currentTime = c.getTimeInMillis();
            Log.d(TAG, "setRepeatingAlarm: intendedTime" + intendedTime);
            Log.d(TAG, "setRepeatingAlarm: currentTime" + currentTime);


            // Equal times count as today. For example, at 08:15 the first trigger is 9:00 today,
            // while at 10:30 that moment has passed and the else branch moves it to 9:00 tomorrow.
            if (intendedTime >= currentTime) {
                //set from today

                Log.d(TAG, "setRepeatingAlarm: set from today");


            } else {
                //set from next day
                Log.d(TAG, "setRepeatingAlarm: set from next day");
                // Adding to DAY_OF_MONTH rolls over month and year ends, so on the last day of a
                // month the first trigger lands on the first of the next.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                intendedTime = calendar.getTimeInMillis();
            }

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);
            // The extra travels to NotificationReceiver with each broadcast. Extras don't count
            // when PendingIntents are matched, so with request code 0 and FLAG_UPDATE_CURRENT a
            // repeat call reuses and updates the same PendingIntent.
            intent.putExtra("isNotification", "true");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Uses calendar, which after the branch above holds the same value as intendedTime.
            // RTC_WAKEUP fires on wall-clock time and wakes the device, and the inexact setting
            // lets the system shift each daily delivery to batch it with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            Log.d(TAG, "setRepeatingAlarm: Alarm set");

        } catch (Exception e) {
            Log.e(TAG, "setRepeatingAlarm: error " + e);
        }

    }


    /**
     * Looks up the views used by the load chain and creates tinyDB; getCameraStatus must come
     * after tinyDB exists because its params read the stored user id.
     */
    public void initializeVariables() {
        mRecyclerView = findViewById(R.id.serviceRVId);
        additionalServiceRV = findViewById(R.id.additionalServiceRV);
        serviceProv = findViewById(R.id.serviceProvided);
        additionalServiceProv = findViewById(R.id.additionalServiceTV);
        tinyDB = new TinyDB(context);
        Log.d(TAG, "initializeVariables: isCameraEnable = " + tinyDB.getBoolean(TinyDBKeys.cameraEnabledKey));
        getCameraStatus();
    }


    /**
     * Asks the server whether the camera feature is active for the stored user and shows or hides
     * cameraBtn to match. It starts its own dialog and stops it on any response or network error.
     */
    public void getCameraStatus(){
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PDialog.stopPDialog();
                Log.d(TAG, "onResponse: camera response " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // getBoolean throws when isActive is missing or not a boolean or a true/false
                    // string. That lands in the catch and leaves the button's visibility as it
                    // was.
                    boolean isCameraEnable = jsonObject.getBoolean("isActive");
                    if(isCameraEnable) {
                        cameraBtn.setVisibility(View.VISIBLE);
                    }else {
                        cameraBtn.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the user id is read
                // from tinyDB at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_camera_status");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params= " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches the user's chosen option and passes its option_id to getServiceForUser, which
     * continues the load chain; on success this method leaves its dialog running for that chain to
     * stop.
     */
    public void getOptionForUser() {
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: response " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        JSONObject option = jsonObject.getJSONObject("option");
                        int option_id = option.getInt("option_id");
                        String option_name = option.getString("option_name");
                        int price_in_inr = option.getInt("price_in_inr");
                        int price_in_usd = option.getInt("price_in_usd");
                        String description = option.getString("description");
                        //after getting the option call get service for it
                        getServiceForUser(option_id);
                    } else {
                        // A server error flag ends the chain here, so the dialog is stopped and no
                        // services are requested.
                        PDialog.stopPDialog();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_option_for_user");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * First step of the load chain: plan services, then getAdditionalService, then
     * getRequestedServiceForUser, then buildServiceRecyclerView. The dialog started here is
     * stopped at the end of that chain, or where a step fails, answers with its error flag or
     * can't be parsed. Callers must
     * clear serviceList first, because this method only appends.
     */
    public void getServiceForUser(int option_id) {

        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: user service response = " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        JSONArray jsonArray = jsonObject.getJSONArray("services");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject service = jsonArray.getJSONObject(i);
                            int id = service.getInt("id");
                            String serviceName = service.getString("service");
                            String description = service.getString("description");
                            // The heading is set only when at least one service comes back; with
                            // an empty array the label keeps whatever text the layout gives it.
                            serviceProv.setText("Plan Services:");
                            UserServiceModel model = new UserServiceModel(id, serviceName, description, "", false);
                            serviceList.add(model);
                        }

                        // Chains to the next step only after every plan service is added, passing
                        // 0 as the option id, so serviceList is complete before any status
                        // matching runs.
                        getAdditionalService(0);
                    } else {
                        // With the error flag set, the dialog closes, additional services aren't
                        // fetched and the RecyclerViews keep whatever adapters they had.
                        PDialog.stopPDialog();
                    }

                } catch (JSONException e) {

                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_services_for_option");
                params.put("optionId", String.valueOf(option_id));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Second step of the chain. It starts no dialog of its own, relies on the one started by
     * getServiceForUser, and stops it on each failure path.
     */
    public void getAdditionalService(int option_id) {
        // Cleared here rather than by callers, so each reload rebuilds the additional list from
        // the new response alone.
        additionalServiceList.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: additional service response = " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        JSONArray jsonArray = jsonObject.getJSONArray("services");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject service = jsonArray.getJSONObject(i);
                            int id = service.getInt("id");
                            String serviceName = service.getString("service");
                            String description = service.getString("description");
                            // As with the plan heading, this label changes only when the response
                            // holds at least one service.
                            additionalServiceProv.setText("Additional Services:");
                            UserServiceModel model = new UserServiceModel(id, serviceName, description, "", false);
                            additionalServiceList.add(model);
                        }
                        // Status matching needs both lists filled, so the requested-services call
                        // is made only from here, after the additional list is built.
                        getRequestedServiceForUser();
                    } else {
                        PDialog.stopPDialog();
                    }

                } catch (JSONException e) {

                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error = " + e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: resError = " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_services_for_option");
                params.put("optionId", String.valueOf(option_id));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Last network step: loads the user's existing requests, copies each matching status onto the
     * plan and additional models, then closes the dialog and binds the lists.
     */
    public void getRequestedServiceForUser() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse:  requested res = " + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        JSONArray jsonArray = jsonObject.getJSONArray("services");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject service = jsonArray.getJSONObject(i);
                            int service_id = service.getInt("service_id");
                            String service_status = service.getString("service_status");
                            String payment_status = service.getString("payment_status");
                            // Only the id and status are kept. Name and description are blank and
                            // checked is false because these rows exist just for matching.
                            UserServiceModel model = new UserServiceModel(service_id, "", "", service_status, false);
                            requestedServiceList.add(model);

                        }
                        // loop for matching service

                        for (UserServiceModel model : serviceList) {
                            for (UserServiceModel requestedModel : requestedServiceList) {
                                // Ids are compared as ints, and the break keeps the first
                                // requested row with that id. A service with no request keeps the
                                // empty status it was built with; for example, plan ids 3 and 7
                                // with one request row for 7 set a status on 7 only.
                                if (model.getServiceId() == requestedModel.getServiceId()) {
                                    model.setStatus(requestedModel.getStatus());
                                    break;
                                }
                            }

                        }

                        // Same matching for additional services, against the same requested rows.
                        for (UserServiceModel model : additionalServiceList) {
                            for (UserServiceModel requestedModel : requestedServiceList) {
                                if (model.getServiceId() == requestedModel.getServiceId()) {
                                    model.setStatus(requestedModel.getStatus());
                                    break;
                                }
                            }

                        }
                        PDialog.stopPDialog();
                        buildServiceRecyclerView();

                    } else {
                        PDialog.stopPDialog();
                    }

                } catch (JSONException e) {
                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: error " + e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SweetDialogs.checkForError(error, context, activity);
                PDialog.stopPDialog();
                Log.e(TAG, "onErrorResponse: res error " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_requested_services_for_user");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Binds both lists to new UserServiceAdapter instances with vertical linear layouts. It runs
     * at the end of every successful load, so each reload gets fresh adapters over the same list
     * objects.
     */
    public void buildServiceRecyclerView() {
        // setHasFixedSize tells the RecyclerView that its own size doesn't depend on adapter
        // content, so it can skip a full relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(new UserServiceAdapter(context, activity, serviceList));

        additionalServiceRV.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(context);
        additionalServiceRV.setLayoutManager(mLayoutManager2);
        additionalServiceRV.setAdapter(new UserServiceAdapter(context, activity, additionalServiceList));

        // Submitting becomes possible only now, once both lists and their statuses are in place.
        requestServicesBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Submits the checked service ids from both lists in one POST. On success it reloads the
     * dashboard through serviceInterface and shows a confirmation; on an error flag it shows a
     * failure toast.
     */
    public void sendRequest() {
        PDialog.startPDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: send request res = " + response);
                // The dialog is stopped before parsing, so a malformed response is only logged and
                // no dialog is left open.
                PDialog.stopPDialog();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        //callback interface to dashboard
                        serviceInterface.refreshActivity();
                        Toast.makeText(context, "Our Team Will Contact You soon...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Request Failed!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: error " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: res error " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Ids are joined with a trailing comma, plan services first; for example, checked
                // plan id 3 and additional id 7 give "3,7,".
                StringBuilder stringBuilder = new StringBuilder();
                for (UserServiceModel model : serviceList) {
                    if (model.isChecked()) {
                        stringBuilder.append(model.getServiceId()).append(",");
                    }
                }
                for (UserServiceModel model : additionalServiceList) {
                    if (model.isChecked()) {
                        stringBuilder.append(model.getServiceId()).append(",");
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put("type", "service_requests");
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.put("services", String.valueOf(stringBuilder));
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: send request params " + params);
                return params;
            }
        };

        // A zero initial timeout replaces the stock one, while Volley's default retry count and
        // backoff multiplier are kept.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Opens CameraPickerActivity directly; the button is hidden whenever getCameraStatus reads a
     * false isActive.
     */
    private void cameraBtnOnClick() {
        cameraBtn.setOnClickListener(view -> {
            Intent intent = new Intent(context, CameraPickerActivity.class);
            activity.startActivity(intent);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles any request code: if the first result was granted, the camera picker opens just
        // as a cameraBtn tap would, and denied or empty results do nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            Intent intent = new Intent(context, CameraPickerActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * Routes each drawer entry. Every handled entry closes the drawer first; most then open their
     * screen, home only closes it, and logout asks for confirmation.
     */
    private void drawerNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                Log.d(TAG, "onNavigationItemSelected: itemid - " + id);
                switch (id) {
                    case R.id.homeId:
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.profile:
                        drawerLayout.closeDrawers();
                        activity.startActivity(new Intent(context, ProfileActivity.class));
                        break;
                    case R.id.paymentHistory:
                        drawerLayout.closeDrawers();
                        activity.startActivity(new Intent(context, PaymentHistoryActivity.class));
                        break;
                    case R.id.changePassword:
                        drawerLayout.closeDrawers();
                        activity.startActivity(new Intent(context, ChangePasswordActivity.class));
                        break;
                    case R.id.contactUs:
                        drawerLayout.closeDrawers();
                        activity.startActivity(new Intent(context, ContactUsActivity.class));
                        break;
                    case R.id.optionList:
                        drawerLayout.closeDrawers();
                        activity.startActivity(new Intent(context, OptionListActivity.class));
                        break;
                    case R.id.logout:
                        drawerLayout.closeDrawers();
                        showLogoutDialog();
                        break;

                    // Unknown ids still return true, so the tap counts as handled, but nothing
                    // closes the drawer.
                    default:
                        return true;
                }

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer when the home icon is tapped; its boolean result
        // is ignored and the item is still passed to the superclass.
        actionBarDrawerToggle.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before logging out; Cancel or the back key only dismiss the dialog.
     */
    public void showLogoutDialog() {
        Log.d(TAG, "showLogoutDialog: ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure want to Logout?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Logout",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Wipes every stored key, so nothing this screen reads, such as the user
                        // id and option id, survives logout.
                        tinyDB.clear();
                        // close all notifications
                        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancelAll removes every notification currently posted by this app.
                        notificationManager.cancelAll();
                        Intent intent = new Intent(context, SplashActivity.class);
                        activity.startActivity(intent);
                        // finish removes the dashboard from the back stack, so pressing back from
                        // the splash screen doesn't return to a logged-out dashboard.
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Set by the first back press and reset by a delayed runnable 2000 ms later; a second press
     * while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // For example, presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms each only
        // show the toast, because the flag was reset at 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A no-argument Handler binds to the current thread's looper, here the main thread, so the
        // reset runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }


}
