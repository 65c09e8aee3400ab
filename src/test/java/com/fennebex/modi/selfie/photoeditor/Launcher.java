/*
 * Reuses the EditImageActivityTest harness under Robolectric's native graphics mode, so drawing
 * the window makes real pixels rather than blank bitmaps.
 */
package com.fennebex.modi.selfie.photoeditor;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app on the photo named by -Dphoto and writes its screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        EditImageActivityTest app = new EditImageActivityTest();
        // If the photo property is unset, new File(null) throws NullPointerException before
        // anything opens.
        app.open(Uri.fromFile(new File(System.getProperty("photo"))));
        // The relative path resolves against the working directory, and opening fails if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            EditImageActivityTest.render(app.activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
