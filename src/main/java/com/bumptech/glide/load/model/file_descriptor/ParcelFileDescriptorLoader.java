package com.bumptech.glide.load.model.file_descriptor;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ModelLoader;

/**
 * An interface for loaders that handle models that can be fetched with
 * {@link ParcelFileDescriptor ParcelFileDescriptors}.
 *
 * @param <T> The type of model that will be loaded.
 */
public interface ParcelFileDescriptorLoader<T> extends ModelLoader<T, ParcelFileDescriptor> {
    // Intentionally empty.
}
