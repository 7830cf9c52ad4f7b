/*
 * Concrete binding for text_viewer_activity. It has no variables or expressions, so its only job
 * is to find the four views and track a pending-rebind flag. mapBindings fills a five-slot array:
 * the root at slot 0 and the views at the slots idMap assigns. The private constructor hands those
 * slots to the base class in its parameter order, and then marks everything dirty so that one
 * rebind is scheduled.
 */
package com.veltetor.parent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bradazo.parent.R;

public class TextViewerActivityBindingImpl extends TextViewerActivityBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray idMap;

    static {
        includes = null;
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 belongs to the
        // root, so the four ids take slots 1 to 4.
        idMap = new SparseIntArray();
        idMap.put(R.id.toolBar, 1);
        idMap.put(R.id.backBtn, 2);
        idMap.put(R.id.titleTv, 3);
        idMap.put(R.id.contentTv, 4);
    }

    /**
     * Guarded by the instance lock. -1 marks everything dirty, 1 marks one pending rebind, and 0
     * means nothing is pending.
     */
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout rootLayout;

    public TextViewerActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // Five slots: the root plus the four views in idMap.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, includes, idMap));
    }

    private TextViewerActivityBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots follow idMap: 2 is backBtn, 4 contentTv, 3 titleTv and 1 toolBar. Mixing up the
        // ImageView and TextView indices would throw ClassCastException.
        super(bindingComponent, view, 0, (ImageView) bindings[2], (TextView) bindings[4],
                (TextView) bindings[3], (ConstraintLayout) bindings[1]);
        this.mDirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, a rebind pass only clears the dirty flag.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag is set before requestRebind, so hasPendingBindings reports work as soon as
            // the rebind is scheduled.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The local field count is 0, so no observable is tracked and no change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        return true;
    }
}
