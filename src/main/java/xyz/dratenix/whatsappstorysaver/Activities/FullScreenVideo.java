package xyz.dratenix.whatsappstorysaver.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import xyz.dratenix.whatsappstorysaver.R;

public class FullScreenVideo extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features cannot be requested once content is set, so this call has to stay before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_full_screen_video);

        // An empty VM policy allows sharing file:// URIs with other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        VideoView mVideoView = findViewById(R.id.fullVideo);
        // The MediaController supplies play, pause and seek controls over the VideoView.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex));
        mVideoView.requestFocus();
        // VideoView prepares the file asynchronously and begins playback when it is ready, so
        // calling start straight after setVideoPath does not block onCreate.
        mVideoView.start();

        ImageView btnBack = findViewById(R.id.btnVideoBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the superclass back handling, which finishes this screen.
                FullScreenVideo.super.onBackPressed();
            }
        });

        ImageView shareVideo = findViewById(R.id.btnVideoShare);
        shareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex)));
                FullScreenVideo.this.startActivity(Intent.createChooser(shareIntent, "Share video"));

            }
        });


        ImageView repostVideo = findViewById(R.id.btnVideoRepost);
        repostVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareToWhatsapp = new Intent(Intent.ACTION_SEND);
                shareToWhatsapp.setType("video/mp4");
                // With the package pinned, startActivity throws if that app is not installed, and
                // the catch shows an "Unable to share" Snackbar instead.
                shareToWhatsapp.setPackage("com.whatsapp");
                // setFlags replaces the intent's flags rather than adding to them, so the read
                // grant is the only flag set.
                shareToWhatsapp.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareToWhatsapp.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex)));
                try {
                    startActivity(shareToWhatsapp);
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(v, "Unable to share", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        ImageView saveVideo = findViewById(R.id.btnVideoSave);
        saveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The file name joins year, month, day, hour, minute and second, padded and with no
                // separators (yyyyMMddHHmmss), and ends in .mp4.
                String path = String.format("%tY%<tm%<td%<tH%<tM%<tS", calendar) + ".mp4";

                File source = new File(RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex));
                Log.e("path", path);
                // The name has one-second resolution, so saves made within the same second resolve
                // to the same destination and the later copy overwrites the earlier one.
                File destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatSave/WhatSave Videos/" + path);
                try {
                    // copyFile creates missing parent folders, so saving works before WhatSave
                    // Videos exists.
                    FileUtils.copyFile(source, destination);
                    // The scan broadcast adds the new file to the media store so gallery and video
                    // apps can list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destination)));
                    // The confirmation points only at the WhatSave parent folder, not the Videos
                    // subfolder or the file name.
                    Snackbar snackbar = Snackbar
                            .make(v, "Video saved to your gallery\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatSave/", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } catch (IOException e) {
                    // Only an IOException from the copy reaches this branch, and the Snackbar
                    // reports the failure without giving a reason.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(v, "Unable to save", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }
}
