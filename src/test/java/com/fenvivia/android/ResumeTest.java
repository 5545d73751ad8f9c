/*
 * Drives the job-seeker side of the app end to end under Robolectric. Each test signs a fresh
 * seeker in against the test API server, walks the real screens with the AppDriver helpers, and
 * then checks both the server's stored records and the texts the screens show. setUp takes the
 * server, signInSeeker fills the shared fields me and main, and most tests reach the resume screen
 * through openResume. The helpers until and closes poll by running the app's main loop in 100 ms
 * steps, so screen assertions wait for the app's calls instead of sleeping a fixed time.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.adpater.WhoSeeMeAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.entity.WhoSeeMeBean;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.fenvivia.android.ui.fragment.me.AddProductionActivity;
import com.fenvivia.android.ui.fragment.me.EditContentActivity;
import com.fenvivia.android.ui.fragment.me.EditEduActivity;
import com.fenvivia.android.ui.fragment.me.EditProjectActivity;
import com.fenvivia.android.ui.fragment.me.EditWorkExperienceActivity;
import com.fenvivia.android.ui.fragment.me.EduActivity;
import com.fenvivia.android.ui.fragment.me.InformationActivity;
import com.fenvivia.android.ui.fragment.me.MyResumeActivity;
import com.fenvivia.android.ui.fragment.me.PingBiCompanyActivity;
import com.fenvivia.android.ui.fragment.me.ProjectActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.fenvivia.android.ui.fragment.me.ShowProductionActivity;
import com.fenvivia.android.ui.fragment.me.SkillActivity;
import com.fenvivia.android.ui.fragment.me.WorkExperienceActivity;
import com.fenvivia.android.ui.fragment.me.WorkIntentionActivity;
import com.fenvivia.android.ui.fragment.message.WhoSeeMeActivity;
import com.fenvivia.android.ui.fragment.message.WhoSeeMeDetailsActivity;
import com.fenvivia.android.ui.view.BottomBar;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The job seeker's resume jobs, each from its screen as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    /**
     * Test API server from AppDriver.servers(); its store and files are where the assertions look
     * for what the app saved.
     */
    private api.ApiServer server;
    /**
     * Store record of the seeker signed in by signInSeeker; the tests read its fields after the
     * app's saves as the server's view of the profile, and its userId keys every resume lookup.
     */
    private api.Store.User me;
    /**
     * Main screen that AppDriver.login ends on; the tab helpers and the screens opened from the me
     * and message tabs start here.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the field holds the server whose store and files that test's
        // lookups use.
        server = AppDriver.servers();
    }

    /** The app's calls still running are answered and handled before the next test starts. */
    @After
    public void settle() {
        // Because @After runs whether the test passed or failed, a test that stops partway still
        // gets its pending calls settled here.
        AppDriver.settle(3000);
    }

    @Test
    public void editPersonalInformation() throws Exception {
        MyResumeActivity resume = openResume();
        InformationActivity info = AppDriver.open(resume, R.id.iv_resume_edit_information, InformationActivity.class);
        // Waiting for the name stored by signInSeeker shows the form holds the server's data
        // before any field is changed.
        until(info, "韩梅梅");
        AppDriver.enter(info, R.id.edt_info_name, "李娜");
        AppDriver.enter(info, R.id.edt_info_email, "lina@example.com");
        // Year, month and day wheels in tree order; the assertions below expect these three values
        // to be saved as 1995-06-01, zero-padded and joined with dashes.
        pick(info, R.id.tv_info_year, 1995, 6, 1);
        // Tapping the introduction opens the content editor that AppDriver.editContent then fills.
        AppDriver.click(info, R.id.tv_info_introduction);
        AppDriver.editContent(info, "认真细致的测试工程师");
        AppDriver.pickImage(info, R.id.iv_info_edit);
        // Gives the app 500 ms to handle the picked image before the save tap; the check on the
        // portrait file below depends on it.
        AppDriver.run(500);
        AppDriver.click(info, R.id.iv_info_save);
        // Fails the test if the screen is still open after 5 s, which is how a refused save would
        // show up.
        closes(info);

        assertEquals("李娜", me.userName);
        assertEquals("lina@example.com", me.email);
        assertEquals("1995-06-01", me.birthday);
        assertEquals("认真细致的测试工程师", me.introduction);
        // The saved avatarUrl must name a file the server actually holds under the portrait kind.
        assertNotNull(server.files.get("portrait", me.avatarUrl));
        // The resume screen must reflect the edit once it is back in front; each label is checked
        // together with its value as one string.
        until(resume, "出生年月：1995-06-01");
        until(resume, "李娜");
        until(resume, "电子邮件：lina@example.com");
        until(resume, "一句话介绍：认真细致的测试工程师");
    }

    @Test
    public void changeThePortraitOnTheResume() throws Exception {
        MyResumeActivity resume = openResume();
        String before = me.avatarUrl;
        // Picking an image straight from the resume header saves it without a form; the
        // confirmation text marks the end of that round trip.
        AppDriver.pickImage(resume, R.id.iv_myresume_headedit);
        until(resume, "修改成功");
        // Compared against the value captured before the pick, so a save that kept the old
        // portrait fails here.
        assertNotEquals(before, me.avatarUrl);
        assertNotNull(server.files.get("portrait", me.avatarUrl));
    }

    @Test
    public void setAndChangeTheJobIntention() throws Exception {
        MyResumeActivity resume = openResume();
        WorkIntentionActivity intention = AppDriver.open(resume, R.id.iv_myresume_intention, WorkIntentionActivity.class);
        // With no values the picker is submitted at its default positions; the assertions below
        // expect the position picker to give Java and the city picker 北京市.
        pick(intention, R.id.tv_workintention_position);
        AppDriver.enter(intention, R.id.edt_workintention_positionname, "Java开发");
        // Wheel position 1 of the mode picker is expected to come back as 兼职.
        pick(intention, R.id.tv_workintention_mode, 1);
        pick(intention, R.id.tv_workintention_city);
        // Wheel position 2 of the pay picker is expected to come back as 5K-8K.
        pick(intention, R.id.tv_workintention_pay, 2);
        AppDriver.click(intention, R.id.tv_workintention_replenish);
        AppDriver.editContent(intention, "希望做后端");
        AppDriver.click(intention, R.id.iv_workintention_save);
        closes(intention);

        // Read from the server's store, not the screen, so these check what the save request
        // carried.
        api.ResumeStore.Intention in = resume().intention;
        assertEquals("Java", in.jobPositionName);
        assertEquals("Java开发", in.positionName);
        assertEquals("兼职", in.wproperty);
        assertEquals("北京市", in.hopeCity.name);
        assertEquals("5K-8K", in.hopeSalary);
        assertEquals("希望做后端", in.descText);
        until(resume, "Java开发");

        // the edit button hands the intention to the screen, which saves it whole again
        WorkIntentionActivity change = AppDriver.open(resume, R.id.iv_resume_edit_intention, WorkIntentionActivity.class);
        // The reopened screen must show the stored mode, proving the intention was handed in
        // rather than the form starting blank.
        assertEquals("兼职", ((TextView) change.findViewById(R.id.tv_workintention_mode)).getText().toString());
        AppDriver.enter(change, R.id.edt_workintention_positionname, "Java架构师");
        AppDriver.click(change, R.id.iv_workintention_save);
        closes(change);
        in = resume().intention;
        assertEquals("Java架构师", in.positionName);
        // Mode, city and salary were not touched on this screen, so their still matching the first
        // save shows the handed-in values went out with the new name.
        assertEquals("兼职", in.wproperty);
        assertEquals("北京市", in.hopeCity.name);
        assertEquals("5K-8K", in.hopeSalary);
        until(resume, "Java架构师");
    }

    @Test
    public void addChangeAndDeleteEducation() throws Exception {
        MyResumeActivity resume = openResume();
        EduActivity list = AppDriver.open(resume, R.id.iv_resume_edu, EduActivity.class);
        EditEduActivity edit = AppDriver.open(list, R.id.iv_edu_add, EditEduActivity.class);
        AppDriver.enter(edit, R.id.edit_editedu_school, "深圳大学");
        AppDriver.enter(edit, R.id.edit_editedu_major, "软件工程");
        AppDriver.click(edit, R.id.tv_edited_time);
        // The expected graduation year is computed from today's date; the assertion below expects
        // wheel positions 5 and 5 to land on this year with month 06.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 5;
        wheels(5, 5);
        AppDriver.submitPicker();
        // Position 3 of the education picker is expected to save as 本科.
        pick(edit, R.id.tv_editedu_edu, 3);
        AppDriver.click(edit, R.id.iv_editedu_save);
        closes(edit);

        assertEquals(1, resume().educations.size());
        api.ResumeStore.Education e = resume().educations.get(0);
        assertEquals("深圳大学", e.schoolName);
        assertEquals("软件工程", e.majorName);
        assertEquals("本科", e.xueLi);
        assertEquals(year + ".06", e.graduationDate);
        // The list row joins major and degree as major(degree).
        until(list, "软件工程(本科)");
        until(resume, "深圳大学");

        // The same ListView is reused for the later edit and delete steps; row() builds a fresh
        // row from its adapter each time.
        ListView rows = (ListView) list.findViewById(R.id.lv_edu);
        // The click goes to a row view made by the adapter, not one on screen, and reaches
        // whatever handler the adapter attached to that row's button.
        row(rows, 0).findViewById(R.id.iv_resumeitem_edit).performClick();
        // AppDriver.next takes the screen the edit button started.
        EditEduActivity change = AppDriver.next(EditEduActivity.class);
        AppDriver.enter(change, R.id.edit_editedu_major, "计算机科学");
        AppDriver.click(change, R.id.iv_editedu_save);
        closes(change);
        // Still one record after the change, so the edit updated the entry rather than adding a
        // second one.
        assertEquals(1, resume().educations.size());
        assertEquals("计算机科学", resume().educations.get(0).majorName);
        assertEquals("本科", resume().educations.get(0).xueLi);
        assertEquals(year + ".06", resume().educations.get(0).graduationDate);
        until(list, "计算机科学(本科)");

        // Deleting asks for confirmation; AppDriver.confirm accepts that dialog.
        row(rows, 0).findViewById(R.id.iv_itempingbi_del).performClick();
        AppDriver.confirm();
        until(list, "删除成功!");
        assertTrue(resume().educations.isEmpty());
        // With no education left the resume shows its add prompt in place of the entry.
        until(resume, "添加教育背景");
        // Polls until the list's adapter is empty, since the list may refresh after the toast
        // appears.
        AppDriver.until(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void addAndChangeWorkExperience() throws Exception {
        MyResumeActivity resume = openResume();
        WorkExperienceActivity list = AppDriver.open(resume, R.id.iv_myresume_work, WorkExperienceActivity.class);
        EditWorkExperienceActivity edit = AppDriver.open(list, R.id.iv_workexperience_add, EditWorkExperienceActivity.class);
        // Waits for the add title, the screen's sign that it opened in add mode and not edit mode.
        until(edit, "添加工作经历");
        AppDriver.enter(edit, R.id.edit_editworkexperience_company, "蓝海软件");
        AppDriver.enter(edit, R.id.edt_editworkexperience_position, "测试工程师");
        // Year and month wheels; 2018 and 3 are expected to be stored as 2018.03, zero-padded and
        // joined with a dot.
        pick(edit, R.id.tv_editworkexperience_entry, 2018, 3);
        pick(edit, R.id.tv_editworkexperience_leave, 2021, 7);
        AppDriver.click(edit, R.id.tv_editworkexperience_content);
        AppDriver.editContent(edit, "负责支付系统的接口与性能测试");
        AppDriver.click(edit, R.id.iv_editworkexperience_save);
        closes(edit);

        api.ResumeStore.WorkHistory w = resume().workHistory.get(0);
        assertEquals("蓝海软件", w.companyName);
        assertEquals("测试工程师", w.positionName);
        assertEquals("2018.03", w.beginDate);
        assertEquals("2021.07", w.endDate);
        assertEquals("负责支付系统的接口与性能测试", w.descText);
        // The list row shows company@position.
        until(list, "蓝海软件@测试工程师");
        // The resume shows the period as begin-end.
        until(resume, "2018.03-2021.07");

        ListView rows = (ListView) list.findViewById(R.id.lv_workexperience);
        row(rows, 0).findViewById(R.id.iv_resumeitem_edit).performClick();
        EditWorkExperienceActivity change = AppDriver.next(EditWorkExperienceActivity.class);
        // Gives the reopened screen a focused text field, as it has on a device, before the leave
        // date is changed.
        firstFieldFocused(change);
        pick(change, R.id.tv_editworkexperience_leave, 2022, 1);
        AppDriver.click(change, R.id.iv_editworkexperience_save);
        closes(change);
        // One entry, the new end date, and the untouched begin date kept, so editing replaced only
        // what changed.
        assertEquals(1, resume().workHistory.size());
        assertEquals("2022.01", resume().workHistory.get(0).endDate);
        assertEquals("2018.03", resume().workHistory.get(0).beginDate);
        until(list, "2018.03-2022.01");
    }

    @Test
    public void addAndDeleteProjects() throws Exception {
        MyResumeActivity resume = openResume();
        ProjectActivity list = AppDriver.open(resume, R.id.iv_resume_project, ProjectActivity.class);
        EditProjectActivity edit = AppDriver.open(list, R.id.iv_project_add, EditProjectActivity.class);
        AppDriver.enter(edit, R.id.edt_editproject_name, "收银台重构");
        AppDriver.enter(edit, R.id.edt_editproject_duty, "测试负责人");
        AppDriver.enter(edit, R.id.edt_editproject_link, "http://pay.example/cashier");
        pick(edit, R.id.tv_editproject_starttime, 2020, 1);
        pick(edit, R.id.tv_editproject_endtime, 2020, 9);
        AppDriver.click(edit, R.id.tv_editproject_content);
        AppDriver.editContent(edit, "重构收银台并补齐自动化测试用例");
        AppDriver.click(edit, R.id.iv_editproject_save);
        closes(edit);

        api.ResumeStore.Project pr = resume().projects.get(0);
        assertEquals("收银台重构", pr.projectName);
        assertEquals("测试负责人", pr.duty);
        assertEquals("http://pay.example/cashier", pr.projectLink);
        assertEquals("2020.01", pr.beginDate);
        assertEquals("2020.09", pr.endDate);
        until(list, "收银台重构");
        until(resume, "测试负责人");

        ListView rows = (ListView) list.findViewById(R.id.lv_project);
        // Project rows use their own delete id, where education rows reuse iv_itempingbi_del.
        row(rows, 0).findViewById(R.id.iv_resumeitem_project_del).performClick();
        AppDriver.confirm();
        // The resume falls back to its add prompt once the project is gone.
        until(resume, "添加项目经验");
        assertTrue(resume().projects.isEmpty());
    }

    @Test
    public void pickAndWriteSkills() throws Exception {
        MyResumeActivity resume = openResume();
        SkillActivity skills = AppDriver.open(resume, R.id.iv_resume_skill, SkillActivity.class);
        // Gives the skill screen 500 ms to fill the offered labels; the count check below fails if
        // none arrived.
        AppDriver.run(500);
        ViewGroup offered = (ViewGroup) skills.findViewById(R.id.fl_skill);
        assertTrue(offered.getChildCount() > 0);
        // The first offered label's text is kept, since which labels are offered is not fixed by
        // the test.
        TextView first = (TextView) offered.getChildAt(0);
        String picked = first.getText().toString();
        first.performClick();
        // A label of one's own goes in after the tapped one, so the saved order is tapped label
        // then typed label.
        addLabel(skills, "接口测试");
        AppDriver.click(skills, R.id.iv_skill_save);
        closes(skills);

        // Labels are stored comma-joined in the order chosen: the first offered label followed by
        // ,接口测试.
        assertEquals(picked + ",接口测试", resume().skillLabel);
        until(resume, "接口测试");
        // Checked by exact view text because the offered label's text is only known at run time.
        assertTrue(AppDriver.texts(resume.getWindow().getDecorView()).contains(picked));
    }

    @Test
    public void showAWorkWithItsPicture() throws Exception {
        MyResumeActivity resume = openResume();
        ShowProductionActivity list = AppDriver.open(resume, R.id.iv_resume_production, ShowProductionActivity.class);
        AddProductionActivity add = AppDriver.open(list, R.id.iv_showp_add, AddProductionActivity.class);
        AppDriver.enter(add, R.id.edt_addp_name, "自动化测试平台");
        AppDriver.enter(add, R.id.edt_addp_link, "http://qa.example");
        // The picture is required; its stored name becomes the work's imageLink.
        AppDriver.pickImage(add, R.id.iv_addp_edit);
        AppDriver.click(add, R.id.tv_addp_describe);
        AppDriver.editContent(add, "一键跑完回归用例并出报告的平台");
        AppDriver.click(add, R.id.iv_addp_save);
        closes(add);

        api.ResumeStore.Work w = resume().works.get(0);
        assertEquals("自动化测试平台", w.worksName);
        assertEquals("http://qa.example", w.worksLink);
        assertEquals("一键跑完回归用例并出报告的平台", w.descText);
        // Work pictures are kept under the server's video kind, not portrait.
        assertNotNull(server.files.get("video", w.imageLink));
        // The list row prefixes the name with 作品名称：.
        until(list, "作品名称：自动化测试平台");
        until(resume, "一键跑完回归用例并出报告的平台");
    }

    @Test
    public void previewTheResume() throws Exception {
        MyResumeActivity resume = openResume();
        // the seeker filled the resume in on another phone
        String user = "{\"userId\":" + me.userId + ",";
        // The ids sent here are the server's; the preview must show the texts they resolve to,
        // listed in the loop below.
        AppDriver.post("/resume/postIntention", user + "\"positionName\":\"Java开发\",\"jobPositionId\":\"10101\",\"wpropertyId\":0,\"cityId\":\"110100\",\"hopeSalaryId\":\"3\"}");
        AppDriver.post("/resume/postWorkHis", user + "\"companyName\":\"蓝海软件\",\"positionName\":\"测试工程师\",\"beginDate\":\"2018.03\",\"endDate\":\"2021.07\",\"descText\":\"接口与性能测试\"}");
        AppDriver.post("/resume/postEduBack", user + "\"schoolName\":\"深圳大学\",\"majorName\":\"软件工程\",\"graduationDate\":\"2016.06\",\"xueLiId\":\"4\"}");
        AppDriver.post("/resume/postProjectExperience", user + "\"projectName\":\"收银台重构\",\"duty\":\"测试负责人\",\"beginDate\":\"2020.01\",\"endDate\":\"2020.09\",\"descText\":\"补齐自动化用例\"}");
        AppDriver.post("/resume/v3/postSkill", user + "\"labelName\":\"接口测试,Linux\"}");
        AppDriver.post("/resume/postWorksShow", user + "\"worksName\":\"回归平台\",\"imageLink\":\"img_work\",\"descText\":\"一键回归\"}");
        // Opened only after all posts, so its load sees every section.
        ResumePreviewActivity preview = AppDriver.open(resume, R.id.tv_myresume_preview, ResumePreviewActivity.class);
        // Education is waited for as a sign that the preview's data has arrived; the loop then
        // checks each section.
        until(preview, "深圳大学");
        List<String> shown = AppDriver.texts(preview.getWindow().getDecorView());
        // Each part must be a whole view text, so Linux has to appear as its own label once the
        // comma-joined skills are split.
        for (String part : new String[]{"Java开发", "全职", "北京市", "5K-8K", "2018.03-2021.07", "蓝海软件@测试工程师",
                "软件工程(本科)", "收银台重构", "测试负责人", "接口测试", "Linux", "作品名称：回归平台", "一键回归"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
    }

    @Test
    public void hideTheResumeAndForbidSharing() throws Exception {
        signInSeeker();
        meTab();
        // The hide button toggles: the first tap sets hideResume to 1, and the later tap sets it
        // back to 0.
        main.findViewById(R.id.iv_hide_resume).performClick();
        until(main, "企业看不到你的视频简历");
        assertEquals(1, me.hideResume);
        // Sharing is a separate switch with its own flag, shareOff.
        main.findViewById(R.id.iv_canshare_resume).performClick();
        until(main, "企业不能分享你的视频简历");
        assertTrue(me.shareOff);
        // Lets the share call finish before toggling hide again.
        AppDriver.run(500);
        main.findViewById(R.id.iv_hide_resume).performClick();
        until(main, "企业可以查看你的视频简历");
        assertEquals(0, me.hideResume);
    }

    @Test
    public void refreshTheResumeOnceADay() throws Exception {
        signInSeeker();
        meTab();
        View refresh = main.findViewById(R.id.iv_me_refresh);
        // The refresh button starts visible for a seeker who has not refreshed.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        until(main, "您的简历将会被更多人看到");
        // The server records a refresh time once the request lands.
        assertTrue(resume().refreshTime > 0);
        // Once used, the button hides.
        assertEquals(View.GONE, refresh.getVisibility());
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(0).performClick();
        AppDriver.run(300);
        // Coming back to the me tab must keep it hidden, so a tab reload does not offer a second
        // refresh.
        meTab();
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void blockCompaniesFromTheResume() throws Exception {
        signInSeeker();
        meTab();
        PingBiCompanyActivity blocked = AppDriver.open(main, R.id.ll_btn_not_let, PingBiCompanyActivity.class);
        AppDriver.run(300);
        AppDriver.click(blocked, R.id.iv_pingbi_add);
        // The add button opens a dialog whose text field takes the keyword.
        inDialog(R.id.edt_dialog_comment_content, "蓝海");
        until(blocked, "蓝海");
        assertEquals("蓝海", resume().blocked.get(0).companyName);
        // The keyword matches a company whose full name contains it, so a short keyword hides the
        // resume from a longer company name.
        assertTrue(resumes().hidesFrom(me.userId, "深圳蓝海软件有限公司"));

        ListView rows = (ListView) blocked.findViewById(R.id.lv_pingbi);
        // Edit reopens the same dialog; the new keyword replaces the old one rather than adding a
        // second, as the size check shows.
        row(rows, 0).findViewById(R.id.iv_itempingbi_edit).performClick();
        inDialog(R.id.edt_dialog_comment_content, "红树");
        until(blocked, "红树");
        assertEquals(1, resume().blocked.size());
        assertEquals("红树", resume().blocked.get(0).companyName);

        row(rows, 0).findViewById(R.id.iv_itempingbi_del).performClick();
        AppDriver.confirm();
        until(blocked, "删除成功");
        assertTrue(resume().blocked.isEmpty());
        // Polls until the list's adapter is empty, since the list may refresh after the toast
        // appears.
        AppDriver.until(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void seeWhichCompaniesLookedAtMe() throws Exception {
        signInSeeker();
        // Returns the short name and leaves companyId set for the audit steps below.
        String shortName = companyLooksAtMe("星辰科技有限公司");
        // the company passed its audit and keeps one position open
        api.Store.User hr = server.store.user(server.store.company(companyId).userId);
        // The license file name is unique per company user.
        String license = "license_" + hr.userId;
        // Sent as a raw OkHttp PUT to the file endpoint under the api.url system property; the
        // body is a three-byte payload labelled image/png.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(System.getProperty("api.url") + "/file/license/" + license)
                .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), new byte[]{1, 2, 3})).build()).execute().close();
        // Registers again with the existing companyId, adding the full details and license that
        // the details screen later shows.
        AppDriver.post("/company/register", "{\"userId\":" + hr.userId + ",\"companyId\":" + companyId + ",\"cname\":\"星辰科技有限公司\",\"shortName\":\""
                + shortName + "\",\"cityId\":\"110100\",\"jobIndustryId\":\"102\",\"propertyId\":\"1\",\"rangesId\":\"1\",\"welfare\":\"五险一金,年终奖\","
                + "\"address\":\"北京市海淀区中关村大街1号\",\"licenseUrl\":\"" + license + "\"}");
        // Polls the store every 100 ms, up to 100 tries, for companyStatus 2 before posting a job;
        // the loop ends either way.
        for (int t = 0; t < 100 && server.store.company(companyId).companyStatus != 2; t++) {
            Thread.sleep(100);
        }
        // One open position, so the details screen's job list has a row to tap.
        AppDriver.post("/companyJob/save", "{\"userId\":" + hr.userId + ",\"companyId\":" + companyId + ",\"positionId\":\"10101\",\"positionName\":\"Java测试开发\","
                + "\"wpropertyId\":0,\"cityId\":\"110100\",\"eduId\":\"4\",\"workExpId\":\"3\",\"salaryId\":\"3\",\"positionLabel\":\"Java\",\"releaseTime\":30,"
                + "\"jobDesc\":\"负责核心系统的测试开发工作\"}");

        // Tab 1 is the message tab, where the who-saw-me entry and its dot live.
        BottomBar tabs = (BottomBar) main.findViewById(R.id.bottomBar);
        tabs.getItem(1).performClick();
        View dot = main.findViewById(R.id.iv_who_seen_me);
        // The unread dot appears once the app learns of the view posted by companyLooksAtMe.
        AppDriver.until(() -> AppDriver.dotShown(dot));
        WhoSeeMeActivity who = AppDriver.open(main, R.id.rl_who_see_me, WhoSeeMeActivity.class);
        until(who, "星辰科技有限公司");
        // Exact-text check of the viewer's display name on the list.
        assertTrue(AppDriver.texts(who.getWindow().getDecorView()).contains("王经理"));
        // The row is found by its company name text; clickRow climbs to the recycler row and taps
        // it.
        for (TextView t : AppDriver.textViews(who.getWindow().getDecorView())) {
            if (t.getText().toString().equals("星辰科技有限公司")) {
                clickRow(t);
                break;
            }
        }
        WhoSeeMeDetailsActivity details = AppDriver.next(WhoSeeMeDetailsActivity.class);
        // Waited for because the details load after the screen opens; the loop then checks each
        // part as a whole view text.
        until(details, "Java测试开发");
        until(details, shortName);
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        // Industry, size and property are shown joined with |, as are city, experience and
        // education; these are what the ids sent above are expected to resolve to.
        for (String part : new String[]{shortName, "王经理", "计算机软件|20人以下|民营企业", "五险一金,年终奖", "北京市|1-3年|本科", "5K-8K"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        ListView jobs = (ListView) details.findViewById(R.id.lv_whoseemed);
        // performItemClick with a fresh row view calls the list's item click handler for position
        // 0, which must start the job detail screen.
        jobs.performItemClick(row(jobs, 0), 0, 0);
        AppDriver.next(JobDetailActivity.class);

        // back on the message tab the list counts as read
        tabs.getItem(0).performClick();
        // Switching away and back reloads the tab, which must clear the dot now that the list was
        // opened.
        tabs.getItem(1).performClick();
        AppDriver.until(() -> !AppDriver.dotShown(dot));
        // The server's unread count for this seeker's 谁看过我 badge must also drop to 0.
        assertEquals(0, api.InterviewStore.of(server.store).badgeNumber(me.userId, "谁看过我"));
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void personalInformationIsCheckedAndUnsavedEditsNeedConsent() throws Exception {
        MyResumeActivity resume = openResume();
        InformationActivity info = AppDriver.open(resume, R.id.iv_resume_edit_information, InformationActivity.class);
        until(info, "韩梅梅");
        AppDriver.click(info, R.id.tv_info_introduction);
        AppDriver.editContent(info, "踏实");
        // An email with no dot after the @ must be refused.
        AppDriver.enter(info, R.id.edt_info_email, "lina@example");
        AppDriver.click(info, R.id.iv_info_save);
        until(info, "邮箱格式无效!");
        // A refused save keeps the screen open and sends nothing, so the stored email stays null.
        assertFalse(info.isFinishing());
        assertNull(me.email);

        // leaving with changes asks first; going on editing keeps the screen
        AppDriver.click(info, R.id.iv_info_back);
        // The latest dialog is the discard prompt shown on back with unsaved edits.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("内容已修改，确定放弃编辑吗？"));
        // Cancel keeps the screen open; the second back is then confirmed.
        ask.findViewById(R.id.tv_dialog_comment_cancal).performClick();
        assertFalse(info.isFinishing());
        AppDriver.click(info, R.id.iv_info_back);
        AppDriver.confirm();
        assertTrue(info.isFinishing());
        // Leaving discards the introduction typed before, so nothing reached the server.
        assertNull(me.introduction);
    }

    @Test
    public void workDatesMustBeInOrderAndTheDescriptionLongEnough() throws Exception {
        MyResumeActivity resume = openResume();
        WorkExperienceActivity list = AppDriver.open(resume, R.id.iv_myresume_work, WorkExperienceActivity.class);
        EditWorkExperienceActivity edit = AppDriver.open(list, R.id.iv_workexperience_add, EditWorkExperienceActivity.class);
        AppDriver.enter(edit, R.id.edit_editworkexperience_company, "蓝海软件");
        AppDriver.enter(edit, R.id.edt_editworkexperience_position, "测试工程师");
        pick(edit, R.id.tv_editworkexperience_entry, 2021, 7);
        // The leave date is set before the entry date on purpose; the order check only runs on
        // save.
        pick(edit, R.id.tv_editworkexperience_leave, 2018, 3);

        AppDriver.click(edit, R.id.tv_editworkexperience_content);
        // Four characters is below the ten the editor requires, so the editor stays open showing
        // its hint.
        EditContentActivity editor = AppDriver.editContent(edit, "接口测试");
        until(editor, "最少需要输入10个字");
        assertFalse(editor.isFinishing());
        // Retyped in the editor itself and saved; returnResult then hands the editor's result back
        // to the form.
        AppDriver.enter(editor, R.id.edt_editcontent, "负责支付系统的接口与性能测试");
        AppDriver.click(editor, R.id.iv_editcontent_save);
        AppDriver.returnResult(edit, editor);

        AppDriver.click(edit, R.id.iv_editworkexperience_save);
        // The order check fires on save, after the description has passed.
        until(edit, "离职时间不得早于入职时间!");
        assertFalse(edit.isFinishing());
        assertTrue(resume().workHistory.isEmpty());
    }

    @Test
    public void skillsNeedOneLabelAndTakeAtMostFive() throws Exception {
        MyResumeActivity resume = openResume();
        SkillActivity skills = AppDriver.open(resume, R.id.iv_resume_skill, SkillActivity.class);
        AppDriver.run(500);
        // Saving with no labels is refused.
        AppDriver.click(skills, R.id.iv_skill_save);
        until(skills, "标签不能少于一个");
        // Six labels are tried: the sixth, SQL, is refused at the limit of five.
        for (String label : new String[]{"接口测试", "性能测试", "自动化", "Python", "Linux", "SQL"}) {
            addLabel(skills, label);
        }
        until(skills, "最多添加5个职位标签");
        // a chosen label tapped is let go
        ((ViewGroup) skills.findViewById(R.id.fl_skill_select)).getChildAt(0).performClick();
        AppDriver.click(skills, R.id.iv_skill_save);
        closes(skills);
        assertEquals("性能测试,自动化,Python,Linux", resume().skillLabel);
    }

    @Test
    public void aWorkNeedsAPictureAndKeepsItWhenChanged() throws Exception {
        MyResumeActivity resume = openResume();
        ShowProductionActivity list = AppDriver.open(resume, R.id.iv_resume_production, ShowProductionActivity.class);
        AddProductionActivity add = AppDriver.open(list, R.id.iv_showp_add, AddProductionActivity.class);
        AppDriver.enter(add, R.id.edt_addp_name, "自动化测试平台");
        // A name without a picture is refused.
        AppDriver.click(add, R.id.iv_addp_save);
        until(add, "请选择作品图片");
        AppDriver.pickImage(add, R.id.iv_addp_edit);
        AppDriver.click(add, R.id.tv_addp_describe);
        AppDriver.editContent(add, "一键跑完回归用例并出报告的平台");
        AppDriver.click(add, R.id.iv_addp_save);
        closes(add);
        // Kept to check that the edit below neither drops nor replaces the picture.
        String image = resume().works.get(0).imageLink;
        until(list, "作品名称：自动化测试平台");

        ListView rows = (ListView) list.findViewById(R.id.lv_showp);
        row(rows, 0).findViewById(R.id.iv_pitem_edit).performClick();
        AddProductionActivity change = AppDriver.next(AddProductionActivity.class);
        AppDriver.enter(change, R.id.edt_addp_name, "回归测试平台");
        // Saved without picking again, so the stored imageLink must carry over.
        AppDriver.click(change, R.id.iv_addp_save);
        closes(change);
        assertEquals(1, resume().works.size());
        assertEquals("回归测试平台", resume().works.get(0).worksName);
        assertEquals(image, resume().works.get(0).imageLink);
        until(list, "作品名称：回归测试平台");

        row(rows, 0).findViewById(R.id.iv_pitem_del).performClick();
        AppDriver.confirm();
        until(list, "删除成功");
        assertTrue(resume().works.isEmpty());
        until(resume, "添加作品");
    }

    @Test
    public void blockedNamesAreUniqueAndAtMostTen() throws Exception {
        signInSeeker();
        // Posts keywords 公司1 through 公司9, nine in all, straight to the server, leaving room for
        // one more.
        for (int i = 1; i < 10; i++) {
            AppDriver.post("/resume/pingbiCompany", "{\"userId\":" + me.userId + ",\"companyName\":\"公司" + i + "\"}");
        }
        meTab();
        PingBiCompanyActivity blocked = AppDriver.open(main, R.id.ll_btn_not_let, PingBiCompanyActivity.class);
        until(blocked, "公司9");
        AppDriver.click(blocked, R.id.iv_pingbi_add);
        inDialog(R.id.edt_dialog_comment_content, "公司3");
        // A keyword equal to one already stored is refused, and the count stays 9.
        until(blocked, "关键词重复");
        assertEquals(9, resume().blocked.size());

        AppDriver.click(blocked, R.id.iv_pingbi_add);
        inDialog(R.id.edt_dialog_comment_content, "蓝海");
        until(blocked, "蓝海");
        assertEquals(10, resume().blocked.size());
        // At ten keywords the add row is hidden, so no eleventh can be entered.
        assertEquals(View.GONE, blocked.findViewById(R.id.ll_pingbi_add).getVisibility());
    }

    @Test
    public void whoSawMeSaysWhenNobodyDidAndPagesThroughCompanies() throws Exception {
        signInSeeker();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1).performClick();
        AppDriver.run(500);
        WhoSeeMeActivity empty = AppDriver.open(main, R.id.rl_who_see_me, WhoSeeMeActivity.class);
        // Before any company has looked, the list shows its empty-state text.
        until(empty, "喔噢~你还没有系统消息哦");
        // Finished so that the next open starts a fresh screen that loads the new views.
        empty.finish();

        // Eleven companies, each with a new company user, view the resume.
        for (int i = 0; i < 11; i++) {
            companyLooksAtMe("公司" + i);
        }
        WhoSeeMeActivity who = AppDriver.open(main, R.id.rl_who_see_me, WhoSeeMeActivity.class);
        // 公司10, the last to look, is expected on the first page.
        until(who, "公司10");
        RecyclerView list = (RecyclerView) who.findViewById(R.id.lrv_whoseeme);
        // Scrolls far past the end to trigger loading the next page; the second scroll, after a 1
        // s run, repeats it once the first load has landed.
        list.scrollBy(0, 100000);
        AppDriver.run(1000);
        list.scrollBy(0, 100000);
        until(who, "公司0");
        // The data behind LRecyclerView's wrapping adapter is read to count rows without headers
        // or footers.
        WhoSeeMeAdapter adapter = (WhoSeeMeAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        Set<String> names = new HashSet<>();
        for (WhoSeeMeBean b : adapter.getDataList()) {
            names.add(b.getCompanyName());
        }
        assertEquals(11, adapter.getItemCount());
        // Eleven distinct names among eleven rows, so paging neither repeated nor dropped a
        // company.
        assertEquals(11, names.size());
    }

    /** Signs a new job seeker in as the app does and opens the "me" tab's resume. */
    private MyResumeActivity openResume() throws Exception {
        signInSeeker();
        meTab();
        // ll_resume on the me tab opens the resume screen; the 500 ms run lets its first load
        // happen.
        MyResumeActivity resume = AppDriver.open(main, R.id.ll_resume, MyResumeActivity.class);
        AppDriver.run(500);
        return resume;
    }

    private void meTab() {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(2).performClick();
        // Runs 500 ms so the tab's content loads before the caller reads it.
        AppDriver.run(500);
    }

    private api.ResumeStore resumes() {
        // Resume view of the server's store.
        return api.ResumeStore.of(server.store);
    }

    private api.ResumeStore.Resume resume() {
        // Looked up again on every call, so each assertion sees the store at that moment.
        return resumes().resume(me.userId);
    }

    /**
     * A company user (王经理) of a new company with this name, on another phone, opens the
     * seeker's video resume; returns the company's short name (its id in companyId).
     */
    private long companyId;

    private String companyLooksAtMe(String companyName) throws Exception {
        // Each company user gets an unused mobile, so several can register in one test.
        String hrMobile = AppDriver.unusedMobile();
        AppDriver.register(hrMobile, "abc123");
        api.Store.User hr = server.store.userByMobile(hrMobile);
        // Gives the company user the display name that the who-saw-me list shows.
        AppDriver.post("/user/updateBUI", "{\"userId\":" + hr.userId + ",\"userName\":\"王经理\"}");
        // The short name is the first two characters of the company name plus the mobile from its
        // sixth character on, which ties each short name to its user.
        String shortName = companyName.substring(0, 2) + hrMobile.substring(5);
        // Minimal registration with name and short name only.
        AppDriver.post("/company/register", "{\"userId\":" + hr.userId + ",\"cname\":\"" + companyName + "\",\"shortName\":\"" + shortName + "\"}");
        // Records the view: toBrowseUid is the seeker, and fromBrowseUid is the company user.
        AppDriver.post("/user/browseUser", "{\"userId\":" + hr.userId + ",\"companyId\":" + hr.companyId
                + ",\"toBrowseUid\":" + me.userId + ",\"fromBrowseUid\":" + hr.userId + "}");
        // Kept for seeWhichCompaniesLookedAtMe; each call overwrites it with the latest company.
        companyId = hr.companyId;
        return shortName;
    }

    /**
     * A job seeker who registered and filled in the profile on another phone starts the app here
     * and signs in through the login screen, which ends on the main screen.
     */
    private void signInSeeker() throws Exception {
        // A fresh mobile with a fixed password gives each test its own seeker.
        String mobile = AppDriver.unusedMobile();
        AppDriver.register(mobile, "abc123");
        me = server.store.userByMobile(mobile);
        // Fills the profile through the API, giving the name that the information tests wait for
        // and img_me as the starting portrait.
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + me.userId + ",\"roleSelected\":1,\"userName\":\"韩梅梅\","
                + "\"gender\":\"0\",\"eduId\":\"3\",\"workExpId\":\"2\",\"cityName\":\"深圳市\","
                + "\"positionName\":\"测试工程师\",\"avatarUrl\":\"img_me\"}");
        // Drives the login screen and returns the main screen it ends on.
        main = AppDriver.login(mobile);
    }

    /** As on a phone, the screen's first text field holds the focus when it opens. */
    static void firstFieldFocused(Activity a) {
        // The first EditText that AppDriver.find returns from the decor view; the screen must have
        // one.
        EditText field = AppDriver.find(a.getWindow().getDecorView(), EditText.class);
        field.requestFocus();
        // Also records the field as the shadow activity's current focus, so code asking the
        // activity for its focus sees this field.
        Shadows.shadowOf(a).setCurrentFocus(field);
    }

    /** Runs the app until the screen closes (or fails after 5 s). */
    static void closes(Activity a) {
        // Up to 50 steps of 100 ms of main-loop time, stopping as soon as finish() has been
        // called.
        for (int t = 0; t < 5000 && !a.isFinishing(); t += 100) {
            AppDriver.run(100);
        }
        // Names the screen in the failure message.
        assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
        // 300 ms more lets the screen below handle the result and reload before the caller checks
        // it.
        AppDriver.run(300);
    }

    /** Runs the app until the screen shows the text (or fails after 5 s). */
    static void until(Activity a, String text) {
        for (int t = 0; t < 5000; t += 100) {
            // Matches against the list's string form, so a substring of any view text passes, for
            // example a value inside a labelled line.
            if (AppDriver.texts(a.getWindow().getDecorView()).toString().contains(text)) {
                return;
            }
            AppDriver.run(100);
        }
        // The failure message lists every text on screen.
        throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(a.getWindow().getDecorView()));
    }

    /** Taps the field that opens a picker, turns its wheels to the values (as wheels()) and submits it. */
    static void pick(Activity a, int field, Integer... values) throws Exception {
        AppDriver.click(a, field);
        // Values map to picker columns in view-tree order.
        wheels(values);
        AppDriver.submitPicker();
    }

    /** Turns the wheels of the picker now shown to the given values (null: leave as it is). */
    static void wheels(Integer... values) throws Exception {
        // Takes the latest dialog, so this must be called right after the tap that opened the
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        // Columns are gathered depth-first, so value i turns the i-th NumberPicker in layout
        // order.
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, columns);
        // NumberPicker's hidden setValueInternal is called by reflection with notify true, so the
        // value-change listener fires as for a user's turn; plain setValue does not notify.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        for (int i = 0; i < values.length; i++) {
            // A null leaves that column as it is; each value needs a column at its index.
            if (values[i] != null) {
                set.invoke(columns.get(i), values[i], true);
            }
        }
    }

    /** Writes a label of one's own into the skill screen's input at the end of the chosen ones. */
    static void addLabel(SkillActivity skills, String label) {
        ViewGroup chosen = (ViewGroup) skills.findViewById(R.id.fl_skill_select);
        // The input is the last child of the chosen group, after the labels already chosen.
        EditText input = (EditText) chosen.getChildAt(chosen.getChildCount() - 1);
        input.setText(label);
        // The next action from the keyboard is what adds the typed label.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /** Types into the text field of the dialog now shown and taps its OK. */
    static void inDialog(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(id)).setText(text);
        // Confirm accepts the dialog with the text just set.
        AppDriver.confirm();
    }

    /** Taps the row of a recycler list that holds the view. */
    static void clickRow(View inRow) {
        View v = inRow;
        // Climbs parents until the next one is the RecyclerView, so v ends as the row item view;
        // the view must sit inside one.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Lets the screen started by the click come up.
        AppDriver.run(200);
    }

    /** The row view of a list at a position, as its adapter makes it. */
    static View row(ListView list, int position) {
        // Built with a null convertView, so it is a new view from the adapter, not the one on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Adds the view itself when it matches, then its children depth-first, so out ends up in
     * pre-order.
     */
    static <T extends View> void collect(View view, Class<T> cls, List<T> out) {
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }
}
