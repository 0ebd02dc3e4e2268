package in.draroria.wearables.activities;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import in.draroria.wearables.Interface.SignUpInterface;
import in.draroria.wearables.models.OptionListModel;

import java.util.ArrayList;

/**
 * Not an activity: the dialog that shows the chosen option and its price before payment. Its
 * button hands back to the screen that opened it through SignUpInterface.
 */
public class PaymentDialogActivity {

    private final Context context;
    private final ArrayList<OptionListModel> optionList;
    private final SignUpInterface signUpInterface;
    private final boolean isRegisterScreen;

    public PaymentDialogActivity(Context context, Activity activity, ArrayList<OptionListModel> optionList,
                                 SignUpInterface signUpInterface, boolean isRegisterScreen) {
        this.context = context;
        this.optionList = optionList;
        this.signUpInterface = signUpInterface;
        this.isRegisterScreen = isRegisterScreen;
    }

    public void showPaymentDialog(String countryName) {
        String optionName = "";
        String amount = "";
        for (OptionListModel model : optionList) {
            if (model.isChecked()) {
                optionName = model.getOption();
                // Rupees only for India, as everywhere else in the app
                if (countryName.equals("India") || countryName.equals("INDIA"))
                    amount = "Rs." + model.getINRPrice();
                else
                    amount = "$" + model.getUSDPrice();
            }
        }
        new MaterialDialog.Builder(context)
                .title(optionName)
                .content("Amount : " + amount)
                .positiveText("Pay Now")
                .negativeText("Cancel")
                .onPositive((dialog, which) -> signUpInterface.navigateToPayment(isRegisterScreen))
                .show();
    }
}
