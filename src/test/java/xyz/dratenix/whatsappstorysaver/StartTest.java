package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForStorageThenListsNewestStatusesInThreeColumns() throws Exception {
        Statuses.fill();
        RecyclerviewActivity activity = Statuses.launch().get();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(Statuses.list(activity).getAdapter());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = Statuses.list(activity);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = new File(RecyclerviewActivity.mImagePath.get(i)).getName();
        }
        assertArrayEquals(new String[]{"new.jpg", "clip.mp4", "old.jpg"}, names);
    }
}
