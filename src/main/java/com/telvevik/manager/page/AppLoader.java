/*
 * Only stores the context passed at construction.
 */
package com.telvevik.manager.page;

import android.content.Context;

public class AppLoader {
    final Context context;

    public AppLoader(Context context) {
        this.context = context;
    }
}
