package app.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.castsdk.device.ConnectableDevice;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;

/**
 * Holds the connected TV for the screen's panels: the device GlobalState has when the model is made.
 */
public class BottomSheetViewModel extends ViewModel {
    /**
     * GlobalState is read once, when the model is built. Later changes to
     * GlobalState.connectedDevice don't reach this LiveData.
     */
    private final MutableLiveData<ConnectableDevice> deviceLiveData = new MutableLiveData<>(GlobalState.connectedDevice);

    public LiveData<ConnectableDevice> getDeviceLiveData() {
        return deviceLiveData;
    }
}
