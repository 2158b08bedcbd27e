// Stand-in for the welcome-screen library, which is not served here: an intro page that shows a
// layout in place of the image, without the parallax motion.
package com.stephentuso.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ParallaxPage extends BasicPage {
    public ParallaxPage(int layoutResId, String title, String text) {
        super(layoutResId, title, text);
    }

    @Override
    View createImage(Context context) {
        return LayoutInflater.from(context).inflate(resId, null);
    }
}
