/*
 * Enumerates the app's pages by display name, with a fragment class only for the two home tabs.
 * Every other constant goes through the one-argument constructor, which delegates with a null
 * class, so clazz must be null-checked.
 */
package com.fenvivia.android.comm;

import com.fenvivia.android.ui.fragment.home.HomeJobFragment;
import com.fenvivia.android.ui.fragment.home.HomeResumeFragment;

/**
 * 界面：name 是与后台角标接口（/message/getPageBadge、getCurPageBadge 的 pageName）
 * 和统计约定的界面名，clazz 是首页界面的类（只有 HOME1、HOME2 有）。
 */
public enum AppPage {
    HOME1("找工作", HomeJobFragment.class),
    HOME2("找人才", HomeResumeFragment.class),
    MESSAGE("消息"),
    ME("我的"),
    INTERVIEW_STATUS("面试状态"),
    SYS_MSG("系统消息"),
    SELL_ONESELF("我的自荐"),
    INVITED("收到的邀请"),
    RESUME("我的简历"),
    WHO_NOT_LET("屏蔽公司"),
    JOB_COLLECTION("职位收藏"),
    RENCAI_COLLECTION("人才收藏"),
    JOB_MNG("职位管理"),
    VIEWER_MNG("面试官管理"),
    COMPANY_AUTH("企业认证");

    public final String name;
    public final Class<?> clazz;

    AppPage(String name) {
        this(name, null);
    }

    AppPage(String name, Class<?> clazz) {
        this.name = name;
        this.clazz = clazz;
    }
}
