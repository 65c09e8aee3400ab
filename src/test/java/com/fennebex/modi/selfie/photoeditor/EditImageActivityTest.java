package com.fennebex.modi.selfie.photoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.modi.selfie.photoeditor.ui.PhotoEditorView;
import com.fennebex.modi.selfie.photoeditor.ui.SmartAdBanner;
import com.fennebex.modi.selfie.photoeditor.utils.PhotoLoader;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EditImageActivity activity;
    private PhotoEditorView editor;

    /** A photo w x h, its left half red and its right half blue. */
    private Uri photo(int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Bitmap shown() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.getChildAt(0)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private void open(Uri uri) throws Exception {
        activity = Robolectric.buildActivity(EditImageActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        editor = activity.findViewById(R.id.photoEditorView);
        waitFor(() -> shown() != null);
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tool(String tag) {
        activity.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int id, int position) {
        ViewGroup list = activity.findViewById(id);
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 255, (actual >>> shift) & 255, 16);
        }
    }

    @Test
    public void opensPhotoUprightByItsExifOrientation() throws Exception {
        Uri uri = photo(200, 100, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        open(uri);
        Bitmap bitmap = shown();
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        assertColor(Color.RED, bitmap.getPixel(50, 20));
        assertColor(Color.BLUE, bitmap.getPixel(50, 180));
    }

    @Test
    public void undecodableUriFinishesActivity() throws Exception {
        activity = Robolectric.buildActivity(EditImageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmp.newFile()))).setup().get();
        waitFor(activity::isFinishing);
    }

    @Test
    public void withoutUriAsksPickerAndOpensItsResult() throws Exception {
        activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        editor = activity.findViewById(R.id.photoEditorView);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo(20, 10, Bitmap.CompressFormat.PNG)));
        waitFor(() -> shown() != null);
        assertEquals(20, shown().getWidth());
    }

    @Test
    public void loadImageFitsLongerSideToWidthWithoutScalingUp() throws Exception {
        Uri uri = photo(400, 200, Bitmap.CompressFormat.PNG);
        AtomicReference<Bitmap> fitted = new AtomicReference<>(), small = new AtomicReference<>();
        PhotoLoader.getInstance().startLoadImage(RuntimeEnvironment.getApplication(), uri, 150, fitted::set);
        waitFor(() -> fitted.get() != null);
        PhotoLoader.getInstance().startLoadImage(RuntimeEnvironment.getApplication(), uri, 1000, small::set);
        waitFor(() -> small.get() != null);
        assertEquals(150, fitted.get().getWidth());
        assertEquals(75, fitted.get().getHeight());
        assertEquals(400, small.get().getWidth());
    }

    @Test
    public void adBannersAlternateNetworks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View first = new SmartAdBanner(host).getChildAt(0);
        View second = new SmartAdBanner(host).getChildAt(0);
        assertTrue(first instanceof AppLovinAdView ? second instanceof Banner : second instanceof AppLovinAdView);
    }

    @Test
    public void filtersApplyToThePhotoAsOpenedAndNormalRestoresIt() throws Exception {
        open(photo(200, 100, Bitmap.CompressFormat.PNG));
        tool("FILTER");
        int[] expected = {Color.RED, Color.rgb(76, 76, 76), Color.rgb(100, 89, 69), Color.CYAN};
        for (FilterType type : new FilterType[]{FilterType.INVERT, FilterType.GRAYSCALE, FilterType.SEPIA, FilterType.NORMAL}) {
            pick(R.id.rvPicker, type.ordinal());
            Dialog loading = ShadowDialog.getLatestDialog();
            if (type != FilterType.NORMAL) {
                assertEquals("Applying...", shadowOf((ProgressDialog) loading).getMessage());
            }
            waitFor(() -> !loading.isShowing());
            assertColor(expected[type.ordinal()], shown().getPixel(10, 10));
        }
    }
}
