package com.fenvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvivia.android.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the app from its launcher activity with the API and MCU
 * stand-ins running, follows the activities that start and prints each screen it reaches. A
 * screen that waits for the user with pages (the first-run guide) is paged through and its last
 * page's first button pressed. Then a later launch, the app's data kept.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver.servers();
        System.out.println("== first run");
        // The second follow runs in the same process with the saved data kept, so the guide should
        // not appear again.
        follow();
        System.out.println("== later run");
        follow();
    }

    /** Follows the app from its launcher activity; returns the screens reached, in order. */
    public static List<Activity> follow() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        List<Activity> screens = new ArrayList<>();
        // Goes on while each screen starts another one. It stops when a screen starts nothing
        // within 4 s and offers no pager to page through.
        while (intent != null) {
            Activity screen = AppDriver.launch(intent);
            screens.add(screen);
            print(screen);
            intent = AppDriver.nextStarted(4000);
            ViewPager pager = AppDriver.findPager(screen.getWindow().getDecorView());
            // Only a screen that started nothing and shows an adapter-backed pager is paged. Pages
            // run from 1 because page 0 is already shown and printed.
            if (intent == null && pager != null && pager.getAdapter() != null) {
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    // Jumps without smooth scrolling, so each page is current at once; the 100 ms
                    // lets it bind before its texts are printed.
                    pager.setCurrentItem(i, false);
                    AppDriver.run(100);
                    print(screen);
                }
                // The first clickable text view on the last page is taken as the guide's button.
                // If its press starts nothing within 2 s, the loop ends.
                View button = firstClickable(screen.getWindow().getDecorView());
                if (button != null) {
                    System.out.println("   [press " + ((android.widget.TextView) button).getText() + "]");
                    button.performClick();
                    intent = AppDriver.nextStarted(2000);
                }
            }
        }
        return screens;
    }

    private static View firstClickable(View view) {
        for (View v : AppDriver.textViews(view)) {
            if (v.isClickable()) {
                return v;
            }
        }
        return null;
    }

    public static void print(Activity screen) {
        System.out.println("[" + screen.getClass().getName() + "] " + AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
