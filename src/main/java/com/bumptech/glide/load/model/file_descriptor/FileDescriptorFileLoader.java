/*
 * Loads ParcelFileDescriptors for File models by passing them, through the FileLoader base, to a
 * Uri-to-descriptor loader. The nested factory lets Glide's loader registry build it from whatever
 * Uri loader is registered there.
 */
package com.bumptech.glide.load.model.file_descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.File;

/**
 * A {@link ParcelFileDescriptorLoader} for {@link File files}.
 */
public class FileDescriptorFileLoader extends FileLoader<ParcelFileDescriptor> implements ParcelFileDescriptorLoader<File> {

    /**
     * Takes the Uri loader from Glide's registry for this context.
     */
    public FileDescriptorFileLoader(Context context) {
        this(Glide.buildFileDescriptorModelLoader(Uri.class, context));
    }

    /**
     * All loading is delegated to this Uri loader.
     */
    public FileDescriptorFileLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from {@link File Files}.
     */
    public static class FileDescriptorFileFactory implements ModelLoaderFactory<File, ParcelFileDescriptor> {
        @Override
        public ModelLoader<File, ParcelFileDescriptor> build(Context context,
                                                             GenericLoaderFactory multiFactory) {
            // Asks the multi-factory for the Uri loader each time a loader is built, so the
            // currently registered Uri loader is the one used.
            return new FileDescriptorFileLoader(multiFactory.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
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
