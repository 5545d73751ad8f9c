/* Stand-in for the app's back end (API stand-in): the account paths (verify codes, register,
 * login by password / verify code / invite code, logout, user info and its updates). Users are
 * Store.User records; the answers are the user as UserInfoBean / InformationBean read it. Verify
 * codes cannot be sent by SMS, so they are printed on stdout. A sign-in keeps the request's
 * pushToken with the user; signing in from another device (another token or none) pushes
 * {"cmd":"push_cmd_repeate_login"} to the old one. */
package api;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

public class UserApi {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private final ApiServer server;
    private final Store store;
    private final Dictionaries dict;

    private UserApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        this.dict = server.dictionaries;
    }

    static void register(ApiServer server) {
        final UserApi api = new UserApi(server);
        final Store store = server.store;

        // 登录用验证码（手机号须已注册）；data 为验证码
        server.route("/sms/getVerifyCode", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String mobile = mobile(req);
                api.requireByMobile(mobile);
                return api.sendCode(mobile);
            }
        });
        // 注册、换手机号前检查手机号未注册并下发验证码；data 为 {verifyCode}
        server.route("/user/checkMobile", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String mobile = mobile(req);
                if (registered(store.userByMobile(mobile))) {
                    throw new ApiException(ApiException.REGISTERED, "该手机号已注册，请直接登录");
                }
                JsonObject o = new JsonObject();
                o.addProperty("verifyCode", api.sendCode(mobile));
                return o;
            }
        });
        server.route("/user/register", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String mobile = mobile(req);
                String password = req.requireStr("password");
                String code = req.requireStr("verifyCode");
                Store.User u = store.userByMobile(mobile);
                if (registered(u)) {
                    throw new ApiException(ApiException.REGISTERED, "该手机号已注册，请直接登录");
                }
                if (password.length() < 6) {
                    throw new ApiException(ApiException.BAD_PARAM, "密码不能少于6位");
                }
                if (!store.useVerifyCode(mobile, code)) {
                    throw new ApiException(ApiException.WRONG_CODE, "验证码错误");
                }
                if (u == null) {
                    u = store.addUser(mobile, password, 0);
                } else {
                    // 受邀时已建的账号：注册即设置密码
                    u.password = password;
                }
                api.bindDevice(u, req.pushToken);
                return api.view(u);
            }
        });
        server.route("/user/login", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String mobile = req.requireStr("mobile");
                String password = req.requireStr("password");
                Store.User u = api.requireByMobile(mobile);
                if (u.password == null || !u.password.equals(password)) {
                    throw new ApiException(ApiException.WRONG_PASSWORD, "密码错误");
                }
                api.signIn(u, req.pushToken);
                return api.view(u);
            }
        });
        server.route("/user/verifyCodeLogin", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String mobile = req.requireStr("mobile");
                String code = req.requireStr("verifyCode");
                Store.User u = api.requireByMobile(mobile);
                if (!store.useVerifyCode(mobile, code)) {
                    throw new ApiException(ApiException.WRONG_CODE, "验证码错误");
                }
                api.signIn(u, req.pushToken);
                return api.view(u);
            }
        });
        // data: 邀请码是否有效
        server.route("/user/v3/invite/checkInviteCode", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.invitedUser(req.requireStr("inviteCode")) != null;
            }
        });
        server.route("/user/v3/invite/login", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                String inviteCode = req.requireStr("inviteCode");
                Store.User u = api.invitedUser(inviteCode);
                if (u == null) {
                    throw new ApiException(ApiException.BAD_INVITE, "邀请码无效");
                }
                api.signIn(u, req.pushToken);
                JsonObject view = api.view(u);
                view.addProperty("acceptView", InterviewStore.of(store).acceptView(inviteCode));
                return view;
            }
        });
        // data: 是否有用户因此退出（该设备不再收到其推送）
        server.route("/user/logout", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.userByMobile(req.str("mobile"));
                boolean out = false;
                if (u != null && u.pushToken != null) {
                    u.pushToken = null;
                    out = true;
                }
                for (Store.User other : store.usersByToken(req.pushToken)) {
                    other.pushToken = null;
                    out = true;
                }
                return out;
            }
        });
        server.route("/user/findByMobile", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.view(api.requireByMobile(req.requireStr("mobile")));
            }
        });
        server.route("/user/getUserInfo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.view(store.requireUser(req));
            }
        });
        server.route("/user/updateMobile", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                String mobile = mobile(req);
                Store.User holder = store.userByMobile(mobile);
                if (holder != null && holder != u) {
                    throw new ApiException(ApiException.REGISTERED, "该手机号已注册");
                }
                u.mobile = mobile;
                return api.view(u);
            }
        });
        // 求职者注册第4步（roleSelected 1）、个人信息修改与重设密码（password）
        server.route("/user/updateUserInfo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                api.updateProfile(u, req);
                return api.view(u);
            }
        });
        // 企业用户注册（Register5Activity，roleSelected 2）
        server.route("/user/updateBUI", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                if (!req.has("roleSelected")) {
                    u.roleSelected = 2;
                    u.userType = 1;
                }
                api.updateProfile(u, req);
                return api.view(u);
            }
        });
        server.route("/user/updateAvatarUrl", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                u.avatarUrl = req.requireStr("avatarUrl");
                return api.view(u);
            }
        });
    }

    private static String mobile(Request req) throws ApiException {
        String mobile = req.requireStr("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        }
        return mobile;
    }

    /** The user with this mobile; NOT_REGISTERED when there is none. */
    private Store.User requireByMobile(String mobile) throws ApiException {
        Store.User u = store.userByMobile(mobile);
        if (u == null) {
            throw new ApiException(ApiException.NOT_REGISTERED, "该手机号未注册");
        }
        return u;
    }

    /** A user who can sign in with a password (an invited user has none until registering). */
    private static boolean registered(Store.User u) {
        return u != null && u.password != null;
    }

    /** Makes and keeps a code for mobile; no SMS can be sent, so it is printed. */
    private String sendCode(String mobile) {
        String code = store.newVerifyCode(mobile);
        System.out.println("[API stand-in] 短信验证码 " + mobile + ": " + code);
        return code;
    }

    private Store.User invitedUser(String inviteCode) {
        Store.Invite invite = store.invites.get(inviteCode);
        return invite == null || !invite.valid ? null : store.user(invite.userId);
    }

    /**
     * Signs u in on the device token (null: a device without one); a different earlier device is
     * told by push and no longer holds the user.
     */
    private void signIn(Store.User u, String token) {
        String old = u.pushToken;
        if (old != null && !old.equals(token)) {
            server.push.send(old, "push_cmd_repeate_login", "您的账号已在其他设备登录", null);
        }
        if (token != null) {
            bindDevice(u, token);
        } else {
            u.pushToken = null;
        }
    }

    /** The device token now belongs to u only. */
    private void bindDevice(Store.User u, String token) {
        if (token == null) {
            return;
        }
        for (Store.User other : store.usersByToken(token)) {
            other.pushToken = null;
        }
        u.pushToken = token;
    }

    /** Applies the profile fields that the request carries. */
    private void updateProfile(Store.User u, Request req) throws ApiException {
        if (req.has("roleSelected")) {
            long role = req.requireLong("roleSelected");
            if (role != 1 && role != 2) {
                throw new ApiException(ApiException.BAD_PARAM, "角色错误");
            }
            u.roleSelected = (int) role;
            u.userType = role == 2 ? 1 : 0;
        }
        String password = req.str("password");
        if (password != null && !password.isEmpty()) {
            u.password = password;
        }
        String userName = req.str("userName");
        if (userName != null && !userName.isEmpty()) {
            u.userName = userName;
        }
        String gender = req.id("gender");
        if (gender != null) {
            if (!"1".equals(gender) && !"0".equals(gender)) {
                throw new ApiException(ApiException.BAD_PARAM, "性别错误");
            }
            u.gender = gender;
            u.genderName = "1".equals(gender) ? "男" : "女";
        }
        if (req.has("birthday")) {
            u.birthday = emptyToNull(req.str("birthday"));
        }
        if (req.has("introduction")) {
            u.introduction = emptyToNull(req.str("introduction"));
        }
        if (req.has("email")) {
            u.email = emptyToNull(req.str("email"));
        }
        String workExpId = req.id("workExpId");
        if (workExpId != null) {
            u.workExp = required(dict.name("workExp", workExpId), "工作年限不存在");
            u.workExpId = workExpId;
        }
        String eduId = req.id("eduId");
        if (eduId != null) {
            u.edu = required(dict.name("education", eduId), "学历不存在");
            u.eduId = eduId;
        }
        Long cityId = req.lng("cityId");
        String cityName = req.str("cityName");
        if (cityId != null) {
            u.cityName = required(dict.name("areas", String.valueOf(cityId)), "城市不存在");
            u.cityId = cityId;
        } else if (cityName != null && !cityName.isEmpty()) {
            JsonObject city = dict.byName("areas", cityName);
            u.cityName = cityName;
            u.cityId = city == null ? null : Long.valueOf(city.get("id").getAsString());
        }
        String positionName = req.str("positionName");
        if (positionName != null && !positionName.isEmpty()) {
            JsonObject position = dict.byName("positions", positionName);
            u.positionName = positionName;
            u.positionId = position == null ? null : Long.valueOf(position.get("id").getAsString());
        }
        String avatarUrl = req.str("avatarUrl");
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            u.avatarUrl = avatarUrl;
        }
        if (u.pushToken == null) {
            bindDevice(u, req.pushToken);
        }
    }

    private static String required(String value, String message) throws ApiException {
        if (value == null) {
            throw new ApiException(ApiException.BAD_PARAM, message);
        }
        return value;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** The user as the app reads it (UserInfoBean, InformationBean). */
    public JsonObject view(Store.User u) {
        JsonObject o = server.gson.toJsonTree(u).getAsJsonObject();
        Store.Company company = store.company(u.companyId);
        if (company != null) {
            o.addProperty("companyName", company.companyName);
            o.addProperty("companyStatus", company.companyStatus);
        }
        o.addProperty("resumeCompleteDegree", completeDegree(u) + "%");
        return o;
    }

    /** How much of the profile is filled in, in percent. */
    static int completeDegree(Store.User u) {
        Object[] fields = {u.userName, u.avatarUrl, u.gender, u.birthday, u.cityName, u.eduId,
                u.workExpId, u.positionName, u.introduction, u.email};
        int filled = 0;
        for (Object f : fields) {
            if (f != null && !"".equals(f)) {
                filled++;
            }
        }
        return filled * 100 / fields.length;
    }
}
