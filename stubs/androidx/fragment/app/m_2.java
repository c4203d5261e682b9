// Stand-in for androidx's transition effect under the name the files use; no served jar has it.
// o tells whether the transition is a pop.
package androidx.fragment.app;

public final class m_2 {
    public final boolean o;

    public m_2(boolean isPop) {
        this.o = isPop;
    }
}
