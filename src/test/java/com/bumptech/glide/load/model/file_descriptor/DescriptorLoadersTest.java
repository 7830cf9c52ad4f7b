/*
 * Checks that Glide's ParcelFileDescriptor model loaders for File, String path, Uri and Integer
 * resource each open a readable descriptor under Robolectric. The read helper builds a loader from
 * a factory with one shared GenericLoaderFactory, fetches the data at NORMAL priority, and counts
 * the bytes through a stream that closes the descriptor when it closes.
 */
package com.bumptech.glide.load.model.file_descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DescriptorLoadersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GenericLoaderFactory factories = new GenericLoaderFactory(context);

    /** Bytes readable through the descriptor the factory's loader opens for the model. */
    private <T> int read(ModelLoaderFactory<T, ParcelFileDescriptor> factory, T model) throws Exception {
        // loadData opens the descriptor right away, and the requested size is a nominal 10 by 10.
        ParcelFileDescriptor descriptor = factory.build(context, factories).getResourceFetcher(model, 10, 10).loadData(Priority.NORMAL);
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void fileStringResourceAndUriModelsOpenDescriptors() throws Exception {
        // The File, String and resource loaders get their Uri loader from this
        // GenericLoaderFactory, so the Uri factory must be registered before they are built.
        factories.register(Uri.class, ParcelFileDescriptor.class, new UriDescriptorLoader.UriDescriptorFactory());
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Seven zero bytes are written, so each file-backed loader must read exactly 7 bytes
            // back.
            out.write(new byte[7]);
        }

        assertEquals(7, read(new FileDescriptorFileLoader.FileDescriptorFileFactory(), file));
        assertEquals(7, read(new StringDescriptorLoader.StringDescriptorFactory(), file.getPath()));
        assertEquals(7, read(new UriDescriptorLoader.UriDescriptorFactory(), Uri.fromFile(file)));
        // a resource opens as the resource table's descriptor, the drawable at an offset in it
        assertTrue(read(new IntegerDescriptorLoader.IntegerDescriptorFactory(), com.bradazo.parent.R.drawable.apppush_parent) > 0);
    }
}
