/*
 * Keeps the one PersistentCookieStore used by the POST clients and the shared GET client.
 * getCookieStore returns null until init runs, and each init replaces the store.
 */
package com.veltetor.parent.network;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

public class CookieStoreHolder {
    private static PersistentCookieStore cookieStore;

    public static PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public static void init(Context context) {
        cookieStore = new PersistentCookieStore(context);
    }
}
