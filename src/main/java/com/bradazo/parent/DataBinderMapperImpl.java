/*
 * Tells the data binding runtime which binding class to create for each layout of this module, and
 * text_viewer_activity is the only one it knows. getDataBinder maps the resource layout id to a
 * local id through LAYOUT_ID_MAP, checks the root view's tag, and then builds the binding.
 * getLayoutId goes the other way, from a tag to a resource id. Other layouts are left to the
 * mappers listed by collectDependencies.
 */
package com.bradazo.parent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown layout, and the > 0
   * checks below treat 0 as not handled here.
   */
  private static final int LAYOUT_TEXT_VIEWER = 1;

  private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(1);

  static {
    LAYOUT_ID_MAP.put(com.bradazo.parent.R.layout.text_viewer_activity, LAYOUT_TEXT_VIEWER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper from the data binding library as a dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 maps to _all; any other id returns null.
    return BrKeyHolder.BR_KEYS.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_TEXT_VIEWER: {
          // The tag must match the one written into the layout, and any other tag is rejected with
          // an exception.
          if("layout/text_viewer_activity_0".equals(tag)) {
            return new com.veltetor.parent.databinding.TextViewerActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for text_viewer_activity is invalid. Received: " + tag);
        }
      }
    }
    // Null for layouts this mapper does not know.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same "no layout" value that LAYOUT_ID_MAP uses.
    Integer tmpVal = LayoutIdHolder.LAYOUT_IDS_BY_TAG.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
    // For the known layout, only the first view's tag is required; no binding is built from a view
    // array, so the result here is null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  /**
   * The holder classes are initialized on first access, so each map is built only when a BR key or
   * tag lookup is first made.
   */
  private static class BrKeyHolder {
    static final SparseArray<String> BR_KEYS = new SparseArray<String>(1);

    static {
      BR_KEYS.put(0, "_all");
    }
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> LAYOUT_IDS_BY_TAG = new HashMap<String, Integer>(1);

    static {
      LAYOUT_IDS_BY_TAG.put("layout/text_viewer_activity_0", com.bradazo.parent.R.layout.text_viewer_activity);
    }
  }
}
