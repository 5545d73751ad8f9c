/*
 * Robolectric tests of the About, Help and Producer screens, driven through AppDriver against the
 * api.ApiServer that AppDriver.servers() returns. The expected version name, content and download
 * key come from the server's "appVersion" dictionary rather than fixed values. The update test
 * first makes the installed versionCode equal the server's to see the "up to date" state. It then
 * restores the real code and follows the path through the dialog, UpdateService and the installer
 * intent. The "have new version" preference is shared between steps and tests, so it is reset
 * before the second launch and after each test.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.activity.AboutActivity;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.update.UpdateService;
import com.fenvivia.android.ui.fragment.me.HelpActivity;
import com.fenvivia.android.ui.fragment.me.ProducerActivity;
import com.fenvivia.android.ui.fragment.me.SettingActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** About screen: version check and update download, terms page, producers; the help page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** The flag lives in a preference store that outlasts a test: leave it as a fresh install has it. */
    @After
    public void clearNewVersionFlag() {
        PreferenceUtils.getInstance().setHaveNewVersion(false);
    }

    @Test
    public void aboutOffersTheServersNewerVersionAndDownloadsItButNothingToAnInstallAsNew() throws Exception {
        api.ApiServer server = AppDriver.servers();
        JsonObject version = server.dictionaries.object("appVersion");
        // The mutable PackageInfo lets the test change the versionCode the app reads for its own
        // package.
        PackageInfo installed = Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        int installedCode = installed.versionCode;
        // With equal codes there is nothing newer, so the version row is disabled and its text is
        // grey (0xFF999999).
        installed.versionCode = version.get("versionCode").getAsInt();
        AboutActivity asNew = (AboutActivity) AppDriver.launch(new Intent(app(), AboutActivity.class));
        AppDriver.run(1000);
        assertFalse(asNew.findViewById(R.id.ll_about_version).isEnabled());
        assertEquals(0xFF999999, ((TextView) asNew.findViewById(R.id.tv_about_version)).getCurrentTextColor());

        // The assertions below expect the original installed code to be older than the server's.
        installed.versionCode = installedCode;
        // Cleared so that the flag checked at 843 can only have been set by this visit to About.
        PreferenceUtils.getInstance().setHaveNewVersion(false);
        Activity setting = AppDriver.launch(new Intent(app(), SettingActivity.class));
        AboutActivity about = AppDriver.open(setting, R.id.ll_about, AboutActivity.class);
        AppDriver.run(1000);

        assertEquals(version.get("versionName").getAsString(), AppDriver.text(about, R.id.tv_about_version));
        assertTrue(about.findViewById(R.id.ll_about_version).isEnabled());
        assertTrue(PreferenceUtils.getInstance().getHaveNewVersion());
        // A fresh SettingActivity shows the dot on its About entry once the flag is set.
        assertTrue(AppDriver.dotShown(AppDriver.launch(new Intent(app(), SettingActivity.class)).findViewById(R.id.tv_about)));

        AppDriver.click(about, R.id.ll_about_version);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's texts in order: the version name prefixed "最新版本：", the server's content,
        // then the "later" and "update now" buttons.
        assertEquals(Arrays.asList("最新版本：" + version.get("versionName").getAsString(),
                version.get("content").getAsString(), "以后再说", "立即更新"), AppDriver.texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.tv_dialog_update_ok).performClick();
        assertFalse(dialog.isShowing());

        Intent download = startedService(UpdateService.class);
        String url = download.getStringExtra("apk_url");
        // The APK URL is the server URL plus "/file/" plus the downloadKey.
        assertEquals(server.url() + "/file/" + version.get("downloadKey").getAsString(), url);
        // The started service is only recorded, not run, so it is built from the captured intent
        // and given a start command (flags 0, start id 1).
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent install = AppDriver.nextStarted(15000);
        assertNotNull("installer not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String key = version.get("downloadKey").getAsString();
        // The key splits at its first '/' into the two parts of the server file lookup, e.g.
        // "apk/app.apk" gives "apk" and "app.apk". The bytes must match the cached
        // update/update.apk exactly.
        assertArrayEquals(server.files.get(key.substring(0, key.indexOf('/')), key.substring(key.indexOf('/') + 1)).bytes,
                Files.readAllBytes(new File(app().getCacheDir(), "update/update.apk").toPath()));
    }

    @Test
    public void aFailedDownloadIsReportedAndInstallsNothing() throws Exception {
        api.ApiServer server = AppDriver.servers();
        // A file name the server does not hold, so the download fails.
        Intent download = new Intent(app(), UpdateService.class).putExtra("apk_url", server.url() + "/file/apk/missing.apk");
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Polls up to 100 rounds of AppDriver.run(100) for a notification titled "新版本下载失败" and
        // stops at the first round that finds one.
        for (int i = 0; i < 100 && shown == null; i++) {
            AppDriver.run(100);
            for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                if ("新版本下载失败".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    shown = n;
                }
            }
        }
        assertNotNull("no failure notice", shown);
        // Null means no installer intent was started within the wait.
        assertNull(AppDriver.nextStarted(500));
    }

    @Test
    public void termsOpenInTheHelpPageAndProducersAreListed() throws Exception {
        AppDriver.servers();
        Activity about = AppDriver.launch(new Intent(app(), AboutActivity.class));
        HelpActivity help = AppDriver.open(about, R.id.tv_about_clause, HelpActivity.class);
        assertEquals("干脆面服务条款", AppDriver.text(help, R.id.tv_help_title));
        assertEquals("http://www.app-site.example/protocol.html",
                Shadows.shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
        // The "next" button stays hidden for the terms page; the demo test below expects it
        // visible.
        assertEquals(View.GONE, help.findViewById(R.id.tv_help_next).getVisibility());

        ProducerActivity producers = AppDriver.open(about, R.id.ll_about_producer, ProducerActivity.class);
        ListView list = (ListView) producers.findViewById(R.id.ll_producer);
        // Eight producer lines, the last (index 7) being the closing "all team members" entry.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("及所有创始未来团队成员", list.getAdapter().getItem(7));
    }

    @Test
    public void theDemoPageGoesOnToLogin() throws Exception {
        AppDriver.servers();
        HelpActivity help = (HelpActivity) AppDriver.launch(new Intent(app(), HelpActivity.class)
                .putExtra("title", "干脆面使用演示").putExtra("url", "http://www.app-site.example/demo.html"));
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv_help_next).getVisibility());
        AppDriver.open(help, R.id.tv_help_next, LoginMainActivity.class);
        // Help finishes itself when it moves on to login.
        assertTrue(help.isFinishing());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next service of that class the app started (others skipped). */
    static Intent startedService(Class<?> cls) {
        Intent i;
        // Each started-service intent that does not match cls is consumed and skipped, so a later
        // call cannot see it; when the queue runs out, an AssertionError names the class.
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }
}
