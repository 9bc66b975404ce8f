/*
 * Gives ViewModelProvider a new BottomSheetViewModel whatever class it asks for.
 */
package app.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the BottomSheetViewModel for ViewModelProviders.
 */
public class BottomSheetViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Class.cast throws ClassCastException when modelClass is not BottomSheetViewModel or one
        // of its supertypes.
        return modelClass.cast(new BottomSheetViewModel());
    }
}
