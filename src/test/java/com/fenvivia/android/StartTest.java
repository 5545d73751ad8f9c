/*
 * Checks how launching the app is routed, using Start.follow(). A first launcher run must go from
 * splash to guide to login and leave position and area data loaded in the app core. A second
 * follow in the same test, with the app's data kept, must go from splash straight to login. A
 * second test checks that a browsable fenvivia link resolves to the splash activity, and that
 * after login the invite screen shows the code in its field.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvivia.android.activity.GuideActivity;
import com.fenvivia.android.activity.InviteCodeDirectActivity2;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.activity.SplashActivity;
import com.fenvivia.android.app.SeekingApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() throws Exception {
        AppDriver.servers();
        // The first follow passes the guide, which then makes the next follow within the same test
        // skip it.
        assertEquals(Arrays.asList(SplashActivity.class, GuideActivity.class, LoginMainActivity.class), classes(Start.follow()));
        assertNotNull(SeekingApp.getInstance().getAppCore().jobPositionElementData);
        assertNotNull(SeekingApp.getInstance().getAppCore().areaListElementData);
        assertEquals(Arrays.asList(SplashActivity.class, LoginMainActivity.class), classes(Start.follow()));
    }

    @Test
    public void aLinkOpensTheAppAndFillsInItsInviteCode() throws Exception {
        AppDriver.servers();
        // The guide is already done, so the link's path goes from splash to login.
        Start.follow(); // the first run's guide is behind
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvivia://aW52aXRlQ29kZT0yNDY4MTA="))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving goes through the manifest's intent filters as Robolectric's package manager
        // sees them; null means no filter matches the link.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("a link reaches the app", resolved);
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);

        // The link's action, data and category are kept, and the component is set explicitly to
        // the resolved activity.
        AppDriver.launch(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        AppDriver.next(LoginMainActivity.class);
        // Login is expected to hand on to the invite screen with 246810 in the code field.
        assertEquals("246810", AppDriver.text(AppDriver.next(InviteCodeDirectActivity2.class), R.id.edt_invitecode));
    }

    /**
     * Maps each screen to its class so the order of the reached screens can be compared with a
     * list of classes.
     */
    private static List<Class<?>> classes(List<Activity> screens) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : screens) {
            out.add(a.getClass());
        }
        return out;
    }
}
