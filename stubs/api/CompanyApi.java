/* Stand-in for the app's back end (API stand-in): the company paths. A company user registers the
 * company (/company/register: its details, logo, picture and business licence, file names in the
 * file store's license bucket); the record is Store.Company, its staff the users with its
 * companyId. Submitting the licence, or changing the name, address or property of a passed
 * company, starts the audit (companyStatus 1 审核中). The audit runs api.auditDelay ms later
 * (system property, default 3000) on a timer: it passes (2) when the details are complete and the
 * licence file is in the file store, and then pushes "push_audting_company" to the administrator's
 * device as SeekingApp expects (params.pageIndex 6: the company page); otherwise it fails (3) with the reason. Also: short name check,
 * company info as CompanyInfoBean, work time, staff (interviewers) and the interviewer matched to
 * a position. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CompanyApi {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern HOUR = Pattern.compile("^([01]\\d|2[0-3]):[0-5]\\d$");
    static final String LICENSE_BUCKET = "license";

    private final ApiServer server;
    private final Store store;
    private final Dictionaries dict;
    private final JobStore jobs;
    private Timer timer;

    private CompanyApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        this.dict = server.dictionaries;
        this.jobs = JobStore.of(server.store);
    }

    static void register(ApiServer server) {
        final CompanyApi api = new CompanyApi(server);
        final Store store = server.store;

        // 企业认证：新建或修改企业信息；data 为企业信息（CompanyInfoBean）
        server.route("/company/register", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.view(api.register(req));
            }
        });
        server.route("/company/getCompanyInfo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.view(api.requireCompany(req));
            }
        });
        // 简称是否可用（未被其他企业使用）
        server.route("/company/checkShortName", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                api.checkShortName(req.requireStr("shortName"), null);
                return true;
            }
        });
        server.route("/company/setWorkTime", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                String bg = req.requireStr("bgTime");
                String ed = req.requireStr("edTime");
                if (!HOUR.matcher(bg).matches() || !HOUR.matcher(ed).matches()) {
                    throw new ApiException(ApiException.BAD_PARAM, "时间格式错误");
                }
                if (bg.compareTo(ed) >= 0) {
                    throw new ApiException(ApiException.BAD_PARAM, "下班时间须晚于上班时间");
                }
                c.bgTime = bg;
                c.edTime = ed;
                return workTime(c);
            }
        });
        server.route("/company/getWorkTime", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                if (c.bgTime == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "尚未设置工作时间");
                }
                return workTime(c);
            }
        });
        // 添加或修改员工（面试官）；data 为该员工
        server.route("/company/v3/authCompanyStaff", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.jobs.staffView(api.authStaff(req));
            }
        });
        server.route("/company/v3/getCompanyStaff", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                JsonArray elements = new JsonArray();
                for (Store.User u : api.jobs.staff(c.companyId)) {
                    elements.add(api.jobs.staffView(u));
                }
                JsonObject o = new JsonObject();
                o.add("elements", elements);
                return o;
            }
        });
        server.route("/company/v3/removeCompanyStaff", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                Store.User u = store.requireUser(req);
                if (!c.companyId.equals(u.companyId)) {
                    throw new ApiException(ApiException.NOT_FOUND, "该员工不属于本企业");
                }
                if (api.jobs.roleId(u) == JobStore.ROLE_ADMIN) {
                    throw new ApiException(ApiException.BAD_PARAM, "企业管理员不能被删除");
                }
                u.companyId = null;
                return true;
            }
        });
        ApiServer.Handler match = new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.matchViewer(api.requireCompany(req), req.lng("positionId"));
            }
        };
        server.route("/company/findPositionMatchViewer", match);
        server.route("/company/v3/findPositionMatchViewer", match);
    }

    private static JsonObject workTime(Store.Company c) {
        JsonObject o = new JsonObject();
        o.addProperty("companyId", c.companyId);
        o.addProperty("bgTime", c.bgTime);
        o.addProperty("edTime", c.edTime);
        return o;
    }

    /** The company named by data.companyId; ApiException when missing or unknown. */
    Store.Company requireCompany(Request req) throws ApiException {
        Long id = req.lng("companyId");
        Store.Company c = id == null ? null : store.company(id);
        if (c == null) {
            throw new ApiException(ApiException.NOT_FOUND, "企业不存在");
        }
        return c;
    }

    private void checkShortName(String shortName, Store.Company own) throws ApiException {
        for (Store.Company c : store.companies.values()) {
            if (c != own && shortName.equals(c.shortName)) {
                throw new ApiException(ApiException.BAD_PARAM, "该企业简称已被使用");
            }
        }
    }

    /** Creates or updates the user's company from the request and starts its audit if due. */
    private Store.Company register(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        if (u.userType != 1 && u.roleSelected != 2) {
            throw new ApiException(ApiException.BAD_PARAM, "请先选择企业身份");
        }
        Long companyId = req.lng("companyId");
        Store.Company c = null;
        if (companyId != null && companyId > 0) {
            c = store.company(companyId);
            if (c == null) {
                throw new ApiException(ApiException.NOT_FOUND, "企业不存在");
            }
            if (!c.companyId.equals(u.companyId)) {
                throw new ApiException(ApiException.BAD_PARAM, "您不是该企业的员工");
            }
        } else if (u.companyId != null) {
            c = store.company(u.companyId);
        }
        String cname = req.requireStr("cname");
        String shortName = req.requireStr("shortName");
        checkShortName(shortName, c);
        String cityId = req.id("cityId");
        String cityName = positive(cityId) ? required(dict.name("areas", cityId), "城市不存在") : null;
        String industryId = req.id("jobIndustryId");
        String industry = positive(industryId) ? required(dict.name("industries", industryId), "行业不存在") : null;
        String propertyId = value(req, "propertyId");
        String property = propertyId != null ? required(dict.name("companyProperties", propertyId), "企业性质不存在") : null;
        String rangesId = value(req, "rangesId");
        String ranges = rangesId != null ? required(dict.name("companyRanges", rangesId), "企业规模不存在") : null;

        boolean created = c == null;
        if (created) {
            c = new Store.Company();
            c.companyId = store.newId();
            c.userId = u.userId;
            c.createTime = System.currentTimeMillis();
            store.companies.put(c.companyId, c);
            u.companyId = c.companyId;
        }
        // the details the audit judges: changing them on a passed company needs a new audit
        String before = c.companyName + "|" + c.address + "|" + c.propertyId + "|" + c.licenseUrl;
        c.companyName = cname;
        c.shortName = shortName;
        c.cityId = positive(cityId) ? Long.valueOf(cityId) : c.cityId;
        c.cityName = cityName != null ? cityName : c.cityName;
        c.jobIndustryId = positive(industryId) ? Long.valueOf(industryId) : c.jobIndustryId;
        c.jobIndustry = industry != null ? industry : c.jobIndustry;
        if (propertyId != null) {
            c.propertyId = propertyId;
            c.property = property;
        }
        if (rangesId != null) {
            c.rangesId = rangesId;
            c.ranges = ranges;
        }
        c.welfare = orKeep(value(req, "welfare"), c.welfare);
        c.address = orKeep(value(req, "address"), c.address);
        c.logoUrl = orKeep(value(req, "logoUrl"), c.logoUrl);
        c.imageUrl = orKeep(value(req, "imageUrl"), c.imageUrl);
        c.licenseUrl = orKeep(value(req, "licenseUrl"), c.licenseUrl);
        if (req.has("homeUrl")) {
            c.homeUrl = value(req, "homeUrl");
        }
        c.introduce = orKeep(value(req, "introduce"), c.introduce);
        String after = c.companyName + "|" + c.address + "|" + c.propertyId + "|" + c.licenseUrl;
        if (c.licenseUrl != null && (c.companyStatus != 2 || !before.equals(after))) {
            if (c.companyStatus != 1) {
                c.companyStatus = 1;
                c.reason = null;
                scheduleAudit(c.companyId);
            }
        }
        return c;
    }

    private static boolean positive(String id) {
        if (id == null) {
            return false;
        }
        try {
            return Long.parseLong(id) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text sent for key; null when absent, empty or "null" (the app sends "" + null). */
    private static String value(Request req, String key) {
        String s = req.str(key);
        return s == null || s.isEmpty() || "null".equals(s) ? null : s;
    }

    private static String orKeep(String value, String kept) {
        return value != null ? value : kept;
    }

    private static String required(String value, String message) throws ApiException {
        if (value == null) {
            throw new ApiException(ApiException.BAD_PARAM, message);
        }
        return value;
    }

    /** Runs the audit api.auditDelay ms from now, off the request (the push goes after it). */
    private synchronized void scheduleAudit(final Long companyId) {
        if (timer == null) {
            timer = new Timer("api-company-audit", true);
        }
        long delay = Math.max(0L, Long.getLong("api.auditDelay", 3000L));
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String token = null;
                synchronized (store) {
                    Store.Company c = store.company(companyId);
                    if (c == null || c.companyStatus != 1) {
                        return;
                    }
                    String problem = problem(c);
                    if (problem == null) {
                        c.companyStatus = 2;
                        c.reason = null;
                        Store.User admin = store.user(c.userId);
                        token = admin == null ? null : admin.pushToken;
                    } else {
                        c.companyStatus = 3;
                        c.reason = problem;
                    }
                }
                if (token != null) {
                    JsonObject params = new JsonObject();
                    params.addProperty("companyId", companyId);
                    // 立即查看 opens the company page (GoUIPage PROFILE_COMPANY)
                    params.addProperty("pageIndex", 6);
                    server.push.send(token, "push_audting_company", "您的企业认证已通过审核", params);
                }
            }
        }, delay);
    }

    /** What keeps the company from passing the audit, or null. */
    private String problem(Store.Company c) {
        if (c.companyName == null || c.shortName == null) {
            return "企业名称不完整";
        }
        if (c.cityName == null) {
            return "未选择所在城市";
        }
        if (c.jobIndustry == null) {
            return "未选择所属行业";
        }
        if (c.address == null || c.address.trim().length() < 10) {
            return "企业地址不详细";
        }
        if (c.licenseUrl == null || server.files.get(LICENSE_BUCKET, c.licenseUrl) == null) {
            return "未收到营业执照图片";
        }
        return null;
    }

    /** The staff member from the request: a new one by mobile, or userId's details changed. */
    private Store.User authStaff(Request req) throws ApiException {
        Store.Company c = requireCompany(req);
        String mobile = req.requireStr("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        }
        String userName = req.requireStr("userName");
        String positionName = req.requireStr("positionName");
        Store.User holder = store.userByMobile(mobile);
        Long userId = req.lng("userId");
        Store.User u;
        if (userId != null) {
            u = store.user(userId);
            if (u == null || !c.companyId.equals(u.companyId)) {
                throw new ApiException(ApiException.NOT_FOUND, "该员工不属于本企业");
            }
            if (holder != null && holder != u) {
                throw new ApiException(ApiException.REGISTERED, "该手机号已被其他用户使用");
            }
            u.mobile = mobile;
        } else if (holder == null) {
            // 未注册：建好账号，用该手机号注册或验证码登录即为本企业面试官
            u = store.addUser(mobile, null, 1);
            u.roleSelected = 2;
            u.companyId = c.companyId;
        } else {
            u = holder;
            if (c.companyId.equals(u.companyId)) {
                throw new ApiException(ApiException.REGISTERED, "该员工已在本企业");
            }
            if (u.companyId != null) {
                throw new ApiException(ApiException.REGISTERED, "该手机号已是其他企业的员工");
            }
            if (u.userType == 2 || u.roleSelected == 1 || ResumeStore.of(store).find(u.userId) != null) {
                throw new ApiException(ApiException.REGISTERED, "该手机号已注册为求职者");
            }
            u.userType = 1;
            u.roleSelected = 2;
            u.companyId = c.companyId;
        }
        u.userName = userName;
        u.positionName = positionName;
        return u;
    }

    /**
     * The interviewer for a position: whoever published it while still on the staff, else the
     * administrator. {staff, viewerUserId, viewerName, viewerPositionName, viewerAvatarUrl}.
     */
    private JsonObject matchViewer(Store.Company c, Long positionId) throws ApiException {
        List<Store.User> staff = jobs.staff(c.companyId);
        JsonObject o = new JsonObject();
        o.addProperty("companyId", c.companyId);
        o.addProperty("positionId", positionId);
        if (staff.isEmpty()) {
            return o;
        }
        Store.User viewer = staff.get(0);
        JobStore.Job job = jobs.job(positionId);
        if (job != null && job.companyId.equals(c.companyId)) {
            for (Store.User u : staff) {
                if (u.userId.equals(job.creatorId)) {
                    viewer = u;
                }
            }
        }
        o.add("staff", jobs.staffView(viewer));
        o.addProperty("viewerUserId", viewer.userId);
        o.addProperty("viewerName", viewer.userName);
        o.addProperty("viewerPositionName", viewer.positionName);
        o.addProperty("viewerAvatarUrl", viewer.avatarUrl);
        return o;
    }

    /** The company as the app reads it (CompanyInfoBean, CompanyBean, WhoSeeMeDetailBean). */
    JsonObject view(Store.Company c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.companyId);
        o.addProperty("companyId", c.companyId);
        o.addProperty("cname", c.companyName);
        o.addProperty("companyName", c.companyName);
        o.addProperty("shortName", c.shortName);
        o.addProperty("status", c.companyStatus);
        o.addProperty("reason", c.reason);
        o.addProperty("logoUrl", c.logoUrl);
        o.addProperty("imageUrl", c.imageUrl);
        o.addProperty("licenseUrl", c.licenseUrl);
        o.addProperty("cityId", c.cityId);
        o.addProperty("cityName", c.cityName);
        o.addProperty("jobIndustryId", c.jobIndustryId);
        o.addProperty("jobIndustry", c.jobIndustry);
        o.addProperty("propertyId", c.propertyId);
        o.addProperty("property", c.property);
        o.addProperty("rangesId", c.rangesId);
        o.addProperty("ranges", c.ranges);
        o.addProperty("welfare", c.welfare);
        o.addProperty("welfareId", welfareIds(c.welfare));
        o.addProperty("address", c.address);
        o.addProperty("homeUrl", c.homeUrl);
        o.addProperty("introduce", c.introduce);
        Store.User hr = store.user(c.userId);
        if (hr != null) {
            o.addProperty("hrUserId", hr.userId);
            o.addProperty("hrUserName", hr.userName);
            o.addProperty("hrMobile", hr.mobile);
        }
        return o;
    }

    /** The dictionary ids of the welfare labels that are in it, comma separated. */
    private String welfareIds(String welfare) {
        if (welfare == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (String label : welfare.split(",")) {
            JsonObject tag = dict.byName("welfareLabels", label.trim());
            if (tag != null) {
                ids.add(tag.get("id").getAsString());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }
}
