package in.draroria.wearables.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import in.draroria.wearables.NotificationReceiver.NotificationReceiver;
import in.draroria.wearables.R;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private Context context=this;
    private Activity activity=this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


    }

    public void setRepeatingAlarm() {
        Log.d(TAG, "setRepeatingAlarm: alarm triggered");
        try {
            //Start from the current date and time
            Calendar calendar = Calendar.getInstance();
            //Set the hour and minute
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            calendar.set(Calendar.MINUTE, 10);
            calendar.set(Calendar.SECOND, 0);
            //Set the Alarm Intent to trigger the Alarm Broadcast Receiver
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("isNotification","true");
            //Create a Pending Intent to be triggered when the alarm goes off
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //Setup the Alarm Manager
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            //The first parameter is the type of alarm, the second is the Time to trigger the alarm, and the third is the pending intent that will be invoked when the alarm is triggered
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            Log.d(TAG, "setRepeatingAlarm: alarm set");
        } catch (Exception e) {
            Log.e(TAG, "setRepeatingAlarm: error "+e );
        }
    }

}
