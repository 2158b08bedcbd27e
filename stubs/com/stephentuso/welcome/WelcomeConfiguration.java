// Stand-in for the welcome-screen library, which is not served here: the pages of an intro, in
// the order they are added, with the default colour and whether a swipe past the last closes it.
package com.stephentuso.welcome;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WelcomeConfiguration {
    final List<BasicPage> pages;
    final int defaultBackgroundColor;
    final boolean swipeToDismiss;

    WelcomeConfiguration(Builder builder) {
        pages = builder.pages;
        defaultBackgroundColor = builder.defaultBackgroundColor;
        swipeToDismiss = builder.swipeToDismiss;
    }

    public static class Builder {
        private final List<BasicPage> pages = new ArrayList<>();
        private int defaultBackgroundColor;
        private boolean swipeToDismiss;

        public Builder(Context context) {
        }

        public Builder defaultBackgroundColor(int colorResId) {
            defaultBackgroundColor = colorResId;
            return this;
        }

        public Builder page(BasicPage page) {
            pages.add(page);
            return this;
        }

        public Builder swipeToDismiss(boolean swipeToDismiss) {
            this.swipeToDismiss = swipeToDismiss;
            return this;
        }

        public WelcomeConfiguration build() {
            return new WelcomeConfiguration(this);
        }
    }
}
