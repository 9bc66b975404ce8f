package listeners;

/**
 * What the media fragments report to their host screen.
 */
public interface DocumentListener {
    void onCastStateChanged();

    /**
     * Each boolean method passes the new state, not a toggle.
     */
    void onItemsLoaded(boolean loaded);

    void onSelectionModeChanged(boolean enabled);

    void onSearchModeChanged(boolean enabled);

    void onSelectAllChanged(boolean selected);

    void hideCastButtons();

    void setBackButtonVisible(boolean show);

    void onViewModeChanged(int viewMode);

    void onTitleChanged(String title);
}
