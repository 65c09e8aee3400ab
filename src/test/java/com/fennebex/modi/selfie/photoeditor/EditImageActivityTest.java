/*
 * Runs the editor with native graphics, so real pixels can be read. Most tests open the activity
 * with an ACTION_VIEW Intent that carries a generated JPEG and wait for it to load. They then
 * drive the interface through tool-button tags, picker children and dispatched touch events, and
 * check pixels with a per-channel tolerance.
 */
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

    EditImageActivity activity;
    private PhotoEditorView editor;

    /** A JPEG photo 200 x 100, its left half red and its right half blue. */
    private Uri photo() throws Exception {
        // The left half, x 0 to 99, is painted red over a blue fill, so the pixel (10, 10) is red
        // and the pixel (150, y) is blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the halves close to pure red and blue, and assertColor allows for
            // what loss remains.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about 5 seconds. Between polls it idles the main
        // looper so that callbacks posted from background work run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Bitmap shown() {
        // Child 0 of the editor is the photo view. The result is null until a bitmap has been
        // shown.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.getChildAt(0)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    void open(Uri uri) throws Exception {
        // Passing the Uri in the Intent makes onCreate load it directly instead of opening a
        // picker.
        activity = Robolectric.buildActivity(EditImageActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        editor = activity.findViewById(R.id.photoEditorView);
        waitFor(() -> shown() != null);
        // Runs any callbacks still queued after the bitmap appears.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tool(String tag) {
        // The tag string matches a ToolType name, which is how onToolClick resolves the tool.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int id, int position) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // The same coordinates are sent as a down, a single move and an up, which is enough for
        // one stroke or one drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Checks blue, green, red and alpha separately, each within 16.
            assertEquals((expected >>> shift) & 255, (actual >>> shift) & 255, 16);
        }
    }

    @Test
    public void opensPhotoUprightByItsExifOrientation() throws Exception {
        Uri uri = photo();
        ExifInterface exif = new ExifInterface(uri.getPath());
        // Rotation by 90 should move the original left (red) half to the top, and make the photo
        // 100 wide and 200 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        open(uri);
        assertEquals(100, shown().getWidth());
        assertEquals(200, shown().getHeight());
        assertColor(Color.RED, shown().getPixel(50, 20));
        assertColor(Color.BLUE, shown().getPixel(50, 180));
    }

    @Test
    public void undecodableUriFailsSaveAndFinishesActivity() throws Exception {
        // An empty file cannot be decoded. The test expects saving without a photo to report
        // failure and the activity to end.
        activity = Robolectric.buildActivity(EditImageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmp.newFile()))).setup().get();
        activity.onSaveClick(null);
        waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(activity::isFinishing);
    }

    @Test
    public void loadImageFitsLongerSideToWidthWithoutScalingUp() throws Exception {
        Uri uri = photo();
        AtomicReference<Bitmap> fitted = new AtomicReference<>(), small = new AtomicReference<>();
        // Width 60: subsample 2 gives 100 x 50, then scaling by 0.6 gives 60 x 30. Width 1000
        // leaves the photo at 200 x 100.
        PhotoLoader.getInstance().startLoadImage(RuntimeEnvironment.getApplication(), uri, 60, fitted::set);
        PhotoLoader.getInstance().startLoadImage(RuntimeEnvironment.getApplication(), uri, 1000, small::set);
        waitFor(() -> fitted.get() != null && small.get() != null);
        assertEquals(60, fitted.get().getWidth());
        assertEquals(30, fitted.get().getHeight());
        assertEquals(200, small.get().getWidth());
    }

    @Test
    public void adBannersAlternateNetworks() {
        Activity host = Robolectric.setupActivity(Activity.class);
        View first = new SmartAdBanner(host).getChildAt(0);
        View second = new SmartAdBanner(host).getChildAt(0);
        // Two banners built in a row should use the two banner view types in turn.
        assertTrue(first instanceof AppLovinAdView ? second instanceof Banner : second instanceof AppLovinAdView);
    }

    @Test
    public void filtersApplyToThePhotoAsOpenedAndNormalRestoresIt() throws Exception {
        open(photo());
        tool("FILTER");
        // Recorded so the final check can show that applying filters leaves no extra threads
        // running.
        int threads = Thread.activeCount();
        // Indexed by ordinal and worked out for pure red. GRAYSCALE: 0.299 * 255 rounds to 76.
        // SEPIA: 0.393, 0.349 and 0.272 times 255 round to 100, 89 and 69. INVERT gives cyan.
        // NORMAL gives red back.
        int[] expected = {Color.RED, Color.rgb(76, 76, 76), Color.rgb(100, 89, 69), Color.CYAN};
        // Each expected value is the filter applied to the original red, so filters do not stack.
        for (FilterType type : new FilterType[]{FilterType.INVERT, FilterType.GRAYSCALE, FilterType.SEPIA, FilterType.NORMAL}) {
            // The picker lists FilterType values in order, so the ordinal is the position.
            pick(R.id.rvPicker, type.ordinal());
            Dialog loading = ShadowDialog.getLatestDialog();
            if (type != FilterType.NORMAL) {
                // Only real filters show the Applying dialog. For NORMAL, loading is simply the
                // latest earlier dialog, waited on in the same way.
                assertEquals("Applying...", shadowOf((ProgressDialog) loading).getMessage());
            }
            waitFor(() -> !loading.isShowing());
            assertColor(expected[type.ordinal()], shown().getPixel(10, 10));
        }
        assertEquals(threads, Thread.activeCount());
    }

    @Test
    public void saveWritesTheEditedPhotoOrTellsOfFailure() throws Exception {
        open(photo());
        tool("FILTER");
        pick(R.id.rvPicker, FilterType.INVERT.ordinal());
        tool("STICKER");
        pick(R.id.rvPicker, 0);
        activity.onSaveClick(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast reads "Saved to " followed by the path, so removing the prefix gives the file
        // to decode.
        Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().replace("Saved to ", ""));
        // The saved width is the photo's 200 px, whatever size the view had on screen.
        assertEquals(200, saved.getWidth());
        assertColor(Color.CYAN, saved.getPixel(10, 10));
        // The first sticker sits centred on the photo, so the centre pixel takes its colour.
        assertColor(Color.rgb(67, 160, 71), saved.getPixel(100, 50));
        // The parent folder does not exist, so opening the stream fails and the failure toast
        // appears.
        editor.saveAsFile(new File(tmp.getRoot(), "missing/photo.jpg"), activity);
        waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void brushPaintsInPickedColourAndSizeAndEraserClearsIt() throws Exception {
        open(photo());
        tool("BRUSH");
        // Colour position 4 is expected to give rgb(67, 160, 71).
        pick(R.id.rvColors, 4);
        ((SeekBar) activity.findViewById(R.id.sbSize)).setProgress(10);
        drag(editor, 20, 50, 180, 50);
        assertColor(Color.rgb(67, 160, 71), render(editor).getPixel(150, 50));
        // y 58 lies outside a stroke of size 10 drawn along y 50, so the blue photo shows there.
        assertColor(Color.BLUE, render(editor).getPixel(150, 58));
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.brushToolView).getVisibility());
        tool("ERASER");
        // The eraser stroke clears the green stroke from the brush layer, and the photo below
        // shows again.
        drag(editor, 20, 50, 180, 50);
        assertColor(Color.BLUE, render(editor).getPixel(150, 50));
    }

    @Test
    public void textIsAddedInPickedColourAndEditedByTap() throws Exception {
        open(photo());
        TextView input = activity.findViewById(R.id.add_text_edit_text);
        View done = activity.findViewById(R.id.add_text_done_tv);
        tool("TEXT");
        done.performClick();
        // Done with empty input adds nothing, leaving only the photo and brush views.
        assertEquals(2, editor.getChildCount());
        tool("TEXT");
        input.setText("Hi");
        pick(R.id.add_text_color_picker_recycler_view, 2);
        done.performClick();
        TextView text = (TextView) editor.getChildAt(2);
        assertEquals("Hi", text.getText().toString());
        assertEquals(Color.rgb(229, 57, 53), text.getCurrentTextColor());
        // Moving zero distance counts as a tap, which opens the editor prefilled with the tapped
        // text.
        drag(text, 5, 5, 5, 5);
        assertEquals("Hi", input.getText().toString());
        input.setText("Yo");
        done.performClick();
        // Done after a tap edits the existing view in place rather than adding a new one.
        assertEquals("Yo", text.getText().toString());
    }

    @Test
    public void itemsMoveAndUndoTakesThemBackInReverseOrder() throws Exception {
        open(photo());
        activity.onDone("A", Color.BLACK);
        tool("BRUSH");
        // Drawn with the default black paint along y 20, over the blue right half.
        drag(editor, 20, 20, 180, 20);
        // Switching to EMOJI turns drawing off, so the later drag on the editor reaches the
        // sticker instead of drawing.
        tool("EMOJI");
        pick(R.id.rvPicker, 0);
        tool("STICKER");
        pick(R.id.rvPicker, 1);
        // Children are photo, brush view, text, emoji and sticker, so index 4 is the sticker.
        View sticker = editor.getChildAt(4);
        drag(editor, 100, 50, 150, 70);
        // Moving from (100, 50) to (150, 70) gives a translation of (50, 20).
        assertEquals(50, sticker.getTranslationX(), 0);
        assertEquals(20, sticker.getTranslationY(), 0);
        View undo = activity.findViewById(R.id.btn_undo);
        undo.performClick();
        assertEquals(4, editor.getChildCount());
        // Undo takes back the sticker and then the emoji, in reverse order of adding.
        undo.performClick();
        assertEquals(3, editor.getChildCount());
        assertColor(Color.BLACK, render(editor).getPixel(150, 20));
        // The third undo drops the stroke, and the child count stays the same.
        undo.performClick();
        assertColor(Color.BLUE, render(editor).getPixel(150, 20));
        undo.performClick();
        assertEquals(2, editor.getChildCount());
        // The last undo removes the text. With a count of 0 the button is disabled.
        assertFalse(undo.isEnabled());
    }
}
