package xyz.dratenix.whatsappstorysaver.Utilities;

import android.view.View;

/**
 * Reports a click through onSingleClick, or through onDoubleClick when it comes less than 300 ms
 * after a single click.
 */
public abstract class DoubleClickListener implements View.OnClickListener
{
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        long clickTime = System.currentTimeMillis ( );
        // For example, clicks at 1000 ms and 1200 ms give a single click, then a double click.
        if ( clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA )
        {
            onDoubleClick ( v );
            lastClickTime = 0;
            // A third quick click is then a single click again.
            return;
        }
        else
        {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick( View v);
    public abstract void onDoubleClick ( View v );
}
