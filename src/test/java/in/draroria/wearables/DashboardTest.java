/*
 * Drives the signed-in screens end to end: dashboard service requests, the back-press exit window,
 * the daily notification alarm and logout, drawer navigation, and the profile, payment history,
 * change-password, option list and contact screens. Each test starts the server in setUp, and most
 * create a fresh account through signUp. Tests then read or overwrite the app's stored values
 * directly through TinyDB to set up or check state. Changes that depend on the server are waited
 * for with await, while local reactions such as validation toasts are asserted right after the
 * click.
 */
package in.draroria.wearables;

import static in.draroria.wearables.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import in.draroria.wearables.Utils.MD5;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.activities.ChangePasswordActivity;
import in.draroria.wearables.activities.DashboardActivity;
import in.draroria.wearables.activities.MainActivity;
import in.draroria.wearables.activities.OptionListActivity;
import in.draroria.wearables.activities.PaymentHistoryActivity;
import in.draroria.wearables.activities.ProfileActivity;
import in.draroria.wearables.activities.RenewalActivity;
import in.draroria.wearables.activities.SplashActivity;
import in.draroria.wearables.adapters.ContactUsActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Reads and writes the same stored values the app uses, so tests can plant a user ID or check
     * what login and logout left behind.
     */
    private TinyDB tinyDB;

    @Before
    public void setUp() throws Exception {
        server();
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs up with password secret1, which the profile and change-password tests later reuse to
     * log in, and returns the screen started after sign-up.
     */
    private static Activity signedUpDashboard(String email) throws Exception {
        return next(signUp(email, "secret1", 0, 1, true));
    }

    @Test
    public void requestedServicesShowTheirStatusInsteadOfACheckbox() throws Exception {
        Activity dashboard = signedUpDashboard(newEmail());
        View cameraBtn = dashboard.findViewById(R.id.cameraBtn);
        RecyclerView plan = dashboard.findViewById(R.id.serviceRVId);
        RecyclerView additional = dashboard.findViewById(R.id.additionalServiceRV);
        click(dashboard, R.id.requestBtn);
        await("the services", () -> dashboard.findViewById(R.id.requestBtnId).getVisibility() == View.VISIBLE);
        // No recordings folder exists yet for this user, so the camera button stays hidden; the
        // folder created further down makes it appear.
        assertEquals(View.GONE, cameraBtn.getVisibility());
        assertEquals("Weekly Nurse Visit", rowText(plan, 1, R.id.serviceName));
        assertEquals(3, additional.getAdapter().getItemCount());

        // With no box ticked the request is refused at once, so the toast is checked without
        // waiting.
        click(dashboard, R.id.requestBtnId);
        assertEquals("Select At least One Service", ShadowToast.getTextOfLatestToast());

        plan.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.serviceCheckBox).performClick();
        additional.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.serviceCheckBox).performClick();
        click(dashboard, R.id.requestBtnId);
        // The holder is null-checked because the rows are rebound when the statuses arrive.
        // Waiting for the label rather than the toast makes the row assertions below see the
        // updated rows.
        await("the statuses", () -> plan.findViewHolderForAdapterPosition(0) != null
                && plan.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.requested).getVisibility() == View.VISIBLE);
        assertEquals("Our Team Will Contact You soon...", ShadowToast.getTextOfLatestToast());
        assertEquals("Requested", rowText(plan, 0, R.id.requested));
        // A requested service swaps its checkbox for a status label, while rows left unticked keep
        // the checkbox and show no label.
        assertEquals(View.GONE, plan.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.serviceCheckBox).getVisibility());
        assertEquals(View.VISIBLE, plan.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.serviceCheckBox).getVisibility());
        assertEquals("Requested", rowText(additional, 0, R.id.requested));
        assertEquals(View.GONE, additional.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.requested).getVisibility());
        // Changing the status on the server and reloading through requestBtn shows the new text;
        // the test expects it on row 0, the service ticked above.
        server.setServiceStatus(tinyDB.getInt(TinyDBKeys.userIDKey), 3, "Completed");
        click(dashboard, R.id.requestBtn);
        await("the reload", () -> dashboard.findViewById(R.id.requestBtnId).getVisibility() == View.VISIBLE);
        assertEquals("Completed", rowText(plan, 0, R.id.requested));

        // Only the empty folder is created, with no videos in it, and a freshly launched dashboard
        // is expected to show the camera button.
        Files.createDirectories(recordings.resolve(tinyDB.getInt(TinyDBKeys.userIDKey) + "/record"));
        Activity again = launch(DashboardActivity.class);
        await("the camera button", () -> again.findViewById(R.id.cameraBtn).getVisibility() == View.VISIBLE);

        // Overwrites the stored user ID with one this test never signed up, then waits for each
        // dialog to close rather than for content. The request button is expected to stay hidden
        // afterwards.
        tinyDB.putInt(TinyDBKeys.userIDKey, 99999);
        Activity unknown = launch(DashboardActivity.class);
        await("the camera status", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(unknown, R.id.requestBtn);
        await("the refused statuses", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, unknown.findViewById(R.id.requestBtnId).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        DashboardActivity dashboard = launch(DashboardActivity.class);
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        // Only the third press, straight after it, finishes the activity.
        idleFor(2100);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void dailyAlarmPostsANotificationThatOpensTheAppAndLogoutClearsEverything() throws Exception {
        Activity dashboard = signedUpDashboard(newEmail());
        Context context = RuntimeEnvironment.getApplication();
        // The scheduled alarm must repeat every day and fire at hour 9 in the default time zone.
        // The 1 s slack allows a trigger time computed just before this check.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 1000);

        // Sends the alarm's PendingIntent by hand instead of advancing time to the trigger, then
        // idles briefly before the notification is looked up.
        alarm.operation.send();
        idleFor(10);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        NavigationView drawer = dashboard.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        // Cancelling the logout dialog must leave both the activity and the posted notification in
        // place. Confirming it must return to the splash screen, remove the notification and leave
        // the stored user ID reading 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dashboard.isFinishing());
        assertEquals(1, shadowOf(notifications).size());
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next(dashboard) instanceof SplashActivity);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, tinyDB.getInt(TinyDBKeys.userIDKey));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        DashboardActivity dashboard = launch(DashboardActivity.class);
        NavigationView drawer = dashboard.findViewById(R.id.nv);
        int[] items = {R.id.profile, R.id.paymentHistory, R.id.changePassword, R.id.contactUs, R.id.optionList};
        Class<?>[] screens = {ProfileActivity.class, PaymentHistoryActivity.class, ChangePasswordActivity.class,
                ContactUsActivity.class, OptionListActivity.class};
        // The two arrays pair up by index. getNextStartedActivity consumes the intent, so each
        // round checks the one its own item started rather than an earlier one.
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsStoredDetailsChecksFieldsAndSavesEdits() throws Exception {
        String email = newEmail();
        signedUpDashboard(email);
        ProfileActivity profile = launch(ProfileActivity.class);
        Spinner countries = profile.findViewById(R.id.countryDropdown);
        // The country list comes from the server, so the test waits for both entries before
        // reading the fields filled from the sign-up details.
        await("the countries", () -> countries.getCount() == 2);
        assertEquals("Asha Rao", text(profile, R.id.fullName));
        assertEquals("9876543210", text(profile, R.id.mobileNo));
        assertEquals("Agra", text(profile, R.id.cityDropdown));

        // Checks run in order: an empty name is reported first, and only once a name is filled in
        // does the five-digit number fail.
        type(profile, R.id.fullName, "");
        click(profile, R.id.updateBtn);
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.fullName, "Asha R. Menon");
        type(profile, R.id.mobileNo, "12345");
        click(profile, R.id.updateBtn);
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());

        type(profile, R.id.mobileNo, "9123456780");
        // Picking the second country reloads the city suggestions. Position 1 is picked through
        // the listener directly, and the later login shows it was Boston.
        countries.setSelection(1);
        idleFor(100);
        AutoCompleteTextView city = profile.findViewById(R.id.cityDropdown);
        assertEquals("Austin", city.getAdapter().getItem(0));
        city.getOnItemClickListener().onItemClick(null, null, 1, 0);
        click(profile, R.id.updateBtn);
        assertTrue(next(profile) instanceof DashboardActivity);
        assertEquals("Asha R. Menon", tinyDB.getString(TinyDBKeys.userNameKey));

        // Clearing local storage and logging in again shows the edits were saved on the server,
        // not only in TinyDB.
        tinyDB.clear();
        logIn(email, "secret1");
        assertEquals("Asha R. Menon", tinyDB.getString(TinyDBKeys.userNameKey));
        assertEquals("USA", tinyDB.getString(TinyDBKeys.countryKey));
        assertEquals("Boston", tinyDB.getString(TinyDBKeys.locationKey));
        assertEquals("9123456780", tinyDB.getString(TinyDBKeys.phoneNo));
    }

    @Test
    public void paymentHistoryListsPaymentsNewestFirst() throws Exception {
        signedUpDashboard(newEmail());
        RenewalActivity renewal = launch(RenewalActivity.class);
        // Renewing adds a second payment, so two rows are expected: the renewal first, at Rs.3999
        // and dated today in dd/MM/yyyy, then the earlier Premium Care payment.
        renew(renewal, 2, true);
        next(renewal);

        PaymentHistoryActivity history = launch(PaymentHistoryActivity.class);
        RecyclerView payments = history.findViewById(R.id.paymentRVId);
        await("the payments", () -> payments.getAdapter() != null && payments.getChildCount() == 2);
        assertEquals("Option : Family Care", rowText(payments, 0, R.id.paymentOptionName));
        assertEquals("Option : Premium Care", rowText(payments, 1, R.id.paymentOptionName));
        assertEquals("Amount : Rs.3999", rowText(payments, 0, R.id.paymentAmount));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), rowText(payments, 0, R.id.paymentDate));
        assertEquals("SUCCESS", rowText(payments, 0, R.id.paymentStatus));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        String email = newEmail();
        signedUpDashboard(email);
        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        // Each case holds the old, new and confirm passwords plus the expected toast. The order
        // shows which check wins: an empty old password first, then a new one under 6 characters,
        // then a mismatch. All three toasts are asserted without waiting.
        String[][] cases = {{"", "", "", "Enter Old Password"}, {"secret1", "abc", "abc", "Password contains atleast 6 Characters"},
                {"secret1", "newpass1", "newpass2", "Password Doesn't Match!"}};
        for (String[] c : cases) {
            type(change, R.id.oldPwd, c[0]);
            type(change, R.id.newPwd, c[1]);
            type(change, R.id.confirmPwd, c[2]);
            click(change, R.id.changePassBtn);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        type(change, R.id.oldPwd, "wrong-old");
        type(change, R.id.confirmPwd, "newpass1");
        type(change, R.id.newPwd, "newpass1");
        click(change, R.id.changePassBtn);
        // A wrong old password passes the local checks and is refused only after the server
        // answers, hence the wait.
        await("the refusal", () -> "Incorrect Old Password! Try Again..".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.oldPwd, "secret1");
        click(change, R.id.changePassBtn);
        assertTrue(next(change) instanceof DashboardActivity);
        // No log line under this activity's tag may contain the MD5 digest of the old or the new
        // password.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChangePasswordActivity")) {
            assertFalse(item.msg, item.msg.contains(MD5.md5("secret1")) || item.msg.contains(MD5.md5("newpass1")));
        }
        tinyDB.clear();
        // Logging in with the new password after clearing storage shows the server stored it.
        assertTrue(logIn(email, "newpass1") instanceof DashboardActivity);
    }

    @Test
    public void optionListRowsExpandToTheirServices() {
        // Only a stored country is set up before launch; no account is created for this test.
        tinyDB.putString(TinyDBKeys.countryKey, "India");
        OptionListActivity list = launch(OptionListActivity.class);
        RecyclerView options = list.findViewById(R.id.optionRVId);
        RecyclerView additional = list.findViewById(R.id.additionalServiceRV);
        await("the additional services", () -> additional.getAdapter() != null && additional.getChildCount() == 3);
        assertEquals("Basic Care", rowText(options, 0, R.id.optName));
        assertEquals("Amount : Rs.999", rowText(options, 0, R.id.optAmount));
        assertEquals("Doctor Home Visit", rowText(additional, 0, R.id.service));

        View row = options.findViewHolderForAdapterPosition(1).itemView;
        RecyclerView services = row.findViewById(R.id.serviceRViewId);
        ImageView toggle = row.findViewById(R.id.toggleBtn);
        // Tapping the arrow of row 1 fills and shows its nested services list and swaps the icon
        // to ic_up. Tapping the row itself collapses the list again and restores ic_down.
        // getCreatedFromResId identifies which drawable the ImageView holds.
        toggle.performClick();
        await("the services", () -> services.getVisibility() == View.VISIBLE && services.getChildCount() == 2);
        assertEquals(R.drawable.ic_up, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertEquals("Weekly Nurse Visit", rowText(services, 1, R.id.service));
        row.findViewById(R.id.optionListLayout).performClick();
        assertEquals(View.GONE, services.getVisibility());
        assertEquals(R.drawable.ic_down, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactUsAndMainScreensShowTheirText() {
        ContactUsActivity contact = launch(ContactUsActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view on each screen must carry the string resource's text.
        contact.getWindow().getDecorView().findViewsWithText(found, contact.getString(R.string.contact_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        MainActivity main = launch(MainActivity.class);
        found.clear();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
