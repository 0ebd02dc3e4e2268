/*
 * Lists past payments, one card per record, showing option name, transaction id, a short date,
 * status and an amount whose currency follows the stored country. Each bind reformats the record's
 * timestamp string into day/month/year and reads the country from the TinyDB created alongside the
 * holders.
 */
package in.draroria.wearables.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.Utils.TinyDBKeys;
import in.draroria.wearables.models.PaymentHistoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryViewHolder> {

    private static final String TAG = "PaymentHistoryAdapter";
    private Context context;
    private Activity activity;
    private ArrayList<PaymentHistoryModel> paymentHistoryList = new ArrayList<>();
    TinyDB tinyDB;


    public PaymentHistoryAdapter(Context context, Activity activity, ArrayList<PaymentHistoryModel> paymentHistoryList){
        this.context = context;
        this.activity = activity;
        this.paymentHistoryList = paymentHistoryList;
    }

    @NonNull
    @Override
    public PaymentHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set before any bind runs, since RecyclerView creates a holder before binding it.
        tinyDB = new TinyDB(context);
        View v = LayoutInflater.from(context).inflate(R.layout.payment_history_cardview,parent,false);
        return new PaymentHistoryViewHolder(v);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull PaymentHistoryViewHolder holder, int position) {
        PaymentHistoryModel valuesModel = paymentHistoryList.get(position);

        holder.option.setText("Option : "+valuesModel.getOptionName());
        holder.transactionId.setText("Transaction Id : "+valuesModel.getTransactionId());

        // Both formats are fixed to Locale.US so parsing and digits do not depend on the device
        // language; new instances per bind mean no formatter is shared between calls.
        SimpleDateFormat currentFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Input is an ISO-style timestamp with milliseconds and a zone, where X accepts Z or a
        // numeric offset; output uses the device's default time zone, so the shown day can differ
        // from the day in the string near midnight.
        SimpleDateFormat previousFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
        Date date = null;

        try {
            date = previousFormat.parse(valuesModel.getPaymentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A timestamp that fails to parse leaves date null and the field blank, which also clears
        // text left from a recycled card.
        holder.date.setText(date != null ? currentFormat.format(date) : "");

        holder.paymentSts.setText(valuesModel.getPaymentStatus());

        // Same rule as the option list: only exact "India" or "INDIA" shows rupees, anything else
        // shows dollars.
        if(tinyDB.getString(TinyDBKeys.countryKey).equals("India") || tinyDB.getString(TinyDBKeys.countryKey).equals("INDIA")) {
            holder.amount.setText("Amount : Rs." + valuesModel.getINRPrice());
        }

        else {
            holder.amount.setText("Amount : $" + valuesModel.getUSDPrice());
        }

    }

    @Override
    public int getItemCount() {
        return paymentHistoryList.size();
    }

    public class PaymentHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView option;
        TextView amount;
        TextView date;
        TextView transactionId;
        TextView paymentSts;

        public PaymentHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            option = itemView.findViewById(R.id.paymentOptionName);
            amount = itemView.findViewById(R.id.paymentAmount);
            date = itemView.findViewById(R.id.paymentDate);
            transactionId = itemView.findViewById(R.id.transactionId);
            paymentSts = itemView.findViewById(R.id.paymentStatus);
        }
    }
}
