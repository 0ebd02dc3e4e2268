/*
 * Shows a read-only list of service names, one text row per ServiceListModel; OptionListAdapters
 * builds it from a fetched reply and attaches it to an option row's nested list.
 */
package in.draroria.wearables.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.draroria.wearables.R;
import in.draroria.wearables.models.ServiceListModel;

import java.util.ArrayList;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder>{

    private static final String TAG = "ServiceListAdapter";
    /**
     * The empty list is replaced by the constructor argument, so each instance displays the
     * caller's list.
     */
    private ArrayList<ServiceListModel> serviceList = new ArrayList<>();
    private Context context;
    private Activity activity;

    public ServiceListAdapter(Context context, Activity activity, ArrayList<ServiceListModel> serviceList){
        this.context = context;
        this.activity = activity;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.service_list_cardview,parent,false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        ServiceListModel valuesModel = serviceList.get(position);

        // Only the name is shown; rows have no click handling, so binding needs no per-row state.
        holder.service.setText(valuesModel.getService());
    }

    @Override
    public int getItemCount() {
        // Size of the caller's list; items appended later show only after a notify call.
        return serviceList.size();
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder{
        public TextView service;
        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            service = itemView.findViewById(R.id.service);
        }
    }
}
