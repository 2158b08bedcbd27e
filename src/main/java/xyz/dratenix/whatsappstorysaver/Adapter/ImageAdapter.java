/*
 * Shows a grid of photo and video tiles from a list of Image items, and turns taps and long
 * presses into either multi-select or opening a full-screen viewer. Photos are loaded by Picasso;
 * mp4 thumbnails come from the Datas.fileImages cache, or from a LoadImageInBackground task that
 * fills it. Selection state is held in the static fields of Datas and RecyclerviewActivity, which
 * the holders' click handlers all share. A long press sets Datas.isMultiSelectEnabled, and later
 * taps add or remove tiles. RecyclerviewActivity.savedContext must already hold an Activity when
 * tiles are bound or tapped, because it is cast to one.
 */
package xyz.dratenix.whatsappstorysaver.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import xyz.dratenix.whatsappstorysaver.Activities.FullScreenImageView;
import xyz.dratenix.whatsappstorysaver.Activities.FullScreenVideo;
import xyz.dratenix.whatsappstorysaver.Activities.RecyclerviewActivity;
import xyz.dratenix.whatsappstorysaver.Model.Image;
import xyz.dratenix.whatsappstorysaver.R;
import xyz.dratenix.whatsappstorysaver.Utilities.Datas;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    // The images and videos that the grid shows
    private List<Image> mImages;

    // Pass in the image list into the constructor
    public ImageAdapter(List<Image> Images) {
        mImages = Images;
    }

    /**
     * Inflates one image_view tile with attachToRoot false, so the RecyclerView attaches it
     * itself. The ViewHolder constructor then looks up the tile's views, sets its height and adds
     * its long-press handler once per holder.
     */
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.image_view, parent, false);

        // Return a new holder instance
        ImageAdapter.ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ImageAdapter.ViewHolder viewHolder, final int position) {
        // Get the data model based on position
        final Image item = mImages.get(position);
        // A recycled holder takes this item's selection, and its path as the tag that a finished
        // video thumbnail task checks before it shows its bitmap.
        viewHolder.isSelected = Datas.selectedIndices.containsKey("" + item.getIndex());
        viewHolder.selected.setVisibility(viewHolder.isSelected ? View.VISIBLE : View.INVISIBLE);
        // The tag holds the path currently bound to this ImageView; LoadImageInBackground compares
        // against it later.
        viewHolder.image.setTag(item.getPath());

        // Only the exact, case-sensitive extension "mp4" is treated as video; every other
        // extension goes to the Picasso branch.
        if(item.getExtension().equals("mp4")){
            final ImageView image = viewHolder.image;
            viewHolder.video.setVisibility(View.VISIBLE);
            // The tile drops what it showed before, and any Picasso load still on its way to it.
            Picasso.with(RecyclerviewActivity.savedContext).cancelRequest(image);
            image.setImageDrawable(null);
            // A missing key, or a cached null because no thumbnail could be made, starts a new
            // background task on each bind.
            if(Datas.fileImages.get(item.getPath())==null)
                new LoadImageInBackground(image, item.getPath()).execute();
            else
                image.setImageBitmap(Datas.fileImages.get(item.getPath()));
            // Without multi-select the tap opens the viewer, and with it the tap toggles this
            // tile. The handler reads viewHolder.index when tapped, so it sees the index set at
            // the end of the bind.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!viewHolder.isSelected) && Datas.isMultiSelectEnabled) {
                        viewHolder.isSelected = true;
                        Datas.count++;
                        // The selection key is the index as a string, so index 7 is stored as "7"
                        // -> 7, matching the remove below.
                        Datas.selectedIndices.put(""+viewHolder.index, viewHolder.index);
                        viewHolder.selected.setVisibility(View.VISIBLE);
                    }
                    else if (viewHolder.isSelected && Datas.isMultiSelectEnabled){
                        viewHolder.isSelected = false;
                        Datas.count--;
                        Datas.selectedIndices.remove("" + viewHolder.index);
                        viewHolder.selected.setVisibility(View.INVISIBLE);
                    }
                    else {
                        viewHolder.isSelected = false;
                        // Count is zeroed here so the check below also hides Save and clears
                        // multi-select before the video opens.
                        Datas.count = 0;
                        // The viewer learns which item to show only through this static field. The
                        // shared-element transition name "image" ties the tapped tile to the
                        // viewer's image.
                        RecyclerviewActivity.selectedIndex = viewHolder.index;
                        Intent intent = new Intent(RecyclerviewActivity.savedContext, FullScreenVideo.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(((Activity) RecyclerviewActivity.savedContext), viewHolder.itemView.findViewById(R.id.image), "image");
                        RecyclerviewActivity.savedContext.startActivity(intent, options.toBundle());
                    }
                    // Deselecting the last selected tile hides Save and leaves multi-select mode,
                    // so the next plain tap opens the viewer again.
                    if(Datas.count == 0){
                        RecyclerviewActivity.Save.setVisibility(View.INVISIBLE);
                        Datas.isMultiSelectEnabled = false;
                    }
                }
            });
        }
        else {
            // Set item views based on your views and data model

            viewHolder.video.setVisibility(View.GONE);
            final ImageView image = viewHolder.image;
            Picasso.with(RecyclerviewActivity.savedContext)
                    .load("file://" + item.getPath())
                    .resize(200,200)
                    .centerCrop()
                    .into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!viewHolder.isSelected) && Datas.isMultiSelectEnabled) {
                        viewHolder.isSelected = true;
                        Datas.selectedIndices.put("" + viewHolder.index, viewHolder.index);
                        Datas.count++;
                        viewHolder.selected.setVisibility(View.VISIBLE);
                        Log.e("datas",Datas.selectedIndices.toString());
                    }
                    else if (viewHolder.isSelected && Datas.isMultiSelectEnabled){
                        viewHolder.isSelected = false;
                        Datas.count--;
                        Datas.selectedIndices.remove(""+viewHolder.index);
                        viewHolder.selected.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Unlike the video branch, this branch leaves Datas.count as it is before
                        // opening FullScreenImageView.
                        RecyclerviewActivity.selectedIndex = viewHolder.index;
                        Intent intent = new Intent(RecyclerviewActivity.savedContext, FullScreenImageView.class);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(((Activity) RecyclerviewActivity.savedContext), viewHolder.itemView.findViewById(R.id.image), "image");
                        RecyclerviewActivity.savedContext.startActivity(intent, options.toBundle());
                    }
                    if(Datas.count == 0){
                        RecyclerviewActivity.Save.setVisibility(View.INVISIBLE);
                        Datas.isMultiSelectEnabled = false;
                    }
                }
            });
        }
        // Set last, because the click and long-press handlers read this field when the tile is
        // tapped, not when they are created.
        viewHolder.index = item.getIndex();
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mImages.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * image shows the thumbnail, video is the overlay made visible only for mp4 items, and
         * selected is the mark shown while the tile is in the selection.
         */
        public ImageView image;
        public ImageView video;
        public ImageView selected;

        /**
         * Index of the bound Image in the original path list, used as the selection key.
         */
        public int index;
        public Boolean isSelected = false;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            video = itemView.findViewById(R.id.video);
            selected = itemView.findViewById(R.id.selected);

            // The height is set in raw pixels: 200 when nextType is 1, and 250 for any other
            // value.
            if(RecyclerviewActivity.nextType==1){
                image.getLayoutParams().height = 200;
            }
            else{
                image.getLayoutParams().height = 250;
            }
            // A long press always adds the tile, turns on multi-select, increases the count and
            // shows Save. Returning true consumes the gesture, so no click follows it.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Datas.selectedIndices.put(""+index,index);
                    selected.setVisibility(View.VISIBLE);
                    isSelected = true;
                    Datas.isMultiSelectEnabled = true;
                    Datas.count++;
                    RecyclerviewActivity.Save.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }
    }

    /**
     * Builds one video thumbnail on a worker thread and hands the bitmap to the view through a
     * Runnable, unless the view has been bound to another path meanwhile.
     */
    public class LoadImageInBackground extends AsyncTask<String, Integer, String>{
        ImageView mView;
        String mPath = "";

        public LoadImageInBackground(final ImageView view, final String pathname){
            mPath = pathname;
            mView = view;
        }

        /**
         * Runs on a worker thread, because building a video thumbnail decodes a frame of the file.
         * The varargs are unused, and the path comes from the constructor.
         */
        @Override
        protected String doInBackground(String... strings) {
            final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // The bitmap is cached even if this view has been rebound meanwhile, so the next bind
            // of this path finds it.
            Datas.fileImages.put(mPath, bitmap);
            ((Activity) RecyclerviewActivity.savedContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the holder scrolled away and was rebound to another path, its tag no
                    // longer matches and the bitmap is not shown.
                    if (mPath.equals(mView.getTag()))
                        mView.setImageBitmap(bitmap);
                }
            });
            return null;
        }
    }
}
