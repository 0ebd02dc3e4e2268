/*
 * Lists the services available to a user, each with a checkbox, and records ticks in the models
 * themselves so callers can read the picked services from the list they passed in. Services that
 * already carry a status show that status text instead of a checkbox.
 */
package in.draroria.wearables.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.draroria.wearables.R;
import in.draroria.wearables.Utils.TinyDB;
import in.draroria.wearables.models.UserServiceModel;

import java.util.ArrayList;

public class UserServiceAdapter extends RecyclerView.Adapter<UserServiceAdapter.ServiceViewHolder>{

    private static final String TAG = "UserServiceAdapter";
    private ArrayList<UserServiceModel> serviceList = new ArrayList<>();
    private Context context;
    private Activity activity;
    TinyDB tinyDB;

    public UserServiceAdapter(Context context, Activity activity, ArrayList<UserServiceModel> serviceList){
        this.context = context;
        this.activity = activity;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.user_selected_service_cardview,parent,false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        UserServiceModel valuesModel = serviceList.get(position);

        holder.service.setText(valuesModel.getServiceName());
        // Services with a status are already requested and can't be selected again
        if (valuesModel.getStatus().isEmpty()){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.requestedTxt.setVisibility(View.GONE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.requestedTxt.setVisibility(View.VISIBLE);
            // Padding is in pixels, not dp, so the offset looks smaller on dense screens.
            holder.requestedTxt.setPadding(0,20,10,0);
            holder.requestedTxt.setText(valuesModel.getStatus());
        }


        // The listener is replaced on every bind before the tick is restored below, so restoring
        // it writes this row's own value into this row's model, not into the model of the row the
        // recycled view held before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                valuesModel.setChecked(b);
                // Setting the same state again does not fire the listener, since CompoundButton
                // notifies only on a change, so this does not loop.
                holder.checkBox.setChecked(b);
            }

        });
        // A recycled checkbox shows this row's own tick
        holder.checkBox.setChecked(valuesModel.isChecked());

    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder{
        public TextView service;
        public CheckBox checkBox;
        public TextView requestedTxt;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            service = itemView.findViewById(R.id.serviceName);
            checkBox = itemView.findViewById(R.id.serviceCheckBox);
            requestedTxt = itemView.findViewById(R.id.requested);
        }
    }
}
