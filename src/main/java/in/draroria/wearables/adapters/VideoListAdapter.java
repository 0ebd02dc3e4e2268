/*
 * Lists video entries with their name and how long ago each was created, and hands a tapped
 * entry's getPathLower value and name to VideoPlayerInterface.startVideo. The adapter only renders
 * rows and forwards taps; it starts nothing itself.
 */
package in.draroria.wearables.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.github.thunder413.datetimeutils.DateTimeUtils;

import in.draroria.wearables.Interface.VideoPlayerInterface;
import in.draroria.wearables.R;
import in.draroria.wearables.models.GetVideoModel;

import java.util.ArrayList;
import java.util.Date;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListViewHolder> {

    private static final String TAG = "VideoListAdapter";
    private final ArrayList<GetVideoModel.Entries> videosList;
    /**
     * Receives every tap from every row of this list.
     */
    private final VideoPlayerInterface videoPlayerInterface;
    private Context context;
    private Activity activity;

    public VideoListAdapter(Context context, Activity activity, ArrayList<GetVideoModel.Entries> videosList, VideoPlayerInterface videoPlayerInterface) {
        this.context = context;
        this.activity = activity;
        this.videosList = videosList;
        this.videoPlayerInterface = videoPlayerInterface;
    }

    @NonNull
    @Override
    public VideoListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.video_list_card_view, parent, false);
        return new VideoListViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VideoListViewHolder holder, int position) {
        GetVideoModel.Entries valuesModel = videosList.get(position);
        holder.titleTV.setText(valuesModel.getName());
        // The entry's creation time string is parsed to a Date by DateTimeUtils, then turned into
        // text relative to now.
        Date videoTime = DateTimeUtils.formatDate(valuesModel.getCreatedDateTime());
        String videoAgo = DateTimeUtils.getTimeAgo(context, videoTime);
        holder.timeAgoTV.setText(videoAgo);

        long frameTime = holder.getLayoutPosition() * 1000;
        RequestOptions requestOptions = new RequestOptions().frame(frameTime);

        // The listener is set on each bind and captures this bind's entry, so a recycled view
        // forwards the entry it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Path and name are forwarded exactly as the model holds them.
                videoPlayerInterface.startVideo(valuesModel.getPathLower(), valuesModel.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Count follows the list passed in.
        return videosList.size();
    }

    /**
     * Caches the title and age text views found by id in the card layout.
     */
    public static class VideoListViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTV;
        public TextView timeAgoTV;
        public ImageView thumbnailIV;
        public VideoListViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.textView);
            timeAgoTV = itemView.findViewById(R.id.textView3);
        }
    }
}
