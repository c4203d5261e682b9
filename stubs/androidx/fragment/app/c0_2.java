// Stand-in for androidx's FragmentManagerViewModel under the name the files use; no served jar has it.
package androidx.fragment.app;

import androidx.lifecycle.ViewModel;

public final class c0_2 extends ViewModel {
    public c0_2(boolean stateAutomaticallySaved) {
    }
}
