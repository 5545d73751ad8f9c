/*
 * Drives the app's video-resume screens end to end under Robolectric against the back end reached
 * through AppDriver, then checks both what the screens show and what the server recorded. Each
 * test registers a seeker on an unused mobile, signs in, and clicks through a screen. It then
 * reads the outcome back through api.ResumeStore and the server's file store. Robolectric has no
 * media framework, so the helpers write minimal MP4 files by hand and register each file's
 * duration and a frame with ShadowMediaMetadataRetriever. live keeps the main looper's clock in
 * step with wall-clock time while the camera records.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.home.NewUserTaskActivity;
import com.fenvivia.android.ui.fragment.me.AddVideoScriptActivity;
import com.fenvivia.android.ui.fragment.me.CameraActivity2;
import com.fenvivia.android.ui.fragment.me.RecordVideoListActivity;
import com.fenvivia.android.ui.fragment.me.VideoLocalityActivity;
import com.fenvivia.android.ui.fragment.me.VideoPlayerActivity;
import com.fenvivia.android.ui.fragment.me.VideoResumeActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A job seeker records, uploads, picks, plays, sets and deletes his video resumes. */
@RunWith(RobolectricTestRunner.class)
public class VideoResumeTest {

    /**
     * View onto the server's resume records, rebuilt in setUp before every test so each test reads
     * the store of the servers AppDriver currently holds.
     */
    private api.ResumeStore resumes;

    @Before
    public void setUp() throws Exception {
        resumes = api.ResumeStore.of(AppDriver.servers().store);
    }

    /** A new seeker signed in and on his video resume screen (the home tab's camera icon). */
    private static VideoResumeActivity videoResumes(String mobile) throws Exception {
        // The AppDriver.run pauses after login and after opening the screen give each step's
        // loading time to finish before the next click or read.
        MainActivity main = AppDriver.login(mobile);
        AppDriver.run(1000);
        VideoResumeActivity videos = AppDriver.open(main, R.id.iv_home_camera, VideoResumeActivity.class);
        AppDriver.run(1000);
        return videos;
    }

    /**
     * Lets the app run for ms of wall-clock time with the main looper's clock kept to it: the
     * recorder counts real time while the screen counts the looper's.
     */
    private static void live(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        long done = 0;
        // Each pass sleeps about 20 ms and then advances the looper by exactly the wall time since
        // the previous pass, so looper time always equals elapsed time. For example, passes at 21
        // and 43 ms advance it by 21 and then 22. The loop stops at the first pass with done >=
        // ms, so it may overrun by one pass.
        while (done < ms) {
            Thread.sleep(20);
            long now = System.currentTimeMillis() - start;
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
            done = now;
        }
    }

    /** The duration (ms) in the MP4's mvhd box, -1 while the file has none yet. */
    private static long mvhdDuration(File video) throws Exception {
        byte[] b = Files.readAllBytes(video.toPath());
        // The search starts at 4 because a box's 4-byte size comes before its type. The bound i +
        // 24 keeps the 8 bytes read at i + 16 inside the array.
        for (int i = 4; i + 24 <= b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                // After the type come 12 bytes of version/flags and creation and modification
                // times, then the timescale at i + 16 and the duration at i + 20.
                ByteBuffer box = ByteBuffer.wrap(b, i + 16, 8);
                int scale = box.getInt();
                // The product is taken in long before dividing. With localVideo's timescale 1000
                // and a duration of 30999, this gives 30999 * 1000 / 1000 = 30999 ms.
                return box.getInt() * 1000L / scale;
            }
        }
        // No mvhd yet, for example while the recorder has not yet finished writing the file.
        return -1;
    }

    /**
     * The phone's media framework (Robolectric has none): MediaMetadataRetriever reads the
     * duration from the file's mvhd box and gets a first frame.
     */
    private static void decodable(File video) throws Exception {
        long ms = mvhdDuration(video);
        // Polls up to 100 times at 50 ms, about 5 s, for the mvhd box to appear before the
        // duration is registered.
        for (int i = 0; i < 100 && ms < 0; i++) {
            Thread.sleep(50);
            ms = mvhdDuration(video);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Registers a 72x128 frame at time 1 so the screens can get a thumbnail.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
    }

    /** A video on the phone's storage: an MP4 of the duration, its media data of the size. */
    private static File localVideo(String name, int ms, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File file = new File(dir, name);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // ftyp box of 16 bytes: size, type and major brand "ftypisom", then the minor version.
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        // The mdat box holds size zero bytes after its 8-byte header, so the file length follows
        // size. With 700 * 1024 the media is 716800 bytes, plus 64 bytes of other boxes.
        out.writeInt(8 + size);
        out.writeBytes("mdat");
        out.write(new byte[size]);
        // moov is 40 bytes: its 8-byte header plus the 32-byte mvhd. mvhd in turn is an 8-byte
        // header, 12 zero bytes, timescale 1000 and the duration, so the ms argument is stored
        // directly as the duration.
        out.writeInt(8 + 32);
        out.writeBytes("moov");
        out.writeInt(32);
        out.writeBytes("mvhd");
        out.write(new byte[12]);
        out.writeInt(1000);
        out.writeInt(ms);
        out.close();
        decodable(file);
        return file;
    }

    /** A photo on the phone's storage, for the cover. */
    private static void photo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // Always the same file name, so a later call overwrites cover.png.
        FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"));
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks the named file in the gallery that the screen opened. */
    private static void pickInGallery(String name) {
        // The gallery is taken to be the most recently shown dialog.
        Dialog gallery = ShadowDialog.getLatestDialog();
        ListView list = AppDriver.find(gallery.getWindow().getDecorView(), ListView.class);
        // The index among the list's texts is used both as the child view and as the position, so
        // each row is expected to contribute one text, in row order. The assertion message prints
        // the texts when the name is missing.
        int at = AppDriver.texts(list).indexOf(name);
        assertTrue(AppDriver.texts(list).toString(), at >= 0);
        list.performItemClick(list.getChildAt(at), at, at);
        AppDriver.run(200);
    }

    /**
     * Returns the bytes that the file store's "video" bucket holds under key, or null when nothing
     * is stored.
     */
    private static byte[] stored(String key) throws Exception {
        api.FileStore.StoredFile f = AppDriver.servers().files.get("video", key);
        return f == null ? null : f.bytes;
    }

    @Test
    public void recordsAVideoResumeAndUploadsItWithACover() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "李四");
        VideoResumeActivity videos = videoResumes(mobile);
        assertFalse(AppDriver.texts(videos).contains("审核通过，您的简历已有0个人浏览"));

        RecordVideoListActivity scripts = AppDriver.open(videos, R.id.iv_video_transcribe, RecordVideoListActivity.class);
        AppDriver.run(1000);
        CameraActivity2 camera = AppDriver.open(scripts, R.id.tv_rvideo_startrvideo, CameraActivity2.class);
        AppDriver.click(camera, R.id.btn_camera_shutter);
        live(3000 + 18000);
        AppDriver.click(camera, R.id.btn_camera_shutter);
        // The upload screen's intent carries the recorded file's path in its videoUrl extra.
        Intent upload = AppDriver.nextStarted(1000);
        assertEquals(VideoLocalityActivity.class.getName(), upload.getComponent().getClassName());
        File video = new File(upload.getStringExtra("videoUrl"));
        // Registers the recorded file with the retriever so the upload screen can read its
        // duration and frame.
        decodable(video);
        assertTrue("about 18 s recorded: " + mvhdDuration(video), mvhdDuration(video) >= 15000 && mvhdDuration(video) < 22000);

        photo();
        VideoLocalityActivity locality = (VideoLocalityActivity) AppDriver.launch(upload);
        assertTrue(AppDriver.texts(locality).contains("上传刚录制的视频简历"));
        AppDriver.click(locality, R.id.tv_locality_pic);
        pickInGallery("cover.png");
        AppDriver.click(locality, R.id.tv_locality_use);
        AppDriver.run(3000);

        List<api.ResumeStore.Video> uploaded = resumes.resume(userId).videos;
        assertEquals(1, uploaded.size());
        api.ResumeStore.Video v = uploaded.get(0);
        assertEquals(1, v.status);
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), stored(v.videoUrl)));
        assertNotNull("the cover is in the file store", stored(v.coverUrl));
        // videoTime is the whole seconds as text. An mvhd of 18340 ms gives 18340 / 1000 = 18.
        assertEquals(String.valueOf(mvhdDuration(video) / 1000), v.videoTime);
        // The camera and script screens are already finishing when the upload completes; the
        // upload screen itself finishes only after a further 3000 ms.
        assertTrue(camera.isFinishing() && scripts.isFinishing());
        AppDriver.run(3000);
        assertTrue(locality.isFinishing());
        List<String> list = AppDriver.texts(videos);
        assertTrue(list.toString(), list.contains("时长" + v.videoTime + ".00秒，上传于" + v.uploadTime));
        assertTrue(list.contains("审核通过，您的简历已有0个人浏览"));
    }

    @Test
    public void aRecordingStoppedBefore15SecondsIsDropped() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "郑一");
        VideoResumeActivity videos = videoResumes(mobile);
        RecordVideoListActivity scripts = AppDriver.open(videos, R.id.iv_video_transcribe, RecordVideoListActivity.class);
        CameraActivity2 camera = AppDriver.open(scripts, R.id.tv_rvideo_startrvideo, CameraActivity2.class);

        AppDriver.click(camera, R.id.btn_camera_shutter);
        // The 3000 ms come before the recording, so only about 5 s is recorded, below the 15 s
        // minimum.
        live(3000 + 5000);
        AppDriver.click(camera, R.id.btn_camera_shutter);
        assertTrue(AppDriver.texts(camera).contains("您录制的视频太短，不能小于15秒"));
        // Null means no next screen was started for the short clip.
        assertEquals(null, AppDriver.nextStarted(1000));
        File dir = new File(Environment.getExternalStorageDirectory(), "Codec/video");
        // Waits up to 40 × 50 ms = 2 s for the clip to be removed. dir.list() is null when the
        // directory does not exist, which counts as empty.
        for (int i = 0; i < 40 && dir.list() != null && dir.list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("the short clip is deleted", 0, dir.list() == null ? 0 : dir.list().length);
        assertTrue(resumes.resume(userId).videos.isEmpty());
        assertTrue("the camera stays for another try", camera.findViewById(R.id.btn_camera_shutter).isEnabled() && !camera.isFinishing());
    }

    @Test
    public void writesAScriptThatPromptsTheRecordingAndCanBeEditedAndDeleted() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "王五");
        VideoResumeActivity videos = videoResumes(mobile);
        RecordVideoListActivity scripts = AppDriver.open(videos, R.id.iv_video_transcribe, RecordVideoListActivity.class);
        AppDriver.run(1000);
        // The button that records with a script stays disabled until a script exists.
        assertFalse("no script to record with yet", scripts.findViewById(R.id.tv_rvideo_rvideoscript).isEnabled());

        AddVideoScriptActivity editor = AppDriver.open(scripts, R.id.iv_rvideo_addscript, AddVideoScriptActivity.class);
        AppDriver.type(editor, R.id.edt_adds_zm1, "您好 我叫王五来自上海");
        AppDriver.click(editor, R.id.iv_adds_save);
        AppDriver.confirm();
        // Saving without a name shows a message, and the name dialog is then filled in and
        // confirmed.
        assertTrue("a script needs a name", AppDriver.shows(editor, "名字不能为空", 500));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_comment_content)).setText("自我介绍");
        AppDriver.confirm();
        AppDriver.run(1000);
        assertTrue(editor.isFinishing());
        List<api.ResumeStore.Script> saved = resumes.resume(userId).scripts;
        assertEquals(1, saved.size());
        // A script saved without touching the speed gets speed 1, which the lrc text records as
        // [sp:1].
        assertEquals(1, saved.get(0).speed);
        String lrc = new String(stored(saved.get(0).lrcUrl), StandardCharsets.UTF_8);
        assertTrue(lrc, lrc.contains("[sp:1]") && lrc.contains("[00:00.00]您好 我叫王五来自上海")
                && lrc.contains("[00:04.50](年龄)岁 毕业于(学校)(专业)"));
        assertTrue(AppDriver.texts(scripts).containsAll(Arrays.asList("脚本名称：自我介绍", "已选")));

        CameraActivity2 camera = AppDriver.open(scripts, R.id.tv_rvideo_rvideoscript, CameraActivity2.class);
        AppDriver.run(500);
        AppDriver.click(camera, R.id.btn_camera_shutter);
        // After the same 3000 ms lead-in as a recording plus 500 ms, the prompter should show the
        // script's first line.
        AppDriver.run(3500);
        assertEquals("the script's first line prompts the seeker", "您好 我叫王五来自上海", prompt(camera));
        camera.finish();

        editor = AppDriver.open(scripts, R.id.iv_scriptitem_edititme, AddVideoScriptActivity.class);
        AppDriver.run(1000);
        assertEquals("您好 我叫王五来自上海", ((TextView) editor.findViewById(R.id.edt_adds_zm1)).getText().toString());
        assertEquals("04.50", ((TextView) editor.findViewById(R.id.tv_adds_timezm2)).getText().toString());
        editor.finish();

        // Renaming goes through the same comment dialog and is checked both in the store and on
        // screen.
        AppDriver.click(scripts, R.id.iv_scriptitem_editname);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_comment_content)).setText("面试开场");
        AppDriver.confirm();
        assertEquals("面试开场", resumes.resume(userId).scripts.get(0).lrcName);
        assertTrue(AppDriver.texts(scripts).contains("脚本名称：面试开场"));

        AppDriver.click(scripts, R.id.iv_scriptitem_del);
        AppDriver.confirm();
        assertTrue(resumes.resume(userId).scripts.isEmpty());
        assertFalse(AppDriver.texts(scripts).contains("脚本名称：面试开场"));
        // With the only script deleted, recording with a script is disabled again.
        assertFalse(scripts.findViewById(R.id.tv_rvideo_rvideoscript).isEnabled());

        // the slow speed plays five lines, and only those are saved
        editor = AppDriver.open(scripts, R.id.iv_rvideo_addscript, AddVideoScriptActivity.class);
        AppDriver.click(editor, R.id.rb_adds_speed1);
        // Choosing the slow speed asks for a confirmation before the choice takes effect.
        AppDriver.confirm();
        AppDriver.click(editor, R.id.iv_adds_save);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dialog_comment_content)).setText("慢速");
        AppDriver.confirm();
        lrc = new String(stored(resumes.resume(userId).scripts.get(0).lrcUrl), StandardCharsets.UTF_8);
        // At slow speed the saved text keeps the line about the job intention but not the later
        // line about interested bosses, and is tagged [sp:0].
        assertTrue(lrc, lrc.contains("[sp:0]") && lrc.contains("我的求职意向是找一份(意向)相关工作") && !lrc.contains("希望有兴趣的老板"));
    }

    /** The line that the camera screen's prompter shows. */
    private static String prompt(CameraActivity2 camera) throws Exception {
        // Reads the private mText field of the ctv_recording view by reflection.
        java.lang.reflect.Field text = com.fenvivia.android.weiget.ColorTrackView.class.getDeclaredField("mText");
        text.setAccessible(true);
        return (String) text.get(camera.findViewById(R.id.ctv_recording));
    }

    @Test
    public void uploadsALocalVideoPickedWithItsCoverAndRefusesVideosOfTheWrongSizeOrLength() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "赵六");
        // 20 s but only 100 KB of media, under the 0.5 MB floor.
        localVideo("small.mp4", 20000, 100 * 1024);
        // 9999 ms is just under the 10 s floor, and the 31000 ms below is just over 30 s.
        localVideo("short.mp4", 9999, 700 * 1024);
        localVideo("long.mp4", 31000, 700 * 1024);
        // 30999 ms and 716800 bytes of media are inside both ranges, so this is the only file
        // accepted.
        File video = localVideo("ok30.mp4", 30999, 700 * 1024);
        photo();
        VideoResumeActivity videos = videoResumes(mobile);

        VideoLocalityActivity locality = AppDriver.open(videos, R.id.iv_video_locality, VideoLocalityActivity.class);
        AppDriver.click(locality, R.id.tv_locality_use);
        // Using with no video picked shows a message, and so does using with no cover.
        assertTrue(AppDriver.texts(locality).contains("请先选择视频"));
        AppDriver.click(locality, R.id.tv_locality_video);
        pickInGallery("ok30.mp4");
        AppDriver.click(locality, R.id.tv_locality_use);
        assertTrue(AppDriver.texts(locality).contains("请选择视频封面"));
        AppDriver.click(locality, R.id.tv_locality_pic);
        pickInGallery("cover.png");

        String[][] cases = {
                {"small.mp4", "视频文件大小必须在0.5-10M"},
                {"short.mp4", "视频文件时长必须在10-30s"},
                {"long.mp4", "视频文件时长必须在10-30s"},
        };
        for (String[] c : cases) {
            AppDriver.click(locality, R.id.tv_locality_video);
            pickInGallery(c[0]);
            AppDriver.click(locality, R.id.tv_locality_use);
            assertTrue(c[0] + " " + AppDriver.texts(locality), AppDriver.texts(locality).contains(c[1]));
            // Gives the screen 2000 ms before the next case's pick.
            AppDriver.run(2000);
        }
        assertTrue(resumes.resume(userId).videos.isEmpty());

        AppDriver.click(locality, R.id.tv_locality_video);
        pickInGallery("ok30.mp4");
        AppDriver.click(locality, R.id.tv_locality_use);
        AppDriver.run(3000);
        List<api.ResumeStore.Video> uploaded = resumes.resume(userId).videos;
        assertEquals(1, uploaded.size());
        // 30999 / 1000 truncates to 30, and the list shows it as 30.00 seconds.
        assertEquals("30.999 s counts as 30", "30", uploaded.get(0).videoTime);
        assertEquals(video.length(), stored(uploaded.get(0).videoUrl).length);
        assertTrue(AppDriver.texts(videos).contains("时长30.00秒，上传于" + uploaded.get(0).uploadTime));
    }

    @Test
    public void setsTheCurrentVideoPlaysOneAndDeletesAnother() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "孙八");
        // Two videos of 20 and 25 s, neither current. The second is the newer one.
        AppDriver.videoResume(userId, 20, false);
        long newer = AppDriver.videoResume(userId, 25, false);
        VideoResumeActivity videos = videoResumes(mobile);
        assertEquals(2, count(AppDriver.texts(videos), "\u2610 设置为当前简历"));

        // Clicks the first unchecked box in the view; the test expects it to belong to the newer
        // video.
        AppDriver.clickText(videos.getWindow().getDecorView(), "\u2610 设置为当前简历");
        AppDriver.run(1000);
        api.ResumeStore.Video current = resumes.currentVideo(userId);
        assertEquals(newer, current.videoId);
        assertEquals(1, AppDriver.servers().store.user(userId).videoStatus);
        List<String> list = AppDriver.texts(videos);
        assertEquals(list.toString(), 1, count(list, "\u2611 已经为当前简历"));
        // Only the non-current video offers a delete.
        assertEquals("the current one cannot be deleted", 1, count(list, "\u2716 删除"));

        videos.findViewById(R.id.iv_itemvideo).performClick();
        Intent play = AppDriver.nextStarted(1000);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets Constant.VIDEO_URL followed by the stored key.
        assertEquals(Constant.VIDEO_URL + current.videoUrl, play.getStringExtra("videoUrl"));
        // Fetches that address over HTTP and compares the byte count with the file store's copy.
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(play.getStringExtra("videoUrl")).build()).execute();
        assertEquals("the player's address reaches the stored video", stored(current.videoUrl).length, r.body().bytes().length);
        AppDriver.launch(play).finish();

        // The only delete left belongs to the older video, so the newer one remains and no delete
        // is shown afterwards.
        AppDriver.clickText(videos.getWindow().getDecorView(), "\u2716 删除");
        AppDriver.confirm();
        assertTrue(AppDriver.shows(videos, "删除成功", 1000));
        assertEquals(1, resumes.resume(userId).videos.size());
        assertEquals(newer, resumes.resume(userId).videos.get(0).videoId);
        assertFalse(AppDriver.texts(videos).contains("\u2716 删除"));
    }

    @Test
    public void aVideoThatFailedTheAuditCannotBeMadeCurrent() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "周九");
        // Adds a video straight through the server's /resume/addVedio path, with keys for which no
        // file was ever uploaded.
        AppDriver.post("/resume/addVedio", "{\"userId\":" + userId + ",\"videoUrl\":\"lost\",\"videoTime\":12,\"backUrl\":\"lost_cover\"}");
        VideoResumeActivity videos = videoResumes(mobile);
        assertTrue(AppDriver.texts(videos).contains("未通过，视频文件未上传"));

        AppDriver.clickText(videos.getWindow().getDecorView(), "\u2610 设置为当前简历");
        assertTrue(AppDriver.shows(videos, "设置失败", 1000));
        assertEquals(null, resumes.currentVideo(userId));
        // After the failed attempt, no video is current and the user's videoStatus stays 0.
        assertEquals(0, AppDriver.servers().store.user(userId).videoStatus);
    }

    /**
     * Counts exact matches only, so texts that merely contain text are not counted.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newUserTasksShowWhatIsDoneAndLeadToTheRest() throws Exception {
        String mobile = AppDriver.unusedMobile();
        long userId = AppDriver.seeker(mobile, "吴十");
        MainActivity main = AppDriver.login(mobile);
        AppDriver.run(1000);
        NewUserTaskActivity tasks = AppDriver.open(main, R.id.rl_heard_task, NewUserTaskActivity.class);
        AppDriver.run(1000);

        List<String> shown = AppDriver.texts(tasks);
        // A new seeker has 4 self-recommendations left today and 0 of 10 friend invitations.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("4次", "今日还可以自荐 4 次", "邀请好友成功注册0/10")));
        assertEquals("已完成", ((TextView) tasks.findViewById(R.id.tv_newutask_img)).getText().toString());
        // The done task's button is disabled, while the unfinished task offers 去完成.
        assertFalse(tasks.findViewById(R.id.tv_newutask_img).isEnabled());
        assertEquals("去完成", ((TextView) tasks.findViewById(R.id.tv_newutask_work)).getText().toString());
        AppDriver.click(tasks, R.id.tv_newutask_share);
        Intent share = AppDriver.nextStarted(1000);
        assertEquals(ShareAcitvity.class.getName(), share.getComponent().getClassName());
        // The share screen gets a link that ends with the seeker's user id.
        assertTrue(share.getStringExtra("url").endsWith("/share/app/" + userId));
    }
}
