/*
 * Shows stored document MediaItem entries as cards with a title and the time since the item was
 * added, and deletes one after a confirm dialog. Tapping a card's duration view opens
 * showRemoveDialog, and its yes button calls removeItem. removeItem deletes the record through
 * AppDatabase's media DAO on a background thread. Back on the main thread it removes the stored
 * path, drops the list entry and notifies both the RecyclerView and the count listener. A tap
 * elsewhere on the card goes to the OnItemClickListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.utils.PathUtil;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import com.elbelio.smartremote.rokuremote.database.AppDatabase;
import model.MediaItem;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public class DocumentHolder extends RecyclerView.ViewHolder {
        private final TextView durationText;
        private final TextView nameText;
        private final TextView countText;

        private DocumentHolder(View view) {
            super(view);
            view.findViewById(R.id.img_for_type_of_doc);
            // The duration view works as the remove control: onBindViewHolder attaches the delete
            // dialog to it, and nothing in this adapter sets its text.
            this.durationText = (TextView) view.findViewById(R.id.bucket_audio_duration);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            // On these cards countText shows the time since the item was added, not a count.
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
        }
    }

    public interface ItemActionListener {
    }

    /**
     * Receives the new list size after each removal finishes, for example 4 after deleting one of
     * 5 items.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    /**
     * getItemViewType passes only 4 or 8 through and turns any other value into -1.
     * onCreateViewHolder ignores the type and always builds a DocumentHolder.
     */
    int viewType;
    Context context;
    List<MediaItem> items;

    LayoutInflater inflater;
    Dialog confirmDialog;

    private OnItemClickListener itemClickListener;
    private OnCountChangedListener countListener;

    public DocumentAdapter(Context context, List<MediaItem> documents, int viewType, int layoutMode) {
        items = documents;
        this.context = context;
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);

    }

    private void showRemoveDialog(Context context, final MediaItem mediaItem, final int position) {
        // Dismissing an open dialog first keeps at most one confirm dialog on screen, so
        // confirmDialog always refers to the visible one.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.confirmDialog.dismiss();
        }
        this.confirmDialog = new Dialog(context, R.style.ThemeDialog);
        this.confirmDialog.setContentView(R.layout.dialog_for_remove_items);
        // Not cancelable, so only the yes or no button closes it.
        this.confirmDialog.setCancelable(false);
        FrameLayout yesButton = (FrameLayout) this.confirmDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = (FrameLayout) this.confirmDialog.findViewById(R.id.btnNo);
        // Yes starts highlighted. The touch listeners move the highlight to the pressed button and
        // return false so that the click still fires.
        yesButton.setSelected(true);
        noButton.setSelected(false);

        yesButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                return false;
            }
        });
        noButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                // Dismisses the dialog before removeItem starts, so it is already gone while the
                // deletion runs.
                DocumentAdapter.this.confirmDialog.dismiss();
                DocumentAdapter.this.removeItem(mediaItem, position);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                DocumentAdapter.this.confirmDialog.dismiss();
            }
        });
        // MATCH_PARENT makes the dialog fill the window.
        this.confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.confirmDialog.show();
    }

    public void removeItem(final MediaItem mediaItem, final int position) {
        // The database delete runs in doInBackground, off the main thread. The list and adapter
        // changes run in onPostExecute, back on the main thread, only after the delete has
        // returned.
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("StaticFieldLeak")
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The path is read from the list entry at position, not from mediaItem. This
                // relies on position still pointing to the item being deleted, so the list must
                // not change between bind and this point.
                new PathUtil(context).removePath(items.get(position).getPath());
                items.remove(position);
                // The remove and range notifications animate the change, then notifyDataSetChanged
                // rebinds every card so each listener captures its new position. Example: removing
                // position 2 of 6 leaves 5 items and refreshes positions 2 to 4 (5 - 2 = 3 items).
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, DocumentAdapter.this.items.size() - position);
                DocumentAdapter.this.notifyDataSetChanged();
                if (countListener != null) {
                    countListener.onCountChanged(DocumentAdapter.this.items.size());
                }
            }

            protected Void doInBackground(Void... params) {
                AppDatabase.getInstance(context).getMediaDao().deleteItem(mediaItem);
                return null;
            }
        }.execute();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        if (this.viewType == 4) {
            return 4;
        }
        return this.viewType == 8 ? 8 : -1;
    }

    public void setCountListener(OnCountChangedListener onCountChangedListener) {
        this.countListener = onCountChangedListener;
    }

    @SuppressLint({"SetTextI18n", "CheckResult", "StaticFieldLeak"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem mediaItem = items.get(position);
        DocumentHolder documentHolder = (DocumentHolder) holder;
        // getDateAdded must hold a decimal long, because Long.parseLong throws
        // NumberFormatException on null or other text. The value is parsed twice, once for the log
        // and once for the card.
        Logger.log("TAG", "onBindViewHolder: " + Logger.timeAgo(Long.parseLong(mediaItem.getDateAdded())));
        documentHolder.countText.setText("" + Logger.timeAgo(Long.parseLong(mediaItem.getDateAdded())));
        documentHolder.nameText.setText(mediaItem.getTitle());
        documentHolder.durationText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showRemoveDialog(context, mediaItem, position);
            }
        });
        // Logger.applyTouchState receives every touch. Returning false leaves the event
        // unconsumed, so the click listener below still runs.
        documentHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.applyTouchState(motionEvent, view);
                return false;
            }
        });
        // position is the index captured at this bind. It is refreshed when a removal rebinds the
        // card through notifyDataSetChanged.
        documentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DocumentAdapter.this.itemClickListener != null) {
                    DocumentAdapter.this.itemClickListener.onItemClick(position, mediaItem);
                }
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DocumentHolder(inflater.inflate(R.layout.cardview_media_document_list, viewGroup, false));
    }
}
