// Stand-in for androidx.lifecycle.ViewModel under the name the files use; no served jar has it.
// b() is onCleared.
package androidx.lifecycle;

public abstract class I_2 {
    public void b() {
    }
}
