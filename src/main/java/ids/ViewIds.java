package ids;

import com.elbelio.smartremote.rokuremote.R;

/**
 * View ids looked up by the screens, each the layout id of the same name.
 */
public final class ViewIds {
    public static final int acceptLayout = R.id.acceptLayout;
    public static final int acceptCheckBox = R.id.acceptCheckBox;
    public static final int termsText = R.id.termsText;
    public static final int exitText = R.id.exitText;
    public static final int rvDeviceList = R.id.rvDeviceList;
    public static final int layoutSearching = R.id.layoutSearching;
    public static final int layoutNoDevice = R.id.layoutNoDevice;
    public static final int btnDashboard = R.id.btnDashboard;
    public static final int adsContainer = R.id.adsContainer;
    public static final int ivRefresh = R.id.ivRefresh;
    public static final int menuButton = R.id.menuButton;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int navigationView = R.id.navigationView;
    public static final int remoteButton = R.id.remoteButton;
    public static final int videosButton = R.id.videosButton;
    public static final int imagesButton = R.id.imagesButton;
    public static final int audiosButton = R.id.audiosButton;
    public static final int documentsButton = R.id.documentsButton;
    public static final int screenMirroringButton = R.id.screenMirroringButton;
    public static final int addDeviceButton = R.id.addDeviceButton;
    public static final int permissionButton = R.id.permissionButton;
    public static final int myTemplate = R.id.myTemplate;
    public static final int contentFrame = R.id.contentFrame;
    public static final int icBack = R.id.icBack;
    public static final int ads_container = R.id.ads_container;
    public static final int button_selector = R.id.button_selector;
    public static final int APPS_GRID = R.id.APPS_GRID;
    public static final int EMPTY_LAYOUT = R.id.EMPTY_LAYOUT;
    public static final int BACK_BUTTON = R.id.BACK_BUTTON;
    public static final int CLOSE_BUTTON = R.id.CLOSE_BUTTON;
}
