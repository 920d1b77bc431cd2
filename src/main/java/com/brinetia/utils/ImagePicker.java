package com.brinetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a photo from the gallery or takes one with the camera.
 */
public class ImagePicker {

    /**
     * A chooser between the gallery and the camera.
     */
    public static Intent getImageIntent(Context context) {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(gallery, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /**
     * The gallery's image, or null when the camera answered or nothing was picked.
     */
    public static Uri getUri(Context context, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }

    /**
     * The gallery's image read from its Uri, or the camera's picture from the "data" extra; null
     * when nothing was picked.
     */
    public static Bitmap getBitmap(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            Bundle extras = data.getExtras();
            return extras == null ? null : (Bitmap) extras.get("data");
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
