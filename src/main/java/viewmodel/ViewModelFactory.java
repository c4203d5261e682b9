package viewmodel;

import androidx.fragment.app.c0_2;
import androidx.lifecycle.I_2;
import androidx.lifecycle.L_2;

/**
 * Type 0 builds a StoreViewModel and any other type builds c0_2(true); modelClass is never
 * consulted.
 */
public final class ViewModelFactory implements L_2 {
    public final int type;

    public ViewModelFactory(int id) {
        this.type = id;
    }

    @Override // androidx.lifecycle.L_2
    public final I_2 a(Class modelClass) {
        switch (this.type) {
            case 0:
                return new StoreViewModel();
            default:
                return new c0_2(true);
        }
    }
}
