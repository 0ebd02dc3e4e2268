package in.draroria.wearables.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import in.draroria.wearables.R;

/**
 * The app's one Volley queue. Every request goes to the server named by the string resource
 * server_url, whatever URL the caller wrote.
 */
public class RequestHandler {

    private static RequestHandler instance;
    private final RequestQueue requestQueue;

    private RequestHandler(Context context) {
        final String serverUrl = context.getString(R.string.server_url);
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(url -> serverUrl));
    }

    public static synchronized RequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHandler(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
