/*
 * Checks saving, sharing and reposting, both from the grid's multi-selection and inside the
 * full-screen photo and video viewers. Each test starts from the filled statuses folder and a grid
 * with storage granted. Positions 0 and 2 are photos and 1 is the video, since the grid lists
 * new.jpg, clip.mp4 and old.jpg. Copies are looked for under WhatSave on external storage,
 * messages through Statuses.shows, and shares and reposts as the intents the activities start.
 */
package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import xyz.dratenix.whatsappstorysaver.Activities.FullScreenImageView;
import xyz.dratenix.whatsappstorysaver.Activities.FullScreenVideo;
import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;

/** Save, share and repost: from the grid's selection and from the full-screen viewers. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    private RecyclerviewActivity grid;

    @Before
    public void start() throws Exception {
        Statuses.fill();
        grid = Statuses.grid();
    }

    /**
     * The long press must come first: it turns on multi-select, after which taps add tiles instead
     * of opening a viewer.
     */
    private void select(int first, int... more) {
        Statuses.tile(grid, first).image.performLongClick();
        for (int position : more) {
            Statuses.tile(grid, position).image.performClick();
        }
    }

    private void click(int id) {
        grid.findViewById(id).performClick();
    }

    @Test
    public void saveCopiesTheSelectionIntoWhatSaveAndTellsTheUser() throws Exception {
        // Selects new.jpg and clip.mp4; the photo is expected in WhatSave Images and the video in
        // WhatSave Videos.
        select(0, 1);
        click(R.id.btnSave);

        File root = new File(Environment.getExternalStorageDirectory(), "WhatSave");
        File[] images = new File(root, "WhatSave Images").listFiles();
        File[] videos = new File(root, "WhatSave Videos").listFiles();
        assertEquals(1, images.length);
        assertEquals(1, videos.length);
        // Both names share one stamp followed by a digit, here 0 and 1, which are both the
        // selection order and the grid positions. Stripping the digit and .jpg from the photo's
        // name leaves the stamp.
        String stamp = images[0].getName().replaceAll("\\d\\.jpg$", "");
        assertEquals(stamp + "0.jpg", images[0].getName());
        assertEquals(stamp + "1.mp4", videos[0].getName());
        // The copy matches the original byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(RecyclerviewActivity.mImagePath.get(0)).toPath()),
                Files.readAllBytes(images[0].toPath()));

        // The toast names the WhatSave folder with a trailing slash, and the same words also show
        // on screen.
        assertEquals("Saved to your gallery\n" + root + "/", ShadowToast.getTextOfLatestToast());
        assertTrue(Statuses.shows(grid, "Saved to your gallery"));
        Set<Uri> scanned = new HashSet<>();
        // Every broadcast is a media scan request, and the set of scanned URIs is exactly the two
        // copies.
        for (Intent scan : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            scanned.add(scan.getData());
        }
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(images[0]), Uri.fromFile(videos[0]))), scanned);
        // The dialog_box view is hidden again once the save is done.
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.dialog_box).getVisibility());
    }

    @Test
    public void shareSendsEverySelectedFileAndRepostSendsThemToWhatsApp() {
        select(0, 2);
        List<Uri> selected = Arrays.asList(Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(0)),
                Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(2)));

        click(R.id.btnShare);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Share names no package, leaving the choice of app open, while repost is aimed at
        // com.whatsapp with both files.
        assertNull(share.getPackage());
        assertTrue(share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).containsAll(selected));

        click(R.id.btnRepost);
        Intent repost = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(2, repost.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /**
     * A tap outside multi-select starts a viewer. The test checks which one, then builds it from
     * the grid's own intent so it gets the same extras.
     */
    private Activity open(int position, Class<? extends Activity> viewer) {
        Statuses.tile(grid, position).image.performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    /** Share, repost, save and back, the buttons in that order, of a viewer on its file. */
    private void useButtons(Activity viewer, int[] buttons, String folder, String saved) {
        // The tap in open sets the static selectedIndex, which is how the file in view is found
        // here.
        Uri file = Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex));
        viewer.findViewById(buttons[0]).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Share goes through a chooser, with the file in the wrapped intent's stream extra; repost
        // sends it straight to com.whatsapp.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(file, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(buttons[1]).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(file, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(buttons[2]).performClick();
        // Save leaves exactly one copy in the folder, the same length as the original; back then
        // finishes the viewer.
        File[] copies = new File(Environment.getExternalStorageDirectory(), "WhatSave/" + folder).listFiles();
        assertEquals(1, copies.length);
        assertEquals(new File(file.getPath()).length(), copies[0].length());
        assertTrue(Statuses.shows(viewer, saved));

        viewer.findViewById(buttons[3]).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tapOnAPhotoShowsItFullScreenWithShareRepostSaveAndBack() {
        Activity viewer = open(0, FullScreenImageView.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.fullImage)).getDrawable();
        // The viewer shows the photo at its full 640 width, not the 200-wide thumbnail.
        assertEquals(640, shown.getBitmap().getWidth());
        useButtons(viewer, new int[]{R.id.btnImageShare, R.id.btnImageRepost, R.id.btnImageSave, R.id.btnImageBack},
                "WhatSave Images", "Image saved to your gallery");
    }

    @Test
    public void tapOnAVideoPlaysItFullScreenWithShareRepostSaveAndBack() {
        Activity viewer = open(1, FullScreenVideo.class);
        VideoView video = viewer.findViewById(R.id.fullVideo);
        assertEquals(RecyclerviewActivity.mImagePath.get(1), shadowOf(video).getVideoPath());
        // The video view is given the file's path and started.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        useButtons(viewer, new int[]{R.id.btnVideoShare, R.id.btnVideoRepost, R.id.btnVideoSave, R.id.btnVideoBack},
                "WhatSave Videos", "Video saved to your gallery");
    }

    @Test
    public void viewersTellWhatTheyCannotRepostOrSave() {
        // With checkActivities on, Robolectric fails any start of an intent that no installed
        // activity handles, so the repost to WhatsApp fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Both files are deleted after the grid has listed them, so the viewers open on paths that
        // no longer exist.
        new File(RecyclerviewActivity.mImagePath.get(0)).delete();
        new File(RecyclerviewActivity.mImagePath.get(1)).delete();
        for (Activity viewer : new Activity[]{open(0, FullScreenImageView.class), open(1, FullScreenVideo.class)}) {
            boolean image = viewer instanceof FullScreenImageView;
            viewer.findViewById(image ? R.id.btnImageRepost : R.id.btnVideoRepost).performClick();
            assertTrue(Statuses.shows(viewer, "Unable to share"));
            viewer.findViewById(image ? R.id.btnImageSave : R.id.btnVideoSave).performClick();
            assertTrue(Statuses.shows(viewer, "Unable to save"));
        }
    }

    @Test
    public void gridTellsWhatItCannotRepostOrSave() {
        // The same checks for the grid, with the video deleted after it was selected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(0, 1);
        new File(RecyclerviewActivity.mImagePath.get(1)).delete();
        click(R.id.btnRepost);
        assertTrue(Statuses.shows(grid, "Unable to share"));
        click(R.id.btnSave);
        assertTrue(Statuses.shows(grid, "Unable to save"));
    }
}
