/*
 * Gives typed access to the four views of the text_viewer_activity layout: back button, title
 * text, content text and toolbar. The static bind and inflate helpers all go through the default
 * DataBindingUtil component. They then call the base ViewDataBinding with that layout id and cast
 * the result to this type. The concrete object comes from the generated
 * TextViewerActivityBindingImpl, which fills these final fields once in its constructor.
 */
package com.veltetor.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bradazo.parent.R;

public abstract class TextViewerActivityBinding extends ViewDataBinding {
    /**
     * Set once in the constructor from the mapped layout and never reassigned, so each field stays
     * the same view for the life of the binding.
     */
    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final TextView contentTv;

    @NonNull
    public final TextView titleTv;

    @NonNull
    public final ConstraintLayout toolBar;

    protected TextViewerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                        ImageView backBtn, TextView contentTv, TextView titleTv, ConstraintLayout toolBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.contentTv = contentTv;
        this.titleTv = titleTv;
        this.toolBar = toolBar;
    }

    /**
     * The view must be the root of an inflated text_viewer_activity layout, because the layout id
     * and the cast both assume that layout.
     */
    public static TextViewerActivityBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TextViewerActivityBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (TextViewerActivityBinding) bind(component, view, R.layout.text_viewer_activity);
    }

    @NonNull
    public static TextViewerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * root and attachToRoot act as in LayoutInflater.inflate: with attachToRoot false, root only
     * supplies layout params for the new root view.
     */
    @NonNull
    public static TextViewerActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                    boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TextViewerActivityBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                                 boolean attachToRoot, @Nullable Object component) {
        return (TextViewerActivityBinding) inflateInternal(inflater, R.layout.text_viewer_activity, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TextViewerActivityBinding inflateWithComponent(@NonNull LayoutInflater inflater,
                                                                 @Nullable Object component) {
        // With no parent and no attaching, the root view gets no layout params from a container.
        return (TextViewerActivityBinding) inflateInternal(inflater, R.layout.text_viewer_activity, null, false, component);
    }
}
