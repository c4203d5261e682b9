// Stand-in for androidx's Fragment, as the app's own copy of the fragment library makes it public;
// the served jar keeps getEnterTransitionCallback package-private.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class Fragment {
    public SharedElementCallback getEnterTransitionCallback() {
        return null;
    }
}
