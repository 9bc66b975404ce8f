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

import database.DocumentDatabase;
import model.MediaItem;

import java.util.List;

/**
 * Document list whose duration view doubles as a remove button that asks for confirmation.
 */
public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public class DocumentHolder extends RecyclerView.ViewHolder {
        private final TextView durationText;
        private final TextView nameText;
        private final TextView countText;

        /**
         * The document-type image is looked up but not kept.
         */
        private DocumentHolder(View view) {
            super(view);
            view.findViewById(R.id.img_for_type_of_doc);
            this.durationText = (TextView) view.findViewById(R.id.bucket_audio_duration);
            this.nameText = (TextView) view.findViewById(R.id.bucket_folder_name);
            this.countText = (TextView) view.findViewById(R.id.bucket_video_count);
        }
    }

    public interface ItemActionListener {
    }

    public interface OnCountChangedListener {
        void onCountChanged(int i);
    }

    public interface OnItemClickListener {
        void onItemClick(int i, MediaItem mediaItem);
    }

    int viewType;
    Context context;
    List<MediaItem> items;

    LayoutInflater inflater;
    Dialog confirmDialog;

    private OnItemClickListener itemClickListener;
    private OnCountChangedListener countListener;

    /**
     * The fourth argument is accepted but not stored.
     */
    public DocumentAdapter(Context context, List<MediaItem> editExtensionDatum, int i, int i2) {
        items = editExtensionDatum;
        this.context = context;
        this.viewType = i;
        this.inflater = LayoutInflater.from(context);

    }

    private void showRemoveDialog(Context context, final MediaItem mediaItem, final int i) {
        // Any open confirm dialog is closed first so only one is ever showing.
        Dialog dialog = this.confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            this.confirmDialog.dismiss();
        }
        Dialog dialog2 = new Dialog(context, R.style.ThemeDialog);
        this.confirmDialog = dialog2;
        dialog2.setContentView(R.layout.dialog_for_remove_items);
        // Not cancelable, so the dialog closes only through Yes or No.
        this.confirmDialog.setCancelable(false);
        FrameLayout yesButton = (FrameLayout) this.confirmDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = (FrameLayout) this.confirmDialog.findViewById(R.id.btnNo);
        yesButton.setSelected(true);
        noButton.setSelected(false);

        // Touch handlers move the highlight to the pressed button and return false, so the click
        // still fires.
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
                DocumentAdapter.this.confirmDialog.dismiss();
                DocumentAdapter.this.removeItem(mediaItem, i);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                DocumentAdapter.this.confirmDialog.dismiss();
            }
        });
        // -1 is MATCH_PARENT, making the dialog fill the window.
        this.confirmDialog.getWindow().setLayout(-1, -1);
        this.confirmDialog.show();
    }

    /**
     * Deletes the record from the database off the main thread, then removes the file path and the
     * list entry on the main thread.
     */
    public void removeItem(final MediaItem mediaItem, final int i) {
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("StaticFieldLeak")
            protected void onPostExecute(Void voidR) {
                super.onPostExecute(voidR);
                // The index captured at bind time is used, so a rebind must happen after every
                // removal or a later removal can target the wrong item.
                new PathUtil(context).removePath(items.get(i).getPath());
                items.remove(i);
                // The remove notifications are followed by a full refresh, which also rebinds the
                // positions the click listeners capture.
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, DocumentAdapter.this.items.size() - i);
                DocumentAdapter.this.notifyDataSetChanged();
                if (countListener != null) {
                    // Reports the new list size, for example 4 after removing one of 5.
                    countListener.onCountChanged(DocumentAdapter.this.items.size());
                }
            }

            protected Void doInBackground(Void... voidArr) {
                DocumentDatabase.getInstance(context).deleteItem(mediaItem);
                return null;
            }
        }.execute(new Void[0]);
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
        return (long) position;
    }

    /**
     * Every row reports the adapter-wide type: 4 or 8 pass through, anything else gives -1.
     */
    public int getItemViewType(int i) {
        int i2 = this.viewType;
        if (i2 == 4) {
            return 4;
        }
        return i2 == 8 ? 8 : -1;
    }

    public void setCountListener(OnCountChangedListener onCountChangedListener) {
        this.countListener = onCountChangedListener;
    }

    @SuppressLint({"SetTextI18n", "CheckResult", "StaticFieldLeak"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        final MediaItem mediaItem = items.get(i);
        DocumentHolder documentHolder = (DocumentHolder) holder;
        // getDateAdded must parse as a long; a null or non-numeric value throws here.
        Logger.log("TAG", "onBindViewHolder: " + Logger.timeAgo(Long.parseLong(mediaItem.getDateAdded())));
        TextView textView = documentHolder.countText;
        textView.setText("" + Logger.timeAgo(Long.parseLong(mediaItem.getDateAdded())));
        TextView textView2 = documentHolder.nameText;
        textView2.setText(mediaItem.getTitle());
        documentHolder.durationText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showRemoveDialog(context, mediaItem, i);
            }
        });
        documentHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.applyTouchState(motionEvent, view);
                return false;
            }
        });
        documentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DocumentAdapter.this.itemClickListener != null) {
                    DocumentAdapter.this.itemClickListener.onItemClick(i, mediaItem);
                }
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DocumentHolder(inflater.inflate(R.layout.cardview_media_document_list, viewGroup, false));
    }
}
