/*
 * Binds MediaItems into RecyclerView rows that all share one view type, fixed at construction, so
 * a list shows either all folders or all videos. onCreateViewHolder picks the grid card or the
 * album card from that type and the layout mode. onBindViewHolder then loads the thumbnail and
 * fills whichever text views the card has. Taps go to the folder listener for type 7 and to the
 * play listener for any other type; either listener may be unset, and a tap is then ignored.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelio.smartremote.rokuremote.R;

import model.MediaItem;

import java.util.ArrayList;

/**
 * Video folders (type 7) or the videos of one folder (type 1); layout mode 102 shows videos as
 * grid thumbnails, any other value as list rows.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnailView;
        private final TextView nameText;
        private final TextView countText;
        private final TextView durationText;

        // The grid card has only the thumbnail; the other views are then null.
        private VideoHolder(View view) {
            super(view);
            this.thumbnailView = (ImageView) view.findViewById(R.id.bucket_video);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
            this.durationText = (TextView) view.findViewById(R.id.bucket_audio_duration);
        }
    }

    /**
     * Only type-1 rows look at this, in onCreateViewHolder: 102 picks the grid card and any other
     * value picks the album card.
     */
    int layoutMode;
    Context context;
    ArrayList<MediaItem> items;
    private VideoClickListener clickListener;
    private VideoPlayListener playListener;
    LayoutInflater inflater;
    /**
     * getItemViewType returns this for every position, so RecyclerView creates holders of one kind
     * only.
     */
    int viewType;

    public VideoAdapter(Context context, ArrayList<MediaItem> videos, int viewType, int layoutMode) {
        items = videos;
        this.context = context;
        this.viewType = viewType;
        this.layoutMode = layoutMode;
        inflater = LayoutInflater.from(context);
    }

    public interface VideoClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    /**
     * Has the same shape as VideoClickListener, but receives taps on video rows (any type other
     * than 7), while folder taps go to the other listener.
     */
    public interface VideoPlayListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    public void setClickListener(VideoClickListener videoClickListener) {
        this.clickListener = videoClickListener;
    }

    public void setPlayListener(VideoPlayListener videoPlayListener) {
        this.playListener = videoPlayListener;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return viewType;
    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final MediaItem mediaItem = items.get(position);
        VideoHolder videoHolder = (VideoHolder) holder;
        Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(videoHolder.thumbnailView);
        // Folder rows always use the album card, even with layout mode 102, so all three text
        // views exist here and need no null check.
        if (viewType == 7) {
            // Concatenating with "" turns both values into text before they reach setText.
            videoHolder.nameText.setText("" + mediaItem.getFolderName());
            videoHolder.countText.setText("" + mediaItem.getMediaCount());
            // Folder rows show no duration; clearing the field keeps it empty on every folder row.
            videoHolder.durationText.setText("");
        } else if (videoHolder.nameText != null) {
            videoHolder.nameText.setText(mediaItem.getTitle());
            videoHolder.countText.setText(mediaItem.getFolderName());
            videoHolder.durationText.setText(mediaItem.getDuration());
        }
        // A new listener is set on every bind, so a recycled view reports the item it shows now.
        // The listener fields are read at tap time, so the setters may be called after rows are
        // bound.
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (viewType == 7 && clickListener != null) {
                    clickListener.onItemClick(position, mediaItem);
                } else if (viewType != 7 && playListener != null) {
                    playListener.onItemClick(position, mediaItem);
                }
            }
        });
    }

    /**
     * This viewType parameter is the value getItemViewType returned, so it always equals the field
     * of the same name.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1 && layoutMode == 102) {
            return new VideoHolder(inflater.inflate(R.layout.cardview_media_image_grid, viewGroup, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.cardview_media_album, viewGroup, false));
    }
}
