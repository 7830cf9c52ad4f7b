package androidx.databinding;

/**
 * Written by the data binding compiler for the app; this app's layouts use no binding adapters,
 * so it has no members.
 */
public interface DataBindingComponent {
}
