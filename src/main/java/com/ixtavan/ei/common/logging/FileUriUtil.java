/*
 * Builds a shareable Uri for a file, using a FileProvider content Uri on Android N and later and a
 * plain file Uri before that.
 */
package com.ixtavan.ei.common.logging;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtil {

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest.
            fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
