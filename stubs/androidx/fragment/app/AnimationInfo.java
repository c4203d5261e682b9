// Stand-in for androidx's animation info of a special effect; no served jar has it. a is the Operation.
package androidx.fragment.app;

public final class AnimationInfo {
    public final v0_2 a;

    public AnimationInfo(v0_2 operation) {
        this.a = operation;
    }
}
