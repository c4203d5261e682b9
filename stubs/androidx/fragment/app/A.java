// Stand-in for androidx's Fragment under the name the files use; no served jar has it.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class A {
    public SharedElementCallback getEnterTransitionCallback() {
        return null;
    }
}
