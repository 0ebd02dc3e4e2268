/*
 * Lists a user's recordings for one calendar day and shows them in a three-column grid. On
 * creation the date label and the shared date string are set from today, and that day's list is
 * requested at once. Tapping the date card opens a picker, and the chosen day repeats the same
 * steps: set the label, then send the request. Each request posts the day's folder path, fills the
 * entries list from the reply and hands it, with the yyyyMMdd date, to a fresh adapter, or else
 * shows the empty-state text. A progress dialog covers each request and is closed in every
 * callback.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.adapters.CameraPickerAdapter;
import in.draroria.wearables.models.GetVideoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPickerActivity extends AppCompatActivity {

    private static final String TAG = "CameraPickerActivity";
    private Context context = this;
    private Activity activity = this;
    private TextView noVideosTV;
    private RecyclerView rv;
    private TinyDB tinyDB;
    private DatePickerDialog datePickerDialog;
    private String month = "", year = "";
    private final ArrayList<GetVideoModel> videosList = new ArrayList<>();
    /**
     * Entries for the day now shown; emptied at the start of each getVideos call, filled from the
     * response, then passed to the adapter.
     */
    private final ArrayList<GetVideoModel.Entries> valuesList = new ArrayList<>();
    /**
     * The single calendar for the screen: the picker writes the chosen day back into this same
     * object, so the next dialog opens on the last picked day rather than the real current date.
     */
    Calendar today = Calendar.getInstance();
    /**
     * Compact yyyyMMdd form of the shown day, written by setDatePickerTV and read by populateRv
     * when a response arrives; for 5 March 2024 it holds 20240305.
     */
    private String date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_picker);
        tinyDB = new TinyDB(context);
        initializeWidgets();
    }

    private void initializeWidgets() {

        noVideosTV = findViewById(R.id.noVideosTV);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView datePickerTV = findViewById(R.id.datePickerTV);
        CardView datePickerCV = findViewById(R.id.datePickerCV);
        rv = findViewById(R.id.recyclerView);
        // Must run before getVideos so that date already names the requested day when populateRv
        // builds the adapter.
        setDatePickerTV(datePickerTV, today);
        datePickerCV.setOnClickListener(v -> showDatePicker(today, datePickerTV));
        // Calendar.MONTH is zero-based, hence the +1: 5 March 2024 gives day 05, month 03 and year
        // 2024, since %02d only pads and never trims the four-digit year.
        getVideos(String.format("%02d", today.get(Calendar.DATE)), String.format("%02d", (today.get(Calendar.MONTH) + 1)), String.format("%02d", today.get(Calendar.YEAR)));
    }

    private void setDatePickerTV(TextView dateTV, Calendar myCalendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Two formats of the same instant, yyyyMMdd for the adapter and dd/MM/yy for the label, so
        // 5 March 2024 becomes 20240305 and 05/03/24.
        date = sdf1.format(myCalendar.getTime());
        dateTV.setText(sdf.format(myCalendar.getTime()));
    }

    private void showDatePicker(final Calendar newCalendar, TextView dateTV) {

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Hour and minute are reset to zero, while seconds and milliseconds keep whatever
                // the calendar already held.
                newCalendar.set(year, monthOfYear, dayOfMonth, 0, 0);
                setDatePickerTV(dateTV, newCalendar);

                videosList.clear();
                getVideos(String.format("%02d", newCalendar.get(Calendar.DATE)),
                        String.format("%02d", (newCalendar.get(Calendar.MONTH) + 1)),
                        String.format("%02d", newCalendar.get(Calendar.YEAR)));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void getVideos(String day, String month, String year) {
        valuesList.clear();
        String userid = String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey));
        Log.d(TAG, "getVideos: userid " + userid);
        // Recordings of the user are stored per day under /<userId>/record/yyyyMMdd/
        String path = "/" + userid + "/record/" + year + month + day + "/";
        Log.d(TAG, "getVideos: path " + path);
        PDialog.startPDialog(context);
        // POST to the script endpoint with form parameters from getParams; path is captured per
        // call, so each request keeps its own day even if a later pick starts another.
        StringRequest videosRequest = new StringRequest(StringRequest.Method.POST,
                "https://script.google.com/macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec",
                response -> {
                    Log.d(TAG, "onResponse: videoresponse = " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean error = jsonObject.getBoolean("error");
                        // A false error flag means the folder listing is in result.entries; only
                        // name and path_lower are read, and the other model fields get empty
                        // strings and 0.
                        if (!error) {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            JSONArray entriesArray = resultObj.getJSONArray("entries");
                            for (int i = 0; i < entriesArray.length(); i++) {
                                JSONObject valueObj = entriesArray.getJSONObject(i);
                                String name = valueObj.getString("name");
                                String path_lower = valueObj.getString("path_lower");
                                GetVideoModel.Entries model = new GetVideoModel.Entries(name, path_lower, "", "", 0);
                                valuesList.add(model);
                                Log.d(TAG, "getVideos: value length = " + valuesList.size());
                            }
                            // The grid is shown whenever the reply parses without an error flag,
                            // so an entries array of length zero shows an empty grid and keeps the
                            // no-videos text hidden.
                            changeState(true);
                            populateRv();
                        } else {
                            // An error flag from the server is treated as no recordings for that
                            // day.
                            videosList.clear();
                            changeState(false);
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON, or lacks one of the keys read
                        // above, only raises a toast; grid and empty-state visibility stay as they
                        // were.
                        somethingWentWrong();
                        e.printStackTrace();
                    }
                    // Reached after both the success branch and the JSON-failure branch, so the
                    // dialog closes in either case.
                    PDialog.stopPDialog();
                },
                error -> {
                    somethingWentWrong();
                    SweetDialogs.checkForError(error, context, activity);
                    PDialog.stopPDialog();
                    Log.e(TAG, "getVideos: request error", error);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "get_videos");
                params.put("path", path);
                Log.d(TAG, "getParams: params = " + params);
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(videosRequest);
    }

    private void populateRv() {
        // Layout manager and adapter are replaced on every successful load, so the grid shows the
        // current valuesList and date.
        rv.setLayoutManager(new GridLayoutManager(context, 3));
        rv.setHasFixedSize(true);
        CameraPickerAdapter adapter = new CameraPickerAdapter(context, activity, valuesList, date);
        rv.setAdapter(adapter);
    }

    private void changeState(boolean check) {
        if (check) {
            rv.setVisibility(View.VISIBLE);
            noVideosTV.setVisibility(View.GONE);
        } else {
            rv.setVisibility(View.GONE);
            noVideosTV.setVisibility(View.VISIBLE);
        }
    }

    private void somethingWentWrong() {
        Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
    }
}
