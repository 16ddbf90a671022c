// Stand-in for the privacy SDK's guarded content resolver: the app's own resolver.
package com.meituan.android.privacy.interfaces;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class MtContentResolver {
    private final ContentResolver resolver;

    MtContentResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return resolver.openInputStream(uri);
    }

    public String getType(Uri uri) {
        return resolver.getType(uri);
    }
}
