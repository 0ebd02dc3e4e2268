/*
 * Renders option rows with a checkbox and keeps the choice in one index, selectedPosition, rather
 * than in the views. A checkbox tap stores that row's position and redraws every row. Each bind
 * then ticks only the row at that index and rewrites the checked flag on all models, so callers
 * can read the choice from the list they passed in.
 */
package in.draroria.wearables.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.models.OptionListModel;

import java.util.ArrayList;

/**
 * Single-choice list of options. Only the chosen row's checkbox is ticked, and only the chosen
 * row's model is flagged as checked.
 */
public class OptionsAdapters extends RecyclerView.Adapter<OptionsAdapters.OptionViewHolder>{

    private static final String TAG = "OptionsAdapters";
    final ArrayList<OptionListModel> optionList;
    final Activity activity;
    final Context context;
    private TinyDB tinyDB;

    /**
     * Defaults to 0, so the first row is ticked and its model flagged before the user taps
     * anything; with an empty list no bind runs and nothing is flagged.
     */
    private int selectedPosition;

    public OptionsAdapters(ArrayList<OptionListModel> optionList, Activity activity, Context context){
        this.optionList = optionList;
        this.activity = activity;
        this.context = context;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View v = LayoutInflater.from(context).inflate(R.layout.option_list_cardview,parent,false);
        return new OptionViewHolder(v,context);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position){
        OptionListModel valuesModel = optionList.get(position);

        holder.options.setText(valuesModel.getOption());
        // Only one option can be checked at a time
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current place rather than the position
                // captured at bind, so tapping the third row stores 2.
                selectedPosition = holder.getAdapterPosition();
                // A full refresh is needed because the previously ticked row, wherever it is, must
                // be rebound to clear its tick.
                notifyDataSetChanged();
            }
        });
        // setChecked does not trigger a click listener, which fires on user clicks only, so this
        // line does not re-enter the listener above.
        holder.checkBox.setChecked(selectedPosition == position);
        // Every model follows selectedPosition, also those of rows that are not bound again
        for (int i = 0; i < optionList.size(); i++){
            optionList.get(i).setChecked(i == selectedPosition);
        }
    }

    @Override
    public int getItemCount(){
        return optionList.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder{
        public TextView options;
        public CheckBox checkBox;
        public TextView optionsDescAmt;
        public EditText name;
        public EditText email;
        public EditText confirmPassword;
        public EditText mobileNo;
        public EditText address;
        public EditText district;
        public EditText country;
        public OptionViewHolder(@NonNull View itemView, Context context){
            super(itemView);

            options = itemView.findViewById(R.id.option_name);
            checkBox = itemView.findViewById(R.id.optionCheckbox);
            name = itemView.findViewById(R.id.user_name);
            email = itemView.findViewById(R.id.email);
            confirmPassword = itemView.findViewById(R.id.confirm_password);
            mobileNo = itemView.findViewById(R.id.phoneNo);
            address = itemView.findViewById(R.id.address);
            tinyDB = new TinyDB(context);

        }
    }
}
