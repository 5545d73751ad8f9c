package com.fenvivia.android.comm;

/**
 * 企业认证状态，按 ordinal() 与用户信息中的 companyStatus 比较：
 * 0 未提交，1 审核中，2 已通过，3 未通过。
 */
public enum CompanyStatus {
    /**
     * Declaration order is the number compared with companyStatus; inserting or reordering
     * constants changes every comparison.
     */
    NOT_SUBMIT,
    AUDITING,
    PASSED,
    NOT_PASS
}
