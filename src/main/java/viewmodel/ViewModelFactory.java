package viewmodel;

import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Type 0 builds a StoreViewModel and any other type builds FragmentManagerViewModel(true); modelClass is never
 * consulted.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final int type;

    public ViewModelFactory(int id) {
        this.type = id;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    @SuppressWarnings("unchecked")
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        switch (this.type) {
            case 0:
                return (T) new StoreViewModel();
            default:
                return (T) new FragmentManagerViewModel(true);
        }
    }
}
