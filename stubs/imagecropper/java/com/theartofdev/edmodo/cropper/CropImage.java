// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper) for local runs under Robolectric:
// the result side only, which is all the app uses (nothing in it starts a crop). A crop screen answers
// CROP_IMAGE_ACTIVITY_REQUEST_CODE with the cropped image's Uri as the result Intent's data, or with
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the failure as the serializable extra "error".
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    // What the callers (ChatActivity, RegisterActivity) need: a request code that none of the requests they start
    // themselves uses (1, 2 and 11, the image selector's camera and gallery), and an error result code that is
    // neither RESULT_OK nor RESULT_CANCELED.
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 3;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = Activity.RESULT_FIRST_USER;

    private CropImage() {
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        Object error = data.getSerializableExtra("error");
        return new ActivityResult(data.getData(), error instanceof Exception ? (Exception) error : null);
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
