package in.draroria.wearables.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs. Starting it again replaces the one shown;
 * stopping it when none shows does nothing.
 */
public class PDialog {

    private static ProgressDialog progressDialog;

    public static void startPDialog(Context context) {
        stopPDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void stopPDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
