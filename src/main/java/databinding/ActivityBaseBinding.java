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
        root = activity.getLayoutInflater().inflate(R.layout.activity_base, null);
        bind();
        ((ViewGroup) root.findViewById(R.id.contentFrame)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                bind();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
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
        titleText = txtTitle = root.findViewById(R.id.titleText);
        backButton = btnBack = root.findViewById(R.id.backButton);
        castOffButton = btnCast = btnConnect = root.findViewById(R.id.castOffButton);
        castOnButton = btnCastConnected = btnDisconnect = root.findViewById(R.id.castOnButton);
        sortButton = root.findViewById(R.id.sortButton);
        viewToggleButton = root.findViewById(R.id.viewToggleButton);
        itemActionButton = root.findViewById(R.id.itemActionButton);
        btnSettings = root.findViewById(R.id.btnSettings);
        remoteControlLayout = root.findViewById(R.id.remoteControlLayout);
        localControlLayout = root.findViewById(R.id.localControlLayout);
        videoContainer = root.findViewById(R.id.videoContainer);
        imageContainer = root.findViewById(R.id.imageContainer);
        // The players' layouts (image_player_activity) give the header's views their other names.
        if (txtTitle == null) titleText = txtTitle = root.findViewById(R.id.txtTitle);
        if (btnBack == null) backButton = btnBack = root.findViewById(R.id.btnBack);
        if (btnCast == null) castOffButton = btnCast = btnConnect = root.findViewById(R.id.btnCast);
        if (btnCastConnected == null) castOnButton = btnCastConnected = btnDisconnect = root.findViewById(R.id.btnCastConnected);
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
        itemActionButton.setSelected(selectAll);
    }

    private void updateSortButton() {
        sortButton.setVisibility(itemsLoaded && !selectionMode && !searchMode ? View.VISIBLE : View.GONE);
    }
}
