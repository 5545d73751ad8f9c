package com.fenvivia.android.data;

/**
 * 后台统一返回格式 {code, message, data}。code 为 "200000"（HttpUtils.SUCCESS_CODE）表示成功，
 * 其它 code 时 message 为提示文字；data 由 Gson 按 T 解析。
 */
public class CodeData<T> {

    /**
     * code is a String, so it must be compared with equals against SUCCESS_CODE; data may be null
     * when it is not a success.
     */
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
