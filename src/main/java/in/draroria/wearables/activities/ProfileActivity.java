/*
 * Lets the user edit their profile. onCreate binds the fields, starts loading the country list and
 * fills name, phone, address, pincode and city from TinyDB. When the countries arrive they fill
 * the country Spinner, and the stored country is selected. Each country selection stores that
 * country in TinyDB and switches the city dropdown between two string-array resources; each city
 * pick stores the location. The update button validates the four text fields and calls
 * updateProfile, which sends them with the country and location from TinyDB and, on success, saves
 * the text fields and opens DashboardActivity.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.GetIpAddress;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.models.CountryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TinyDB tinyDB;
    private TextView name, mobileNo, address, pincode;
    TextInputLayout textInputLayout;
    /**
     * Replaced on each country selection with one of two array resources and shown in citySpinner.
     */
    String[] cityArray;
    private Context context = ProfileActivity.this;
    private Activity activity = ProfileActivity.this;
    private Spinner spinner;
    private ArrayList<CountryModel> countryList = new ArrayList<>();
    /**
     * Country names in response order. The Spinner adapter is built over this list, so a Spinner
     * position is an index into it, which onItemSelected relies on.
     */
    private ArrayList<String> countries = new ArrayList<>();
    private AutoCompleteTextView citySpinner;
    private static final String TAG = "ProfileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initializeVariables();

        // The listener is registered before any adapter exists, so it can only fire after
        // getCountryList installs one.
        spinner.setOnItemSelectedListener(this);

        getCountryList();

        // These values come straight from TinyDB and show before the country request finishes.
        name.setText(tinyDB.getString(TinyDBKeys.userNameKey));
        mobileNo.setText(tinyDB.getString(TinyDBKeys.phoneNo));
        address.setText(tinyDB.getString(TinyDBKeys.addressKey));
        pincode.setText(tinyDB.getString(TinyDBKeys.pinCodeKey));

        MaterialAutoCompleteTextView editTextFilledExposedDropdown =
                (MaterialAutoCompleteTextView) textInputLayout.getEditText();

        // The false argument stops the dropdown from filtering and popping up for the restored
        // city text.
        editTextFilledExposedDropdown.setText(tinyDB.getString(TinyDBKeys.locationKey), false);

        findViewById(R.id.updateBtn).setOnClickListener(v -> {

            String fullName = name.getText().toString();
            String phoneNo = mobileNo.getText().toString();
            String homeAddress = address.getText().toString();
            String pincodeStr = pincode.getText().toString();

            // Checks run in order and stop at the first failure, so only one toast shows; for
            // example, an empty name is reported even if the phone is blank too.
            if (fullName.isEmpty()) {

                Toast.makeText(context, "Enter Your Name", Toast.LENGTH_SHORT).show();

            } else if (phoneNo.isEmpty()) {

                Toast.makeText(context, "Enter Your Contact Number", Toast.LENGTH_SHORT).show();

            } else if (phoneNo.length() != 10) {

                // The only phone rule is a length of exactly 10 characters; "12345" is rejected,
                // and no digit check is made.
                Toast.makeText(context, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
            } else if (homeAddress.isEmpty()) {

                Toast.makeText(context, "Enter Your Address", Toast.LENGTH_SHORT).show();

            } else if (pincodeStr.isEmpty()) {

                Toast.makeText(context, "Enter Your PinCode", Toast.LENGTH_SHORT).show();

            } else {

                // Country and city are not validated here; updateProfile reads them from TinyDB
                // instead.
                updateProfile(fullName, phoneNo, homeAddress, pincodeStr);

            }


        });

    }

    /**
     * Must run before anything touches the views or tinyDB, which is why onCreate calls it right
     * after setContentView.
     */
    private void initializeVariables() {
        tinyDB = new TinyDB(context);
        spinner = findViewById(R.id.countryDropdown);
        name = findViewById(R.id.fullName);
        mobileNo = findViewById(R.id.mobileNo);
        address = findViewById(R.id.homeAddress);
        pincode = findViewById(R.id.pincode);
        citySpinner = findViewById(R.id.cityDropdown);

        // The city field is also reached through this layout's edit text in onCreate to restore
        // its text.
        textInputLayout = findViewById(R.id.spinnerLayout);
    }

    /**
     * Appends the server's country names to countries, sets the Spinner adapter and selects the
     * country stored in TinyDB. The response needs a boolean "error" and, when it is false, a
     * "countries" array of objects with an integer "id" and a "countryName".
     */
    public void getCountryList() {

        PDialog.startPDialog(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Closing the dialog first covers every later branch; a true error flag leaves the
                // Spinner without an adapter.
                PDialog.stopPDialog();

                Log.d(TAG, "onResponse: response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    if (!obj.getBoolean("error")) {
                        JSONArray countriesArray = obj.getJSONArray("countries");
                        for (int i = 0; i < countriesArray.length(); i++) {
                            JSONObject country = countriesArray.getJSONObject(i);
                            // The id is parsed, so an entry without an integer id throws and stops
                            // the loop, leaving the names added so far.
                            int countryId = country.getInt("id");
                            String countryName = country.getString("countryName");
                            countries.add(countryName);
                        }
                        // The empty anonymous subclass behaves like a plain ArrayAdapter and uses
                        // the platform dropdown item layout.
                        spinner.setAdapter(new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_spinner_dropdown_item, countries) {
                        });

                        // If no name matches the stored country, the Spinner keeps its default
                        // position.
                        selectSpinnerValue(spinner, tinyDB.getString(TinyDBKeys.countryKey));
                    }


                } catch (JSONException e) {
                    PDialog.stopPDialog();
                    Log.e(TAG, "onResponse: json error " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: response error " + error);
                SweetDialogs.checkForError(error, context, activity);
                PDialog.stopPDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the request type is sent; unlike the other requests, no user id or IP
                // parameters are added.
                params.put("type", "get_countries");

                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The parameters shadow the TextView fields with the same names; inside this method and its
     * listeners they are the validated strings, not the views.
     */
    private void updateProfile(String name, String mobileNo, String address, String pincode) {

        PDialog.startPDialog(context);

        StringRequest profileRequest = new StringRequest(Request.Method.POST, "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PDialog.stopPDialog();

                        Log.d(TAG, "onResponse: Response " + response);
                        try {

                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {

                                // Country and location are not written here, because the selection
                                // handlers have already stored them.
                                tinyDB.putString(TinyDBKeys.userNameKey, name);
                                tinyDB.putString(TinyDBKeys.phoneNo, mobileNo);
                                tinyDB.putString(TinyDBKeys.pinCodeKey, pincode);
                                tinyDB.putString(TinyDBKeys.addressKey, address);

                                Toast.makeText(context, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();

                                // finish removes the profile screen, so Back from the dashboard
                                // does not return to it.
                                Intent task = new Intent(context, DashboardActivity.class);
                                activity.startActivity(task);
                                finish();


                            } else {
                                // On a server error flag nothing is saved locally, and the user
                                // stays on the filled form.
                                Toast.makeText(context, "Profile Update Failed!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: error = " + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDialog.stopPDialog();
                SweetDialogs.checkForError(error, context, activity);
                Log.e(TAG, "onErrorResponse: volley error = " + error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("type", "edit_profile");
                // userId is the int stored under userIDKey, turned into text.
                params.put("userId", String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey)));
                params.put("contactNo", mobileNo);
                params.put("name", name);
                // Country and location come from TinyDB, as last written by onItemSelected and the
                // city click listener, not from the on-screen fields.
                params.put("country", tinyDB.getString(TinyDBKeys.countryKey));
                params.put("location", tinyDB.getString(TinyDBKeys.locationKey));
                params.put("pincode", pincode);
                params.put("homeAddress", address);
                params.putAll(new GetIpAddress(context).ipAddressParams());
                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(profileRequest);

    }

    /**
     * Scans every item and selects the first whose toString equals myString exactly, case
     * included; if nothing matches, the selection is left unchanged.
     */
    private void selectSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes countries because the adapter was built over that list.
        String countryName = countries.get(i);

        Log.d(TAG, "onItemSelected: selected " + adapterView.getSelectedItem().toString());
        // Stored as soon as a country is selected, before the update button is pressed.
        tinyDB.putString(TinyDBKeys.countryKey, countryName);

        Log.d(TAG, "onItemSelected: countryName" + countryName);

        // Only these two spellings load the India district array; every other name, for example
        // "Canada", gets the usacities list.
        if (countryName.equals("INDIA") || countryName.equals("India")) {
            cityArray = getResources().getStringArray(R.array.indiadistricts);
        } else {
            cityArray = getResources().getStringArray(R.array.usacities);
        }
        // Each selection creates a new adapter and click listener, so the city choices follow the
        // current country; the city text already in the field is not cleared.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.city_dropdown, cityArray);
        citySpinner.setAdapter(adapter);
        citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                String city = adapter.getItem(position).toString();
                // Saved immediately; updateProfile later sends this value as location.
                tinyDB.putString(TinyDBKeys.locationKey, city);
                Log.d(TAG, "onItemClick: city= " + city);
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
