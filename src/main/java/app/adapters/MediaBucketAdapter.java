/*
 * Shows media buckets in one of two forms chosen at construction. When viewType is 6 it shows
 * album cards with folder name, item count and a Glide thumbnail; when it is 3 it shows audio
 * entries with title, subtitle and duration. The same type applies to every position.
 * onBindViewHolder branches on the viewType field, so it always matches the holder that
 * onCreateViewHolder built. Album taps go to the album listener and audio taps to the audio
 * listener, each with the position and item captured at bind.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import model.MediaItem;

import java.util.ArrayList;

public class MediaBucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class VideoHolder extends RecyclerView.ViewHolder {
        /**
         * On album cards countText holds the number of media in the folder. AudioHolder uses the
         * same view id for the subtitle.
         */
        private final TextView countText;
        private final TextView nameText;
        private final ImageView thumbnailView;


        private VideoHolder(View view) {
            super(view);
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            this.thumbnailView = (ImageView) view.findViewById(R.id.bucket_video);
        }
    }

    public class AudioHolder extends RecyclerView.ViewHolder {
        private final TextView durationText;
        private final TextView nameText;
        private final TextView countText;


        private AudioHolder(View view) {
            super(view);
            this.durationText = (TextView) view.findViewById(R.id.bucket_audio_duration);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
        }
    }

    /**
     * 102 selects the album card layout for audio entries; any other value selects the audio list
     * layout.
     */
    int layoutMode;
    Context context;
    ArrayList<MediaItem> items;
    private OnBucketAudioClickListener audioClickListener;
    private OnBucketAlbumClickListener albumClickListener;
    LayoutInflater inflater;
    /**
     * Only 3 and 6 have holders. getItemViewType turns any other value into -1, and
     * onCreateViewHolder returns null for it.
     */
    int viewType;

    public MediaBucketAdapter(Context context, ArrayList<MediaItem> albums, int viewType, int layoutMode) {
        items = albums;
        this.context = context;
        this.layoutMode = layoutMode;
        this.viewType = viewType;
        inflater = LayoutInflater.from(context);
    }

    public interface OnBucketAlbumClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    public interface OnBucketAudioClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    public void setAlbumClickListener(OnBucketAlbumClickListener onBucketAlbumClickListener) {
        this.albumClickListener = onBucketAlbumClickListener;
    }

    public void setAudioClickListener(OnBucketAudioClickListener onBucketAudioClickListener) {
        this.audioClickListener = onBucketAudioClickListener;
    }

    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        if (this.viewType == 3) {
            return 3;
        }
        return this.viewType == 6 ? 6 : -1;
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final MediaItem mediaItem = items.get(position);
        if (this.viewType == 6) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // A null or empty album name clears the text, so a recycled card cannot
            // keep another album's name.
            if (mediaItem.getFolderName() != null && !mediaItem.getFolderName().isEmpty()) {
                videoHolder.nameText.setText("" + mediaItem.getFolderName());
            } else {
                videoHolder.nameText.setText("");
            }
            videoHolder.countText.setText("" + mediaItem.getMediaCount());
            // The placeholder shows while Glide loads the album's path.
            Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(videoHolder.thumbnailView);
            // Logger.applyTouchState receives every touch. Returning false leaves it unconsumed,
            // so the click listener below still gets the tap.
            videoHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Logger.applyTouchState(motionEvent, view);
                    return false;
                }
            });
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (MediaBucketAdapter.this.albumClickListener != null) {
                        // position is the index from this bind and only changes when the card is
                        // bound again.
                        MediaBucketAdapter.this.albumClickListener.onItemClick(position, mediaItem);
                    }
                }
            });
            // Returning here keeps the album branch from reaching the AudioHolder cast below.
            return;
        }
        // Reached only when viewType is 3, so the holder was built as an AudioHolder by
        // onCreateViewHolder.
        AudioHolder audioHolder = (AudioHolder) holder;
        audioHolder.nameText.setText(mediaItem.getTitle());
        audioHolder.countText.setText(mediaItem.getSubtitle());
        audioHolder.durationText.setText(mediaItem.getDuration());
        audioHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.applyTouchState(motionEvent, view);
                return false;
            }
        });
        audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MediaBucketAdapter.this.audioClickListener != null) {
                    MediaBucketAdapter.this.audioClickListener.onItemClick(position, mediaItem);
                }
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 6) {
            return new VideoHolder(inflater.inflate(R.layout.cardview_media_album, viewGroup, false));
        }
        if (viewType == 3) {
            // AudioHolder looks up its three text views by id, so whichever of the two layouts is
            // chosen must contain all of them.
            return new AudioHolder(inflater.inflate(layoutMode == 102 ? R.layout.cardview_media_album : R.layout.cardview_media_audio_list, viewGroup, false));
        }
        return null;
    }
}
