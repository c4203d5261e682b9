// Stand-in for androidx's platform FragmentTransitionImpl under the name the files use; no served
// jar has it.
package androidx.fragment.app;

public final class o0_2 {
}
