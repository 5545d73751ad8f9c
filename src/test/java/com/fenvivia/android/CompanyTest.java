/*
 * Exercises the company side of the app: certifying a company and receiving the pushed audit
 * result, re-auditing after key details change, publishing, finding and deleting positions,
 * managing interviewers from the phone's contacts, setting work hours, and the form checks that
 * block bad input. signInCompany seeds each user and company through API posts, then signs in
 * through the UI, so most tests start on MainActivity. The api.auditDelay system property controls
 * how soon the audit runs. setUp sets it to 50 ms so seeded companies pass quickly; a test raises
 * it to 2000 ms when it needs to watch the auditing state. The helpers tab, pick, turnPicker and
 * submitWithoutThePicture drive the bottom bar and dialogs, and awaitStatus polls a company record
 * in real time.
 */
package com.fenvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.activity.AlertActivity;
import com.fenvivia.android.activity.LoginActivity;
import com.fenvivia.android.activity.MainActivity;
import com.fenvivia.android.ui.fragment.me.AddInterviewerActivity;
import com.fenvivia.android.ui.fragment.me.AddPositionActivity;
import com.fenvivia.android.ui.fragment.me.AddressBookListActivity;
import com.fenvivia.android.ui.fragment.me.CompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditCompanyInfoActivity;
import com.fenvivia.android.ui.fragment.me.EditContentActivity;
import com.fenvivia.android.ui.fragment.me.InterviewerManagementActivity;
import com.fenvivia.android.ui.fragment.me.PositionLableActivity;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.ui.fragment.me.VoucherActivity;
import com.fenvivia.android.ui.fragment.me.WelfareLableActivity;
import com.fenvivia.android.ui.fragment.me.WorkTimeSelectActivity;
import com.fenvivia.android.ui.view.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * setUp puts api.auditDelay back to 50 before each test, so a test that raised it to 2000 cannot
 * slow the audits of the next.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    @Before
    public void setUp() throws Exception {
        companyApp();
    }

    /** The app's calls still running (a screen reloading on a push) are answered and handled before the next test starts. */
    @After
    public void settle() {
        AppDriver.settle(3000);
    }

    /** The stand-ins running, companies audited after 50 ms, the app's running task reported. */
    static void companyApp() throws Exception {
        // Set before the servers are fetched; tests change it later mid-run and rely on the new
        // delay for the audits that follow.
        System.setProperty("api.auditDelay", "50");
        AppDriver.servers();
        AppDriver.showRunningTask();
    }

    @Test
    public void certifyTheCompanyFromTheMeTab() throws Exception {
        String mobile = AppDriver.unusedMobile();
        // false: the user has a profile but no company, so the me tab's gated rows open the
        // certification dialog.
        MainActivity main = signInCompany(mobile, false);
        // Index 2 is the me tab.
        tab(main, 2);
        // no company yet: the rows that need a certified company offer the certification
        main.findViewById(R.id.ll_btn_job_manager).performClick();
        AppDriver.run(100);
        // The gate is whatever dialog Robolectric recorded last.
        android.app.Dialog gate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(gate.getWindow().getDecorView()).containsAll(Arrays.asList("企业未认证", "您未认证去企业信息")));
        gate.findViewById(R.id.tv_dialog_comment_ok).performClick();
        EditCompanyInfoActivity edit = AppDriver.next(EditCompanyInfoActivity.class);
        fillCompanyForm(edit, mobile, "星河" + mobile);
        // Comparing the whole text list fixes both order and values, e.g. 国有企业 and 100-499人 as set
        // by fillCompanyForm's wheels.
        assertEquals(Arrays.asList("企业认证", "星河科技有限公司" + mobile, "星河" + mobile, "保险", "国有企业", "100-499人",
                "深圳市", "北京市海淀区中关村大街一号", "五险一金,年终奖", "下一步"), AppDriver.texts(edit.getWindow().getDecorView()));

        VoucherActivity voucher = AppDriver.open(edit, R.id.tv_editcompany_next, VoucherActivity.class);
        // The licence image goes onto external storage, so the gallery dialog lists it.
        File licence = image("licence" + mobile + ".png");
        AppDriver.click(voucher, R.id.iv_voucher_add);
        pick(licence);
        // the user looks at the picture a moment: the app has the licence's file name by then
        AppDriver.settle(5000);
        // the cropped picture is gone at the first submit: its upload fails, and submit can be tapped again
        submitWithoutThePicture(voucher, R.id.tv_voucher_submit, com.fenvivia.android.helper.PreferenceUtils.getInstance().getVoucherUrl(),
                () -> voucher.findViewById(R.id.tv_voucher_submit).isEnabled());
        // A longer audit delay keeps the company in the auditing state for the checks that follow.
        System.setProperty("api.auditDelay", "2000");
        AppDriver.click(voucher, R.id.tv_voucher_submit);
        AppDriver.until(() -> AppDriver.texts(voucher.getWindow().getDecorView()).contains("提交企业凭证成功\n当前认证中，审核将在1个工作日内完成"));
        // Submitting the voucher also finishes the form screen behind it.
        assertTrue(edit.isFinishing());
        api.Store.Company c = AppDriver.servers().store.company(AppDriver.user(mobile).companyId);
        // One joined string checks six fields at once: 深圳市 is stored as cityId 440300, and status
        // 1 is the auditing state, since awaitStatus later waits for 2.
        assertEquals("五险一金,年终奖|440300|202|2|3|1", c.welfare + "|" + c.cityId + "|" + c.jobIndustryId + "|"
                + c.propertyId + "|" + c.rangesId + "|" + c.companyStatus);
        // Logo and licence both end up as non-empty files in the "license" bucket.
        assertTrue(AppDriver.servers().files.get("license", c.logoUrl).bytes.length > 0);
        assertTrue(AppDriver.servers().files.get("license", c.licenseUrl).bytes.length > 0);

        // while the audit runs, the rows point at the company page
        main.findViewById(R.id.ll_btn_job_manager).performClick();
        AppDriver.until(() -> AppDriver.texts(main.getWindow().getDecorView()).contains("企业认证通过后才能进行该操作"));
        // The prompt's 查看 link opens the company page, still in the auditing state.
        AppDriver.clickText(main.getWindow().getDecorView(), "查看");
        CompanyInfoActivity auditing = AppDriver.next(CompanyInfoActivity.class);
        AppDriver.until(() -> AppDriver.texts(auditing.getWindow().getDecorView()).contains("审核将在1个工作日内完成"));

        // the audit passed: pushed, shown
        awaitStatus(c, 2);
        // The pushed audit result arrives as an AlertActivity.
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        assertTrue(AppDriver.texts(alert.getWindow().getDecorView()).contains("您的企业认证已通过审核"));
        CompanyInfoActivity info = AppDriver.open(alert, R.id.tv_dialog_comment_ok, CompanyInfoActivity.class);
        // The page loads asynchronously, so the test waits for the voucher link before reading its
        // texts.
        AppDriver.until(() -> AppDriver.texts(info.getWindow().getDecorView()).contains("查看企业凭证"));
        List<String> shown = AppDriver.texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("查看企业凭证") && shown.contains("星河科技有限公司" + mobile));
        // the gated rows of the me tab open now
        main.findViewById(R.id.ll_btn_job_manager).performClick();
        // Reaching position management shows that the gate is lifted.
        AppDriver.next(PositionManagementActivity.class);
    }

    @Test
    public void changingNameAddressOrPropertyOfACertifiedCompanyIsAuditedAgain() throws Exception {
        String mobile = AppDriver.unusedMobile();
        // true: the company has already passed its audit (status 2) before sign-in.
        MainActivity main = signInCompany(mobile, true);
        api.Store.Company c = AppDriver.servers().store.company(AppDriver.user(mobile).companyId);
        tab(main, 2);
        main.findViewById(R.id.ll_company_auth).performClick();
        CompanyInfoActivity info = AppDriver.next(CompanyInfoActivity.class);
        AppDriver.settle(5000);
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).contains("查看企业凭证"));

        // the website is no audited detail: saved at once
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        AppDriver.type(info, R.id.edt_companyinfo_netaddress, "www.xinghe.example");
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        AppDriver.settle(5000);
        assertEquals("www.xinghe.example", c.homeUrl);
        // Status stays 2: the website change triggered no new audit.
        assertEquals(2, c.companyStatus);

        // the upload of a new company picture fails at the first save (the cropped file is gone); the next save saves it
        File photo = image("photo" + mobile + ".png");
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        AppDriver.click(info, R.id.iv_companyinfo_editimg);
        pick(photo);
        AppDriver.settle(5000);
        // getImageurl holds the cropped company picture's path; the failed upload shows up as an
        // alert dialog.
        submitWithoutThePicture(info, R.id.iv_companyinfo_edit, com.fenvivia.android.helper.PreferenceUtils.getInstance().getImageurl(),
                () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // The failure dialog is dismissed before the retry, which saves with the restored file.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        // Waits until the record has an image URL and that file exists in the "license" bucket.
        AppDriver.until(() -> c.imageUrl != null && AppDriver.servers().files.get("license", c.imageUrl) != null);

        // a new address asks first, then goes to the audit again
        System.setProperty("api.auditDelay", "2000");
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        AppDriver.click(info, R.id.tv_companyinfo_address);
        AppDriver.editContent(info, "上海市浦东新区世纪大道一百号");
        AppDriver.click(info, R.id.iv_companyinfo_edit);
        // The confirmation asked before saving the audited change.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("你已修改公司重要信息，需要重新审核，确定？"));
        ask.findViewById(R.id.tv_dialog_comment_ok).performClick();
        AppDriver.until(() -> AppDriver.texts(info.getWindow().getDecorView()).contains("审核将在1个工作日内完成"));
        assertEquals("上海市浦东新区世纪大道一百号", c.address);
        // Status drops to 1 at save, before the two-second audit moves it back to 2.
        assertEquals(1, c.companyStatus);
        awaitStatus(c, 2);
        AlertActivity alert = AppDriver.next(AlertActivity.class);
        // Cancel on the alert leaves the user on the info page, which must then show the passed
        // state again.
        AppDriver.click(alert, R.id.tv_dialog_comment_cancal);
        AppDriver.until(() -> AppDriver.texts(info.getWindow().getDecorView()).contains("查看企业凭证"));
    }

    @Test
    public void publishAPositionThenFindJumpToAndRemoveIt() throws Exception {
        String mobile = AppDriver.unusedMobile();
        MainActivity main = signInCompany(mobile, true);
        api.Store.User u = AppDriver.user(mobile);
        // positions a colleague published before, from another device
        for (int i = 1; i <= 9; i++) {
            AppDriver.post("/companyJob/save", "{\"companyId\":" + u.companyId + ",\"userId\":" + u.userId
                    + ",\"positionId\":\"20101\",\"positionName\":\"产品经理" + i + "\",\"wpropertyId\":0,\"cityId\":\"310100\","
                    + "\"eduId\":\"4\",\"workExpId\":\"3\",\"salaryId\":\"5\",\"positionLabel\":\"需求分析\",\"releaseTime\":\"60\","
                    + "\"jobDesc\":\"负责产品规划与需求分析工作\"}");
        }
        tab(main, 2);
        main.findViewById(R.id.ll_btn_job_manager).performClick();
        PositionManagementActivity manage = AppDriver.next(PositionManagementActivity.class);
        AddPositionActivity add = AppDriver.open(manage, R.id.tv_pm_addintitle, AddPositionActivity.class);
        // The name field is focused before typing, as a user's tap would do.
        AppDriver.focus(add, R.id.edt_addposition_name);
        AppDriver.type(add, R.id.edt_addposition_name, "Java开发工程师");
        // Each picker is accepted as it opens; the expected 全职, 北京市, 初中及以下, 应届生, 3K以下 and 30天
        // below are those initial rows.
        for (int id : new int[]{R.id.tv_addposition_kind, R.id.tv_addposition_mode, R.id.tv_addposition_city,
                R.id.tv_addposition_edu, R.id.tv_addposition_workyear, R.id.tv_addposition_moneyinfo,
                R.id.tv_addposition_validity}) {
            AppDriver.click(add, id);
            AppDriver.submitPicker();
        }
        PositionLableActivity labels = AppDriver.open(add, R.id.tv_addposition_lable, PositionLableActivity.class);
        // Lets the label lists load before they are read.
        AppDriver.settle(5000);
        // the kind's labels and those that earlier positions of the kind used (other tests' too)
        List<String> offered = AppDriver.texts(labels.getWindow().getDecorView());
        // The first four texts are the title, the two section headers and the first recommended
        // label.
        assertEquals(Arrays.asList("职位标签", "已选标签", "推荐标签", "Java"), offered.subList(0, 4));
        assertTrue(offered.containsAll(Arrays.asList("PHP", "Python", "C/C++", "Go")));
        AppDriver.clickText(labels.getWindow().getDecorView(), "Java");
        AppDriver.clickText(labels.getWindow().getDecorView(), "Go");
        AppDriver.click(labels, R.id.iv_positionlable_save);
        // Hands the label screen's result back to the position form.
        AppDriver.returnResult(add, labels);
        AppDriver.click(add, R.id.tv_addposition_describe);
        AppDriver.editContent(add, "负责后端服务的设计与开发，熟悉Spring");
        assertEquals(Arrays.asList("发布职位", "Java", "Java开发工程师", "全职", "北京市", "初中及以下", "应届生", "3K以下",
                "Java,Go", "30天", "负责后端服务的设计与开发，熟悉Spring"), AppDriver.texts(add.getWindow().getDecorView()));
        AppDriver.click(add, R.id.iv_addposition_save);
        AppDriver.until(() -> AppDriver.texts(add.getWindow().getDecorView()).contains("职位已提交成功，审核将在24小时内完成"));
        api.JobStore.Job job = api.JobStore.of(AppDriver.servers().store).jobsOf(u.companyId).get(0);
        // positionId 10101 is the Java kind, cityId 110100 is 北京市, the 1s are the first picker
        // rows, releaseTime is 30 days, and status 1 is awaiting review.
        assertEquals("Java开发工程师|10101|0|110100|1|1|1|Java,Go|30|1", job.positionName + "|" + job.positionId + "|"
                + job.wpropertyId + "|" + job.cityId + "|" + job.eduId + "|" + job.workExpId + "|" + job.salaryId + "|"
                + job.positionLabel + "|" + job.releaseTime + "|" + job.status);
        AppDriver.until(add::isFinishing);

        // the list, sorted by pinyin under letter headers; the side bar jumps to a letter
        ListView list = (ListView) manage.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        // Sorted by pinyin, the Java position (J) comes after the nine 产品经理 (C), so it is last at
        // index 9.
        assertEquals("Java开发工程师", ((com.fenvivia.android.entity.PositionBean) list.getAdapter().getItem(9)).getPositionName());
        // Before the jump the last row is off screen.
        assertTrue(list.getLastVisiblePosition() < 9);
        View side = manage.findViewById(R.id.side_bar);
        // 9.5/26 of the bar's height is the middle of the tenth of 26 letter cells, J (A is cell
        // 0).
        side.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5,
                side.getHeight() * 9.5f / 26, 0));
        AppDriver.run(100);
        // The jump to J brings row 9 into view.
        assertEquals(9, list.getLastVisiblePosition());

        // search by text, then remove the row that is left
        AppDriver.type(manage, R.id.edt_pm_search, "Java");
        // Also waits for the single row's view to be laid out before reaching into it.
        AppDriver.until(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        ((com.fenvivia.android.weiget.SwipeLayout) row.findViewById(R.id.swipeLayout)).open();
        AppDriver.run(300);
        row.findViewById(R.id.tv_del).performClick();
        AppDriver.until(() -> list.getAdapter().getCount() == 9);
        // The store keeps the job and flags it removed.
        assertTrue(job.removed);
        assertTrue(AppDriver.texts(manage.getWindow().getDecorView()).contains("删除成功"));
    }

    @Test
    public void addAnInterviewerFromTheContactsThenEditAndRemove() throws Exception {
        String mobile = AppDriver.unusedMobile();
        MainActivity main = signInCompany(mobile, true);
        api.Store.User admin = AppDriver.user(mobile);
        // colleagues added before, from another device: the list is longer than the screen
        for (String name : new String[]{"赵一", "钱二", "孙三", "周五", "吴六", "郑七", "冯八", "陈九"}) {
            AppDriver.post("/company/v3/authCompanyStaff", "{\"companyId\":" + admin.companyId + ",\"mobile\":\""
                    + AppDriver.unusedMobile() + "\",\"userName\":\"" + name + "\",\"positionName\":\"工程师\"}");
        }
        String contact = AppDriver.unusedMobile();
        // The number is formatted as a phone's address book shows it, e.g. 13800001234 becomes +86
        // 138-0000-1234; the app must reduce it to the bare number the store is searched by.
        contacts(new String[]{"李四", "+86 " + contact.substring(0, 3) + "-" + contact.substring(3, 7) + "-" + contact.substring(7)});
        tab(main, 2);
        main.findViewById(R.id.ll_btn_viewer_manager).performClick();
        InterviewerManagementActivity manage = AppDriver.next(InterviewerManagementActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.lv_im);
        AppDriver.until(() -> list.getAdapter().getCount() == 9);
        AddInterviewerActivity add = AppDriver.open(manage, R.id.tv_im_addintitle, AddInterviewerActivity.class);
        AddressBookListActivity book = AppDriver.open(add, R.id.tv_addinterviewer_ab, AddressBookListActivity.class);
        // Tapping the contact fills in the name and number on the add form.
        AppDriver.clickText(book.getWindow().getDecorView(), "李四");
        AppDriver.returnResult(add, book);
        AppDriver.type(add, R.id.edt_addinterviewer_positionname, "技术总监");
        AppDriver.click(add, R.id.iv_addinterviewer_save);
        AppDriver.until(add::isFinishing);
        api.Store.User viewer = AppDriver.servers().store.userByMobile(contact);
        assertEquals(admin.companyId, viewer.companyId);
        // The new interviewer joins the company with roleSelected 2, the company role.
        assertEquals("李四|技术总监|2", viewer.userName + "|" + viewer.positionName + "|" + viewer.roleSelected);
        AppDriver.until(() -> list.getAdapter().getCount() == 10);

        // sorted by pinyin: the side bar's L jumps to 李四, the third row
        View side = manage.findViewById(R.id.side_im_bar);
        // 11.5/26 is the middle of cell 11, L; by pinyin, 陈九 and 冯八 come before 李四, so it is row
        // 2.
        side.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5,
                side.getHeight() * 11.5f / 26, 0));
        AppDriver.run(100);
        assertEquals(2, list.getFirstVisiblePosition());
        // Child 0 is the first visible row, position 2 after the jump.
        View row = list.getChildAt(0);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_imitem_name)).getText().toString());

        // edit the position
        row.findViewById(R.id.ll_imitem).performClick();
        AddInterviewerActivity edit = AppDriver.next(AddInterviewerActivity.class);
        AppDriver.type(edit, R.id.edt_addinterviewer_positionname, "技术副总裁");
        AppDriver.click(edit, R.id.iv_addinterviewer_save);
        AppDriver.until(edit::isFinishing);
        assertEquals("技术副总裁", viewer.positionName);
        // Rows show the position and the mobile joined by " | ".
        AppDriver.until(() -> AppDriver.texts(manage.getWindow().getDecorView()).contains("技术副总裁 | " + contact));

        // remove: the administrator cannot be, the interviewer is
        AppDriver.type(manage, R.id.edt_im_search, "王经理");
        AppDriver.until(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_imitem_del).performClick();
        AppDriver.until(() -> AppDriver.texts(manage.getWindow().getDecorView()).contains("企业管理员不能被删除"));
        AppDriver.type(manage, R.id.edt_im_search, contact);
        AppDriver.until(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_imitem_del).performClick();
        AppDriver.until(() -> list.getAdapter().getCount() == 9);
        // Removal only clears the user's companyId; the user record itself remains.
        assertEquals(null, viewer.companyId);
    }

    @Test
    public void setTheWorkHours() throws Exception {
        String mobile = AppDriver.unusedMobile();
        MainActivity main = signInCompany(mobile, true);
        api.Store.Company c = AppDriver.servers().store.company(AppDriver.user(mobile).companyId);
        tab(main, 2);
        main.findViewById(R.id.ll_company_time).performClick();
        WorkTimeSelectActivity hours = AppDriver.next(WorkTimeSelectActivity.class);
        AppDriver.run(300);
        AppDriver.click(hours, R.id.ll_workttimes_time);
        // the picker starts at 09:00-10:00; the end wheel turned to 18:00
        turnPicker(1, 8);
        AppDriver.submitPicker();
        // Waits for the server to store the new end time; the start stays 09:00.
        AppDriver.until(() -> "18:00".equals(c.edTime));
        assertEquals("09:00", c.bgTime);
        AppDriver.until(() -> AppDriver.texts(hours.getWindow().getDecorView()).containsAll(Arrays.asList("09:00-18:00", "修改成功")));
        // Finishing and reopening proves the hours are read back from saved data rather than held
        // on screen.
        hours.finish();
        main.findViewById(R.id.ll_company_time).performClick();
        WorkTimeSelectActivity again = AppDriver.next(WorkTimeSelectActivity.class);
        AppDriver.until(() -> AppDriver.texts(again.getWindow().getDecorView()).contains("09:00-18:00"));
    }

    /** Fills the certification form: logo from the gallery, names, the pickers, welfare, address. */
    static void fillCompanyForm(EditCompanyInfoActivity edit, String mobile, String shortName) throws Exception {
        // The name carries the mobile, so this run's logo is a separate gallery entry.
        File logo = image("logo" + mobile + ".png");
        AppDriver.click(edit, R.id.iv_editcompany_logoedit);
        pick(logo);
        AppDriver.type(edit, R.id.edt_editcompany_name, "星河科技有限公司" + mobile);
        AppDriver.type(edit, R.id.edt_editcompany_shortname, shortName);
        // 广东省 深圳市, 金融 保险, 国有企业, 100-499人
        int[][] wheels = {{R.id.tv_editcompany_city, 2, 1}, {R.id.tv_editcompany_industry, 1, 1},
                {R.id.tv_editcompany_property, 1, -1}, {R.id.tv_editcompany_companysize, 2, -1}};
        for (int[] w : wheels) {
            AppDriver.click(edit, w[0]);
            turnPicker(0, w[1]);
            if (w[2] >= 0) {
                turnPicker(1, w[2]);
            }
            AppDriver.submitPicker();
        }
        WelfareLableActivity welfare = AppDriver.open(edit, R.id.tv_editcompany_welfare, WelfareLableActivity.class);
        // Lets the welfare labels load before they are clicked.
        AppDriver.settle(5000);
        AppDriver.clickText(welfare.getWindow().getDecorView(), "五险一金");
        AppDriver.clickText(welfare.getWindow().getDecorView(), "年终奖");
        AppDriver.click(welfare, R.id.iv_welfare_save);
        AppDriver.returnResult(edit, welfare);
        AppDriver.click(edit, R.id.tv_editcompany_address);
        AppDriver.editContent(edit, "北京市海淀区中关村大街一号");
    }

    @Test
    public void theCertificationFormWantsALogoAndAShortNameNoOtherCompanyHas() throws Exception {
        // another company already goes by the short name
        String other = AppDriver.unusedMobile();
        // Another user registers, takes the company role and registers a company with the short
        // name 云帆 plus its mobile.
        AppDriver.register(other, "abc123");
        AppDriver.post("/user/updateBUI", "{\"userId\":" + AppDriver.user(other).userId + ",\"userName\":\"张总\",\"roleSelected\":2}");
        AppDriver.post("/company/register", "{\"userId\":" + AppDriver.user(other).userId + ",\"cname\":\"云帆网络有限公司\",\"shortName\":\"云帆"
                + other + "\"}");
        String mobile = AppDriver.unusedMobile();
        MainActivity main = signInCompany(mobile, false);
        tab(main, 2);
        main.findViewById(R.id.ll_company_auth).performClick();
        EditCompanyInfoActivity edit = AppDriver.next(EditCompanyInfoActivity.class);
        // Next on an empty form reports the missing logo first.
        AppDriver.click(edit, R.id.tv_editcompany_next);
        assertTrue(AppDriver.texts(edit.getWindow().getDecorView()).contains("请上传公司LOGO"));
        // Fills the form with the other company's short name.
        fillCompanyForm(edit, mobile, "云帆" + other);
        AppDriver.click(edit, R.id.tv_editcompany_next);
        AppDriver.until(() -> AppDriver.texts(edit.getWindow().getDecorView()).contains("该企业简称已被使用"));
        // No activity starts within 300 ms: the form stays open.
        assertEquals(null, AppDriver.nextStarted(300));
        AppDriver.type(edit, R.id.edt_editcompany_shortname, "星河" + mobile);
        AppDriver.open(edit, R.id.tv_editcompany_next, VoucherActivity.class);
        // The form alone creates no company; that happens on the voucher step.
        assertEquals(null, AppDriver.user(mobile).companyId);
    }

    @Test
    public void anInterviewerIsANewStaffMemberNotAJobSeeker() throws Exception {
        String seeker = AppDriver.unusedMobile();
        AppDriver.register(seeker, "abc123");
        // roleSelected 1 makes this user a job seeker.
        AppDriver.post("/user/updateUserInfo", "{\"userId\":" + AppDriver.user(seeker).userId + ",\"roleSelected\":1,\"userName\":\"求职者\"}");
        String mobile = AppDriver.unusedMobile();
        MainActivity main = signInCompany(mobile, true);
        tab(main, 2);
        main.findViewById(R.id.ll_btn_viewer_manager).performClick();
        InterviewerManagementActivity manage = AppDriver.next(InterviewerManagementActivity.class);
        AddInterviewerActivity add = AppDriver.open(manage, R.id.tv_im_addintitle, AddInterviewerActivity.class);
        AppDriver.type(add, R.id.edt_addinterviewer_username, "李四");
        AppDriver.type(add, R.id.edt_addinterviewer_positionname, "技术总监");
        // A ten-digit number fails the local check, the seeker's number is refused, and the
        // administrator's own number is already staff.
        String[][] cases = {{"1381234567", "输入正确的手机号码"}, {seeker, "该手机号已注册为求职者"}, {mobile, "该员工已在本企业"}};
        for (String[] c : cases) {
            AppDriver.type(add, R.id.edt_addinterviewer_phone, c[0]);
            AppDriver.click(add, R.id.iv_addinterviewer_save);
            AppDriver.until(() -> AppDriver.texts(add.getWindow().getDecorView()).contains(c[1]));
            // Each refusal leaves the add form open.
            assertTrue(!add.isFinishing());
        }
        assertEquals(null, AppDriver.user(seeker).companyId);
        // Only the administrator remains on the staff list.
        assertEquals(1, api.JobStore.of(AppDriver.servers().store).staff(AppDriver.user(mobile).companyId).size());
    }

    @Test
    public void aPositionIsSavedOnlyWithEveryDetail() throws Exception {
        MainActivity main = signInCompany(AppDriver.unusedMobile(), true);
        tab(main, 2);
        main.findViewById(R.id.ll_btn_job_manager).performClick();
        PositionManagementActivity manage = AppDriver.next(PositionManagementActivity.class);
        AddPositionActivity add = AppDriver.open(manage, R.id.tv_pm_addintitle, AddPositionActivity.class);
        // Tapping labels before a kind shows the hint and opens nothing.
        AppDriver.click(add, R.id.tv_addposition_lable);
        assertTrue(AppDriver.texts(add.getWindow().getDecorView()).contains("请先选择职位分类"));
        assertEquals(null, AppDriver.nextStarted(300));
        AppDriver.click(add, R.id.iv_addposition_save);
        assertTrue(AppDriver.texts(add.getWindow().getDecorView()).contains("请选择职位分类"));
        // With a kind chosen but the name still empty, saving asks for the name.
        AppDriver.focus(add, R.id.edt_addposition_name);
        AppDriver.click(add, R.id.tv_addposition_kind);
        AppDriver.submitPicker();
        AppDriver.click(add, R.id.iv_addposition_save);
        assertTrue(AppDriver.texts(add.getWindow().getDecorView()).contains("请填写职位名称"));
        AppDriver.run(300);
        // After 300 ms more the form is still open, so nothing was saved.
        assertTrue(!add.isFinishing());
    }

    /**
     * A company user as the app makes one: registered, profile as Register5Activity posts it,
     * (when certify) the company as VoucherActivity posts it with its licence in the file store and
     * the audit passed; then signed in through LoginActivity. Returns the MainActivity reached.
     */
    static MainActivity signInCompany(String mobile, boolean certify) throws Exception {
        // register returns the new user's id, used in every post below.
        long userId = AppDriver.register(mobile, "abc123");
        AppDriver.post("/user/updateBUI", "{\"userId\":" + userId + ",\"userName\":\"王经理\",\"positionName\":\"人事经理\","
                + "\"cityName\":\"北京市\",\"avatarUrl\":\"a" + mobile + ".jpg\",\"roleSelected\":2}");
        if (certify) {
            String licence = "l" + mobile + ".jpg";
            // The licence file is stored under the exact name the company record references.
            AppDriver.servers().files.put("license", licence, new byte[]{1, 2, 3}, "image/jpeg");
            // Names embed the mobile, so each run's short name is unique; the form rejects a short
            // name already in use.
            AppDriver.post("/company/register", "{\"userId\":" + userId + ",\"cname\":\"星河科技有限公司" + mobile + "\","
                    + "\"shortName\":\"星河" + mobile + "\",\"logoUrl\":\"g" + mobile + ".jpg\",\"licenseUrl\":\"" + licence + "\","
                    + "\"cityId\":110100,\"jobIndustryId\":101,\"propertyId\":\"1\",\"rangesId\":\"2\",\"welfare\":\"五险一金,年终奖\","
                    + "\"address\":\"北京市海淀区中关村大街一号\",\"introduce\":\"做视频招聘的公司\"}");
            // With setUp's 50 ms delay, the audit passes shortly after registration.
            awaitStatus(AppDriver.servers().store.company(AppDriver.user(mobile).companyId), 2);
        }
        return AppDriver.login(mobile);
    }

    /** Selects a tab of the main screen's bottom bar (0 home, 1 messages, 2 me). */
    static void tab(MainActivity main, int index) {
        BottomBar bar = (BottomBar) main.findViewById(R.id.bottomBar);
        bar.getItem(index).performClick();
        // Lets the tab's fragment settle before the test clicks into it.
        AppDriver.run(300);
    }

    /** A small PNG on the device's external storage, where the gallery looks. */
    static File image(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the storage directory if it does not exist yet.
        f.getParentFile().mkdirs();
        // A 40 by 30 image filled with one colour; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Taps submit while the picked picture's cropped file is gone, so its upload fails; once failed, the file is back. */
    static void submitWithoutThePicture(Activity a, int submit, String cropped, java.util.concurrent.Callable<Boolean> failed) throws Exception {
        File file = new File(cropped);
        // The bytes are kept so the file can be written back after the failure.
        byte[] picture = java.nio.file.Files.readAllBytes(file.toPath());
        // The delete must succeed, otherwise the upload would not fail.
        assertTrue(file.delete());
        AppDriver.click(a, submit);
        AppDriver.until(failed);
        // Restored only once the failure is seen, so the next submit uploads the picture.
        java.nio.file.Files.write(file.toPath(), picture);
    }

    /** Picks the file in the gallery dialog that is open. */
    static void pick(File file) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = AppDriver.find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The gallery adapter's items are Files, matched by path through File.equals.
            if (file.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                AppDriver.run(300);
                return;
            }
        }
        // On a miss, the error lists every gallery entry and whether the dialog is showing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(list.getAdapter().getItem(i)).append(' ');
        }
        throw new AssertionError("not in the gallery: " + file + " " + sb + d.isShowing());
    }

    /** Turns a wheel of the picker that is open to the given row, as a finger would. */
    static void turnPicker(int column, int row) throws Exception {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
        collectWheels(d.getWindow().getDecorView(), wheels);
        // NumberPicker's private setValueInternal with true notifies the value-change listener as
        // scrolling does; the public setValue does not.
        java.lang.reflect.Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // column counts NumberPickers in depth-first order within the latest dialog.
        set.invoke(wheels.get(column), row, true);
        AppDriver.run(50);
    }

    /**
     * Collects NumberPickers depth-first without descending into one, so a picker's own child
     * views are never collected.
     */
    private static void collectWheels(View v, List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits (real time: the audit runs on the API stand-in's timer) for the company's status. */
    static void awaitStatus(api.Store.Company c, int status) throws InterruptedException {
        // Up to 500 sleeps of 10 ms, about five seconds; sleeping rather than running the app fits
        // an audit driven by a timer thread.
        for (int i = 0; i < 500 && c.companyStatus != status; i++) {
            Thread.sleep(10);
        }
        // After the wait, the assertion reports the last status seen.
        assertEquals(status, c.companyStatus);
    }

    /**
     * The phone's contacts: pairs of display name and number, served by a contacts provider for
     * ContactsContract's authority; the app may read them.
     */
    static void contacts(final String[]... people) {
        // Answers every query with the same rows, whatever the uri, selection or order.
        android.content.ContentProvider provider = new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                                 String[] args, String order) {
                // Columns follow the caller's projection, so the cursor matches whatever the app
                // asked for.
                android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
                for (String[] p : people) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // The number column gets the number; every other requested column gets the
                        // display name.
                        row[i] = android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? p[1] : p[0];
                    }
                    c.addRow(row);
                }
                return c;
            }

            @Override
            public String getType(android.net.Uri uri) {
                // Writes are not served: there is no type, insert returns null, and delete and
                // update report zero rows.
                return null;
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        // Registered under ContactsContract's authority, so the app's contact queries reach this
        // provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.ContactsContract.AUTHORITY, provider);
        // Grants READ_CONTACTS so the app's permission check passes.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }
}
