// Stand-in for androidx.lifecycle.ViewModelProvider.Factory under the name the files use; no served
// jar has it. a(Class) is create.
package androidx.lifecycle;

public interface L_2 {
    I_2 a(Class modelClass);
}
