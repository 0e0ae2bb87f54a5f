/*
 * Shows a list dialog as soon as it is constructed and, on a pick, launches the camera, an image
 * picker or the video recorder for a result on the given activity. That activity's
 * onActivityResult then sees request code 1001, 1002 or 1008. For a photo the image is written to
 * photoUri instead of being returned in the result.
 */
package com.alderen.alpha1s.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alderen.alpha1s.R;

import java.io.File;

/**
 * Publish chooser: a dialog offering to take a photo, choose a picture or record a video, each
 * started for a result on the given activity.
 */
public class IShowPublishView {

    /** Where the camera is asked to save the photo; the caller reads it after result 1001. */
    public final Uri photoUri;

    public IShowPublishView(final Activity activity) {
        // The current time in milliseconds makes each chooser's file name distinct; the file is
        // only named in the app's cache directory here, not created.
        photoUri = Uri.fromFile(new File(activity.getCacheDir(), "publish_" + System.currentTimeMillis() + ".jpg"));
        String[] items = activity.getResources().getStringArray(R.array.publish_items);
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into publish_items: 0 takes a photo into photoUri
                        // (1001), 1 picks an image (1002), and any other index records a video
                        // (1008).
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            start(activity, intent, 1001);
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            start(activity, intent, 1002);
                        } else {
                            start(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1008);
                        }
                    }
                })
                .show();
    }

    /** Starts intent for requestCode; does nothing when no app on the device handles it. */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            // A device without a matching app throws ActivityNotFoundException here; catching it
            // keeps a dialog click from ending the app.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
