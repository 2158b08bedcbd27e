/*
 * Supplies the intro screens for the welcome library's WelcomeActivity. configuration() builds
 * four pages in order: a logo greeting, a parallax page from the parallax layout, then pages on
 * reposting and filtering. Each page sets its own background colour over the primary-colour
 * default, and swipeToDismiss(true) lets a swipe dismiss the intro.
 */
package xyz.dratenix.whatsappstorysaver.Utilities;

import com.stephentuso.welcome.BasicPage;
import com.stephentuso.welcome.ParallaxPage;
import com.stephentuso.welcome.WelcomeActivity;
import com.stephentuso.welcome.WelcomeConfiguration;

import xyz.dratenix.whatsappstorysaver.R;

public class MyWelcomeActivity extends WelcomeActivity {

    @Override
    protected WelcomeConfiguration configuration() {
        return new WelcomeConfiguration.Builder(this)
                .defaultBackgroundColor(R.color.colorPrimary)
                .page(new BasicPage(R.drawable.logoo,
                        "Welcome,",
                        "Say hello to WhatSave!")
                .background(R.color.orange_background))

                .page(new ParallaxPage(R.layout.parallax,
                        "Loved a status update on Whatsapp?",
                        "Save & share statuses instantly.")
                        .background(R.color.red_background))
                .page(new BasicPage(R.drawable.ic_reply,
                        "Quick Repost",
                        "Repost statuses as your own.")
                .background(R.color.purple_background))

                .page(new BasicPage(R.drawable.ic_filter_list_black_24dp,
                        "One Click Filter",
                        "Easy to use content filters.")
                .background(R.color.blue_background))

                .swipeToDismiss(true)
                .build();
    }

}
