/*
 * Lists the device's audio from MediaStore, either as one tile per album bucket or as a list or
 * grid of tracks, and starts playback of a tapped track on the connected device through
 * RemotePlayerActivity. onAttach registers the fragment with its host MediaActivity. onCreateView
 * waits for an interstitial to close and then runs LoadAudioTask("ALL"). The task fills a list in
 * doInBackground and applies it in onPostExecute: it publishes the list to GlobalState, picks the
 * album or track mode and calls showMediaList, which builds a new adapter and reapplies the saved
 * sort order. The mediaList, mediaType and viewType fields hold the state that these steps, the
 * click listeners and the host's toolbar callbacks all share.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MediaBucketAdapter;

import com.castsdk.device.ConnectableDevice;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.RemotePlayerActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.BackgroundTask;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import listeners.DocumentListener;
import model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements MediaActivity.MediaListener, so the host's view, sort and item actions reach
 * onItemAction, onSortRequested and onViewToggle once onAttach has registered this fragment with
 * setListener.
 */
public class AudioFragment extends Fragment implements MediaActivity.MediaListener {

    MediaActivity activity;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> mediaList;
    DocumentListener callback;
    MediaBucketAdapter adapter;
    FrameLayout adsContainer;
    private DialogHelper dialogs;
    String tag = "AudioFragment";
    /**
     * 101 shows tracks in a one-column grid and 102 in a two-column grid. Album mode always uses
     * two columns, but the value is still passed to the adapter.
     */
    private int viewType = 101;
    /**
     * 3 means track items and 6 means album items. The same codes are passed to MediaBucketAdapter
     * and stored in GlobalState.listType.
     */
    private int mediaType = 3;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MediaActivity. The stored
        // activity is later used for the content resolver, the dialogs and the intents.
        activity = (MediaActivity) context;
        activity.setListener(this);
        setCallback(activity);
        activity.updateViewState(101);
        Logger.log(tag, "onAttach: "+context.getClass().getSimpleName());
        // Replaces the shared list with a new empty one, so no list from an earlier screen is
        // visible through GlobalState before this fragment's load finishes.
        GlobalState.itemList=null;
        GlobalState.itemList=new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        mediaList=new ArrayList<>();
        dialogs=new DialogHelper(activity);
        recyclerView=view.findViewById(R.id.recyclerView);
        adsContainer=view.findViewById(R.id.ads_container);

        noMediaLayout=(LinearLayout)view.findViewById(R.id.linear_no_media);
        noMediaText=(TextView)view.findViewById(R.id.txt_not_media_found);

        // Nothing is queried until CustomAdsManager calls onAdClosed, because the first load runs
        // inside that callback.
        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                mediaType=3;
                if (callback!=null) {
                    callback.onItemsLoaded(true);
                }
                if (callback!=null) {
                    callback.onItemsLoaded(false);
                    callback.hideCastButtons();
                }
                if (callback!=null) {
                    callback.setBackButtonVisible(false);
                }
                // "ALL" selects every track, so the first screen is the track list: onPostExecute
                // sets mode 3 for any non-empty query.
                new LoadAudioTask("ALL").execute();
            }
        });


        return view;
    }



    /**
     * Handles taps on album tiles by reloading with that album's bucket id. onPostExecute then
     * switches to track mode and shows the back button.
     */
    MediaBucketAdapter.OnBucketAlbumClickListener itemClickListener=new MediaBucketAdapter.OnBucketAlbumClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onItemClick(int position, MediaItem mediaItem) {

            CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    String displayName = mediaItem.getFolderName();
                    // The title changes only for a real folder name. A null name, an empty name or
                    // the literal text "null" leaves the current title in place.
                    if (displayName != null && !displayName.isEmpty() && !displayName.equalsIgnoreCase("") && !displayName.equalsIgnoreCase("null")) {
                        if (callback != null) {
                            callback.onTitleChanged("" + mediaItem.getFolderName());
                        }
                    }

                    if (callback != null) {
                        callback.onItemsLoaded(true);
                    }
                    new LoadAudioTask(mediaItem.getBucketId()).execute();

                }
            });


        }
    };


    /**
     * Handles taps on tracks. Playback needs Wi-Fi plus a connected device, or an ad currently
     * showing; otherwise the matching dialog explains what is missing.
     */
    MediaBucketAdapter.OnBucketAudioClickListener itemPlayListener=new MediaBucketAdapter.OnBucketAudioClickListener() {
        @Override
        public void onItemClick(int position, MediaItem mItem) {
            CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (Logger.isWifiConnected(activity)) {
                        ConnectableDevice device = GlobalState.connectedDevice;
                        if (device != null && (device.isConnected() || GlobalState.isShowingAd)) {
                            playMedia(position);
                        } else {
                            dialogs.showDeviceConnectionDialog(activity,activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });

                        }

                    } else {
                        dialogs.showWifiDisconnectedDialog(activity, new DialogHelper.DismissCallback() {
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
     * Records that ads were shown, then opens the player with the tapped adapter position and the
     * "audio" media type.
     */
    private void playMedia(int position) {
        MyApplication.Companion.getApplication().getPrefs().setAdsShown(true);
        // Checks again, so with no device and no ad showing, nothing is launched.
        if (GlobalState.connectedDevice != null || GlobalState.isShowingAd) {
                Intent mIntent = new Intent(activity, RemotePlayerActivity.class);
                mIntent.putExtra("position", position);
                mIntent.putExtra("media_type", "audio");
                mIntent.putExtra("remoteorlocal", true);
                startActivity(mIntent);

        }
    }

    /**
     * Switches tracks to the two-column grid (102) and rebuilds the adapter.
     */
    @Override
    public void onItemAction() {

        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // mediaList is null only before onCreateView. During a load it is an empty list,
                // so showMediaList just hides the RecyclerView.
                if (mediaList != null) {
                    viewType = 102;
                    if (callback != null) {
                        callback.onViewModeChanged(viewType);
                    }
                    showMediaList(mediaList, mediaType, viewType);

                }

            }
        });
    }

    @Override
    public void onSortRequested() {

        // dialogs is created in onCreateView, so a sort request that arrives before then is
        // ignored.
        if (dialogs!=null) {
            // Sort codes: 1 is by name, 2 by date ascending, 3 by date descending. Each choice is
            // saved in prefs before it is applied, so showMediaList can reapply it after each
            // rebuild.
            dialogs.showSortByDialog(activity, mediaType, new DialogHelper.StorageChoiceListener() {
                @Override
                public void onName(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setAudioSortingType(1);
                    sortMediaList(1);
                }

                @Override
                public void onDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setAudioSortingType(3);
                    sortMediaList(3);
                }

                @Override
                public void onDate(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setAudioSortingType(2);
                    sortMediaList(2);
                }
            });
        }
    }

    /**
     * Switches tracks back to the one-column list (101) and rebuilds the adapter.
     */
    @Override
    public void onViewToggle() {
        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaList != null) {
                    viewType = 101;
                    if (callback != null) {
                        callback.onViewModeChanged(viewType);
                    }
                    showMediaList(mediaList, mediaType, viewType);

                }

            }
        });
    }

    // An empty filter yields one entry per album; otherwise the tracks of the given bucket (or of all buckets for "ALL").
    public ArrayList<MediaItem> loadAudioFiles(String filter) {
        ArrayList<MediaItem> audioFileInfoList = new ArrayList<>();

        ContentResolver contentResolver = activity.getContentResolver();
        // Rows come newest first by date_added, so track positions follow that order until a sort
        // is applied.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null , "date_added DESC");

        if (cursor != null) {

            // Counts only the tracks actually added, so positions stay contiguous. For example,
            // rows A (3 min), B (no duration) and C (2 min) give A position 0 and C position 1,
            // and B is dropped.
            int index = 0;
            // Keeps one album entry per bucket id. Because rows arrive newest first, the newest
            // track of each bucket supplies the album's title, path and artist.
            ArrayList<String> listAlbums=new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    int bucket_id_column = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
                    int data_column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int bucket_name_column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int display_name_column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    int media_column_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int mime_type_column = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                    int dateColumn_id = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // missing. The catch below then ends the loop on the first row, and the method
                    // returns an empty list.
                    int duration_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
                    int column_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int size_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                    String bucketId = cursor.getString(bucket_id_column);
                    long fileId = cursor.getLong(media_column_id);
                    String displayName=cursor.getString(display_name_column);
                    String bucketName=cursor.getString(bucket_name_column);
                    String path=cursor.getString(data_column);
                    String dateTime=cursor.getString(dateColumn_id);
                    String mimeType=cursor.getString(mime_type_column);
                    String trackDuration=cursor.getString(duration_column);
                    String artistName=cursor.getString(column_artist);
                    String fileSize=cursor.getString(size_column);



                    // Album entries are built only when the filter is null or empty. Any non-empty
                    // filter skips this block.
                    if ((filter == null || filter.isEmpty() || filter.equals("")) && !listAlbums.contains(bucketId)) {
                        listAlbums.add(bucketId);

                        // The album's count is the number of MediaStore audio rows whose BUCKET_ID
                        // equals this bucket id.
                        int countRows = Logger.countRows(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.BUCKET_ID+" =?", bucketId);
                        MediaItem mediaMetaData = new MediaItem();
                        mediaMetaData.setType(6);
                        mediaMetaData.setFolderName(bucketName);
                        mediaMetaData.setTitle(displayName);
                        mediaMetaData.setBucketId(String.valueOf(bucketId));
                        mediaMetaData.setPath(path);
                        mediaMetaData.setArtist(artistName);
                        mediaMetaData.setCount(String.valueOf(countRows));
                        audioFileInfoList.add(mediaMetaData);
                    }

                    if (filter != null && !filter.isEmpty()) {
                        // The bucket id must match exactly, while "ALL" matches in any letter case
                        // and lets every row through.
                        if (!filter.equals(bucketId) && !filter.equalsIgnoreCase("ALL")) {
                            continue;
                        }

                        MediaItem currentMedia = GlobalState.currentItem;
                        if (currentMedia != null) {
                            boolean isFiltered = path.equalsIgnoreCase(currentMedia.getPath());
                        }
                        MediaItem mediaMetaData = new MediaItem();
                        mediaMetaData.setType(3);
                        mediaMetaData.setPosition(index);
                        mediaMetaData.setTitle(displayName);
                        mediaMetaData.setFolderName(bucketName);
                        mediaMetaData.setPath(path);
                        mediaMetaData.setId(String.valueOf(fileId));
                        mediaMetaData.setMimeType(mimeType);


                        // DURATION is in milliseconds. A non-numeric value makes Long.parseLong
                        // throw NumberFormatException, which ends the whole loop at the catch and
                        // keeps only the tracks added so far.
                        if (trackDuration != null && !trackDuration.equalsIgnoreCase("null")) {
                            mediaMetaData.setDuration(Logger.formatMillisToHms(Long.parseLong(trackDuration)));
                        } else {
                            mediaMetaData.setDuration("00:00");
                        }

                        if (fileSize != null && !fileSize.equalsIgnoreCase("null")) {
                            mediaMetaData.setSize(Logger.formatFileSize(Long.parseLong(fileSize)));
                        } else {
                            mediaMetaData.setSize("00:00");
                        }

                        mediaMetaData.setArtist(artistName);


                        mediaMetaData.setDateAdded(dateTime);
                        // Tracks whose formatted duration equals "00:00" are left out. This
                        // includes every track without a stored duration, since those get "00:00"
                        // above.
                        if (mediaMetaData.getDuration().equals("00:00")) {
                        } else {
                            audioFileInfoList.add(mediaMetaData);
                            index = index + 1;
                        }

                    }

                }
            } catch (Exception e) {
                // Any exception stops the loop and returns the entries gathered so far. The
                // finally block closes the cursor either way.
                Logger.log("bucket1234_eeeeeeeee", String.valueOf(e));
            } finally {
                cursor.close();
            }
        }


        return audioFileInfoList;

    }

    /**
     * Sorts the mediaList field in place, not a copy. After a load, GlobalState.itemList and
     * selectedItems point to this same list object, so they are reordered too. The adapter is then
     * notified to redraw.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMediaList(final int sType) {
        if (mediaList != null) {
            try {
                Collections.sort(mediaList, new Comparator<MediaItem>() {

                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        if (sType == 1) {
                            Logger.log(tag, "compare: " + o1.getTitle() + " =  " + o2.getTitle());
                            // A null title throws NullPointerException inside the sort. The catch
                            // below handles it, and the adapter is still notified.
                            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        } else if (sType == 2) {
                            // Dates are compared as text. An item without a date is ordered first
                            // (last in mode 3).
                            if (o2.getDateAdded() == null || o2.getDateAdded().isEmpty())
                                return (o1.getDateAdded() == null || o1.getDateAdded().isEmpty()) ? 0 : 1;
                            if (o1.getDateAdded() != null && !o1.getDateAdded().isEmpty()) {
                                return o1.getDateAdded().compareToIgnoreCase(o2.getDateAdded());
                            }
                            return -1;
                        } else if (sType == 3) {
                            // Mirrors mode 2 with the operands swapped: later date text comes
                            // first, and items with no date come last.
                            if (o1.getDateAdded() == null || o1.getDateAdded().isEmpty())
                                return (o2.getDateAdded() == null || o2.getDateAdded().isEmpty()) ? 0 : 1;
                            if (o2.getDateAdded() != null && !o2.getDateAdded().isEmpty()) {
                                return o2.getDateAdded().compareToIgnoreCase(o1.getDateAdded());
                            }
                            return -1;
                        } else {
                            return -1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any open dialog so it doesn't outlive the fragment's view.
        if (dialogs!=null){
            dialogs.dismiss();
        }
    }

    /**
     * query is a bucket id, "ALL" or empty, and it is passed unchanged to loadAudioFiles.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAudioTask extends BackgroundTask<Void,Integer> {
        private String query;
        private ArrayList<MediaItem> loaded;
        LoadAudioTask(String query){
            this.query=query;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list before loading, so toolbar actions that run during the load
            // see an empty list instead of the previous one.
            mediaList=new ArrayList<>();
        }

        @Override
        public Integer doInBackground(Void... voids) {

            // Fills this task's own list. onPostExecute hands it to the field, so each load shows
            // the list it loaded.
            loaded=loadAudioFiles(query);

            return -1;

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The loaded list is never null, because loadAudioFiles always returns a list.
            mediaList=loaded;

            // A non-empty result is published to GlobalState and shown. An empty result shows the
            // "no audio" layout and hides the cast buttons.
            if (mediaList.size()>0){
                GlobalState.selectedItems = mediaList;
                GlobalState.itemList = mediaList;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                if (callback!=null){
                    callback.onCastStateChanged();
                    callback.onItemsLoaded(true);
                }

                // Any non-empty query, "ALL" included, means tracks: mode 3, the one-column view
                // and a visible back button. An empty query means albums and keeps the current
                // viewType.
                if (query!=null&& !query.equalsIgnoreCase("")){
                    Logger.log("service123_", String.valueOf(GlobalState.currentItem));
                    mediaType=3;
                    if (callback!=null){
                        callback.setBackButtonVisible(true);
                    }
                    viewType=101;
                    showMediaList(mediaList,mediaType,viewType);


                }else {
                    mediaType=6;
                    if (callback!=null){
                        callback.setBackButtonVisible(false);
                    }
                    showMediaList(mediaList,mediaType,viewType);
                }

            }else {
                try {
                    if (callback != null) {
                        callback.onItemsLoaded(false);
                        callback.hideCastButtons();
                    }
                    recyclerView.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                    // Wrapped in try so that a failure while updating these views is only logged.
                    noMediaText.setText(activity.getResources().getString(R.string.str_no_audio_found));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }

    }

    /**
     * Rebuilds the adapter on every call and reapplies the saved sort. mediaType is updated even
     * when the list is empty, in which case only the RecyclerView is hidden.
     */
    @SuppressLint("LongLogTag")
    public void showMediaList(ArrayList<MediaItem> mediaList, int mType, int vType){
        mediaType=mType;
        if (mediaList!=null && !mediaList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Album mode (6) is always a two-column grid, and only album clicks are wired here.
            // Track mode (3) uses two columns for 102 and one for any other value.
            if (mType == 6) {
                GlobalState.listType=6;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new MediaBucketAdapter(activity, mediaList, 6, vType);
                adapter.setAlbumClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
            } else if (mType == 3) {
                GlobalState.listType=3;
                if (vType == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    adapter = new MediaBucketAdapter(activity, mediaList, 3, vType);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                    adapter = new MediaBucketAdapter(activity, mediaList, 3, vType);
                    recyclerView.setAdapter(adapter);
                }

                adapter.setAudioClickListener(itemPlayListener);
            }


            int sortType=MyApplication.Companion.getApplication().getPrefs().getAudioSortingType();
            // sortMediaList sorts the field, not the parameter. Every caller in this class passes
            // the field, so the shown list is the one that gets sorted.
            sortMediaList(sortType);
        }else {
            recyclerView.setVisibility(View.GONE);

        }

    }

    /**
     * Called from onAttach with the host activity. Every use of callback checks it for null first.
     */
    public void setCallback(DocumentListener callback) {
        this.callback = callback;
    }

}
