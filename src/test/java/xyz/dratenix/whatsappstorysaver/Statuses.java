package xyz.dratenix.whatsappstorysaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;
import xyz.dratenix.whatsappstorysaver.Adapter.ImageAdapter;

/** The statuses folder that the tests fill, and the steps a user takes on the grid. */
public class Statuses {

    public static File add(String name, long modified) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        folder.mkdirs();
        File file = new File(folder, name);
        if (name.endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            Files.write(file.toPath(), name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /** old.jpg, clip.mp4 and new.jpg, oldest first, and a notes.txt that the grid leaves out. */
    public static void fill() throws IOException {
        add("old.jpg", 1000000);
        String clip = add("clip.mp4", 2000000).getPath();
        // A 320x240 frame of clip.mp4, as the device's video decoder gives it.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        add("new.jpg", 3000000);
        add("notes.txt", 4000000);
    }

    /** Starts the app from its launcher entry, as Android does. */
    public static ActivityController<RecyclerviewActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(RecyclerviewActivity.class, launcher).setup();
    }

    /** Starts the app with the storage permission already granted. */
    public static RecyclerviewActivity grid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerviewActivity activity = launch().get();
        idle();
        // The intro that a first start opens is taken off the list of started activities.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work that other threads hand it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static RecyclerView list(Activity activity) {
        idle();
        return (RecyclerView) activity.findViewById(R.id.rvHome);
    }

    public static ImageAdapter.ViewHolder tile(Activity activity, int position) {
        return (ImageAdapter.ViewHolder) list(activity).findViewHolderForAdapterPosition(position);
    }

    /**
     * Whether the words show on the screen (toasts aside) at some point in the next ten seconds:
     * a snackbar waits for the one before it to go, and may be replaced by the next one. Once
     * seen, the clock runs on until it has gone again, so no snackbar waits behind it.
     */
    public static boolean shows(Activity activity, String words) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int step = 0; step < 1000; step++) {
            if (shows(activity.getWindow().getDecorView(), words)) {
                main.idleFor(Duration.ofSeconds(5));
                return true;
            }
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(10));
            } else {
                main.runOneTask();
            }
        }
        return false;
    }

    private static boolean shows(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }
}
