package com.bumptech.glide.load.model.file_descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

/**
 * A class for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from
 * {@link String Strings} by determining the best way to handle a particular String.
 */
public class StringDescriptorLoader extends StringLoader<ParcelFileDescriptor> implements ParcelFileDescriptorLoader<String> {

    /**
     * Strings are handed to a Uri-to-descriptor loader obtained from Glide. StringLoader decides
     * how each String becomes a Uri.
     */
    public StringDescriptorLoader(Context context) {
        this(Glide.buildFileDescriptorModelLoader(Uri.class, context));
    }

    public StringDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from {@link String Strings}.
     */
    public static class StringDescriptorFactory implements ModelLoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(Context context,
                                                      GenericLoaderFactory multiFactory) {
            // The Uri loader is taken from multiFactory, so it is whatever multiFactory has
            // registered for Uri to ParcelFileDescriptor.
            return new StringDescriptorLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        /**
         * The factory holds no resources, so there is nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
