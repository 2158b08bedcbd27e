/*
 * Drives the status grid under Robolectric. Each test fills the statuses folder with old.jpg,
 * clip.mp4, new.jpg and notes.txt, then opens the grid with storage granted. It also builds the
 * grid's options menu into a RoboMenu, so menu taps can go straight to onOptionsItemSelected.
 * Tests act through tiles, menu items, buttons, key events and a simulated drag. They then check
 * the item count, columns, icons, tile marks and the static selection fields in Datas. The grid
 * lists newest first, so positions 0, 1 and 2 are new.jpg, clip.mp4 and old.jpg.
 */
package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import xyz.dratenix.whatsappstorysaver.Adapter.ImageAdapter;
import xyz.dratenix.whatsappstorysaver.Utilities.Datas;

import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private RecyclerviewActivity grid;
    private Menu menu;

    @Before
    public void start() throws Exception {
        // The files must exist before the grid opens, since it scans the folder then; a file added
        // later shows only after a refresh, which the pull test relies on.
        Statuses.fill();
        grid = Statuses.grid();
        // tap and icon look items up in this menu, so it must hold what onCreateOptionsMenu
        // inflates into it.
        menu = new RoboMenu(grid);
        grid.onCreateOptionsMenu(menu);
    }

    /**
     * Hands the item to onOptionsItemSelected as the framework would on a tap; start must have
     * built the menu first.
     */
    private MenuItem tap(int id) {
        MenuItem item = menu.findItem(id);
        grid.onOptionsItemSelected(item);
        return item;
    }

    /**
     * Compares icons by the drawable resource they were created from, as Robolectric's shadow
     * records it, rather than by pixels.
     */
    private int icon(int id) {
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

    /**
     * Statuses.list runs the main looper first, so pending adapter updates are counted.
     */
    private int count() {
        return Statuses.list(grid).getAdapter().getItemCount();
    }

    /**
     * Simulates a downward pull on the view: down at y 50, fourteen moves in 30-pixel steps from
     * 60 to 450, then up at 450, all stamped with one time.
     */
    private void pull(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        // Runs the work the drag posted before the animation end is forced below.
        Statuses.idle();
        // Robolectric ends the spinner's animation without View.onAnimationEnd, which Android
        // calls from drawing and which SwipeRefreshLayout waits on before it calls onRefresh.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(((ViewGroup) view).getChildAt(1));
    }

    @Test
    public void pullToRefreshRescansAndResetsFilterSelectionAndColumns() throws Exception {
        // Puts the grid into a state a refresh must undo: five columns, photos only and one tile
        // selected.
        tap(R.id.view_type);
        tap(R.id.view_filter);
        Statuses.tile(grid, 0).image.performLongClick();
        // Modified at 5000000, later than every filled file, so a rescan must list it first.
        Statuses.add("newest.mp4", 5000000);

        pull(grid.findViewById(R.id.refresh_layout));

        // Four items means the rescan found newest.mp4 and the filter went back to all media, with
        // notes.txt still left out.
        assertEquals(4, count());
        assertTrue(RecyclerviewActivity.mImagePath.get(0).endsWith("newest.mp4"));
        // Back to three columns, with the selection bar hidden and the spinner stopped.
        assertEquals(3, ((GridLayoutManager) Statuses.list(grid).getLayoutManager()).getSpanCount());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.menuItems).getVisibility());
        assertFalse(((SwipeRefreshLayout) grid.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    private int span() {
        return ((GridLayoutManager) Statuses.list(grid).getLayoutManager()).getSpanCount();
    }

    @Test
    public void viewTypeSwitchesBetweenThreeAndFiveColumnsWithIconAndTileHeight() {
        // The icon is ic_view_4 while three columns show and ic_view_3 while five do; tiles are
        // 250 high in three columns and 200 in five.
        assertEquals(R.drawable.ic_view_4, icon(R.id.view_type));
        tap(R.id.view_type);
        assertEquals(5, span());
        assertEquals(R.drawable.ic_view_3, icon(R.id.view_type));
        assertEquals(200, Statuses.tile(grid, 0).image.getLayoutParams().height);
        tap(R.id.view_type);
        assertEquals(3, span());
        assertEquals(R.drawable.ic_view_4, icon(R.id.view_type));
        assertEquals(250, Statuses.tile(grid, 0).image.getLayoutParams().height);
    }

    @Test
    public void filterShowsJpgThenMp4ThenAll() {
        // The icon names the filter the next tap selects: ic_photo while all show, ic_video while
        // photos do, ic_dashboard while videos do.
        assertEquals(R.drawable.ic_photo, icon(R.id.view_filter));
        tap(R.id.view_filter);
        assertEquals(R.drawable.ic_video, icon(R.id.view_filter));
        // Photos only leaves new.jpg and old.jpg, still newest first, so old.jpg is at position 1.
        assertEquals(2, count());
        assertTrue(RecyclerviewActivity.mImagePath.get(1).endsWith("old.jpg"));
        tap(R.id.view_filter);
        assertEquals(R.drawable.ic_dashboard, icon(R.id.view_filter));
        assertEquals(1, count());
        assertTrue(RecyclerviewActivity.mImagePath.get(0).endsWith("clip.mp4"));
        tap(R.id.view_filter);
        assertEquals(R.drawable.ic_photo, icon(R.id.view_filter));
        assertEquals(3, count());
    }

    @Test
    public void longPressStartsMultiSelectTapsToggleAndNoneLeftEndsIt() {
        View save = grid.findViewById(R.id.menuItems);
        ImageAdapter.ViewHolder photo = Statuses.tile(grid, 0);
        ImageAdapter.ViewHolder video = Statuses.tile(grid, 1);
        photo.image.performLongClick();
        assertEquals(View.VISIBLE, photo.selected.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());
        video.image.performClick();
        assertEquals(View.VISIBLE, video.selected.getVisibility());
        assertEquals(2, Datas.selectedIndices.size());
        photo.image.performClick();
        assertEquals(View.INVISIBLE, photo.selected.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());
        video.image.performClick();
        assertEquals(View.INVISIBLE, video.selected.getVisibility());
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertFalse(Datas.isMultiSelectEnabled);
        // None of the taps started a viewer.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    private void back() {
        // Sends a full press and release of the back key, as the hardware would.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClearsTheSelectionInTheFilterShownThenLeaves() {
        // Two taps move the filter from all to videos only, leaving just clip.mp4.
        tap(R.id.view_filter);
        tap(R.id.view_filter);
        View save = grid.findViewById(R.id.menuItems);
        Statuses.tile(grid, 0).image.performLongClick();
        // The on-screen back button clears the selection and hides the bar but keeps the video
        // filter, so one tile remains.
        grid.findViewById(R.id.btnBack).performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertTrue(Datas.selectedIndices.isEmpty());
        assertEquals(1, count());
        assertEquals(View.INVISIBLE, Statuses.tile(grid, 0).selected.getVisibility());

        Statuses.tile(grid, 0).image.performLongClick();
        // With a selection, the first back key only clears it; the second, with nothing selected,
        // finishes the activity.
        back();
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals(1, count());
        assertFalse(grid.isFinishing());
        back();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void thumbnailsComeFromPicassoAndFromVideoFramesBuiltOffTheMainThread() throws Exception {
        ImageAdapter.ViewHolder photo = Statuses.tile(grid, 0);
        // Photo thumbnails load off the main thread, so await polls until the tile has a drawable,
        // a 200 by 200 bitmap.
        Statuses.await(() -> photo.image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) photo.image.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());

        String clip = RecyclerviewActivity.mImagePath.get(1);
        ImageAdapter.ViewHolder video = Statuses.tile(grid, 1);
        // The frame is the 320-wide one Statuses.fill gave the metadata retriever. Once built it
        // is cached in Datas.fileImages under the file's path. idle then runs the hand-off that
        // puts it on the tile.
        Statuses.await(() -> Datas.fileImages.get(clip) != null);
        Bitmap frame = Datas.fileImages.get(clip);
        assertEquals(320, frame.getWidth());
        Statuses.idle();
        assertSame(frame, ((BitmapDrawable) video.image.getDrawable()).getBitmap());
        // A new grid takes the cached frame at once.
        tap(R.id.view_type);
        assertSame(frame, ((BitmapDrawable) Statuses.tile(grid, 1).image.getDrawable()).getBitmap());
    }

    @Test
    public void aRecycledTileShowsItsNewItemsThumbnailAndSelectionOnly() throws Exception {
        ImageAdapter adapter = (ImageAdapter) Statuses.list(grid).getAdapter();
        ImageAdapter.ViewHolder tile = Statuses.tile(grid, 1);
        Statuses.await(() -> Statuses.tile(grid, 0).image.getDrawable() != null);
        String clip = RecyclerviewActivity.mImagePath.get(1);
        Statuses.await(() -> Datas.fileImages.get(clip) != null);

        // The video's thumbnail is built again for the tile, which is recycled for a photo before
        // that ends.
        Datas.fileImages.remove(clip);
        // With the cache emptied, binding to the video starts a new frame build and leaves the
        // image empty meanwhile.
        adapter.onBindViewHolder(tile, 1);
        assertNull(tile.image.getDrawable());
        // The same holder is rebound to new.jpg before the frame is ready. The late frame must not
        // replace the photo, so the tile ends with the 200-wide thumbnail, not the 320-wide frame.
        adapter.onBindViewHolder(tile, 0);
        Statuses.await(() -> Datas.fileImages.get(clip) != null);
        Statuses.idle();
        assertEquals(200, ((BitmapDrawable) tile.image.getDrawable()).getBitmap().getWidth());

        // The long press selects position 0, the tile's item at that moment. Rebound to position
        // 2, the tile shows unselected, and its tap adds 2, making two selected.
        tile.image.performLongClick();
        adapter.onBindViewHolder(tile, 2);
        assertEquals(View.INVISIBLE, tile.selected.getVisibility());
        tile.image.performClick();
        assertEquals(2, Datas.selectedIndices.size());
    }
}
