package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;

/** The Save bar's buttons on the grid's selection. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    private RecyclerviewActivity grid;

    @Before
    public void start() throws Exception {
        Statuses.fill();
        grid = Statuses.grid();
    }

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
        select(0, 1);
        click(R.id.btnSave);

        File root = new File(Environment.getExternalStorageDirectory(), "WhatSave");
        File[] images = new File(root, "WhatSave Images").listFiles();
        File[] videos = new File(root, "WhatSave Videos").listFiles();
        assertEquals(1, images.length);
        assertEquals(1, videos.length);
        String stamp = images[0].getName().replaceAll("\\d\\.jpg$", "");
        assertEquals(stamp + "0.jpg", images[0].getName());
        assertEquals(stamp + "1.mp4", videos[0].getName());
        assertArrayEquals(Files.readAllBytes(new File(RecyclerviewActivity.mImagePath.get(0)).toPath()),
                Files.readAllBytes(images[0].toPath()));

        assertEquals("Saved to your gallery\n" + root + "/", ShadowToast.getTextOfLatestToast());
        assertTrue(Statuses.shows(grid, "Saved to your gallery"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + root + "/", scan.getDataString());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.dialog_box).getVisibility());
    }

    @Test
    public void aFileThatCannotBeCopiedIsUnableToSave() {
        select(0);
        new File(RecyclerviewActivity.mImagePath.get(0)).delete();
        click(R.id.btnSave);
        assertTrue(Statuses.shows(grid, "Unable to save"));
    }

    @Test
    public void shareSendsEverySelectedFileAndRepostSendsThemToWhatsApp() {
        select(0, 2);
        List<Uri> selected = Arrays.asList(Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(0)),
                Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(2)));

        click(R.id.btnShare);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertNull(share.getPackage());
        assertTrue(share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).containsAll(selected));

        click(R.id.btnRepost);
        Intent repost = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(2, repost.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void repostWithoutWhatsAppIsUnableToShare() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(0);
        click(R.id.btnRepost);
        assertTrue(Statuses.shows(grid, "Unable to share"));
    }
}
