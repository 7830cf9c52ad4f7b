/*
 * Loads ParcelFileDescriptors for Uris. The UriLoader base picks a fetcher for each Uri: it calls
 * getAssetPathFetcher for asset paths and getLocalUriFetcher for local Uris, and hands any other
 * Uri to the wrapped GlideUrl loader. The two overrides supply the fetchers that produce
 * descriptors. The factory builds the loader from the GlideUrl loader registered with Glide.
 */
package com.bumptech.glide.load.model.file_descriptor;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

/**
 * A class for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from
 * {@link Uri Uris} by determining the best way to handle a particular Uri.
 */
public class UriDescriptorLoader extends UriLoader<ParcelFileDescriptor> implements ParcelFileDescriptorLoader<Uri> {

    /**
     * Gets the GlideUrl-to-descriptor loader from Glide for this context; it handles Uris that are
     * neither local nor asset paths.
     */
    public UriDescriptorLoader(Context context) {
        this(context, Glide.buildFileDescriptorModelLoader(GlideUrl.class, context));
    }

    public UriDescriptorLoader(Context context,
                               ModelLoader<GlideUrl, ParcelFileDescriptor> urlLoader) {
        super(context, urlLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getAssetPathFetcher(Context context, String model) {
        // Uses the application context's AssetManager, so the fetcher holds no reference to a
        // shorter-lived context.
        return new FileDescriptorAssetPathFetcher(context.getApplicationContext().getAssets(), model);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getLocalUriFetcher(final Context context, final Uri model) {
        // Local Uris are opened by FileDescriptorLocalUriFetcher with this context.
        return new FileDescriptorLocalUriFetcher(context, model);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from {@link Uri}s.
     */
    public static class UriDescriptorFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context,
                                                   GenericLoaderFactory multiFactory) {
            // Remote Uris go through whatever GlideUrl loader the multi-factory has registered.
            return new UriDescriptorLoader(context, multiFactory.buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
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
