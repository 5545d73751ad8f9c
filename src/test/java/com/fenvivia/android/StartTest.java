package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvivia.android.activity.GuideActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() throws Exception {
        AppDriver.servers();
        assertEquals(Arrays.asList(SplashActivity.class, GuideActivity.class, LoginMainActivity.class), classes(Start.follow()));
        assertNotNull(SeekingApp.getInstance().getAppCore().jobPositionElementData);
        assertNotNull(SeekingApp.getInstance().getAppCore().areaListElementData);
        assertEquals(Arrays.asList(SplashActivity.class, LoginMainActivity.class), classes(Start.follow()));
    }

    private static List<Class<?>> classes(List<Activity> screens) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : screens) {
            out.add(a.getClass());
        }
        return out;
    }
}
