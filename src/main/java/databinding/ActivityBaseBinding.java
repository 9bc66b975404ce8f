package databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbelio.smartremote.rokuremote.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Binding of the base layout (header, sliding panel, content frame). The views are looked up again
 * whenever a screen's own layout is added to the content frame, so that layout's views are found too.
 */
public class ActivityBaseBinding {

    private final View root;
    private boolean itemsLoaded, selectionMode, searchMode;

    public SlidingUpPanelLayout slidingLayout;
    public View headerLayout, headerLogo, headerAction, titleLayout;
    public TextView titleText, txtTitle;
    public View backButton, btnBack;
    // Shown while no TV is connected: opens the device search.
    public View castOffButton, btnCast, btnConnect;
    // Shown while a TV is connected: stops the cast.
    public View castOnButton, btnCastConnected, btnDisconnect;
    public View sortButton, viewToggleButton, itemActionButton, btnSettings;
    public View remoteControlLayout, localControlLayout, videoContainer, imageContainer;

    public ActivityBaseBinding(Activity activity) {
        // With a null parent, the layout params on the root of activity_base are not applied.
        root = activity.getLayoutInflater().inflate(R.layout.activity_base, null);
        // This first pass runs before contentFrame has a child; the listener below repeats it as
        // the screen layout is added or removed.
        bind();
        ((ViewGroup) root.findViewById(R.id.contentFrame)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only direct children of contentFrame trigger this. Views added deeper inside
                // leave the fields as they were.
                bind();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // After removal the fields of the removed layout's views become null.
                bind();
            }
        });
    }

    public View root() {
        return root;
    }

    private void bind() {
        slidingLayout = root.findViewById(R.id.slidingLayout);
        headerLayout = root.findViewById(R.id.headerLayout);
        headerLogo = root.findViewById(R.id.headerLogo);
        headerAction = root.findViewById(R.id.headerAction);
        titleLayout = root.findViewById(R.id.titleLayout);
        // Whichever id is found must be a TextView, or the cast throws; a null result casts
        // without error.
        titleText = txtTitle = (TextView) find(R.id.titleText, R.id.txtTitle);
        backButton = btnBack = find(R.id.backButton, R.id.btnBack);
        // All three names point to the same view, or all are null.
        castOffButton = btnCast = btnConnect = find(R.id.castOffButton, R.id.btnCast, R.id.btnConnect);
        castOnButton = btnCastConnected = btnDisconnect = find(R.id.castOnButton, R.id.btnCastConnected, R.id.btnDisconnect);
        sortButton = root.findViewById(R.id.sortButton);
        viewToggleButton = root.findViewById(R.id.viewToggleButton);
        itemActionButton = root.findViewById(R.id.itemActionButton);
        btnSettings = root.findViewById(R.id.btnSettings);
        remoteControlLayout = root.findViewById(R.id.remoteControlLayout);
        localControlLayout = root.findViewById(R.id.localControlLayout);
        videoContainer = root.findViewById(R.id.videoContainer);
        imageContainer = root.findViewById(R.id.imageContainer);
    }

    // The media screen and the players name the same header views differently; the first found is taken.
    private View find(int... ids) {
        // The ids are tried in the order given; null when none is in the current layout.
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    // Sorting is offered once items are loaded, and not while selecting or searching.
    public void setItemsLoaded(boolean itemsLoaded) {
        this.itemsLoaded = itemsLoaded;
        updateSortButton();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        updateSortButton();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        updateSortButton();
    }

    public void setSelectAll(boolean selectAll) {
        // The current layout must contain itemActionButton, or this throws.
        itemActionButton.setSelected(selectAll);
    }

    private void updateSortButton() {
        // The current layout must contain sortButton, or this throws.
        sortButton.setVisibility(itemsLoaded && !selectionMode && !searchMode ? View.VISIBLE : View.GONE);
    }
}
