/*
 * Lists the device's videos from the MediaStore, first as one entry per folder and then as the
 * videos of a chosen folder, and opens RemotePlayerActivity for a tapped video. Once the
 * interstitial started in onCreateView closes, a LoadVideosTask with an empty folder builds the
 * folder list through queryVideos. showVideos then starts a second task for the first folder,
 * which fills the video list. Folder taps load that folder the same way, and video taps check
 * Wi-Fi and the connected device first. The callbacks and tasks share the videos, mediaType,
 * viewType and adapter fields, and each loaded list is published to GlobalState.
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

import com.castsdk.device.ConnectableDevice;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.RemotePlayerActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.BackgroundTask;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import app.adapters.VideoAdapter;

import listeners.DocumentListener;

import model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * Tag for most of this class's Logger calls; a few calls use their own literal tags instead.
     */
    String logTag = "VideoFragment";

    /**
     * Set in onAttach by casting the context, so only a MediaActivity can host this fragment; any
     * other host throws ClassCastException there. It is used for dialogs, ads, resources and the
     * content resolver.
     */
    private MediaActivity activity;


    RecyclerView videoRecycler;
    RecyclerView albumRecycler;
    FrameLayout adsContainer;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * The list currently shown or being loaded. onPreExecute replaces it with an empty list while
     * a task runs, so a showVideos call in that window hides both recyclers. onPostExecute then
     * swaps in the loaded list.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> videos;
    /**
     * The last adapter built by showVideos, for either recycler. After the first folder's videos
     * load, it is the video adapter, and sortVideos refreshes only this one.
     */
    VideoAdapter adapter;
    private DialogHelper dialogHelper;

    /**
     * 101 lays the video list out in one column and 102 in two; onViewToggle and onItemAction
     * switch between them.
     */
    private int viewType = 101;
    /**
     * 7 while the folder list is current and 1 once a folder's videos are; showVideos and
     * LoadVideosTask keep it up to date.
     */
    private int mediaType = 7;


    /**
     * Set to the hosting activity in onAttach; every call on it is null-checked.
     */
    DocumentListener listener;



    /**
     * Forces the single-column layout and rerenders the current list once the interstitial closes.
     * If mediaType is still 7, showVideos also starts another load of the first folder's videos.
     * Nothing happens while videos is null.
     */
    @Override
    public void onViewToggle() {

        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                if (videos != null) {
                    viewType = 101;
                    if (listener != null)
                        listener.onViewModeChanged(viewType);
                    showVideos(videos, mediaType, viewType);

                }

            }
        });

    }

    /**
     * Works like onViewToggle but switches to the two-column grid (viewType 102), telling the
     * listener about the new mode before rerendering.
     */
    @Override
    public void onItemAction() {


        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                if (videos != null) {
                    viewType = 102;
                    if (listener != null)
                        listener.onViewModeChanged(viewType);
                    showVideos(videos, mediaType, viewType);

                }

            }
        });


    }

    /**
     * Each choice stores its sort type in the preferences before sorting, so the stored value and
     * the shown order agree: 1 sorts by name, 2 by date ascending and 3 by date descending. No
     * dialog appears until onCreateView has created dialogHelper.
     */
    @Override
    public void onSortRequested() {

        if (dialogHelper != null)
            dialogHelper.showSortByDialog(activity, 1, new DialogHelper.StorageChoiceListener() {
                @Override
                public void onName(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setVideoSortingType(1);
                    sortVideos(1);

                }

                @Override
                public void onDateDesc(Dialog dialog) {

                    MyApplication.Companion.getApplication().getPrefs().setVideoSortingType(3);
                    sortVideos(3);

                }

                @Override
                public void onDate(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setVideoSortingType(2);
                    sortVideos(2);

                }
            });

    }

    /**
     * Every task loads into its own list and hands it to the fragment's videos field in
     * onPostExecute, so overlapping tasks do not read each other's lists.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideosTask extends BackgroundTask<Void, Integer> {
        /**
         * Bucket id to load. An empty string requests the folder list, and queryVideos treats
         * "ALL" as every folder.
         */
        private String folder;
        /**
         * Filled by doInBackground and read only in onPostExecute, which assigns it to videos.
         */
        private ArrayList<MediaItem> loaded;

        LoadVideosTask(String folder) {

            this.folder = folder;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            videos = new ArrayList<>();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // The returned -1 is not used by onPostExecute.
            loaded = queryVideos(folder);

            return -1;
        }

        @Override
        public void onPostExecute(Integer integer) {

            super.onPostExecute(integer);
            // queryVideos returns a list on every path, so videos is not null here and the size
            // check below cannot fail on null.
            videos = loaded;

            if (videos.size() > 0) {

                if (listener != null)
                    listener.onCastStateChanged();
                // Both global fields point at the same list object as videos, so sorting videos in
                // place also reorders them until the next load replaces it.
                GlobalState.selectedItems = videos;
                GlobalState.itemList = videos;
                albumRecycler.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);

                // A non-empty folder means a single folder was opened and its videos are shown
                // (mediaType 1). An empty folder means the folder list is shown (mediaType 7).
                if (folder != null && !folder.equalsIgnoreCase("")) {

                    Logger.log("service123_", String.valueOf(GlobalState.currentItem));

                    mediaType = 1;
                    if (listener != null)
                        listener.setBackButtonVisible(true);
                    showVideos(videos, mediaType, viewType);
                } else {

                    mediaType = 7;
                    if (listener != null)
                        listener.setBackButtonVisible(false);
                    showVideos(videos, mediaType, viewType);

                }


            } else {


                // With no results, both recyclers are hidden, the empty message is shown, the cast
                // buttons are hidden and the listener hears that loading ended with nothing. Any
                // exception in these steps is printed and dropped.
                try {
                    if (listener != null) {
                        listener.onItemsLoaded(false);
                        listener.hideCastButtons();
                    }
                    albumRecycler.setVisibility(View.GONE);
                    videoRecycler.setVisibility(View.GONE);
                    noMediaLayout.setVisibility(View.VISIBLE);
                    noMediaText.setText(activity.getResources().getString(R.string.str_no_video_found));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }


    /**
     * Handles taps on a single video. After the interstitial closes, it needs Wi-Fi and then a
     * device that is connected, or GlobalState.isShowingAd set. Otherwise it shows the matching
     * dialog instead of playing.
     */
    VideoAdapter.VideoPlayListener itemPlayListener = new VideoAdapter.VideoPlayListener() {


        @Override
        public void onItemClick(int position, MediaItem videoItem) {

            CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {

                    if (Logger.isWifiConnected(activity)) {

                        ConnectableDevice connectedDevice = GlobalState.connectedDevice;
                        if (connectedDevice != null && (connectedDevice.isConnected() || GlobalState.isShowingAd)) {
                            playVideo(position);
                        } else {
                            // The dismiss callback is empty, so closing this dialog just leaves
                            // the list as it is.
                            dialogHelper.showDeviceConnectionDialog(activity,
                                    activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                                        @Override
                                        public void onCancel(Dialog dialog) {


                                        }
                                    });

                        }
                    } else {
                        // The only action offered is opening the system Wi-Fi settings; nothing is
                        // retried afterwards.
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
     * Handles taps on a folder entry. After the interstitial, the title changes only for a folder
     * name that is neither empty nor the text "null". Loading is then signalled and the folder's
     * bucket id is loaded; that task's onPostExecute sees a non-empty folder and shows the videos
     * with mediaType 1.
     */
    VideoAdapter.VideoClickListener bucketClickListener = new VideoAdapter.VideoClickListener() {

        @Override
        public void onItemClick(int position, MediaItem videoItem) {

            CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {


                    if (videoItem.getFolderName() != null && !videoItem.getFolderName().isEmpty() && !videoItem.getFolderName().equalsIgnoreCase("")
                            && !videoItem.getFolderName().equalsIgnoreCase("null")
                    )
                        if (listener != null)
                            listener.onTitleChanged("" + videoItem.getFolderName());
                    Logger.log(logTag, "bucket_listener: " + videoItem.getBucketId());


                    if (listener != null)
                        listener.onItemsLoaded(true);

                    // Each tap starts a fresh task, and a task still running is not cancelled, so
                    // whichever finishes last sets videos.
                    new LoadVideosTask(videoItem.getBucketId()).execute();


                }
            });


        }

    };

    public void setDocumentListener(DocumentListener listener) {
        this.listener = listener;


    }

    /**
     * The remote playback preference is set to true before the device check, so it stays true even
     * when no activity is started. Only the tap position goes into the intent, not the item
     * itself.
     */
    private void playVideo(int position) {

        MyApplication.Companion.getApplication().getPrefs().setRemotePlayback(true);

        if (GlobalState.connectedDevice != null || GlobalState.isShowingAd) {


            Intent intent = new Intent(activity, RemotePlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "video");
            intent.putExtra("remoteorlocal", true);

            startActivity(intent);


        }

    }


    /**
     * Wires the fragment and activity both ways: the activity takes this fragment as its
     * MediaListener and becomes its DocumentListener. The activity is told view state 101 to match
     * the initial viewType. GlobalState.itemList is reset to an empty list, so no earlier list
     * remains until a load publishes one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MediaActivity) context;

        activity.setListener(this);
        setDocumentListener(activity);

        activity.updateViewState(101);
        Logger.log(logTag, "onAttach: " + context.getClass().getSimpleName());

        GlobalState.itemList = null;
        GlobalState.itemList = new ArrayList<>();


    }


    /**
     * Binds the views and creates dialogHelper, then starts the first load only from the
     * interstitial's closed callback, so nothing is listed until that callback runs. mediaType is
     * set to 7 there because the empty folder asks for the folder list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);


        // Set before any task finishes, so the toggle and sort handlers find a list rather than
        // null.
        videos = new ArrayList<>();

        dialogHelper = new DialogHelper(activity);
        albumRecycler = view.findViewById(R.id.recyclerVideoAlbum);
        videoRecycler = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);


        CustomAdsManager.instance.showInterstitial(activity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {


                mediaType = 7;

                if (listener != null)
                    listener.onItemsLoaded(true);

                new LoadVideosTask("").execute();

            }
        });

        return view;


    }

    /**
     * Dismisses any dialog the helper still shows, so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null)
            dialogHelper.dismiss();
    }


    /**
     * Sorts the videos field in place and refreshes the current adapter. Dates are compared as
     * text, ascending for 2 and descending for 3, with missing dates at the oldest end. An
     * exception from the sort is printed, and the adapter is still notified.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortVideos(int sortType) {
        if (videos != null) {

            try {
                Collections.sort(videos, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem t0, MediaItem t1) {
                        if (sortType == 1) {
                            Logger.log(logTag, "compare: " + t0.getTitle() + " =  " + t1.getTitle());
                            // Null titles go first: for titles null and "Beta", comparing null
                            // with "Beta" returns -1, and "alpha" against "Beta" compares ignoring
                            // case, giving null, "alpha", "Beta".
                            if (t0.getTitle() == null || t1.getTitle() == null)
                                return t0.getTitle() == null ? (t1.getTitle() == null ? 0 : -1) : 1;
                            return t0.getTitle().compareToIgnoreCase(t1.getTitle());
                        } else if (sortType == 2) {
                            // A missing date counts as the oldest.
                            if (t1.getDateAdded() == null || t1.getDateAdded().isEmpty())
                                return (t0.getDateAdded() == null || t0.getDateAdded().isEmpty()) ? 0 : 1;
                            // Reached only when t1 has a date. If t0 lacks one, the code falls
                            // through to -1 and places t0 first, which is the oldest end for
                            // ascending order.
                            if (t0.getDateAdded() != null && !t0.getDateAdded().isEmpty()) {
                                return t0.getDateAdded().compareToIgnoreCase(t1.getDateAdded());
                            }
                        } else if (sortType == 3) {
                            // For descending order, a missing date on t0 returns 1, placing it
                            // after any dated item, so undated videos end up last.
                            if (t0.getDateAdded() == null || t0.getDateAdded().isEmpty())
                                return (t1.getDateAdded() == null || t1.getDateAdded().isEmpty()) ? 0 : 1;
                            // When t1 has no date, this falls through to -1 and puts the dated t0
                            // first.
                            if (t1.getDateAdded() != null && !t1.getDateAdded().isEmpty()) {
                                return t1.getDateAdded().compareToIgnoreCase(t0.getDateAdded());
                            }
                        }
                        return -1;

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only the adapter in this field is refreshed, whichever recycler it belongs to.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    // mediaType 7 shows the folder list, 1 the videos of a folder; viewType 102 uses a two-column grid
    @SuppressLint("LongLogTag")
    public void showVideos(ArrayList<MediaItem> videos, int mediaType, int viewType) {
        this.mediaType = mediaType;
        if (videos != null && !videos.isEmpty()) {
            albumRecycler.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.VISIBLE);
            // Only 7 and 1 change the adapters. With any other mediaType the recyclers are made
            // visible but keep their previous contents.
            if (mediaType == 7) {
                // Records which kind of list was built last.
                GlobalState.listType = 7;
                // Folder entries always use one vertical column; viewType is only passed on to the
                // adapter.
                albumRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                adapter = new VideoAdapter(activity, videos, 7, viewType);
                adapter.setClickListener(bucketClickListener);
                albumRecycler.setAdapter(adapter);
                // After the folder list is shown, the videos of the first folder are loaded at
                // once. That task finishes in onPostExecute with mediaType 1 and fills
                // videoRecycler, so both lists are visible together.
                new LoadVideosTask(videos.get(0).getBucketId()).execute();


            } else if (mediaType == 1) {

                GlobalState.listType = 1;

                // 102 gives two columns and any other value one.
                if (viewType == 102) {
                    videoRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
                } else {
                    videoRecycler.setLayoutManager(new GridLayoutManager(activity, 1));
                }
                adapter = new VideoAdapter(activity, videos, 1, viewType);
                adapter.setPlayListener(itemPlayListener);
                videoRecycler.setAdapter(adapter);

            }

        } else {
            // A null or empty list hides both recyclers and leaves the adapters as they were.
            videoRecycler.setVisibility(View.GONE);
            albumRecycler.setVisibility(View.GONE);
        }


    }

    // An empty bucket id lists one entry per folder; otherwise the videos of that folder, or of all folders for "ALL"
    public ArrayList<MediaItem> queryVideos(String bucketID) {
        // Filled and returned on every path, including when the query gives no cursor, so callers
        // never receive null.
        ArrayList<MediaItem> videos = new ArrayList<>();
        ContentResolver contentResolver = activity.getContentResolver();

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ArrayList<String> bucketIds = new ArrayList<>();

        // Reads every video row, newest first by date added. The bucket filter is applied row by
        // row in the loop, not in the query.
        Cursor videoCursor = contentResolver.query(videoUri, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");


        if (videoCursor != null) {
            int i = 0;
            try {
                // Column indexes are looked up again for every row. A missing
                // getColumnIndexOrThrow column, or a failed number parse below, ends the whole
                // scan through the catch, and the items added so far are returned.
                while (videoCursor.moveToNext()) {
                    final int bucketColumnIndex = videoCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    final int mediaColumnIndex = videoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int bucketColumnNameIndex = videoCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                    final int nameColumnIndex = videoCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    final int idColumnIndex = videoCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);

                    final int mimeColumnIndex = videoCursor
                            .getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                    final int dateColumnIndex = videoCursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

                    final int pathColumnIndex = videoCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    final int durationColumnIndex = videoCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    final int sizeColumnIndex = videoCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    final int heightColumnIndex = videoCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                    final int widthColumnIndex = videoCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);


                    final String rowBucketId = videoCursor.getString(bucketColumnIndex);
                    final long fileId = videoCursor.getLong(idColumnIndex);
                    final String file_name = videoCursor.getString(nameColumnIndex);

                    Logger.log(logTag, "getVideosOrDir: " + bucketColumnNameIndex);
                    final String bucketName = videoCursor.getString(bucketColumnNameIndex);
                    final String thumbnailImagePath = videoCursor.getString(mediaColumnIndex);
                    final String filePath = videoCursor.getString(pathColumnIndex);
                    final String file_date = videoCursor.getString(dateColumnIndex);
                    final String mime_type = videoCursor.getString(mimeColumnIndex);
                    final String file_duration = videoCursor.getString(durationColumnIndex);
                    final String file_size = videoCursor.getString(sizeColumnIndex);
                    final String width = videoCursor.getString(widthColumnIndex);
                    final String height = videoCursor.getString(heightColumnIndex);


                    // Folder mode. Because rows come newest first, each folder's entry takes its
                    // thumbnail and path from its newest video, and folders appear in the order of
                    // their newest video. For rows in buckets A, B, A the result is A then B, each
                    // with its own row count from Logger.countRows.
                    if (bucketID == null || bucketID.isEmpty()) {
                        if (!bucketIds.contains(rowBucketId)) {
                            bucketIds.add(rowBucketId);
                            int count = Logger.countRows(activity, videoUri, "bucket_id =?", rowBucketId);

                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setType(7);
                            mediaItem.setFolderName(bucketName);
                            mediaItem.setBucketId(String.valueOf(rowBucketId));
                            mediaItem.setThumbnailPath(thumbnailImagePath);
                            mediaItem.setPath(String.valueOf(filePath));
                            mediaItem.setCount(String.valueOf(count));

                            videos.add(mediaItem);


                        }
                    }


                    if (bucketID != null && !bucketID.isEmpty()) {

                        // A folder id must match exactly, while "ALL" is compared ignoring case
                        // and takes every row.
                        if (bucketID.equals(rowBucketId) || bucketID.equalsIgnoreCase("ALL")) {



                            MediaItem item = GlobalState.currentItem;
                            if (item != null) {

                                thumbnailImagePath.equalsIgnoreCase(item.getThumbnailPath());

                            }
                            Logger.log("convertMili123_str", i + "  :  " + width + "*" + height);


                            // i counts only the rows that matched, so position is the item's index
                            // in the returned list: the first match gets 0 even if earlier rows
                            // were skipped.
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setType(1);
                            mediaItem.setPosition(i);
                            mediaItem.setTitle(file_name);
                            mediaItem.setFolderName(bucketName);
                            mediaItem.setThumbnailPath(thumbnailImagePath);
                            mediaItem.setPath(String.valueOf(filePath));
                            mediaItem.setId(String.valueOf(fileId));
                            mediaItem.setMimeType(mime_type);
                            // The duration text is parsed as milliseconds for
                            // Logger.formatMillisToHms; a missing value becomes "00:00".
                            if (file_duration != null && !file_duration.equalsIgnoreCase("null")) {

                                long duration =
                                        Long.parseLong(file_duration);


                                mediaItem.setDuration(Logger.formatMillisToHms(duration));
                            } else {
                                mediaItem.setDuration("00:00");
                            }

                            // Size is formatted by Logger.formatFileSize, and a missing size gets
                            // the text "00:00".
                            if (file_size != null && !file_size.equalsIgnoreCase("null")) {

                                mediaItem.setSize(Logger.formatFileSize(Long.parseLong(file_size)));
                            } else {
                                mediaItem.setSize("00:00");
                            }
                            // The date is kept as the raw column string, which sortVideos compares
                            // as text.
                            mediaItem.setDateAdded(file_date);
                            videos.add(mediaItem);

                            i++;

                        }

                    }

                }
            } catch (Exception e) {
                Logger.log("bucket1234_eeeeeeeee", String.valueOf(e));
            } finally {
                // The cursor is closed whether or not the scan failed.
                videoCursor.close();
            }
            return videos;
        }

        return videos;
    }


}
