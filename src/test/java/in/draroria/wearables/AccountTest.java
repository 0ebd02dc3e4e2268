/*
 * Runs the app's account flows end to end under Robolectric: sign-up with an emailed PIN and
 * payment, login, splash routing, forgot password and renewal. Each runs against the HTTP backend
 * that AppHost starts on the server_url port. Tests go through the real screens using the AppHost
 * helpers and wait on the main looper for replies. They check results through toasts, the next
 * started activity and the values left in TinyDB. Every account uses a fresh address from
 * newEmail, so accounts made by earlier tests on the shared backend never collide.
 */
package in.draroria.wearables;

import static in.draroria.wearables.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.draroria.wearables.Utils.MD5;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.activities.DashboardActivity;
import in.draroria.wearables.activities.EmailVerificationActivity;
import in.draroria.wearables.activities.ForgotPasswordActivity;
import in.draroria.wearables.activities.LoginActivity;
import in.draroria.wearables.activities.PinNumberActivity;
import in.draroria.wearables.activities.RenewalActivity;
import in.draroria.wearables.activities.SignupActivity;
import in.draroria.wearables.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private TinyDB tinyDB;

    @Before
    public void setUp() throws Exception {
        // Starts the backend only on the first call; later tests reuse it along with the accounts
        // it already holds.
        server();
        // This is the same preferences file the app uses, so the test can seed and inspect the
        // app's stored state.
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
    }

    @Test
    public void paidSignUpReachesDashboardAndTheAccountLogsIn() throws Exception {
        String email = newEmail();
        // Picks country position 0 and option position 1, and pays. The Rs. amount below shows
        // that position 0 is India, and the stored name shows that position 1 is Premium Care.
        SignupActivity signup = signUp(email, "secret1", 0, 1, true);
        Activity dashboard = next(signup);
        assertTrue(dashboard instanceof DashboardActivity);
        assertEquals("Premium Care", tinyDB.getString(TinyDBKeys.optionNameKey));
        assertEquals("Rs.2499", tinyDB.getString(TinyDBKeys.optionAmount));
        // The stored password is the MD5 hex of the typed text, not the text itself.
        assertEquals(MD5.md5("secret1"), tinyDB.getString(TinyDBKeys.password));

        // Wiping local state first proves that login restores these fields from the server, rather
        // than sign-up's values simply remaining.
        tinyDB.clear();
        Activity afterLogin = logIn(email, "secret1");
        assertTrue(afterLogin instanceof DashboardActivity);
        assertEquals("Asha Rao", tinyDB.getString(TinyDBKeys.userNameKey));
        assertEquals("India", tinyDB.getString(TinyDBKeys.countryKey));
        // The option at list position 1 comes back with id 2.
        assertEquals(2, tinyDB.getInt(TinyDBKeys.optionIdKey));
    }

    @Test
    public void splashRoutesByStoredStateAndServerStatus() throws Exception {
        // A stored verification id sends splash to the PIN screen. idleFor(2000) advances the main
        // looper's clock so that splash's scheduled routing runs.
        tinyDB.putString(TinyDBKeys.verificationId, "7");
        SplashActivity splash = launch(SplashActivity.class);
        idleFor(2000);
        assertTrue(next(splash) instanceof PinNumberActivity);

        tinyDB.clear();
        // The backend doesn't know this id, so splash shows a toast and stays open instead of
        // routing.
        tinyDB.putInt(TinyDBKeys.userIDKey, 9999);
        splash = launch(SplashActivity.class);
        idleFor(2000);
        await("the unknown-user toast", () -> "User Doesn't Exists!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());

        String email = newEmail();
        // Sign-up stores the new account's id over 9999, so the next splash reaches the dashboard.
        next(signUp(email, "secret1", 0, 0, true));
        splash = launch(SplashActivity.class);
        idleFor(2000);
        assertTrue(next(splash) instanceof DashboardActivity);
    }

    @Test
    public void expiredAccountLoginOpensRenewalAndSplashThenClearsIt() throws Exception {
        String email = newEmail();
        // An unpaid sign-up stores no user id (0 is TinyDB's absent default). The server account
        // still exists, as the later login shows.
        SignupActivity signup = signUp(email, "secret1", 0, 0, false);
        assertEquals("Payment Cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tinyDB.getInt(TinyDBKeys.userIDKey));
        // Tapping Pay Now again reopens the payment dialog and raises no new validation toast, so
        // the form stays filled and valid after a cancelled payment.
        click(signup, R.id.paynow);
        assertEquals("Payment Cancelled!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        // The unpaid account logs in to the renewal screen with an expiry toast.
        assertTrue(logIn(email, "secret1") instanceof RenewalActivity);
        assertEquals("Your Subscription has been Expired", ShadowToast.getTextOfLatestToast());

        // Splash after an expired login routes to LoginActivity and leaves no stored email.
        SplashActivity splash = launch(SplashActivity.class);
        idleFor(2000);
        assertTrue(next(splash) instanceof LoginActivity);
        assertEquals("", tinyDB.getString(TinyDBKeys.emailKey));
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // Each row holds an email, a password and the expected toast. The same screen is reused,
        // with both fields overwritten on each pass, and each row breaks one rule: empty email,
        // malformed email, empty password, or a password under six characters.
        String[][] cases = {{"", "", "Enter Email"}, {"Asha@Mail", "secret1", "Invalid Email!"},
                {"asha@mail.com", "", "Enter Password"}, {"asha@mail.com", "abc", "Minimum 6 Characters"}};
        for (String[] c : cases) {
            type(login, R.id.email, c[0]);
            type(login, R.id.password, c[1]);
            click(login, R.id.loginSubmit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        String email = newEmail();
        // The account must be real so that the refusal comes from the server and not from the
        // local checks.
        next(signUp(email, "secret1", 0, 0, true));
        tinyDB.clear();
        type(login, R.id.email, email);
        type(login, R.id.password, "wrong-password");
        click(login, R.id.loginSubmit);
        await("the refusal", () -> "Invalid Username / Password".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal, no screen starts and no user id is stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, tinyDB.getInt(TinyDBKeys.userIDKey));
    }

    @Test
    public void signUpRefusesATakenEmailAndAWrongPin() throws Exception {
        String email = newEmail();
        // Registers the address first so that the second attempt with it finds it taken.
        next(signUp(email, "secret1", 0, 0, true));

        EmailVerificationActivity emailScreen = launch(EmailVerificationActivity.class);
        type(emailScreen, R.id.emailID, email);
        click(emailScreen, R.id.sendEmailBtn);
        await("the refusal", () -> "E-Mail Already Exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(emailScreen).getNextStartedActivity());

        String other = newEmail();
        type(emailScreen, R.id.emailID, other);
        click(emailScreen, R.id.sendEmailBtn);
        Activity pinScreen = next(emailScreen);
        String pin = mailedCode(other, "PIN is (\\d{6})");
        // Chooses a six-digit code that always differs from the mailed PIN: 000000, or 111111 when
        // the PIN is itself 000000.
        type(pinScreen, R.id.pinNo, pin.equals("000000") ? "111111" : "000000");
        click(pinScreen, R.id.submitBtn);
        await("the refusal", () -> "Invalid Code!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pinScreen).getNextStartedActivity());

        // Leaving the PIN screen for login clears the stored verification id, so splash no longer
        // routes to the PIN screen.
        click(pinScreen, R.id.backToLoginBtn);
        assertTrue(next(pinScreen) instanceof LoginActivity);
        assertEquals("", tinyDB.getString(TinyDBKeys.verificationId));
    }

    @Test
    public void signUpFormChecksFieldsAndFollowsTheCountry() throws Exception {
        // This test opens SignupActivity directly and skips verification, so an email is seeded by
        // hand.
        tinyDB.putString(TinyDBKeys.emailKey, newEmail());
        SignupActivity signup = launch(SignupActivity.class);
        Spinner countries = signup.findViewById(R.id.countrySpinner);
        RecyclerView options = signup.findViewById(R.id.optionRecyclerViewId);
        // Countries and options arrive from the server, so the form is used only once both lists
        // have items.
        await("options and countries", () -> countries.getCount() > 0 && options.getChildCount() > 0);
        AutoCompleteTextView city = signup.findViewById(R.id.citySpinner);
        // The city list follows the country: for position 0, Agra comes first.
        assertEquals("Agra", city.getAdapter().getItem(0));

        click(signup, R.id.paynow);
        // Validation stops at the first bad field, so an empty form reports only the missing name.
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.user_name, "Asha Rao");
        type(signup, R.id.phoneNo, "98765");
        click(signup, R.id.paynow);
        // Five digits are refused as a mobile number.
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.phoneNo, "9876543210");
        type(signup, R.id.address, "12 Lake Road");
        type(signup, R.id.pincode, "560001");
        type(signup, R.id.pass, "secret1");
        type(signup, R.id.confirm_password, "secret2");
        click(signup, R.id.paynow);
        assertEquals("Password Doesn't Match!", ShadowToast.getTextOfLatestToast());

        // The spinner's selection is delivered through the looper, so the test idles before
        // checking that the country was stored and the city list switched.
        countries.setSelection(1);
        idleFor(100);
        assertEquals("USA", tinyDB.getString(TinyDBKeys.countryKey));
        assertEquals("Austin", city.getAdapter().getItem(0));
        type(signup, R.id.confirm_password, "secret1");
        click(signup, R.id.paynow);
        // No option was tapped, yet the dialog names Basic Care at $15. PaymentDialogActivity
        // takes the last checked row, so that row starts checked, and USA is priced in dollars.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Basic Care", dialog.getTitleView().getText().toString());
        assertEquals("Amount : $15", dialog.getContentView().getText().toString());
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        // The server refuses an address it has never registered.
        type(forgot, R.id.femail, newEmail());
        click(forgot, R.id.save);
        await("the refusal", () -> "Email Doesn't Exists".equals(ShadowToast.getTextOfLatestToast()));

        // Mixed case, a hyphen and a domain with several labels must all pass the app's email
        // check for the reset to go through.
        String email = newEmail().replace("@example.com", "@mail.Example-2.co.in");
        next(signUp(email, "secret1", 0, 0, true));
        tinyDB.clear();
        type(forgot, R.id.femail, email);
        click(forgot, R.id.save);
        assertTrue(next(forgot) instanceof LoginActivity);
        assertEquals("New Password Generated..Check Your Mail!", ShadowToast.getTextOfLatestToast());

        // The new password is read from the mail the backend captured, and it must log in.
        assertTrue(logIn(email, mailedCode(email, "password is (\\w+)")) instanceof DashboardActivity);
    }

    @Test
    public void renewalPaysForTheChosenOptionOrSendsBackToLogin() throws Exception {
        String email = newEmail();
        // Signs up with USA at position 1 and option 0, unpaid. The account exists but is expired,
        // so login lands on the renewal screen.
        signUp(email, "secret1", 1, 0, false);
        Activity renewal = logIn(email, "secret1");
        // Cancelling the renewal payment returns to login and keeps no user id.
        renew(renewal, 2, false);
        assertTrue(next(renewal) instanceof LoginActivity);
        assertEquals("Payment Cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tinyDB.getInt(TinyDBKeys.userIDKey));

        renewal = logIn(email, "secret1");
        // Family Care is at option position 2. Its $55 price shows because the account's country
        // is USA.
        Activity payment = renew(renewal, 2, true);
        assertEquals("Family Care", text(payment, R.id.paymentOptionName));
        assertEquals("Amount : $55", text(payment, R.id.paymentAmount));
        // After a paid renewal, the renewal screen moves on to the dashboard.
        assertTrue(next(renewal) instanceof DashboardActivity);
        tinyDB.clear();
        // A fresh login confirms that the server now holds the renewed option and its dollar
        // amount.
        assertTrue(logIn(email, "secret1") instanceof DashboardActivity);
        assertEquals("Family Care", tinyDB.getString(TinyDBKeys.optionNameKey));
        assertEquals("$55", tinyDB.getString(TinyDBKeys.optionAmount));
    }
}
