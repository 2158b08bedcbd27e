/*
 * Tests three helpers on their own under Robolectric: the Zoom view's square and key handling, the
 * timing of DoubleClickListener, and Image's extension, index and thumbnail.
 */
package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import xyz.dratenix.whatsappstorysaver.Model.Image;
import xyz.dratenix.whatsappstorysaver.Utilities.DoubleClickListener;
import xyz.dratenix.whatsappstorysaver.Utilities.Zoom;

/** The helpers that the code offers its callers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Draws the view onto a Canvas that only records the destination rectangle of the last bitmap
     * drawn, and returns it, or null if none was drawn; the one-element array lets the anonymous
     * class hand back its result.
     */
    private static Rect drawn(View view) {
        final Rect[] bounds = new Rect[1];
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bounds[0] = new Rect(dst);
            }
        });
        return bounds[0];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomDrawsASquareAroundTheCentreThatUpGrowsAndDownShrinksToNoLessThan10AndOtherKeysPass() {
        // In a 400 by 600 view the centre is 200,300 and the square starts 20 from it on each
        // side. Up adds 10, making 30. Three downs take it to 20, then 10, then it stays at 10.
        Zoom zoom = new Zoom(RuntimeEnvironment.getApplication());
        zoom.layout(0, 0, 400, 600);
        assertEquals(new Rect(180, 280, 220, 320), drawn(zoom));
        zoom.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals(new Rect(170, 270, 230, 330), drawn(zoom));
        for (int i = 0; i < 3; i++) {
            zoom.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        }
        assertEquals(new Rect(190, 290, 210, 310), drawn(zoom));
        // Keys other than up and down return false, so the view does not consume them.
        assertFalse(zoom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aSecondClickWithin300msIsADoubleClick() throws Exception {
        // The first two clicks come back to back, so the second is a double. The third comes 350
        // ms later on both the real clock and the main looper's, past the 300 ms window, so it is
        // single again.
        final StringBuilder clicks = new StringBuilder();
        DoubleClickListener listener = new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks.append("single ");
            }

            @Override
            public void onDoubleClick(View v) {
                clicks.append("double ");
            }
        };
        listener.onClick(null);
        listener.onClick(null);
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        listener.onClick(null);
        assertEquals("single double single ", clicks.toString());
    }

    @Test
    public void imagesTakeTheTextAfterTheLastDotTheirPositionAnd100x100Thumbnails() throws Exception {
        // The extension is the text after the last dot of the whole path, so a path with no dot
        // gives itself back; the index is the position in the list.
        List<Image> images = Image.createImageList(new ArrayList<>(Arrays.asList(
                "/sd/a.b/c.d.mp4", "/sd/e.jpg", "/sd/none")));
        assertEquals("mp4", images.get(0).getExtension());
        assertEquals("jpg", images.get(1).getExtension());
        assertEquals("/sd/none", images.get(2).getExtension());
        assertEquals(2, images.get(2).getIndex());

        // A 640 by 480 JPEG made by Statuses.add comes back as a 100 by 100 thumbnail.
        Bitmap thumbnail = new Image(Statuses.add("photo.jpg", 0).getPath(), "jpg", 0).getImage();
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
    }
}
