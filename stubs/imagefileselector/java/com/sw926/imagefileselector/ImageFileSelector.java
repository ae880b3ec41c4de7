// Stand-in for ImageFileSelector (com.sw926.imagefileselector) for local runs under Robolectric: selectImage()
// opens the system image picker and takePhoto() the camera, for a result; onActivityResult() copies the chosen
// image into a file of the cache dir, scaled down (JPEG at the set quality) when larger than the set output size,
// and hands its path to the callback.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileSelector {
    public interface Callback {
        void onError(ErrorResult errorResult);

        void onSuccess(String file);
    }

    private static final String STATE = "ImageFileSelector.state";
    private final Context context;
    private Callback callback;
    private int quality = 80;
    private int maxWidth, maxHeight; // 0: no limit
    private int pickRequest = -1, photoRequest = -1;

    public ImageFileSelector(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setQuality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
    }

    public void setOutPutImageSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void selectImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pickRequest = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera answers with the photo's Uri, or (asked without EXTRA_OUTPUT) a Bitmap under "data". */
    public void takePhoto(Activity activity, int requestCode) {
        photoRequest = requestCode;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle state = new Bundle();
        state.putInt("pick", pickRequest);
        state.putInt("photo", photoRequest);
        outState.putBundle(STATE, state);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE);
        if (state == null) return;
        pickRequest = state.getInt("pick", -1);
        photoRequest = state.getInt("photo", -1);
    }

    /** Handles only the request codes this selector started; a cancelled pick reports nothing. */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        boolean pick = requestCode == pickRequest, photo = requestCode == photoRequest;
        if (!pick && !photo) return;
        if (pick) pickRequest = -1;
        if (photo) photoRequest = -1;
        if (resultCode != Activity.RESULT_OK) return;
        Uri source = data == null ? null : data.getData();
        try {
            Object thumbnail = data == null ? null : data.getExtras() == null ? null : data.getExtras().get("data");
            if (source == null && photo && thumbnail instanceof Bitmap) {
                File shot = new File(dir(), "photo-" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(shot)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                source = Uri.fromFile(shot);
            }
            if (source == null) throw new IOException("no image in the result");
            String path = store(source);
            if (callback != null) callback.onSuccess(path);
        } catch (IOException | RuntimeException e) {
            if (callback != null) callback.onError(ErrorResult.error);
        }
    }

    private File dir() {
        File dir = new File(context.getCacheDir(), "image-file-selector");
        dir.mkdirs();
        return dir;
    }

    /** The image type by its first bytes: png, gif, webp, else jpg. */
    private static String extension(File file) throws IOException {
        byte[] head = new byte[12];
        try (InputStream in = new java.io.FileInputStream(file)) {
            if (in.read(head) < head.length) return "jpg";
        }
        String ascii = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("\u0089PNG")) return "png";
        if (ascii.startsWith("GIF8")) return "gif";
        if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) return "webp";
        return "jpg";
    }

    private String store(Uri source) throws IOException {
        File copy = new File(dir(), "image-" + System.currentTimeMillis() + ".tmp");
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot open " + source);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + source);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / bounds.outWidth, (float) maxHeight / bounds.outHeight));
        }
        if (scale >= 1f && quality >= 100) { // small enough: kept as it came, named after its type
            File kept = new File(dir(), copy.getName().replace(".tmp", "." + extension(copy)));
            if (!copy.renameTo(kept)) throw new IOException("cannot rename " + copy);
            return kept.getAbsolutePath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
        if (bitmap == null) throw new IOException("cannot decode " + source);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bounds.outWidth * scale)),
                Math.max(1, Math.round(bounds.outHeight * scale)), true);
        File jpeg = new File(dir(), "image-" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        copy.delete();
        return jpeg.getAbsolutePath();
    }
}
