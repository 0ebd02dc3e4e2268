package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.PaymentGateway;
import in.draroria.wearables.R;

/**
 * Shows the option and amount passed in its extras and asks the payment gateway to charge it.
 * It finishes with RESULT_OK and the boolean extra "payment" telling whether it was paid.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Bundle extras = getIntent().getExtras();
        String optionName = extras.getString("option_name", "");
        String country = extras.getString("country", "");
        String amount = (country.equals("India") || country.equals("INDIA"))
                ? "Rs." + extras.getString("inr_amt", "") : "$" + extras.getString("usd_amt", "");

        ((TextView) findViewById(R.id.paymentOptionName)).setText(optionName);
        ((TextView) findViewById(R.id.paymentDescription)).setText(extras.getString("option_description", ""));
        ((TextView) findViewById(R.id.paymentAmount)).setText("Amount : " + amount);

        findViewById(R.id.payBtn).setOnClickListener(view -> {
            boolean paid = PaymentGateway.pay(optionName, amount);
            setResult(Activity.RESULT_OK, new Intent().putExtra("payment", paid));
            finish();
        });
    }
}
