// Stand-in for androidx's animation effect under the name the files use; no served jar has it.
// c is its animation info.
package androidx.fragment.app;

public final class e_2 {
    public final AnimationInfo c;

    public e_2(AnimationInfo animationInfo) {
        this.c = animationInfo;
    }
}
