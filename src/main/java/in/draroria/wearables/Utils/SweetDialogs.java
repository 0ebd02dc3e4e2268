/*
 * Matches a failed Volley request's error class to a title and a message, and shows them in a
 * one-button Material dialog unless the activity is finishing.
 */
package in.draroria.wearables.Utils;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Tells the user, in a dialog, what kind of failure a request met.
 */
public class SweetDialogs {

    public static void checkForError(VolleyError error, Context context, Activity activity) {
        // Nothing is shown once the activity is finishing, because its window may already be going
        // away.
        if (activity.isFinishing()) {
            return;
        }
        String title;
        String content;
        // The listed error classes don't overlap, so their order doesn't matter. A plain
        // NetworkError or a null error fails every instanceof test and lands in the final branch.
        if (error instanceof TimeoutError) {
            title = "Time Out!";
            content = "The server took too long to answer. Please try again.";
        } else if (error instanceof NoConnectionError) {
            title = "No Internet Available!";
            content = "Please Check Your Mobile data or WIFI";
        } else if (error instanceof AuthFailureError) {
            title = "Access Denied!";
            content = "The server refused the request.";
        } else if (error instanceof ServerError) {
            title = "Server Error!";
            content = "Something went wrong on the server. Please try again later.";
        } else if (error instanceof ParseError) {
            title = "Unexpected Reply!";
            content = "The server's reply could not be read.";
        } else {
            title = "Network Error!";
            content = "Please check your connection and try again.";
        }
        // The dialog is built on context, while activity only decides whether it is shown at all.
        new MaterialDialog.Builder(context).title(title).content(content).positiveText("OK").show();
    }
}
