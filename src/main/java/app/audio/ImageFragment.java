/*
 * Lists the device's images from MediaStore, first as one row per storage bucket (album) and then
 * as the images inside a chosen bucket, and opens the image player when an image is tapped. Each
 * user action in the fragment first shows an interstitial through CustomAdsManager, and the real
 * work runs in the ad-closed listener. Loading goes through LoadImagesTask, which calls loadImages
 * and then hands the result to displayItems, which picks the recycler, layout and adapter from the
 * display and view modes. The mediaItems, displayMode and viewMode fields, plus
 * GlobalState.itemList and selectedItems, are the shared state. onAttach must run first because it
 * sets activity, which the other methods use.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MediaGridAdapter;

import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.BackgroundTask;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import listeners.DocumentListener;

import model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host activity drives this fragment through MediaListener callbacks, and the fragment reports
 * back through the DocumentListener that onAttach sets to the same activity.
 */
public class ImageFragment extends Fragment implements MediaActivity.MediaListener{
    String tag="ImageFragment";
    /**
     * Set to the host activity in onAttach; each use checks for null, so the fragment still works
     * without a listener.
     */
    DocumentListener callback;
    DialogHelper dialogHelper;
    RecyclerView albumRecycler;
    RecyclerView mediaRecycler;
    /**
     * Holds whichever adapter displayItems built last; sortItems only notifies this one, so after
     * images load it is the image adapter, not the album one.
     */
    MediaGridAdapter adapter;
    FrameLayout adsContainer;
    // 5: album list, 2: images of one album
    private int displayMode = 5;
    MediaActivity activity;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    // 101: one column, 102: two columns
    private int viewMode = 101;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> mediaItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        Logger.log(tag,"onCreateView: ");
        // activity is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        dialogHelper = new DialogHelper(activity);
        albumRecycler = view.findViewById(R.id.recyclerViewAlbum);
        mediaRecycler = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);
        // The first load waits for the interstitial to close; the empty album id makes
        // LoadImagesTask build the album list.
        CustomAdsManager.instance.showInterstitial(activity,false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                ImageFragment.this.displayMode = 5;
                if (callback!=null){
                    callback.onItemsLoaded(true);}
                new LoadImagesTask("").execute();
            }
        });
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any sort or connection dialog still open when the view goes away.
        if (dialogHelper!=null)
            dialogHelper.dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("LongLogTag")
    public void displayItems(ArrayList<MediaItem> mediaItems, int displayMode, int viewMode) {
        this.displayMode = displayMode;
        // An empty or null list hides both recyclers and leaves the adapter and
        // GlobalState.listType as they were.
        if (mediaItems==null || mediaItems.isEmpty()){
            albumRecycler.setVisibility(View.GONE);
            mediaRecycler.setVisibility(View.GONE);
            return;
        }

        albumRecycler.setVisibility(View.VISIBLE);
        mediaRecycler.setVisibility(View.VISIBLE);
        if (displayMode== 5){
            GlobalState.listType = 5;
            albumRecycler.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
            adapter = new MediaGridAdapter(activity,mediaItems, 5,viewMode);
            adapter.setAlbumClickListener(albumClickListener);
            albumRecycler.setAdapter(adapter);
            // The empty case returned above, so index 0 exists here.
            new LoadImagesTask(mediaItems.get(0).getId()).execute();
        }else if (displayMode==2){
            GlobalState.listType = 2;
            // viewMode 102 gives a two-column grid and anything else one column; for example,
            // onViewToggle passes 101 and gets a single column.
            if (viewMode==102)
                mediaRecycler.setLayoutManager(new GridLayoutManager(activity,2));
            else
                mediaRecycler.setLayoutManager(new GridLayoutManager(activity,1));
            adapter = new MediaGridAdapter(activity,mediaItems, 2,viewMode);
            adapter.setImageClickListener(imageClickListener);
            mediaRecycler.setAdapter(adapter);
        }
    }

    public void setCallback(DocumentListener callback) {
        this.callback = callback;
    }

    @Override
    public void onItemAction() {
        CustomAdsManager.instance.showInterstitial(activity,false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems!=null){
                    ImageFragment.this.viewMode = 102;
                    if (callback!=null)
                        callback.onViewModeChanged(viewMode);
                    ImageFragment.this.displayItems(mediaItems,displayMode,viewMode);
                }            }
        });

    }

    @Override
    public void onSortRequested() {
        if (dialogHelper!=null){
            // The chosen mode is saved to preferences as 1, 2 or 3 before sorting, so the same
            // number is both the stored setting and the mode sortItems uses.
            dialogHelper.showSortByDialog(activity, 2, new DialogHelper.StorageChoiceListener() {

                @Override
                public void onName(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setImageSortingType(1);
                    sortItems(1);
                }

                @Override
                public void onDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setImageSortingType(3);
                    sortItems(3);
                }

                @Override
                public void onDate(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setImageSortingType(2);
                    sortItems(2);
                }
            });
        }
    }

    @Override
    public void onViewToggle() {
        CustomAdsManager.instance.showInterstitial(activity,false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems!=null){
                    ImageFragment.this.viewMode = 101;
                    if (callback!=null)
                        callback.onViewModeChanged(viewMode);
                    ImageFragment.this.displayItems(mediaItems,displayMode,viewMode);
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    class LoadImagesTask extends BackgroundTask<Void, Integer> {

        private String albumId;
        private ArrayList<MediaItem> loaded;
        LoadImagesTask(String albumId){
            this.albumId = albumId;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mediaItems = new ArrayList<>();
        }
        @Override
        public Integer doInBackground(Void... params) {
            // This runs off the main thread and fills this task's own list; onPostExecute hands
            // it to the field, so overlapping loads do not read each other's lists.
            loaded = loadImages(albumId);
            // onPostExecute does not read this value; it works from the loaded field.
            return -1;
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            mediaItems = loaded;
            // For a non-empty result, GlobalState.itemList and selectedItems are pointed at the
            // same list that is then passed to displayItems.
            if (mediaItems.size()>0){
                if (callback!=null){
                    callback.onCastStateChanged();
                }

                albumRecycler.setVisibility(View.VISIBLE);
                mediaRecycler.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                GlobalState.selectedItems = mediaItems;
                GlobalState.itemList = mediaItems;
                // An empty or null album id means the album list was loaded; anything else means
                // images of one album.
                if (albumId!=null && !albumId.equalsIgnoreCase("")){
                    displayMode = 2;
                    if (callback!=null)
                        callback.setBackButtonVisible(true);
                    // Mode 2 turns the host's back button on; the mode 5 branch below turns it
                    // off.
                    displayItems(mediaItems,displayMode,viewMode);
                }else {
                    displayMode = 5;
                    if (callback!=null)
                        callback.setBackButtonVisible(false);
                    displayItems(mediaItems,5,viewMode);
                }

            }else {
                // An empty result, from no images, a null cursor or a query that failed before
                // adding anything, hides both lists and shows the no-media text. The try covers
                // getResources, which throws if the fragment is no longer attached when the task
                // finishes.
                try {
                    if (callback!=null)
                        callback.onItemsLoaded(false);
                    albumRecycler.setVisibility(View.GONE);
                    mediaRecycler.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                    if (callback!=null){
                        callback.hideCastButtons();
                    }
                    noMediaText.setText(getResources().getString(R.string.str_no_image_found));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Queries all external images newest first and builds one of two lists from the same rows.
     * With a null or empty albumId it returns one type-5 item per bucket; otherwise it returns
     * type-2 items for rows whose bucket id equals albumId, or for every row when albumId is ALL
     * in any letter case. It reads no fragment state except activity and tag.
     */
    public ArrayList<MediaItem> loadImages(String albumId){
        ArrayList<MediaItem> itemList = new ArrayList<>();
        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // count is reused: in album mode it holds the image total of the bucket just added, in
        // image mode the running index of matched rows.
        int count = 0;
        ArrayList<String> seenBucketIds= new ArrayList<>();
        // A null cursor skips the loop and returns an empty list.
        Cursor cursor = cr.query(uri,null, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor!=null){
            try{
                while (cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    int mimeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    int fileColumn = cursor.getColumnIndexOrThrow("_data");
                    String bucketId = cursor.getString(idColumn);
                    String displayName = cursor.getString(nameColumn);
                    String bucketName = cursor.getString(bucketColumn);
                    String bucketPath = cursor.getString(pathColumn);
                    String file = cursor.getString(fileColumn);
                    String dateAdd = cursor.getString(dateColumn);
                    String mime = cursor.getString(mimeColumn);
                    if (dateAdd!=null && !dateAdd.isEmpty()){
                        Logger.log(tag,"getImagesOrDir: "+dateAdd);
                    }
                    // With no album id, this builds the album list. Each bucket is added once, on
                    // its first row, and later rows of that bucket are skipped through seenBucketIds.
                    if (albumId == null || albumId.isEmpty()){
                        if (!seenBucketIds.contains(bucketId)) {
                            seenBucketIds.add(bucketId);
                            // Runs a separate count query for each new bucket, so album mode costs
                            // one extra query per album.
                            count = Logger.countRows(activity, uri, MediaStore.Images.Media.BUCKET_ID + " = ?", bucketId);
                            MediaItem item = new MediaItem();
                            item.setType(5);
                            item.setFolderName(bucketName);
                            item.setId(String.valueOf(bucketId));
                            item.setPath(bucketPath);
                            // This second call replaces the path set just above with the _data
                            // column value.
                            item.setPath(String.valueOf(file));
                            item.setCount(String.valueOf(count));
                            itemList.add(item);
                        }
                    }
                    // count starts at 0 and only rises here in image mode, so position equals the
                    // item's index in itemList; for example, the third matching row gets position
                    // 2.
                    if (!(albumId==null || albumId.isEmpty()) && (albumId.equals(bucketId) || albumId.equalsIgnoreCase("ALL"))){
                        MediaItem nowPlayingMedia = GlobalState.currentItem;
                        if (nowPlayingMedia!=null){
                            boolean sameAsNowPlaying = bucketPath.equalsIgnoreCase(nowPlayingMedia.getPath());
                        }
                        MediaItem item = new MediaItem();
                        item.setType(2);
                        item.setPosition(count);
                        item.setTitle(displayName);
                        item.setFolderName(bucketName);
                        item.setPath(bucketPath);
                        item.setPath(String.valueOf(file));
                        item.setPosition(count);
                        item.setMimeType(mime);
                        item.setDateAdded(dateAdd);
                        itemList.add(item);
                        count++;
                    }
                }
            }catch (Exception exception){
                // A failure partway through the loop keeps the items already added, so the caller
                // gets a partial list rather than an exception.
                Logger.log("bucket1234_eeeeeeeee",String.valueOf(exception));
            }
            finally {
                // The cursor is closed whether the loop finished or threw.
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Opening an album sets the title to its folder name unless that name is missing or the text
     * null, then loads that bucket's images, which switches to mode 2.
     */
    MediaGridAdapter.OnGridAlbumClickListener albumClickListener = new MediaGridAdapter.OnGridAlbumClickListener() {
        @Override
        public void onItemClick(int position, MediaItem mediaItem) {
            CustomAdsManager.instance.showInterstitial(activity,false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (mediaItem.getFolderName()!=null && !mediaItem.getFolderName().isEmpty() && !mediaItem.getFolderName().equalsIgnoreCase("")
                            && !mediaItem.getFolderName().equalsIgnoreCase("null")){
                        if (callback!=null)
                            callback.onTitleChanged(""+mediaItem.getFolderName());
                    }
                    if (callback!=null){
                        callback.onItemsLoaded(true);
                    }
                    new LoadImagesTask(mediaItem.getId()).execute();
                }
            });

        }
    };

    /**
     * Opening an image needs Wi-Fi, then a known device that is connected or an ad currently
     * showing; otherwise a connection or Wi-Fi dialog is shown instead of the player.
     */
    MediaGridAdapter.OnImageClickListener imageClickListener = new MediaGridAdapter.OnImageClickListener() {
        @Override
        public void onItemClick(int position, MediaItem mediaItem) {
            CustomAdsManager.instance.showInterstitial(activity,false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (Logger.isWifiConnected(activity)){
                        if (GlobalState.connectedDevice!=null){
                            if (GlobalState.connectedDevice.isConnected() ||GlobalState.isShowingAd){
                                openImagePlayer(position);
                            }else {
                                dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg),  new DialogHelper.DialogDismissListener() {
                                    @Override
                                    public void onCancel(Dialog dialog) {

                                    }
                                });
                            }
                        }else {
                            dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg),  new DialogHelper.DialogDismissListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        }
                    }else {
                        dialogHelper.showWifiDisconnectedDialog(activity, new DialogHelper.DismissCallback() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                Logger.openWifiSettings(activity);
                            }
                        });
                    }
                }
            });

        }
    };
    /**
     * Starts ImagePlayerActivity with the clicked index and an images type flag; it repeats the
     * device-or-ad check from the click listener.
     */
    private void openImagePlayer(int position) {
        if (GlobalState.connectedDevice!=null || GlobalState.isShowingAd){
            Intent intent = new Intent(activity, ImagePlayerActivity.class);
            intent.putExtra("position",position);
            intent.putExtra("media_type","images");
            intent.putExtra("DOCUMENTS",false);
            startActivity(intent);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortItems(int sortMode) {
        if (mediaItems==null || mediaItems.isEmpty())
            return;

        try {
            Collections.sort(mediaItems, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem o1, MediaItem o2) {
                    // Compare the items based on the sort mode
                    if (sortMode == 1) {
                        // Mode 1 orders by file name, ignoring case.
                        Logger.log(tag,"compare: "+o1.getFolderName()+" =  "+o2.getFolderName());
                        // Null titles sort first. Album items get no title from loadImages, so in
                        // mode 1 they all compare as equal and keep their order, since
                        // Collections.sort is stable.
                        if (o1.getTitle()==null || o2.getTitle()==null)
                            return o1.getTitle()==null ? (o2.getTitle()==null ? 0 : -1) : 1;
                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    } else if (sortMode == 2) {
                        // Mode 2 orders dates ascending and mode 3 descending, both as strings. An
                        // item with a missing date counts as the oldest.
                        if (o2.getDateAdded()==null || o2.getDateAdded().isEmpty())
                            return (o1.getDateAdded()==null || o1.getDateAdded().isEmpty()) ? 0 : 1;
                        if (o1.getDateAdded()==null || o1.getDateAdded().isEmpty())
                            return -1;
                        // Dates are the DATE_ADDED strings stored by loadImages, compared as text,
                        // so only values of equal length come out in numeric order.
                        return o1.getDateAdded().compareToIgnoreCase(o2.getDateAdded());
                    } else if (sortMode == 3) {
                        if (o1.getDateAdded()==null || o1.getDateAdded().isEmpty())
                            return (o2.getDateAdded()==null || o2.getDateAdded().isEmpty()) ? 0 : 1;
                        if (o2.getDateAdded()==null || o2.getDateAdded().isEmpty())
                            return  -1;
                        return o2.getDateAdded().compareToIgnoreCase(o1.getDateAdded());
                    }
                    return -1;
                }
            });
        } catch (Exception e) {
            // A failed sort is only printed; the adapter below is still notified.
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MediaActivity, so this fragment
        // can only be attached to that activity.
        activity = (MediaActivity) context;
        activity.setListener(this);
        setCallback(activity);
        // Reports the one-column mode 101, matching the starting value of viewMode.
        activity.updateViewState(101);
        Logger.log(tag,"onAttach: "+context.getClass().getSimpleName());
        // GlobalState.itemList starts as a fresh empty list on each attach until a load replaces
        // it in onPostExecute.
        GlobalState.itemList = null;
        GlobalState.itemList = new ArrayList<>();
    }

}
