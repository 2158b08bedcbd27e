/*
 * Lists the WhatsApp status files found in a hidden folder as a grid, and lets the user save,
 * share or repost a selection of them. Init fills the static list mImagePath with .jpg and .mp4
 * paths, newest first, and copies it to backupPaths; it then builds an ImageAdapter over the list.
 * The filter menu and back handling later rebuild mImagePath from backupPaths. Selection lives in
 * Datas.selectedIndices, whose values are positions in mImagePath, so every rebuild of that list
 * goes with reset(), which clears the selection and hides the Save bar. Storage permission is
 * checked before the first load, and banner and interstitial ads load alongside.
 */
package xyz.dratenix.whatsappstorysaver.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.stephentuso.welcome.WelcomeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import xyz.dratenix.whatsappstorysaver.Adapter.ImageAdapter;
import xyz.dratenix.whatsappstorysaver.Model.Image;
import xyz.dratenix.whatsappstorysaver.R;
import xyz.dratenix.whatsappstorysaver.Utilities.Datas;
import xyz.dratenix.whatsappstorysaver.Utilities.MyWelcomeActivity;

public class RecyclerviewActivity extends AppCompatActivity {

    /**
     * Pull-to-refresh container; each pull reruns Init synchronously, so the spinner can be
     * stopped right after.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Request code that onRequestPermissionsResult matches to know the storage request came back.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    /**
     * Paths now shown in the grid, in adapter order; the Integer values in Datas.selectedIndices
     * are positions in this list, so it must not change while a selection is held.
     */
    public static ArrayList<String> mImagePath = new ArrayList<>();
    /**
     * Raw listing from the last getImageName call, including entries that are neither jpg nor mp4.
     */
    File[] listFile;
    /**
     * Set to this activity in onCreate and kept in a static field.
     */
    public static Context savedContext;
    /**
     * Only written here, set back to 0 by Init.
     */
    public static int selectedIndex=0;
    /**
     * Layout the view_type item switches to next: 2 means the grid has 3 columns now and goes to
     * 5, 1 means it has 5 now and goes back to 3.
     */
    public static int nextType=2;
    /**
     * Filter applied at the next view_filter press: 2 gives jpg, 3 gives mp4, 1 gives all; Init
     * sets 2 because the full list is shown then.
     */
    public static int NextFilter=2;
    private InterstitialAd mInterstitialAd;
    /**
     * Bar holding the save, share, repost and back buttons; hidden at start and by reset, and
     * onBackPressed reads its visibility to tell whether a selection is active.
     */
    public static RelativeLayout Save;
    /**
     * Progress box, made visible only while onSaveBtn copies files.
     */
    public static RelativeLayout dialogBox;
    private AdView mAdView;
    private WelcomeHelper welcomeScreen;
    /**
     * Full unfiltered list from the last Init; Filter reads it and never changes it.
     */
    public static ArrayList<String> backupPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        savedContext=this;
        // Static fields outlive the activity, so paths left from an earlier instance are dropped
        // before anything is loaded.
        mImagePath.clear();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // First interstitial load happens here so an ad can be ready by the time the user saves.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Reloads on a failed load and after each close, so a fresh interstitial keeps being
        // requested.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The banner requests a new ad when a load fails, when an ad opens and when it closes.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });


        // Welcome screens are driven by WelcomeHelper, which gets the saved state here and writes
        // it back in onSaveInstanceState.
        welcomeScreen = new WelcomeHelper(this, MyWelcomeActivity.class);
        welcomeScreen.show(savedInstanceState);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Init();
                refreshLayout.setRefreshing(false);
            }
        });
        // The action bar and progress box start hidden until a selection or a save makes them
        // needed.
        Save=findViewById(R.id.menuItems);
        Save.setVisibility(View.INVISIBLE);
        dialogBox = findViewById(R.id.dialog_box);
        dialogBox.setVisibility(View.INVISIBLE);
        // With permission already held the grid loads now; otherwise Init waits for
        // onRequestPermissionsResult.
        if(checkPermissions()){
            Init();
        }

        ImageView btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveBtn(v);
            }
        });

        ImageView btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareBtn(v,false);
            }
        });

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBtn();
            }
        });

        ImageView btnRepost = findViewById(R.id.btnRepost);
        btnRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repost uses the same share path as Share, with the target limited to WhatsApp.
                onShareBtn(v,true);
            }
        });
    }

    /**
     * Copies every selected file into WhatSave folders on external storage: .mp4 files go to
     * "WhatSave Videos" and anything else goes to "WhatSave Images" with a .jpg name. Afterwards
     * it shows an interstitial if one is loaded and tells the user where the files went.
     */
    private void onSaveBtn(View v){
        dialogBox.setVisibility(View.VISIBLE);
        int count=0,i=0;
        // Counts the selected entries; the loop body only increments.
        for(Map.Entry<String,Integer> data:Datas.selectedIndices.entrySet()){
            count++;
        }
        // Progress step per file
        count=100/count;
        int progress=0;
        boolean saved=true;
        TextView percent=findViewById(R.id.tempPercent);
        TextView tempFilePath=findViewById(R.id.tempFilename);
        percent.setText("0");

        Calendar now = Calendar.getInstance();
        String destFileName;
        // One timestamp prefix (yyyyMMddHHmmss) is shared by every file saved in this call; the
        // running index i appended below keeps the names apart.
        String filename=String.format("%tY%<tm%<td%<tH%<tM%<tS", now);

        for(Map.Entry<String,Integer> data:Datas.selectedIndices.entrySet()){
            // With 3 selected the step is 100/3 = 33, so the text reads 33%, 66%, then 99%;
            // integer division means the last value can fall short of 100.
            progress+=count;
            percent.setText(""+progress+"%");
            File SourceFile = new File(mImagePath.get(data.getValue()));
            // The extension is the text after the last dot of the full path; a path with no dot
            // yields the whole path, which then takes the image branch.
            String[] filenameArray = mImagePath.get(data.getValue()).split("\\.");
            String extension=filenameArray[filenameArray.length-1];
            if(extension.equals("mp4")){
                // Names are the shared timestamp prefix followed by 0, 1, 2 and so on, in the
                // map's iteration order.
                destFileName=Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatSave/WhatSave Videos/"+filename+i+".mp4";
                i=i+1;
            }
            else{
                destFileName=Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatSave/WhatSave Images/"+filename+i+".jpg";
                i=i+1;
            }
            tempFilePath.setText(destFileName);
            File DstFile = new File(destFileName);
            try {
                FileUtils.copyFile(SourceFile,DstFile);
                // Asks the media scanner to pick up the saved file so it shows in the gallery.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(DstFile)));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy only marks the batch as failed and shows a snackbar, and the loop
                // goes on with the remaining files.
                saved=false;
                Snackbar snackbar = Snackbar
                        .make(v, "Unable to save", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
        // The interstitial is shown only if one is ready, and a new load is requested either way.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Success is told only when every file was copied; otherwise "Unable to save" stays.
        if(saved){
            Toast.makeText(RecyclerviewActivity.this,"Saved to your gallery\n"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatSave/", Toast.LENGTH_LONG).show();
            Snackbar snackbar = Snackbar
                    .make(v, "Saved to your gallery\n"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatSave/", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        // The box is hidden again once the loop and the messages are done.
        dialogBox.setVisibility(View.INVISIBLE);
    }

    /**
     * toWhatsApp true sends the share only to the package named "com.whatsapp"; otherwise the
     * system offers every matching app.
     */
    private void onShareBtn(View v, Boolean toWhatsApp){
        // Every selected path goes into one ACTION_SEND_MULTIPLE intent, with a single MIME type
        // set for the whole batch.
        Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/jpeg");
        if(toWhatsApp){
            shareIntent.setPackage("com.whatsapp");
        }
        ArrayList<Uri> files = new ArrayList<Uri>();
        for(Map.Entry<String,Integer> data:Datas.selectedIndices.entrySet()){
            Uri uri=Uri.parse("file://"+mImagePath.get(data.getValue()));
            files.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,files);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // startActivity throws ActivityNotFoundException when no app matches, for example when
        // WhatsApp is not installed for a repost; that case turns into a snackbar.
        try{
            startActivity(shareIntent);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Snackbar snackbar = Snackbar
                    .make(v, "Unable to share", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Rebuilds mImagePath from backupPaths. "all" keeps every path; otherwise only paths whose
     * last dot-separated part equals wantedExtension exactly are kept. For example, [a.jpg, b.mp4]
     * with "mp4" leaves mImagePath as [b.mp4]. For "all" the returned list is mImagePath itself,
     * and for the other values it is a separate list with the same contents.
     */
    ArrayList<String> Filter(String wantedExtension){
        mImagePath.clear();
        if(wantedExtension.equals("all")){
            mImagePath.addAll(backupPaths);
            return mImagePath;
        }
        else{
            ArrayList<String> data = new ArrayList<>();
            for(String dataSource:backupPaths){
                String[] filenameArray = dataSource.split("\\.");
                String extension=filenameArray[filenameArray.length-1];
                if(extension.equals(wantedExtension)){
                    data.add(dataSource);
                }
            }
            mImagePath.addAll(data);
            return data;
        }
    }

    /**
     * Full reload: clears the lists and the selection, scans the folder, then resets the view
     * state to match a fresh 3-column grid with everything shown. backupPaths is copied only after
     * the scan so later filters start from the complete list.
     */
    private void Init(){
        mImagePath.clear();
        backupPaths.clear();
        Datas.selectedIndices.clear();
        getImageName();
        reset();
        selectedIndex=0;
        nextType=2;
        NextFilter=2;
        // mImagePath holds the fresh scan at this point, so this copy becomes the source for every
        // later Filter call.
        backupPaths.addAll(mImagePath);
        RecyclerView rvImages = findViewById(R.id.rvHome);
        ImageAdapter adapter = new ImageAdapter(Image.createImageList(mImagePath));
        rvImages.setAdapter(adapter);
        rvImages.setLayoutManager(new GridLayoutManager(RecyclerviewActivity.this,3));
        // Keeps up to 500 off-screen item views cached instead of rebinding them while scrolling.
        rvImages.setItemViewCacheSize(500);
        rvImages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        registerForContextMenu(rvImages);
    }

    /**
     * Returns true only when storage write permission is already held; the existing note covers
     * the request path.
     */
    private Boolean checkPermissions(){
        Boolean granted=true;
        // Without the permission a request goes out, also after an earlier denial, and false is
        // returned. Init then runs from onRequestPermissionsResult once the user grants.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                granted=false;
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                granted=false;
            }
        }
        return granted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first result is checked because a single permission is requested; a denial
        // leaves the grid empty until the permission is granted and Init runs.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Init();
                }
            }
        }
    }
    /**
     * Appends to mImagePath without clearing it, so callers clear it first, as Init does. Nothing
     * is added when the folder is not a directory.
     */
    public void getImageName(){

        File mydir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses/");
        if (mydir.isDirectory())
        {
            listFile = mydir.listFiles();
            // LASTMODIFIED_REVERSE sorts the most recently modified files first, which puts the
            // newest statuses at the top of the grid.
            Arrays.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.e("Dratenix", ""+listFile.length);
            for (int i = 0; i < listFile.length; i++)
            {
                String[] filenameArray = listFile[i].getAbsolutePath().split("\\.");
                String extension=filenameArray[filenameArray.length-1];
                // Matching is exact and case-sensitive, so names such as .JPG or .nomedia are
                // skipped.
                if (extension.equals("jpg")||extension.equals("mp4")){
                    mImagePath.add(listFile[i].getAbsolutePath());
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recylerview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles between 3 and 5 columns. A new adapter over the current mImagePath keeps the
        // active filter, reset drops any selection, and the icon is switched to show the other
        // layout.
        if(item.getItemId()==R.id.view_type){
            RecyclerView rvImages = findViewById(R.id.rvHome);
            ImageAdapter adapter = new ImageAdapter(Image.createImageList(mImagePath));
            rvImages.setAdapter(adapter);
            switch (nextType){
                case 1:{
                    reset();
                    rvImages.setLayoutManager(new GridLayoutManager(RecyclerviewActivity.this,3));
                    nextType=2;
                    item.setIcon(R.drawable.ic_view_4);
                }
                break;
                case 2:{
                    reset();
                    rvImages.setLayoutManager(new GridLayoutManager(RecyclerviewActivity.this,5));
                    nextType=1;
                    item.setIcon(R.drawable.ic_view_3);
                }
            }
        }
        // Cycles the content filter all, jpg, mp4, then back to all; for example with NextFilter 2
        // a press shows only jpg files and stores 3. Each step resets the selection and sets a new
        // adapter over the filtered list.
        if(item.getItemId()==R.id.view_filter){
            RecyclerView rvImages = findViewById(R.id.rvHome);
            ArrayList<String> data;
            switch (NextFilter){
                case 1:{
                    reset();
                    NextFilter=2;
                    item.setIcon(R.drawable.ic_photo);
                    data=Filter("all");
                    ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                    rvImages.setAdapter(adapter);
                }
                break;
                case 2:{
                    reset();
                    NextFilter=3;
                    item.setIcon(R.drawable.ic_video);
                    data=Filter("jpg");
                    ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                    rvImages.setAdapter(adapter);
                }
                break;
                case 3:{
                    reset();
                    NextFilter=1;
                    item.setIcon(R.drawable.ic_dashboard);
                    data=Filter("mp4");
                    ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                    rvImages.setAdapter(adapter);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the shared multi-select state in Datas and hides the action bar; it must run whenever
     * mImagePath is rebuilt, because the selected indices are positions in that list.
     */
    void reset(){
        Datas.isMultiSelectEnabled=false;
        Datas.count=0;
        Datas.selectedIndices.clear();
        Save.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs from the bar's back button and from onBackPressed while the bar is visible, leaving the
     * filter unchanged.
     */
    void onBackBtn(){
        ArrayList<String> data;
        RecyclerView rvImages = findViewById(R.id.rvHome);
        // NextFilter minus one gives the filter now shown (2 gives "all", 3 gives "jpg", 1 gives
        // "mp4"), so this rebuilds the same view with the selection dropped.
        switch (NextFilter-1){
            case 1:{
                reset();
                data=Filter("all");
                ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                rvImages.setAdapter(adapter);
            }
            break;
            case 2:{
                reset();
                data=Filter("jpg");
                ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                rvImages.setAdapter(adapter);
            }
            break;
            case 0:{
                reset();
                data=Filter("mp4");
                ImageAdapter adapter = new ImageAdapter(Image.createImageList(data));
                rvImages.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible action bar means a selection is active, so back first clears the selection and
        // only a later press leaves the activity.
        if(Save.getVisibility()==View.VISIBLE){
            onBackBtn();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Hands the bundle to WelcomeHelper, matching the show(savedInstanceState) call in
        // onCreate.
        welcomeScreen.onSaveInstanceState(outState);
    }
}
