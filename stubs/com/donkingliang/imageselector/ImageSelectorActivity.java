/*
 * Stand-in for the ImageSelector library's picker screen, which cannot be had here. It opens the system's
 * image chooser (ACTION_GET_CONTENT), copies the chosen images into the picker's app-private folder and
 * returns their paths as an ArrayList<String> under "select_result". Needs a manifest entry.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.donkingliang.imageselector.g.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_GIF = "gif";
    public static final String EXTRA_SINGLE = "single";
    public static final String EXTRA_LOCAL_ONLY = "local_only";
    public static final String EXTRA_MAX_COUNT = "max_count";

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            if (!intent.getBooleanExtra(EXTRA_GIF, false)) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
            }
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !intent.getBooleanExtra(EXTRA_SINGLE, false));
            pick.putExtra(Intent.EXTRA_LOCAL_ONLY, intent.getBooleanExtra(EXTRA_LOCAL_ONLY, false));
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // The system chooser cannot cap how many images are picked, so Uris past max are
            // dropped here; the library's own grid stops the selection at the limit instead.
            int max = getIntent().getBooleanExtra(EXTRA_SINGLE, false) ? 1 : getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : uris) {
                if (paths.size() == max) {
                    break;
                }
                // Content Uris are copied into the picker's folder, so the path given back names a
                // copy rather than the image's own file, which is what the library returns.
                String path = toPath(uri, paths.size());
                if (path != null) {
                    paths.add(path);
                }
            }
            if (!paths.isEmpty()) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(b.SELECT_RESULT, paths));
            }
        }
        finish();
    }

    /** A file Uri gives its path; other content is copied into the picker's folder. Null when unreadable. */
    private String toPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            file = new File(b.folder(this), System.currentTimeMillis() + "_" + index + "."
                    + (extension == null ? "jpg" : extension));
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
