/*
 * Lists the document entries stored in AppDatabase, lets the user add a new document from the
 * system file picker, and sends a document's page images to ImagePlayerActivity. onResume calls
 * loadDocuments, which reads the database and hands the entries to showDocuments; that method
 * builds the DocumentAdapter and applies the saved sort. Tapping an entry goes through an
 * interstitial and Wi-Fi and device checks, then loadFromFolder collects the page images and
 * saveDocument records the entry. Picking a file goes through onActivityResult and downloadFile,
 * which also ends in saveDocument. The methods share documentList, progressDialog and the
 * GlobalState lists, and saveDocument opens the player only if GlobalState.itemList has been
 * filled first.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DocumentAdapter;

import com.castsdk.device.ConnectableDevice;
import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.PathUtil;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import app.pdfconvert.RemoteConverter;

import listeners.DocumentListener;

import models.DocumentEntity;
import model.MediaItem;

import com.elbelio.smartremote.rokuremote.database.AppDatabase;

import ads.NativeAdStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Lists the document picks saved in AppDatabase and opens them in ImagePlayerActivity as page
 * images. Every entry point requires the hosting activity to be a MediaActivity, because onAttach
 * casts the context to that type.
 */
public class DocumentFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * Log tag for the Logger.log calls in downloadFile, saveDocument and onAttach; loadFromFolder
     * logs under "Files" instead.
     */
    private static String TAG = "DocumentFragment";
    /**
     * Entries shown in the list. loadDocuments replaces it, saveDocument appends to it,
     * sortDocuments reorders it in place, and showDocuments passes it to the adapter and
     * GlobalState.selectedItems.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> documentList;

    /**
     * Recreated on each showDocuments call in view mode 8 or 4; sortDocuments notifies it only
     * when it is non-null.
     */
    DocumentAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * The only wait dialog. showProgressDialog dismisses any showing instance before building a
     * new one, and downloadFile's finish callback, saveDocument and onDestroyView dismiss it.
     */
    Dialog progressDialog;
    FrameLayout adsContainer;
    /**
     * Set to the hosting MediaActivity in onAttach; every call on it is null-checked.
     */
    DocumentListener documentListener;
    LinearLayout pickFileLayout;

    /**
     * 4 selects the tap layout with one or three columns, and 8 selects the two-column long-press
     * layout. loadDocuments and saveDocument reset it to 4 before showing the list, and
     * onSortRequested passes it to the sort dialog.
     */
    private int viewMode = 4;
    /**
     * 102 gives three grid columns in view mode 4, and any other value gives one. This class only
     * reads it.
     */
    private int layoutMode = 101;
    /**
     * Set when the native ad load in onCreateView succeeds; showProgressDialog shows it only in
     * dialogs created after that.
     */
    NativeAd nativeAd;
    /**
     * Replaced on every downloadFile call.
     */
    RemoteConverter fileDownloader;
    /**
     * Created in onCreateView and dismissed in onDestroyView; onSortRequested checks it for null
     * because it can run before the view exists.
     */
    DialogHelper dialogHelper;

    public DocumentFragment() {
    }

    /**
     * Tap flow for mode 4: the interstitial is shown first, and only after it closes are Wi-Fi and
     * the cast device checked, so the check reflects the state at that moment.
     */
    DocumentAdapter.OnItemClickListener itemClickListener = new DocumentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, MediaItem item) {
            CustomAdsManager.instance.showInterstitial(requireActivity(), false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (Logger.isWifiConnected(requireActivity())) {
                        ConnectableDevice connectedDevice = GlobalState.connectedDevice;
                        // A device passes if GlobalState holds one and it is either connected or
                        // GlobalState.isShowingAd is set, so a device that is not connected still
                        // passes while that flag is true.
                        if (connectedDevice != null && (connectedDevice.isConnected() || GlobalState.isShowingAd)) {
                            showProgressDialog();
                            // The title locates the page folder, and the path is what saveDocument
                            // stores for the entry.
                            loadFromFolder(item.getTitle(), item.getPath());
                        } else {
                            // No usable device: shows the connection dialog, and cancelling it
                            // does nothing further.
                            dialogHelper.showDeviceConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            });
                        }
                    } else {
                        // No Wi-Fi: the dialog's settings action opens the system Wi-Fi settings.
                        dialogHelper.showWifiDisconnectedDialog(requireActivity(), new DialogHelper.DismissCallback() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                Logger.openWifiSettings(requireActivity());
                            }
                        });
                    }
                }
            });
        }

    };

    /**
     * Converts a copied file into page images through RemoteConverter. Each extracted file is
     * added to GlobalState.itemList, and the finish callback dismisses the wait dialog and calls
     * saveDocument, which opens the player if any page arrived.
     */
    private void downloadFile(String filePath) {
        // Cleared first so that only pages from this conversion are in the list saveDocument
        // checks.
        GlobalState.itemList = new ArrayList<>();
        // The file's last path segment is used as the converter name, the page title and the saved
        // entry name.
        String fileName = new File(filePath).getName();
        fileDownloader = new RemoteConverter(requireActivity(), fileName, filePath);
        fileDownloader.setListener(new RemoteConverter.FileExtractListener() {
            @Override
            public void onFileExtracted(File file) {

                Logger.log(TAG, "getUnZipFile Path: " + file.getAbsolutePath());
                Logger.log(TAG, "getUnZipFile name: " + fileName);
                // Each page gets the same shape as in loadFromFolder (type 2, "jpg", app-name
                // folder), so the player receives the same kind of item from either path.
                MediaItem mediaItem = new MediaItem();
                mediaItem.setPath(file.getAbsolutePath());
                mediaItem.setFolder(requireActivity().getResources().getString(R.string.app_name));
                mediaItem.setTitle(fileName);
                mediaItem.setType(2);
                mediaItem.setExtension("jpg");
                GlobalState.itemList.add(mediaItem);
            }

            @Override
            public void onExtractFinished(boolean isSuccess) {
                Logger.log(TAG, "fileDownload: " + isSuccess);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Runs whether isSuccess is true or false, so the entry is recorded either way;
                // the player opens only if pages were added.
                saveDocument(fileName, filePath);
            }
        });
    }

    /**
     * The adapter reports its item count; zero switches to the empty state. It is attached only in
     * view mode 4.
     */
    DocumentAdapter.OnCountChangedListener countListener = new DocumentAdapter.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            if (count == 0) {
                showNoDocuments();
            }
        }
    };

    /**
     * Rebuilds documentList from the database on every onResume. The background thread fills
     * the task's own list, which replaces documentList on the UI thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadDocuments() {
        // Runs on the thread pool executor, so it can overlap with the other tasks this class
        // starts.
        new AsyncTask<Void, Void, Void>() {
            private final ArrayList<MediaItem> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The database is read in doInBackground, off the UI thread.
                List<DocumentEntity> documentPicks = AppDatabase.getInstance(requireActivity()).getMediaDao().getAllDocuments();

                for (DocumentEntity documentPick : documentPicks) {
                    MediaItem item = new MediaItem();
                    item.setTitle(documentPick.getName());
                    item.setType(documentPick.getType());
                    item.setPath(documentPick.getPath());
                    item.setExtension(documentPick.getExtension());
                    // The stored time, which the entity takes from System.currentTimeMillis in
                    // saveDocument, is kept as its decimal string.
                    item.setDateAdded(String.valueOf(documentPick.getTime()));
                    loaded.add(item);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                documentList = loaded;
                // Non-empty: publishes the list to GlobalState.selectedItems, tells the listener,
                // and shows it with view mode forced to 4.
                if (documentList.size() > 0) {
                    GlobalState.selectedItems = documentList;
                    if (documentListener != null) {
                        documentListener.onCastStateChanged();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    viewMode = 4;
                    if (documentListener != null) {
                        documentListener.setBackButtonVisible(false);
                    }
                    showDocuments(documentList, viewMode,layoutMode);
                } else {
                    // Empty branch; the try catches, among others, the IllegalStateException
                    // requireActivity throws if the fragment has been detached by the time this
                    // runs.
                    try {
                        if (documentListener != null) {
                            documentListener.onItemsLoaded(false);
                        }
                        recyclerView.setVisibility(View.GONE);
                        noMediaLayout.setVisibility(View.VISIBLE);
                        if (documentListener != null) {
                            documentListener.hideCastButtons();
                        }
                        noMediaText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Scans the app folder in the first external files directory for a subfolder matching the
     * document name and turns every file in it into a page item. The result becomes
     * GlobalState.itemList on the UI thread, then saveDocument runs. If no folder matches, the
     * list stays empty and saveDocument only records the entry.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFromFolder(String name, String path) {
        // The global list is empty while the scan runs and is replaced in onPostExecute.
        GlobalState.itemList = new ArrayList<>();
        ArrayList<MediaItem> imagePlayerItemsList = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Folder is <first external files dir>/<app name>, the same folder
                // onActivityResult copies picked files into.
                String mainFolderPath = ContextCompat
                        .getExternalFilesDirs(requireActivity(), null)[0]
                        .getAbsolutePath() + File.separator + requireActivity().getResources().getString(R.string.app_name);

                File file = new File(mainFolderPath);
                Logger.log("Files", "Path: " + file.getAbsolutePath());
                // listFiles returns null if the folder is missing or unreadable, which the check
                // below treats like an empty folder.
                File[] entries = file.listFiles();

                if (entries != null && entries.length > 0) {
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].isDirectory()) {
                            // Folder names use underscores for dots: a document titled
                            // "report.pdf" matches a subfolder named "report_pdf".
                            if (name.replace(".", "_").equals(entries[i].getName())) {
                                Logger.log("Files", "Folder Name :" + entries[i].getName());
                                File[] files = entries[i].listFiles();
                                // In page order (the pages are <name>-1.jpg, <name>-2.jpg, ...), not the folder's.
                                if (files != null) Arrays.sort(files, Comparator.comparingInt((File f) -> f.getName().length()).thenComparing(File::getName));
                                // Sorting by length first puts "x-2.jpg" (7 characters) before
                                // "x-10.jpg" (8), which plain name order would reverse; this loop
                                // keeps that order.
                                for (int j = 0; j < Objects.requireNonNull(files).length; j++) {
                                    MediaItem mediaItem = new MediaItem();
                                    // Every page carries the document's title, not its own file
                                    // name.
                                    mediaItem.setTitle(name);
                                    mediaItem.setPath(files[j].getAbsolutePath());
                                    mediaItem.setFolder(requireActivity().getResources().getString(R.string.app_name));
                                    mediaItem.setType(2);
                                    mediaItem.setExtension("jpg");
                                    imagePlayerItemsList.add(mediaItem);
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Published on the UI thread before saveDocument, which reads it in its own
                // onPostExecute.
                GlobalState.itemList = imagePlayerItemsList;
                saveDocument(name, path);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        String[] mimeTypes = {
                "application/pdf",
                "application/msword",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/rtf",
                "text/*"
        };

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Request code 7 is the value onActivityResult checks; starting from the fragment delivers
        // the result to this fragment.
        startActivityForResult(intent, 7);
    }

    /**
     * The intent carries only a start position, the media type and a documents flag. Callers fill
     * GlobalState.itemList before calling, and nothing is started when no device is stored.
     */
    @SuppressLint("StaticFieldLeak")
    private void openImagePlayer(int position) {
        // The playback preference is turned on even when the device check below fails.
        MyApplication.Companion.getApplication().getPrefs().setPlaybackEnabled(true);
        if (GlobalState.connectedDevice != null) {

            Intent intent = new Intent(requireActivity(), ImagePlayerActivity.class);
            // Playback always starts at the first page, whatever value is passed as position.
            intent.putExtra("position", 0);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", true);
            startActivity(intent);
        }

    }


    @Override
    public void onItemAction() {

    }

    /**
     * Each choice is saved to preferences and applied at once: name is 1, onDate is 2 and
     * onDateDesc is 3.
     */
    @Override
    public void onSortRequested() {
        if (dialogHelper != null) {
            dialogHelper.showSortByDialog(requireActivity(), viewMode,  new DialogHelper.StorageChoiceListener() {
                @Override
                public void onName(Dialog dialog) {
                    // Saved so that showDocuments applies the same order after the next reload.
                    MyApplication.Companion.getApplication().getPrefs().setDocumentSortingType(1);
                    sortDocuments(1);
                }

                @Override
                public void onDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setDocumentSortingType(3);
                    sortDocuments(3);
                }

                @Override
                public void onDate(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPrefs().setDocumentSortingType(2);
                    sortDocuments(2);
                }
            });
        }
    }

    @Override
    public void onViewToggle() {

    }

    /**
     * Handles only request code 7 with RESULT_OK. The picked document is copied into the app
     * folder, and the copy's path goes to downloadFile with the wait dialog showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                String mainFolderPath = ContextCompat
                        .getExternalFilesDirs(requireActivity(), null)[0]
                        .getAbsolutePath() + File.separator + getResources().getString(R.string.app_name);

                File file = new File(mainFolderPath);
                // mkdirs also creates missing parent folders, so the copy has a target on first
                // use.
                if (!file.exists()) {
                    file.mkdirs();
                }
                PathUtil pathUtil = new PathUtil(requireActivity());
                String selectedFilePath = pathUtil.copyFileToInternalStorage(data.getData(), file.getAbsolutePath());
                pathUtil.getDisplayName(data.getData());
                // Shown before conversion starts; downloadFile's finish callback or saveDocument
                // dismisses it.
                showProgressDialog();
                downloadFile(selectedFilePath);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host. The same activity serves as
        // MediaListener and DocumentListener.
        MediaActivity activity = (MediaActivity) context;
        activity.setListener(this);
        setDocumentListener(activity);
        // 101 matches the default layoutMode that this fragment passes to its adapter.
        activity.updateViewState(101);
        Logger.log(TAG, "onAttach: " + context.getClass().getSimpleName());
    }

    /**
     * Resets documentList, creates the dialog helper and binds the views. It starts the native ad
     * load early so that a later wait dialog can show the ad, and it routes the pick-file button
     * through an interstitial.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);

        documentList = new ArrayList<>();
        dialogHelper = new DialogHelper(requireActivity());
        pickFileLayout = view.findViewById(R.id.pick_file_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);

        // If the ad arrives after a wait dialog is already showing, that dialog does not show it;
        // only dialogs built later do.
        CustomAdsManager.instance.loadNativeAd(requireActivity(), new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override
            public void onNativeFailed() {

            }

            @Override
            public void onNativeLoaded(NativeAd loadedAd) {
                nativeAd = loadedAd;
            }
        });
        // The picker opens only after the interstitial reports it has closed.
        pickFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdsManager.instance.showInterstitial(requireActivity(), false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        openFilePicker();
                    }
                });

            }
        });


        return view;
    }

    /**
     * Dismisses both dialogs so they do not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list always reflects the database, including entries
        // saved while away.
        loadDocuments();
    }

    @SuppressLint("StaticFieldLeak")
    void saveDocument(String fileName, String filepath) {

        new AsyncTask<Void, Void, Void>() {
            private MediaItem added;

            @Override
            protected Void doInBackground(Void... voids) {
                DocumentEntity documentPick = new DocumentEntity();
                documentPick.setName(fileName);
                documentPick.setPath(filepath);
                // The extension is what the type sorts (2 and 3) order by.
                documentPick.setExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
                // The extension above is the text after the last dot: "report.pdf" gives "pdf",
                // and a name with no dot gives the whole name, because lastIndexOf returns -1.
                // Every saved entry gets type 4.
                documentPick.setType(4);
                documentPick.setTime(System.currentTimeMillis());

                // A null result from findDocument leads to an insert; any other result leads to an
                // update with the new time.
                if (AppDatabase.getInstance(requireActivity()).getMediaDao().findDocument(documentPick) == null) {
                    AppDatabase.getInstance(requireActivity()).getMediaDao().insertDocument(documentPick);
                    MediaItem item = new MediaItem();
                    item.setTitle(documentPick.getName());
                    item.setType(documentPick.getType());
                    item.setPath(documentPick.getPath());
                    item.setExtension(documentPick.getExtension());
                    item.setDateAdded(String.valueOf(documentPick.getTime()));
                    // Only new entries are appended, in onPostExecute. Updated entries are already in
                    // documentList from loadDocuments.
                    added = item;

                } else {
                    AppDatabase.getInstance(requireActivity()).getMediaDao().updateDocument(documentPick);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                // Only inserted entries are appended here; the next onResume rebuilds the whole
                // list from the database anyway.
                if (added != null) {
                    documentList.add(added);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // For example, when no page folder matched in loadFromFolder, the list is empty
                // and only a log line results.
                if (GlobalState.itemList != null && !GlobalState.itemList.isEmpty()) {
                    openImagePlayer(0);
                } else {
                    Logger.log(TAG, "content Not load");
                }
                if (documentList.size() > 0) {
                    GlobalState.selectedItems = documentList;
                    if (documentListener != null) {
                        documentListener.onCastStateChanged();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    viewMode = 4;
                    if (documentListener != null) {
                        documentListener.setBackButtonVisible(false);
                    }
                    showDocuments(documentList, viewMode,layoutMode);
                }
                // Handler() binds to the current thread's looper, here the UI thread of
                // onPostExecute. The check runs 1000 ms later, and the try covers requireActivity
                // if the fragment has detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (documentList != null) {
                                if (documentList.isEmpty()) {
                                    if (documentListener != null) {
                                        documentListener.onItemsLoaded(false);
                                    }
                                    recyclerView.setVisibility(View.GONE);
                                    noMediaLayout.setVisibility(View.VISIBLE);
                                    if (documentListener != null) {
                                        documentListener.hideCastButtons();
                                    }
                                    noMediaText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortDocuments(final int sortType) {
        if (documentList != null) {
            try {
                Collections.sort(documentList, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item1, MediaItem item2) {
                        if (sortType == 1) {
                            if (item1.getTitle() == null || item2.getTitle() == null)
                                return item1.getTitle() == null ? (item2.getTitle() == null ? 0 : -1) : 1;
                            return item1.getTitle().compareToIgnoreCase(item2.getTitle());
                        } else if (sortType == 2) {
                            // Type 2 is ascending by extension, with null or empty extensions
                            // first: item1 "pdf" against an empty item2 returns 1, putting item1
                            // after it.
                            if (item2.getExtension() == null || item2.getExtension().isEmpty())
                                return (item1.getExtension() == null || item1.getExtension().isEmpty()) ? 0 : 1;
                            if (item1.getExtension() != null && !item1.getExtension().isEmpty()) {
                                return item1.getExtension().compareToIgnoreCase(item2.getExtension());
                            } else {
                                // When item1 has no extension it sorts first, unless item2
                                // also has none.
                                return -1;
                            }
                        } else if (sortType == 3) {
                            // Type 3 is descending by extension, with null or empty extensions
                            // last: an empty item1 against item2 "pdf" returns 1, so item1 goes
                            // after it; two non-empty values compare item2 to item1.
                            if (item1.getExtension() == null || item1.getExtension().isEmpty())
                                return (item2.getExtension() == null || item2.getExtension().isEmpty()) ? 0 : 1;
                            if (item2.getExtension() != null && !item2.getExtension().isEmpty()) {
                                return item2.getExtension().compareToIgnoreCase(item1.getExtension());
                            } else {
                                return -1;
                            }
                        } else {
                            // Any other type returns -1 for every pair.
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

    /**
     * The same empty-state steps as the empty branches in loadDocuments and saveDocument;
     * countListener calls it when the adapter's count reaches zero.
     */
    public void showNoDocuments() {
        if (documentListener != null) {
            documentListener.onItemsLoaded(false);
        }
        recyclerView.setVisibility(View.GONE);
        noMediaLayout.setVisibility(View.VISIBLE);
        if (documentListener != null) {
            documentListener.hideCastButtons();
        }
        noMediaText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));
    }

    @SuppressLint("LongLogTag")
    public void showDocuments(List<MediaItem> documentList, int viewMode, int layoutMode) {
        // The documentList parameter shadows the field. Only viewMode is copied to a field here,
        // and layoutMode is passed straight to the adapter.
        this.viewMode = viewMode;
        if (documentList != null && !documentList.isEmpty()) {
            noMediaLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Mode 8 uses a two-column grid and the long-press listener. Mode 4 uses the tap
            // listener, with three columns for layout mode 102 and one column otherwise. Any other
            // mode leaves the adapter unchanged.
            if (viewMode == 8) {
                // The view mode is also written to GlobalState.listType.
                GlobalState.listType = 8;
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new DocumentAdapter(requireActivity(), documentList, 8,layoutMode);
                adapter.setItemActionListener(itemLongClickListener);
                recyclerView.setAdapter(adapter);
            } else if (viewMode == 4) {
                GlobalState.listType = 4;
                if (layoutMode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
                }

                adapter = new DocumentAdapter(requireActivity(), documentList, 4,layoutMode);
                adapter.setItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
                adapter.setCountListener(countListener);
            }
            // Reapplies the saved sort after the adapter is set, for any view mode, including
            // modes that leave the adapter unchanged.
            sortDocuments(MyApplication.Companion.getApplication().getPrefs().getDocumentSortingType());

        } else {
            // Null or empty list: only the visibility is switched; the listener is not told and
            // the empty text is not set.
            recyclerView.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no overrides; it is attached only in view mode 8.
     */
    DocumentAdapter.ItemActionListener itemLongClickListener = new DocumentAdapter.ItemActionListener() {
    };


    public void setDocumentListener(DocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    /**
     * Builds a fresh full-screen wait dialog each time, replacing any that is showing, and shows
     * the native ad in it if one has loaded. The dialog is both stored in the field and returned.
     */
    protected Dialog showProgressDialog
            () {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new Dialog(requireActivity(), R.style.ThemeDialog);
        progressDialog.setContentView(R.layout.dialog_for_progress_please_wait);
        // Not cancelable, so the back key cannot close it and only the code paths listed at the
        // field dismiss it.
        progressDialog.setCancelable(false);
        TemplateView myTemplate = progressDialog.findViewById(R.id.my_template);

        if (nativeAd != null) {
            myTemplate.setVisibility(View.VISIBLE);
            NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder().build();
            myTemplate.setStyles(styles);
            myTemplate.setNativeAd(nativeAd);
        } else {
            myTemplate.setVisibility(View.GONE);
        }

        // The window is resized after setContentView so the dialog fills the screen.
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressDialog.show();
        return progressDialog;
    }


}
