/*
 * Holds a media file's path, its extension and its position in the source list. createImageList
 * builds these from a list of paths. getImage and getVideo make small thumbnails directly from the
 * file.
 */
package xyz.dratenix.whatsappstorysaver.Model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class Image {
    private String mPath;
    private int mIndex;
    private String mExtension;

    public Image(String pathname,String extension,int index) {
        this.mPath = pathname;
        this.mExtension = extension;
        this.mIndex = index;
    }

    public Bitmap getImage(){
        // Decodes the whole file, then crops and scales the result to 100x100.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(this.mPath),100,100);
    }

    public Bitmap getVideo(){
        return ThumbnailUtils.createVideoThumbnail(this.mPath, MediaStore.Images.Thumbnails.MICRO_KIND);
    }


    public String getExtension() {
        return mExtension;
    }

    public String getPath() {
        return mPath;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Indexes follow list order from 0. The extension is the text after the last dot, so
     * "x/y.z/a.mp4" gives "mp4", and a path with no dot gives the whole path.
     */
    public static List<Image> createImageList(ArrayList<String> paths) {
        List<Image> Images = new ArrayList<Image>();
        String extension;
        int index = 0;
        for (String path: paths) {
            String[] filenameArray  = path.split("\\.");
            extension = filenameArray[filenameArray.length-1];
            Images.add(new Image(path, extension,index++));
        }
        return Images;
    }

}
