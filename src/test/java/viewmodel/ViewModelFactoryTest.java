/*
 * Checks that the factories pick the model by the requested class, and how
 * StoreViewModel.onCleared treats its store.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;

import org.junit.Test;

public class ViewModelFactoryTest {
    @Test
    public void theTypePicksTheModel() {
        assertTrue(StoreViewModel.FACTORY.create(StoreViewModel.class) instanceof StoreViewModel);
        assertTrue(new ViewModelFactory(1).create(ViewModel.class) instanceof FragmentManagerViewModel);
    }

    @Test
    public void clearingAStoreViewModel() {
        StoreViewModel model = new StoreViewModel();
        model.onCleared();
        assertEquals(0, model.store.size);

        // Filling the store's array and size by hand gives onCleared one String entry, which the
        // test expects it to reject with ClassCastException.
        model.store.values[0] = "entry";
        model.store.size = 1;
        assertThrows(ClassCastException.class, model::onCleared);
    }
}
