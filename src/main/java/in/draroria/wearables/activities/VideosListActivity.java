/*
 * Lists recordings stored on the server under a per-user folder and opens a chosen one in the VLC
 * app. onCreate reads the "folderName" extra and builds the tap handler the adapter calls. It then
 * calls initializeWidgets, which fires getVideos. getVideos posts the folder path, parses each
 * returned entry into valuesList and binds the RecyclerView. A tap first checks that the
 * org.videolan.vlc package is installed. If it is, videoPreview asks the server for a playable
 * link and starts VLC's player with it; otherwise a dialog points to the store page. A PDialog
 * progress indicator is shown while each request is pending.
 */
package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.draroria.wearables.Interface.VideoPlayerInterface;
import in.draroria.wearables.R;
import in.draroria.wearables.Utils.PDialog;
import in.draroria.wearables.Utils.RequestHandler;
import in.draroria.wearables.Utils.SweetDialogs;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.adapters.VideoListAdapter;
import in.draroria.wearables.models.GetVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosListActivity extends AppCompatActivity {

    private static final String TAG = "VideosListActivity";
    private final Context context = this;
    private final Activity activity = this;

    private String month = "";
    private String year = "";
    private TextView noVideosTV;
    private String folderName = "";

    private RecyclerView rv;
    private TinyDB tinyDB;
    private VideoPlayerInterface videoPlayerInterface;
    private final ArrayList<GetVideoModel> videosList = new ArrayList<>();
    /**
     * Filled by getVideos and handed to VideoListAdapter by reference. Nothing here clears it, so
     * each successful response appends to it.
     */
    private final ArrayList<GetVideoModel.Entries> valuesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_list);

        folderName = getIntent().getStringExtra("folderName");
        tinyDB = new TinyDB(context);

        // Called by the adapter with a row's server path and title. The install check runs on
        // every tap, so installing VLC while this screen is open takes effect on the next tap.
        videoPlayerInterface = (videoPath, title) -> {
            if (appInstalledOrNot()) {
                videoPreview(videoPath, title);
            } else {
                showAppInstallWarningDialog();
            }
        };

        initializeWidgets();
    }

    private void showAppInstallWarningDialog() {
        // The positive button opens the VLC store listing through an ACTION_VIEW intent on the
        // store URL.
        MaterialDialog md = new MaterialDialog.Builder(context)
                .title("Need VLC Media Player")
                .content("This Video Needs VLC Media Player to be Installed in your device. Kindly Click the Link below to Install VLC Media Player from Google Playstore.")
                .positiveText("Install VLC Now")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc"));
                        startActivity(intent);
                    }
                }).build();

        md.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when VLC's package is absent, which maps to false.
     */
    private boolean appInstalledOrNot() {
        String packageName = "org.videolan.vlc";
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return false;
    }

    /**
     * Asks the server for a link to one file and launches VLC on it. The progress dialog opened
     * here is closed on every path: success, "error" true, JSON failure and request failure.
     */
    private void videoPreview(String videoPath, String title) {
        PDialog.startPDialog(context);

        String url = "https://script.google.com/macros/s/SCRIPT_ID/exec";

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.d(TAG, "onResponse: videoPreview response = " + response);

            try {
                JSONObject obj = new JSONObject(response);

                // When "error" is true, nothing is launched and the dialog simply closes, with no
                // message to the user.
                if (!obj.getBoolean("error")) {
                    JSONObject resultObj = obj.getJSONObject("result");
                    String linkString = resultObj.getString("link");

                    Uri uri = Uri.parse(linkString);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setPackage together with setComponent pins the intent to VLC's own video
                    // activity, so no app chooser appears. setDataAndTypeAndNormalize also
                    // lowercases the URI scheme and the MIME type.
                    intent.setPackage("org.videolan.vlc");
                    intent.putExtra("title", title);
                    intent.setDataAndTypeAndNormalize(uri, "video/*");
                    intent.setComponent(new ComponentName("org.videolan.vlc",
                            "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                    // Request code 42 is only logged in onActivityResult; no result from VLC is
                    // used.
                    startActivityForResult(intent, 42);

                }
                PDialog.stopPDialog();

            } catch (JSONException e) {
                PDialog.stopPDialog();
                somethingWentWrong();
                Log.e(TAG, "videoPreview: json error" + e);
                e.printStackTrace();
            }

        }, error -> {
            // Network failures show both the generic toast and the SweetDialogs error handling.
            somethingWentWrong();
            PDialog.stopPDialog();
            SweetDialogs.checkForError(error, context, activity);
            Log.e(TAG, "videoPreview: request error" + error);
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_video_preview");
                // videoPath is the path the adapter passed in for the tapped row.
                params.put("path", videoPath);
                Log.d(TAG, "getParams: params = " + params);

                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(request);
    }

    private void initializeWidgets() {
        noVideosTV = findViewById(R.id.noVideosTV);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Videos");
        rv = findViewById(R.id.rv);

        getVideos();
    }

    private void getVideos() {
        // The stored user id becomes the first segment of the server folder path.
        String userId = String.valueOf(tinyDB.getInt(TinyDBKeys.userIDKey));
        Log.d(TAG, "getVideos: userid " + userId);
        // For example, user 57 and folder "clips" give "/57/record/clips". If the extra is absent,
        // string concatenation produces "/57/record/null".
        String path = "/" + userId + "/record/" + folderName;

        Log.d(TAG, "getVideos: path " + path);

        String url = "https://script.google.com/macros/s/SCRIPT_ID/exec";
        PDialog.startPDialog(context);

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.d(TAG, "onResponse: videoresponse = " + response);
            try {
                JSONObject obj = new JSONObject(response);
                boolean isError = obj.getBoolean("error");

                if (!isError) {

                    JSONObject resultObj = obj.getJSONObject("result");
                    // Each entry must carry path_lower, client_modified, server_modified, name and
                    // size. A missing key throws JSONException partway through the loop, which
                    // leaves earlier entries in valuesList, skips binding the list and shows the
                    // error toast.
                    JSONArray array = resultObj.getJSONArray("entries");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject valuesObj = array.getJSONObject(i);

                        String pathLower = valuesObj.getString("path_lower");
                        String clientModified = valuesObj.getString("client_modified");
                        String serverModified = valuesObj.getString("server_modified");
                        String name = valuesObj.getString("name");
                        int size = valuesObj.getInt("size");

                        GetVideoModel.Entries entries = new GetVideoModel.Entries(
                                name, pathLower, clientModified, serverModified, size);

                        valuesList.add(entries);
                    }
                    // Runs even when the entries array is empty, so zero results show an empty
                    // list rather than the no-videos text.
                    changeState(true);
                    populateRV();
                } else {
                    // An "error" reply is the only case that shows noVideosTV.
                    videosList.clear();
                    changeState(false);
                }

            } catch (JSONException e) {
                somethingWentWrong();
                e.printStackTrace();
            }
            // Reached after both a parsed reply and a JSON failure, so the dialog closes either
            // way; the error listener closes it separately.
            PDialog.stopPDialog();

        }, error -> {
            somethingWentWrong();
            PDialog.stopPDialog();
            SweetDialogs.checkForError(error, context, activity);
            Log.e(TAG, "getVideos: request error", error);
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "get_videos");
                params.put("path", path);
                Log.d(TAG, "getParams: video list params = " + params);

                return params;
            }
        };

        RequestHandler.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Shows exactly one of the list or the empty-state text.
     */
    private void changeState(boolean videosFound) {
        if (videosFound) {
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

    private void populateRV() {
        Log.d(TAG, "populateRV: values list = " + valuesList.size());
        // Layout manager, divider and adapter are set here rather than in initializeWidgets, so
        // the list stays unbound until a successful response arrives. Each call adds another
        // divider decoration.
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        VideoListAdapter adapter = new VideoListAdapter(context, activity, valuesList, videoPlayerInterface);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result returned by the VLC launch in videoPreview before passing it to the
        // default handling.
        Log.d(TAG, "onActivityResult: intent data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
