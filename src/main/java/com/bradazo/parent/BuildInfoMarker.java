/*
 * An empty class that exists only to carry the data binding BindingBuildInfo annotation.
 */
package com.bradazo.parent;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class BuildInfoMarker {
}
