/*
 * Shows one card per video entry, labelled with the entry's name, and opens VideosListActivity
 * when a card is tapped. The tap passes a folder path built from the date given to the constructor
 * plus the tapped name, so the next screen receives the folder for that camera on that date.
 */
package in.draroria.wearables.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.draroria.wearables.R;
import in.draroria.wearables.activities.VideosListActivity;
import in.draroria.wearables.models.GetVideoModel;

import java.util.ArrayList;

public class CameraPickerAdapter extends RecyclerView.Adapter<CameraPickerAdapter.CameraPickerViewHolder> {

    private static final String TAG = "CameraPickerAdapter";
    private final ArrayList<GetVideoModel.Entries> videosList;
    /**
     * Prefix of every folder path this adapter hands on; it is fixed when the adapter is built.
     */
    private final String date;
    private Context context;
    private Activity activity;

    public CameraPickerAdapter(Context context, Activity activity, ArrayList<GetVideoModel.Entries> videosList, String date) {
        this.context = context;
        this.activity = activity;
        this.videosList = videosList;
        this.date = date;
    }

    @NonNull
    @Override
    public CameraPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.card_view_camera_picker, parent, false);
        return new CameraPickerViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CameraPickerViewHolder holder, int position) {
        GetVideoModel.Entries valuesModel = videosList.get(position);
        holder.cameraNameTV.setText(valuesModel.getName());

        holder.cameraPickerCV.setOnClickListener(view -> {
            Intent intent = new Intent(context, VideosListActivity.class);
            // The path is read from the label at tap time, and each bind sets both label and
            // listener, so it matches the entry now bound: date "D" and name "cam1" give "D/cam1".
            intent.putExtra("folderName", date + "/" + holder.cameraNameTV.getText());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed in; later changes to that list show only after its
        // owner calls a notify method.
        return videosList.size();
    }

    public static class CameraPickerViewHolder extends RecyclerView.ViewHolder {
        private final TextView cameraNameTV;
        private final CardView cameraPickerCV;

        public CameraPickerViewHolder(@NonNull View itemView) {
            super(itemView);
            cameraNameTV = itemView.findViewById(R.id.cameraNameTV);
            cameraPickerCV = itemView.findViewById(R.id.cameraPickerCV);
        }
    }
}
