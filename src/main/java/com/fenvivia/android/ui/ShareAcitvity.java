/*
 * A share chooser shown as a panel along the bottom edge. onCreate reads the share values from the
 * launching intent into fields. Each platform button passes the same four values to its ShareUtil
 * method, and the cancel button finishes the activity.
 */
package com.fenvivia.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvivia.android.R;
import com.fenvivia.android.helper.ShareUtil;

/**
 * 分享面板：底部弹出，列出微信好友、朋友圈、QQ、QQ空间、新浪微博，点哪个就用 ShareUtil 把
 * 调用方传来的 title、content、imageUrl、url 分享过去；分享结束由 ShareUtil 关闭本界面。
 * 推荐人才（VideoResumeActivity）不带 content，由 companyUser、userName、positionName 拼出描述。
 */
public class ShareAcitvity extends AppCompatActivity implements View.OnClickListener {

    private String title;
    private String content;
    private String imageUrl;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 以对话框主题显示时不要标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        // Applied after setContentView: the window is stretched to full width and pinned to the
        // bottom, overriding the theme's size.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // Any extra that is missing stays null and reaches ShareUtil as null.
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        imageUrl = getIntent().getStringExtra("imageUrl");
        url = getIntent().getStringExtra("url");
        String userName = getIntent().getStringExtra("userName");
        // An explicit content always wins; the text is composed only when content is missing and
        // userName is present.
        if (content == null && userName != null) {
            String companyUser = getIntent().getStringExtra("companyUser");
            String positionName = getIntent().getStringExtra("positionName");
            // A missing companyUser becomes an empty prefix. For example, companyUser A, userName
            // B and positionName C give "A向您推荐人才：B", then a second line "应聘职位：C"; an empty
            // positionName adds no second line.
            content = (companyUser != null ? companyUser : "") + "向您推荐人才：" + userName;
            if (positionName != null && positionName.length() > 0) {
                content += "\n应聘职位：" + positionName;
            }
        }

        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_circle).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_share_weibo).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share_wechat:
                // ShareUtil takes content before title, the reverse of the field order here.
                ShareUtil.shareWeiXin(this, content, title, imageUrl, url);
                break;
            case R.id.tv_share_circle:
                ShareUtil.shareCircleOfFriends(this, content, title, imageUrl, url);
                break;
            case R.id.tv_share_qq:
                ShareUtil.shareQQ(this, content, title, imageUrl, url);
                break;
            case R.id.tv_share_qzone:
                ShareUtil.shareZ(this, content, title, imageUrl, url);
                break;
            case R.id.tv_share_weibo:
                ShareUtil.shareWeiBo(this, content, title, imageUrl, url);
                break;
            case R.id.tv_share_cancel:
                finish();
                break;
        }
    }
}
