// Stand-in for androidx's SpecialEffectsController, holding only its Operation: the fragment it
// moves, and completeEffect, which takes a finished effect off it.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public abstract class SpecialEffectsController {
    public static class Operation {
        public final Fragment fragment;
        public final List<DefaultSpecialEffectsController.AnimationEffect> effects = new ArrayList<>();

        public Operation(Fragment fragment) {
            this.fragment = fragment;
        }

        public final void completeEffect(DefaultSpecialEffectsController.AnimationEffect effect) {
            effects.remove(effect);
        }
    }
}
