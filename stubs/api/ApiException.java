/* Stand-in for the app's back end (API stand-in): a failed request. The server answers it as
 * {code, message} with this code and Chinese message instead of "200000". */
package api;

public class ApiException extends Exception {

    /** 签名错误 */
    public static final String BAD_SIGN = "400001";
    /** 参数缺失或错误 */
    public static final String BAD_PARAM = "400002";
    /** 密码错误 */
    public static final String WRONG_PASSWORD = "400003";
    /** 验证码错误 */
    public static final String WRONG_CODE = "400004";
    /** 手机号未注册（LoginCodeActivity、ReSetPasswordActivity 认得这个 code） */
    public static final String NOT_REGISTERED = "400005";
    /** 记录不存在 */
    public static final String NOT_FOUND = "400006";
    /** 邀请码无效 */
    public static final String BAD_INVITE = "400007";
    /** 手机号已注册（RegisterActivity 认得这个 code） */
    public static final String REGISTERED = "400012";
    /** 接口不存在 */
    public static final String NO_SUCH_PATH = "404000";
    /** 服务器内部错误 */
    public static final String INTERNAL = "500000";

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Data that the failed answer carries too (none by default). */
    public Object getData() {
        return null;
    }
}
