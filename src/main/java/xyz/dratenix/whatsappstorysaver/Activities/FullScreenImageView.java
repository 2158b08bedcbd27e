package xyz.dratenix.whatsappstorysaver.Activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import xyz.dratenix.whatsappstorysaver.R;

public class FullScreenImageView extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_full_screen_image_view);

        // An empty VM policy allows sharing file:// URIs with other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        PhotoView photoView = findViewById(R.id.fullImage);
        // BitmapFactory.decodeFile returns null when the path cannot be read or decoded, and the
        // PhotoView then stays empty instead of failing.
        photoView.setImageBitmap(BitmapFactory.decodeFile(RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex)));

        ImageView btnBack = findViewById(R.id.btnImageBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the activity's own back handling, which closes this screen.
                FullScreenImageView.super.onBackPressed();
            }
        });


        ImageView shareImage = findViewById(R.id.btnImageShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex)));
                startActivity(Intent.createChooser(shareIntent, "Share image"));
            }
        });

        ImageView repostImage = findViewById(R.id.btnImageRepost);
        repostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareToWhatsapp = new Intent(Intent.ACTION_SEND);
                shareToWhatsapp.setType("image/jpeg");
                // Pinning the intent to one package makes startActivity throw when that app is
                // absent, and the catch below turns that into a Snackbar.
                shareToWhatsapp.setPackage("com.whatsapp");
                shareToWhatsapp.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex)));
                shareToWhatsapp.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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


        ImageView saveImage = findViewById(R.id.btnImageSave);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The file name is the current year, month, day, hour, minute and second, padded
                // and joined with no separators (yyyyMMddHHmmss).
                String path = String.format("%tY%<tm%<td%<tH%<tM%<tS", calendar) + ".jpg";

                File source = new File(RecyclerviewActivity.mImagePath.get(RecyclerviewActivity.selectedIndex));
                Log.e("path", path);
                // The name only changes once a second, so two saves in the same second target the
                // same file and the later copy replaces the earlier one.
                File destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatSave/WhatSave Images/" + path);
                try {
                    // FileUtils.copyFile creates any missing WhatSave folders first, so the first
                    // save works before they exist.
                    FileUtils.copyFile(source, destination);
                    // The media scanner broadcast registers the copy so gallery apps list it
                    // without a full rescan.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destination)));
                    // The message names only the WhatSave parent folder, not the Images subfolder
                    // or the file name.
                    Snackbar snackbar = Snackbar
                            .make(v, "Image saved to your gallery\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatSave/", Snackbar.LENGTH_LONG);
                    snackbar.show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(v, "Unable to save", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }
}
