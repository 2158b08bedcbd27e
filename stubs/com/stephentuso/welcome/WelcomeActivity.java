// Stand-in for the welcome-screen library, which is not served here: shows the pages of
// configuration() one after another in a pager. With swipeToDismiss, a blank page follows the
// last one, and a swipe onto it closes the intro. Once closed, it is marked as shown.
package com.stephentuso.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public abstract class WelcomeActivity extends Activity {

    protected abstract WelcomeConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WelcomeConfiguration config = configuration();
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return config.pages.size() + (config.swipeToDismiss ? 1 : 0);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position < config.pages.size()
                        ? config.pages.get(position).createView(WelcomeActivity.this, config.defaultBackgroundColor)
                        : new View(WelcomeActivity.this);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == config.pages.size()) {
                    finish();
                }
            }
        });
        setContentView(pager);
    }

    @Override
    public void finish() {
        getSharedPreferences(WelcomeHelper.PREFERENCES, MODE_PRIVATE).edit()
                .putBoolean(getClass().getName(), true).apply();
        super.finish();
    }
}
