/*
 * Draws the ic_photo drawable as a square centred in the view, with zoomControler as half its
 * side, so the start value of 20 gives a 40-pixel square. D-pad key presses resize it and redraw.
 */
package xyz.dratenix.whatsappstorysaver.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import xyz.dratenix.whatsappstorysaver.R;

public class Zoom extends View {
    private Drawable image;
    private int zoomControler=20;
    ImageButton img;
    ImageButton img1;
    public Zoom(Context context) {
        super(context);
        image =context.getResources().getDrawable(R.drawable.ic_photo);
        // Key events reach onKeyDown only while the view can hold focus.
        setFocusable(true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 300x200 view with zoomControler 20, the bounds are (130, 80, 170, 120).
        image.setBounds(getWidth()/2-zoomControler,
                getHeight()/2-zoomControler, getWidth()/2 +zoomControler,
                getHeight()/2+zoomControler);
        image.draw(canvas);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // D-pad up and down grow or shrink the square by 10 per press.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            zoomControler += 10;
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            zoomControler -= 10;
        }
        // The half-side never drops below 10, so pressing down at 10 goes to 0 and back to 10, and
        // the smallest square is 20 pixels wide.
        if (zoomControler <10){ zoomControler =10;}
        invalidate();
        // Other keys, Back among them, go on to the view's default handling.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || super.onKeyDown(keyCode, event);
    }
}
