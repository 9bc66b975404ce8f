/*
 * Shows MediaItem images as thumbnails loaded by Glide and highlights the one at selectedPosition.
 * A tap reports the item and its position to the OnImageSelectedListener, then stores the position
 * and rebinds everything. setSelectedPosition changes the selection from outside and rebinds only
 * the new row. selectedView remembers the highlighted row view so that the next selected bind can
 * clear it.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelio.smartremote.rokuremote.R;

import model.MediaItem;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    Context context;
    int selectedPosition;
    View selectedView;
    List<MediaItem> items;
    OnImageSelectedListener listener;

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item);
            // Holders are never recycled, so each holder stays with one item and the selected
            // state set on its view does not carry over to another position.
            setIsRecyclable(false);
        }
    }

    public interface OnImageSelectedListener {
        void onImageSelected(MediaItem mediaItem, int selectedPosition);
    }

    public ImageAdapter(Context context, int selectedPosition, List<MediaItem> mediaItemList, OnImageSelectedListener listener) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.items = mediaItemList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {

        final MediaItem item = items.get(position);


        Glide.with(context).load(item.getPath()).placeholder(R.drawable.ic_image_placeholder).into(holder.imageView);

        // Only the selected row changes any state here. The old highlight is cleared through
        // selectedView instead of by binding that row. Example: selectedPosition is 2 and the user
        // taps 5; binding 5 clears row 2's view and selects row 5.
        if (selectedPosition == position){
            if (selectedView != null){
                selectedView.setSelected(false);
            }
            holder.itemView.setSelected(true);

            selectedView = holder.itemView;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The listener sees the tapped position before selectedPosition is updated.
                    listener.onImageSelected(item, position);
                }

                selectedPosition =  position;
                notifyDataSetChanged();

            }
        });

    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);

        return new ImageViewHolder(v);

    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
