/*
 * Starts the app from its launcher entry under Robolectric and checks the storage permission
 * request, the first listing, and the four-page intro shown only on the first start. The grid has
 * no adapter until a grant of WRITE_EXTERNAL_STORAGE comes back.
 */
package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;
import xyz.dratenix.whatsappstorysaver.Utilities.MyWelcomeActivity;

/** The app's start from its launcher entry, and the intro of its first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForStorageThenListsNewestStatusesInThreeColumns() throws Exception {
        Statuses.fill();
        // No permission is granted here, so the launch asks for storage and the list stays without
        // an adapter.
        RecyclerviewActivity activity = Statuses.launch().get();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(Statuses.list(activity).getAdapter());
        // The ad view is in the layout from the start.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        // Feeding back a grant under request code 1 makes the grid load: three columns and three
        // items, with notes.txt left out.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = Statuses.list(activity);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        // The order follows modification time, newest first: new.jpg at 3000000, clip.mp4 at
        // 2000000, old.jpg at 1000000.
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = new File(RecyclerviewActivity.mImagePath.get(i)).getName();
        }
        assertArrayEquals(new String[]{"new.jpg", "clip.mp4", "old.jpg"}, names);
    }

    @Test
    public void aStartAfterTheUserDeniedStorageOnceAsksForItAgain() {
        // A rationale flag of true marks an earlier denial; the app still asks again and loads
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        RecyclerviewActivity activity = Statuses.launch().get();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(Statuses.list(activity).getAdapter());
    }

    /**
     * Follows each group's first child down to an ImageView and returns the drawable resource it
     * was created from.
     */
    private static int imageOf(View view) {
        return view instanceof ImageView ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
                : imageOf(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void firstStartShowsTheFourPagesOnceAndASwipePastTheLastClosesThem() {
        // Granted up front, so only the intro is left to check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<RecyclerviewActivity> first = Statuses.launch();
        Intent intro = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(MyWelcomeActivity.class.getName(), intro.getComponent().getClassName());
        // The intro starts only on the first start: the recreated activity, and at the end a new
        // launch, start nothing.
        first.recreate();
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        MyWelcomeActivity welcome = Robolectric.buildActivity(MyWelcomeActivity.class, intro).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        String[] titles = {"Welcome,", "Loved a status update on Whatsapp?", "Quick Repost", "One Click Filter"};
        String[] texts = {"Say hello to WhatSave!", "Save & share statuses instantly.",
                "Repost statuses as your own.", "Easy to use content filters."};
        int[] images = {R.drawable.logoo, R.drawable.ic_photo, R.drawable.ic_reply, R.drawable.ic_filter_list_black_24dp};
        int[] colours = {R.color.orange_background, R.color.red_background, R.color.purple_background,
                R.color.blue_background};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // idle lets the pager lay out and scroll to the page.
            Statuses.idle();
            ViewGroup page = null;
            // The pager keeps neighbouring pages as children too, so the page in view is the child
            // whose left edge sits at the pager's scroll position.
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    page = (ViewGroup) pager.getChildAt(c);
                }
            }
            // Each page holds the image first, then the title and the text, on its own background
            // colour.
            assertEquals(images[i], imageOf(page.getChildAt(0)));
            assertEquals(titles[i], ((TextView) page.getChildAt(1)).getText());
            assertEquals(texts[i], ((TextView) page.getChildAt(2)).getText());
            assertEquals(welcome.getColor(colours[i]), ((ColorDrawable) page.getBackground()).getColor());
        }
        // Moving to position 4, past the last page, finishes the intro.
        pager.setCurrentItem(4, false);
        assertTrue(welcome.isFinishing());

        assertNull(shadowOf(Statuses.launch().get()).getNextStartedActivity());
    }
}
