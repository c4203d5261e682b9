// Stand-in for androidx's DefaultSpecialEffectsController, holding only the effect classes that
// the app's own copy of the fragment library makes public; the served jar keeps them
// package-private.
package androidx.fragment.app;

public final class DefaultSpecialEffectsController {
    public static final class AnimationInfo {
        public final SpecialEffectsController.Operation operation;

        public AnimationInfo(SpecialEffectsController.Operation operation) {
            this.operation = operation;
        }
    }

    public static final class AnimationEffect {
        public final AnimationInfo animationInfo;

        public AnimationEffect(AnimationInfo animationInfo) {
            this.animationInfo = animationInfo;
        }
    }

    public static final class TransitionEffect {
        public final boolean isPop;

        public TransitionEffect(boolean isPop) {
            this.isPop = isPop;
        }
    }
}
