package in.draroria.wearables;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import billing.PaymentGateway;

import in.draroria.wearables.activities.EmailVerificationActivity;
import in.draroria.wearables.activities.LoginActivity;
import in.draroria.wearables.activities.SignupActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part in tests and in the start: the stand-in backend on the port of the app's
 * server_url setting, starting the activities the app asks for, running the main looper, input.
 */
public final class AppHost {

    public static BackendServer server;
    public static Path recordings;
    private static final AtomicInteger accounts = new AtomicInteger();

    /** Starts the stand-in backend once for the whole run. */
    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            recordings = Files.createTempDirectory("recordings");
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
            server = new BackendServer(port, Paths.get("stubs/backend/catalogue.tsv"), recordings);
            server.start();
        }
        return server;
    }

    public static String newEmail() {
        return "user" + System.nanoTime() % 100000 + "x" + accounts.incrementAndGet() + "@example.com";
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** Runs the main looper until the condition holds, as the replies of the server come in. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            idleFor(10);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity to start another one and starts it, as the system would. */
    public static Activity next(Activity from) {
        await("the next screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result a finished activity set back to the one that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in a row of a list. */
    public static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Presses the button of the Material dialog that shows now. */
    public static void pressDialog(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs up through the app's own screens: email, the mailed PIN, the form with the country and
     * option at the given positions, the payment dialog, and PaymentActivity, whose result goes back
     * to the sign-up screen. The gateway stand-in answers paid only when paid is true.
     */
    public static SignupActivity signUp(String email, String password, int country, int option, boolean paid) throws Exception {
        Activity emailScreen = launch(EmailVerificationActivity.class);
        type(emailScreen, R.id.emailID, email);
        click(emailScreen, R.id.sendEmailBtn);
        Activity pinScreen = next(emailScreen);
        type(pinScreen, R.id.pinNo, mailedCode(email, "PIN is (\\d{6})"));
        click(pinScreen, R.id.submitBtn);
        SignupActivity signup = (SignupActivity) next(pinScreen);
        Spinner countries = signup.findViewById(R.id.countrySpinner);
        RecyclerView options = signup.findViewById(R.id.optionRecyclerViewId);
        await("options and countries", () -> countries.getCount() > 0 && options.getChildCount() > 0);
        countries.setSelection(country);
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.optionCheckbox).performClick();
        idleFor(100);
        AutoCompleteTextView city = signup.findViewById(R.id.citySpinner);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(signup, R.id.user_name, "Asha Rao");
        type(signup, R.id.phoneNo, "9876543210");
        type(signup, R.id.address, "12 Lake Road");
        type(signup, R.id.pincode, "560001");
        type(signup, R.id.pass, password);
        type(signup, R.id.confirm_password, password);
        click(signup, R.id.paynow);
        pressDialog(DialogAction.POSITIVE);
        pay(signup, paid);
        return signup;
    }

    /**
     * Taps Pay on the PaymentActivity the caller started, with the gateway stand-in answering paid
     * only when paid is true, and hands its result back to the caller; returns the payment screen.
     */
    public static Activity pay(Activity caller, boolean paid) {
        Activity payment = next(caller);
        PaymentGateway.answerPaidForTest(paid);
        try {
            click(payment, R.id.payBtn);
        } finally {
            PaymentGateway.answerPaidForTest(false);
        }
        returnResult(payment, caller);
        return payment;
    }

    /** Picks the option at the position on RenewalActivity, confirms the dialog and pays. */
    public static Activity renew(Activity renewal, int option, boolean paid) {
        RecyclerView options = renewal.findViewById(R.id.optionRVId);
        await("the options", () -> options.getChildCount() == 3);
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.optionCheckbox).performClick();
        idleFor(100);
        click(renewal, R.id.renewalBtn);
        pressDialog(DialogAction.POSITIVE);
        return pay(renewal, paid);
    }

    /** Logs in through LoginActivity and returns the screen it opens. */
    public static Activity logIn(String email, String password) {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.loginSubmit);
        return next(login);
    }

    /** The PIN in the newest mail the stand-in sent to the address. */
    public static String mailedCode(String email, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(AppHost.server.lastMailTo(email));
        assertTrue(m.find());
        return m.group(1);
    }
}
