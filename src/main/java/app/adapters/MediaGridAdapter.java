/*
 * Shows media either as album cards with thumbnail, folder name and item count (viewType 5) or as
 * image tiles (viewType 2), and keeps one entry highlighted. Albums and images each have their own
 * selected index and remembered view. Both indices start at 0, so the first entry shows as
 * selected before any tap. A tap clears the previous view's state, records the new position,
 * rebinds every row and then calls the matching listener. onBindViewHolder branches on the
 * holder's class, not on the viewType field, and sets each row's selected state from the stored
 * index.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelio.smartremote.rokuremote.R;

import model.MediaItem;

import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        private ImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.bucket_video);
        }
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameText;
        private final TextView countText;


        private AlbumHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.bucket_video);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
        }
    }


    int layoutMode;
    Context context;
    ArrayList<MediaItem> items;
    private OnGridAlbumClickListener albumClickListener;
    private OnImageClickListener imageClickListener;
    LayoutInflater inflater;
    /**
     * Index of the highlighted album, compared with position on every bind.
     */
    int selectedAlbum = 0;
    int selectedImage = 0;
    /**
     * The album view marked selected last, cleared directly on the next tap ahead of the full
     * rebind.
     */
    private View selectedAlbumView;
    private View selectedImageView;
    int viewType;

    public MediaGridAdapter(Context context, ArrayList<MediaItem> albums, int viewType, int layoutMode) {

        items = albums;
        this.context = context;
        this.layoutMode = layoutMode;
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);

    }

    public interface OnGridAlbumClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    public interface OnImageClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    public void setAlbumClickListener(OnGridAlbumClickListener onGridAlbumClickListener) {
        this.albumClickListener = onGridAlbumClickListener;
    }

    public void setImageClickListener(OnImageClickListener onImageClickListener) {
        this.imageClickListener = onImageClickListener;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Every position gets the same type. Only 2 and 5 have holders; for -1, returned for any other
     * value, onCreateViewHolder returns null.
     */
    public int getItemViewType(int position) {
        if (viewType == 2) {
            return 2;
        }
        return viewType == 5 ? 5 : -1;
    }


    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final MediaItem mediaItem = items.get(position);

        if (holder instanceof AlbumHolder) {

            AlbumHolder albumHolder = (AlbumHolder) holder;

            // With no path the placeholder is shown, so a recycled card cannot keep an earlier
            // thumbnail.
            if (!(mediaItem.getPath() == null || mediaItem.getPath().isEmpty())) {
                Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(albumHolder.imageView);
            } else {
                // Clearing Glide's request first stops an earlier load into this recycled view
                // from replacing the placeholder when it completes.
                Glide.with(context).clear(albumHolder.imageView);
                albumHolder.imageView.setImageResource(R.drawable.ic_image_placeholder);
            }

            if (!(mediaItem.getFolderName() == null || mediaItem.getFolderName().isEmpty())) {
                albumHolder.nameText.setText("" + mediaItem.getFolderName());
            } else {
                albumHolder.nameText.setText("");
            }

            albumHolder.countText.setText("" + mediaItem.getMediaCount());

            // Each bind sets the state one way or the other, so a recycled card never keeps a
            // highlight from another album.
            if (selectedAlbum == position) {

                albumHolder.itemView.setSelected(true);

                selectedAlbumView = albumHolder.itemView;

            } else {

                albumHolder.itemView.setSelected(false);

            }

            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The old view is cleared at once, then notifyDataSetChanged rebinds all rows
                    // with the new index. Example: with selectedAlbum 0, a tap on position 3 sets
                    // selectedAlbum to 3, so after the rebind only position 3 matches.
                    if (selectedAlbumView != null) {
                        selectedAlbumView.setSelected(false);
                    }

                    selectedAlbumView = albumHolder.itemView;

                    selectedAlbum = position;

                    notifyDataSetChanged();

                    // Called after the selection is updated, so the listener sees the new index
                    // already stored.
                    if (MediaGridAdapter.this.albumClickListener != null) {
                        MediaGridAdapter.this.albumClickListener.onItemClick(position, mediaItem);
                    }
                }
            });

        } else if (holder instanceof ImageHolder) {

            ImageHolder imageHolder = (ImageHolder) holder;

            Glide.with(context).load(mediaItem.getPath()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.imageView);

            // Same two-way rule as for albums, using selectedImage and selectedImageView.
            if (selectedImage == position) {
                imageHolder.itemView.setSelected(true);
                selectedImageView = imageHolder.itemView;
            } else {

                imageHolder.itemView.setSelected(false);
            }

            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (selectedImageView != null) {
                        selectedImageView.setSelected(false);
                    }

                    selectedImageView = imageHolder.itemView;

                    selectedImage = position;

                    notifyDataSetChanged();

                    if (MediaGridAdapter.this.imageClickListener != null) {
                        MediaGridAdapter.this.imageClickListener.onItemClick(position, mediaItem);
                    }

                }
            });

        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 5) {
            return new AlbumHolder(inflater.inflate(R.layout.cardview_media_album, viewGroup, false));
        } else if (viewType == 2) {

            // 102 selects the grid tile layout and any other value the list layout. ImageHolder
            // only looks up bucket_video, so both layouts must contain it.
            return new ImageHolder(inflater.inflate(layoutMode == 102 ? R.layout.cardview_media_image_grid : R.layout.cardview_media_image_list, viewGroup, false));

        }
        return null;
    }
}
