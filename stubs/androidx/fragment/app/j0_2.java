// Stand-in for androidx's FragmentTransition under the name the files use; no served jar has it.
// a is its platform implementation.
package androidx.fragment.app;

public final class j0_2 {
    public static final o0_2 a = new o0_2();
}
