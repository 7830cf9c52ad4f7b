/*
 * Loads ParcelFileDescriptors for Integer resource ids. The ResourceLoader base uses the context's
 * resources to turn each id into a Uri, which the wrapped Uri loader then opens. The factory gets
 * that Uri loader from Glide's registry.
 */
package com.bumptech.glide.load.model.file_descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;

/**
 * A class for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from
 * {@link Integer Integer} resource ids.
 */
public class IntegerDescriptorLoader extends ResourceLoader<ParcelFileDescriptor> implements ParcelFileDescriptorLoader<Integer> {

    /**
     * Looks up the Uri-to-descriptor loader in Glide for this context.
     */
    public IntegerDescriptorLoader(Context context) {
        this(context, Glide.buildFileDescriptorModelLoader(Uri.class, context));
    }

    public IntegerDescriptorLoader(Context context,
                                   ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        // The context goes to ResourceLoader, which needs it to resolve resource ids.
        super(context, uriLoader);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from {@link Integer Integers}.
     */
    public static class IntegerDescriptorFactory implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {
        @Override
        public ModelLoader<Integer, ParcelFileDescriptor> build(Context context,
                                                       GenericLoaderFactory multiFactory) {
            // Passes the build context along, because resource ids need it; the File and String
            // factories do not pass one.
            return new IntegerDescriptorLoader(context, multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        /**
         * Holds no resources, so there is nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
