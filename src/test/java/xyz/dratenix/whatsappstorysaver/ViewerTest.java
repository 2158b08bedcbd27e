package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import xyz.dratenix.whatsappstorysaver.Activities.FullScreenImageView;
import xyz.dratenix.whatsappstorysaver.Activities.FullScreenVideo;
import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;

/** The full-screen viewers that a tap on a tile opens. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private RecyclerviewActivity grid;

    @Before
    public void start() throws Exception {
        Statuses.fill();
        grid = Statuses.grid();
    }

    private Activity open(int position, Class<? extends Activity> viewer) {
        Statuses.tile(grid, position).image.performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    /** Share, repost, save and back of a viewer on the file that it shows. */
    private void useButtons(Activity viewer, String prefix, String folder, String saved) {
        Uri file = Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex));
        viewer.findViewById(prefix == "Image" ? R.id.btnImageShare : R.id.btnVideoShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(file, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(prefix == "Image" ? R.id.btnImageRepost : R.id.btnVideoRepost).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(file, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(prefix == "Image" ? R.id.btnImageSave : R.id.btnVideoSave).performClick();
        File[] copies = new File(Environment.getExternalStorageDirectory(), "WhatSave/" + folder).listFiles();
        assertEquals(1, copies.length);
        assertEquals(new File(file.getPath()).length(), copies[0].length());
        assertTrue(Statuses.shows(viewer, saved));

        viewer.findViewById(prefix == "Image" ? R.id.btnImageBack : R.id.btnVideoBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tapOnAPhotoShowsItFullScreenWithShareRepostSaveAndBack() {
        Activity viewer = open(0, FullScreenImageView.class);
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) viewer.findViewById(R.id.fullImage)).getDrawable();
        assertEquals(640, shown.getBitmap().getWidth());
        useButtons(viewer, "Image", "WhatSave Images", "Image saved to your gallery");
    }

    @Test
    public void tapOnAVideoPlaysItFullScreenWithShareRepostSaveAndBack() {
        Activity viewer = open(1, FullScreenVideo.class);
        VideoView video = viewer.findViewById(R.id.fullVideo);
        assertEquals(RecyclerviewActivity.mImagePath.get(1), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        useButtons(viewer, "Video", "WhatSave Videos", "Video saved to your gallery");
    }

    @Test
    public void viewersTellWhatTheyCannotRepostOrSave() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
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
}
