// Stand-in for androidx's special-effects Operation under the name the files use; no served jar has
// it. c is its fragment; c(effect) completes that effect on it.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class v0_2 {
    public final A c;
    public final List<e_2> effects = new ArrayList<>();

    public v0_2(A fragment) {
        this.c = fragment;
    }

    public final void c(e_2 effect) {
        effects.remove(effect);
    }
}
