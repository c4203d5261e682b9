// Stand-in for androidx's FragmentManagerViewModel, as the app's own copy of the fragment library
// makes it public; the served jar keeps it package-private.
package androidx.fragment.app;

import androidx.lifecycle.ViewModel;

public final class FragmentManagerViewModel extends ViewModel {
    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
    }
}
