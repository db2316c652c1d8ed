// Stand-in for the DroidFix hot-fix loader: this host cannot load dex patches, so installPatch
// loads nothing (it logs the file); prepareDex and deleteAllPatch only manage the files under DROID_CODE_CACHE.
package io.github.galvodex.droidfix.dexloader;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class DroidFix {
    /** Directory, under Context.getFilesDir(), that holds the hack dex and the patch files. */
    public static String DROID_CODE_CACHE = "droid_code_cache";

    private DroidFix() {
    }

    /** Copies the named asset to dexFile; false if the asset is missing or the copy fails. */
    public static boolean prepareDex(Context context, File dexFile, String assetName) {
        if (context == null || dexFile == null || assetName == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return ZipUtil.saveDataToFile(dexFile, buf.toByteArray());
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Loads nothing: dex patches cannot be installed on this host. Logs the file it is asked to install (tag DroidFix),
     * so a run shows which patch the app would have loaded. Always false.
     */
    public static boolean installPatch(Context context, File patchFile) {
        Log.i("DroidFix", "installPatch " + patchFile);
        return false;
    }

    /** Deletes every file in the code-cache directory. */
    public static void deleteAllPatch(Context context) {
        if (context == null) {
            return;
        }
        File[] files = new File(context.getFilesDir(), DROID_CODE_CACHE).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
