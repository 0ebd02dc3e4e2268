package in.draroria.wearables.adapters;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.draroria.wearables.R;

/**
 * A plain screen with the contact details, opened from the dashboard's drawer.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
