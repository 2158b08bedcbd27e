/*
 * Static state shared across screens: the multi-select flag, the selection count, the selected
 * indices by string key, and video thumbnails by path.
 */
package xyz.dratenix.whatsappstorysaver.Utilities;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Datas {
    public static Boolean isMultiSelectEnabled = false;
    public static int count = 0;
    public static HashMap<String,Integer> selectedIndices = new HashMap<>();
    public static HashMap<String, Bitmap> fileImages = new HashMap<>();
}
