/*
 * A ViewModel that holds an IndexedStore and exposes a shared type 0 factory. onCleared throws
 * ClassCastException when the store has any entry; otherwise it nulls the slots and resets the
 * size to zero.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import collection.IndexedStore;

public class StoreViewModel extends ViewModel {
    public static final ViewModelFactory FACTORY = new ViewModelFactory(0);
    public final IndexedStore store = new IndexedStore();

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        int size = store.size;
        if (size > 0) {
            // Stored entries can never be cast to the expected type.
            store.values[0].getClass();
            throw new ClassCastException();
        }
        // Reached only with a size of 0, so the loop does not execute and only the size reset
        // takes effect.
        Object[] values = store.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
