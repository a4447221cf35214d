/*
 * Opens a non-empty URL through a system chooser so the user picks the handling app; a null or
 * empty URL does nothing.
 */
package com.jalvitro.parent.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class UrlOpener {

    public static void openUrl(Context context,String url){
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(uri);
            // The chooser has no title; it wraps the view intent so that no default app is picked
            // silently.
            it = Intent.createChooser(it, null);
            context.startActivity(it);
        }
    }
}
