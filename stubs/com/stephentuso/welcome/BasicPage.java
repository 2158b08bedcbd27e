// Stand-in for the welcome-screen library, which is not served here: an intro page with an
// image, a title and a text on its own background colour.
package com.stephentuso.welcome;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BasicPage {
    final int resId;
    final String title;
    final String text;
    int backgroundColor;

    public BasicPage(int drawableResId, String title, String text) {
        this.resId = drawableResId;
        this.title = title;
        this.text = text;
    }

    public BasicPage background(int colorResId) {
        backgroundColor = colorResId;
        return this;
    }

    View createView(Context context, int defaultBackgroundColor) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(ContextCompat.getColor(context,
                backgroundColor != 0 ? backgroundColor : defaultBackgroundColor));
        page.addView(createImage(context));
        for (String line : new String[]{title, text}) {
            TextView view = new TextView(context);
            view.setText(line);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(line == title ? 24 : 16);
            page.addView(view);
        }
        return page;
    }

    View createImage(Context context) {
        ImageView image = new ImageView(context);
        image.setImageResource(resId);
        return image;
    }
}
