/* Stand-in for the app's back end (API stand-in): the job seeker's side of the positions and of
 * being looked at. Job collections (/job/*: postCollection answers the collection id,
 * hasCollections the id or false, cancelPostCollection true), the home job lists
 * (/companyJob/getHomeJob, getRecommedJob, getNewestJob: the published positions of JobStore, the
 * recommended ones ranked by how well they fit the seeker's intention, city, skills), a company's
 * positions (getJobByCompany), the self-recommendations left today and the interviews to come
 * (getOneselfORInterviewNum, from InterviewStore), the companies' looks at a seeker
 * (/user/browseUser, /user/getBrowseUsers) and /chance/getBrowseMe: for a seeker the companies
 * that looked at him, for a company user the seekers who opened its positions (recorded when a
 * seeker's job detail asks /job/hasCollections). Pages as JobApi.page: pullType 0 starts over,
 * pullType 1 continues after the element whose reqKey is sent. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the seeker-side routes: register makes one SeekerApi over the server's Store and that
 * store's ResumeStore, JobStore and InterviewStore, and each handler reads or changes their
 * in-memory lists. A seeker calling /job/hasCollections adds a PositionView, which seekersWhoSaw
 * reduces to each seeker's latest look; /user/browseUser adds a Browse and raises the current
 * video's watched count, and getBrowseUsers and companiesWhoSaw read those Browse records. In the
 * job lists, newest keys each item by publish time and recommended by score times 10^13 plus
 * publish time, so one point of score outranks any time below 10^13 ms. counts floors the
 * remaining self-recommendations at zero.
 */
public class SeekerApi {

    private final Store store;
    private final Dictionaries dict;
    private final ResumeStore resumes;
    private final JobStore jobs;
    private final InterviewStore interviews;

    private SeekerApi(ApiServer server) {
        this.store = server.store;
        this.dict = server.dictionaries;
        this.resumes = ResumeStore.of(server.store);
        this.jobs = JobStore.of(server.store);
        this.interviews = InterviewStore.of(server.store);
    }

    static void register(ApiServer server) {
        final SeekerApi api = new SeekerApi(server);
        final Store store = server.store;
        final ResumeStore resumes = api.resumes;
        final JobStore jobs = api.jobs;

        // ---------------------------------------------------------------- 职位收藏

        // data: 收藏的 id，未收藏为 false。求职者打开职位详情时问这里，记下他看过该企业的职位。
        server.route("/job/hasCollections", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                JobStore.Job j = jobs.job(req.requireLong("positionId"));
                if (j == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "职位不存在");
                }
                if (u.userType == 0) {
                    ResumeStore.PositionView v = new ResumeStore.PositionView();
                    v.id = store.newId();
                    v.userId = u.userId;
                    v.companyId = j.companyId;
                    v.positionId = j.id;
                    v.time = System.currentTimeMillis();
                    resumes.positionViews.add(v);
                }
                ResumeStore.Collection c = resumes.collection(u.userId, j.id);
                return c == null ? (Object) false : c.id;
            }
        });
        // data: 收藏的 id
        server.route("/job/postCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                JobStore.Job j = jobs.job(req.requireLong("positionId"));
                if (j == null || j.removed) {
                    throw new ApiException(ApiException.NOT_FOUND, "职位不存在");
                }
                ResumeStore.Collection c = resumes.collection(u.userId, j.id);
                if (c == null) {
                    c = new ResumeStore.Collection();
                    c.id = store.newId();
                    c.userId = u.userId;
                    c.positionId = j.id;
                    c.companyId = j.companyId;
                    c.time = System.currentTimeMillis();
                    resumes.collections.add(c);
                }
                return c.id;
            }
        });
        // 按收藏 id（职位收藏页只发 id），或按 userId + positionId 取消；data: true
        server.route("/job/cancelPostCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Collection c = null;
                Long id = req.lng("id");
                for (ResumeStore.Collection each : resumes.collections) {
                    if (id != null && each.id == id) {
                        c = each;
                    }
                }
                if (c == null && req.has("userId")) {
                    c = resumes.collection(req.lng("userId"), req.lng("positionId"));
                }
                if (c == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "收藏不存在");
                }
                resumes.collections.remove(c);
                return true;
            }
        });
        // PageRespDto<JobPositionBean>，最近收藏的在前
        server.route("/job/getPostCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                List<JobApi.Item> items = new ArrayList<JobApi.Item>();
                for (ResumeStore.Collection c : resumes.collections) {
                    JobStore.Job j = c.userId.equals(u.userId) ? jobs.job(c.positionId) : null;
                    if (j != null) {
                        items.add(new JobApi.Item(c.id, c.id, api.jobView(j, u.userId)));
                    }
                }
                return JobApi.pageDto(JobApi.page(items, req));
            }
        });

        // ---------------------------------------------------------------- 首页职位

        server.route("/companyJob/getHomeJob", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.user(req.lng("userId"));
                JsonObject o = api.counts(u);
                o.add("recommedList", JobApi.pageDto(JobApi.page(api.recommended(u), req)));
                o.add("newestJobList", JobApi.pageDto(JobApi.page(api.newest(u), req)));
                return o;
            }
        });
        server.route("/companyJob/getRecommedJob", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.user(req.lng("userId"));
                return JobApi.pageDto(JobApi.page(api.recommended(u), req));
            }
        });
        server.route("/companyJob/getNewestJob", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.user(req.lng("userId"));
                return JobApi.pageDto(JobApi.page(api.newest(u), req));
            }
        });
        // {oneselfNum: 今日还可自荐次数, nearInterviews: 待进行的面试数}
        server.route("/companyJob/getOneselfORInterviewNum", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.counts(store.user(req.lng("userId")));
            }
        });
        // 企业的全部职位（各状态），{elements}
        server.route("/companyJob/getJobByCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Long companyId = req.requireLong("companyId");
                if (store.company(companyId) == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "企业不存在");
                }
                JsonArray elements = new JsonArray();
                for (JobStore.Job j : jobs.jobsOf(companyId)) {
                    JsonObject view = jobs.view(j, null);
                    for (String key : new String[]{"positionName", "cityName", "salaryDesc", "wproperty"}) {
                        if (!view.has(key) || view.get(key).isJsonNull()) {
                            view.addProperty(key, "");
                        }
                    }
                    elements.add(view);
                }
                JsonObject o = new JsonObject();
                o.add("elements", elements);
                return o;
            }
        });

        // ---------------------------------------------------------------- 谁看过我

        // 企业用户看了求职者的视频简历；data: 是否记下（自己看自己不记）
        server.route("/user/browseUser", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User to = store.user(req.requireLong("toBrowseUid"));
                Store.User from = store.user(req.requireLong("fromBrowseUid"));
                if (to == null || from == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "用户不存在");
                }
                if (to == from) {
                    return false;
                }
                ResumeStore.Browse b = new ResumeStore.Browse();
                b.id = store.newId();
                b.fromUserId = from.userId;
                b.toUserId = to.userId;
                Long companyId = req.lng("companyId");
                b.companyId = companyId != null && companyId > 0 ? companyId : from.companyId;
                b.time = System.currentTimeMillis();
                resumes.browses.add(b);
                ResumeStore.Video v = resumes.currentVideo(to.userId);
                if (v != null) {
                    v.watched++;
                }
                return true;
            }
        });
        // 看过该求职者简历的人（PageRespDto<BrowseVideResume>），最近的在前
        server.route("/user/getBrowseUsers", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Long to = req.requireLong("toBrowseUid");
                api.interviews.readBadge(to, InterviewStore.PAGE_WHO_SEE_ME, null);
                List<JobApi.Item> items = new ArrayList<JobApi.Item>();
                for (ResumeStore.Browse b : resumes.browses) {
                    if (!to.equals(b.toUserId)) {
                        continue;
                    }
                    Store.User from = store.user(b.fromUserId);
                    Store.Company c = store.company(b.companyId);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", b.fromUserId);
                    o.addProperty("userName", from == null ? "" : text(from.userName));
                    o.addProperty("avatarUrl", from == null ? null : from.avatarUrl);
                    o.addProperty("companyId", b.companyId);
                    o.addProperty("companyName", c == null ? "" : text(c.companyName));
                    o.addProperty("browseTime", ResumeStore.time(b.time));
                    items.add(new JobApi.Item(b.time, b.id, o));
                }
                return JobApi.pageDto(JobApi.page(items, req));
            }
        });
        // 求职者：看过我的企业（每个企业最近一次）；企业用户：看过本企业职位的求职者（每人最近一次）
        server.route("/chance/getBrowseMe", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                if (u.userType == 0) {
                    // the seeker reads 谁看过我: its badge is cleared
                    api.interviews.readBadge(u.userId, InterviewStore.PAGE_WHO_SEE_ME, null);
                }
                List<JobApi.Item> items = u.userType == 0 ? api.companiesWhoSaw(u) : api.seekersWhoSaw(u);
                return JobApi.pageDto(JobApi.page(items, req));
            }
        });
    }

    /** For a seeker: per company its latest look (WhoSeeMeActivity reads every key as text). */
    private List<JobApi.Item> companiesWhoSaw(Store.User u) {
        Map<Long, ResumeStore.Browse> latest = new LinkedHashMap<Long, ResumeStore.Browse>();
        for (ResumeStore.Browse b : resumes.browses) {
            if (u.userId.equals(b.toUserId) && store.company(b.companyId) != null) {
                latest.put(b.companyId, b);
            }
        }
        List<JobApi.Item> items = new ArrayList<JobApi.Item>();
        for (ResumeStore.Browse b : latest.values()) {
            Store.Company c = store.company(b.companyId);
            Store.User hr = store.user(b.fromUserId);
            JsonObject o = new JsonObject();
            o.addProperty("companyId", c.companyId);
            o.addProperty("companyName", text(c.companyName));
            o.addProperty("companyLogo", text(c.logoUrl));
            o.addProperty("hrUserName", hr == null ? "" : text(hr.userName));
            o.addProperty("broweTime", ResumeStore.time(b.time));
            items.add(new JobApi.Item(b.time, b.id, o));
        }
        return items;
    }

    /** For a company user: per seeker his latest look at one of the company's positions. */
    private List<JobApi.Item> seekersWhoSaw(Store.User u) {
        Map<Long, ResumeStore.PositionView> latest = new LinkedHashMap<Long, ResumeStore.PositionView>();
        if (u.companyId != null) {
            for (ResumeStore.PositionView v : resumes.positionViews) {
                if (u.companyId.equals(v.companyId) && store.user(v.userId) != null) {
                    latest.remove(v.userId);
                    latest.put(v.userId, v);
                }
            }
        }
        List<JobApi.Item> items = new ArrayList<JobApi.Item>();
        for (ResumeStore.PositionView v : latest.values()) {
            Store.User seeker = store.user(v.userId);
            JobStore.Job j = jobs.job(v.positionId);
            JsonObject o = new JsonObject();
            o.addProperty("userId", seeker.userId);
            o.addProperty("userName", text(seeker.userName));
            o.addProperty("avatarUrl", seeker.avatarUrl);
            o.addProperty("positionName", j == null ? "" : text(j.positionName));
            o.addProperty("browseDateTime", ResumeStore.time(v.time));
            items.add(new JobApi.Item(v.time, v.id, o));
        }
        return items;
    }

    /** {oneselfNum, nearInterviews} for the user (0 and 0 without one). */
    private JsonObject counts(Store.User u) {
        int oneself = 0;
        int near = 0;
        if (u != null) {
            List<InterviewStore.Record> records;
            if (u.userType == 0) {
                oneself = Math.max(0, resumes.recommendLimit(u.userId) - interviews.recommendedToday(u.userId));
                records = interviews.seekerRecords(u.userId, null);
            } else {
                records = interviews.companyRecords(u.companyId, null);
            }
            for (InterviewStore.Record rec : records) {
                interviews.refresh(rec);
                int status = rec.last().status;
                if (status == InterviewStore.WAIT_INTERVIEW || status == InterviewStore.INTERVIEWING) {
                    near++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("oneselfNum", oneself);
        o.addProperty("nearInterviews", near);
        return o;
    }

    /** Published positions, newest first. */
    private List<JobApi.Item> newest(Store.User u) {
        List<JobApi.Item> items = new ArrayList<JobApi.Item>();
        for (JobStore.Job j : jobs.publishedJobs()) {
            items.add(new JobApi.Item(j.publishTime, j.id, jobView(j, u == null ? null : u.userId)));
        }
        return items;
    }

    /**
     * Published positions, those fitting the seeker best first: the intended position (or its
     * kind), the hoped-for city (else his city), work property, salary, and his skills among the
     * position's labels; newest first among equals.
     */
    private List<JobApi.Item> recommended(Store.User u) {
        ResumeStore.Resume r = u == null ? null : resumes.find(u.userId);
        ResumeStore.Intention in = r == null ? null : r.intention;
        Long wanted = in != null ? in.jobPositionId : u == null ? null : u.positionId;
        String wantedKind = wanted == null ? null : ResumeApi.parentId(dict, "positions", String.valueOf(wanted));
        String city = in != null && in.hopeCity != null ? in.hopeCity.id
                : u != null && u.cityId != null ? String.valueOf(u.cityId) : null;
        List<String> skills = r == null ? new ArrayList<String>() : ResumeApi.labels(r.skillLabel);
        List<JobApi.Item> items = new ArrayList<JobApi.Item>();
        for (JobStore.Job j : jobs.publishedJobs()) {
            long score = 0;
            if (wanted != null && wanted.equals(j.positionId)) {
                score += 8;
            } else if (wantedKind != null && j.positionId != null && wantedKind.equals(ResumeApi.parentId(dict, "positions", String.valueOf(j.positionId)))) {
                score += 4;
            }
            if (city != null && j.cityId != null && city.equals(String.valueOf(j.cityId))) {
                score += 4;
            }
            if (in != null && in.wpropertyId != null && in.wpropertyId.equals(j.wpropertyId)) {
                score += 2;
            }
            if (in != null && in.hopeSalaryId != null && in.hopeSalaryId.equals(j.salaryId)) {
                score += 1;
            }
            for (String label : ResumeApi.labels(j.positionLabel)) {
                if (skills.contains(label)) {
                    score += 1;
                }
            }
            // the score leads, then the publish time (ms, below 10^13)
            items.add(new JobApi.Item(score * 10000000000000L + j.publishTime, j.id, jobView(j, u == null ? null : u.userId)));
        }
        return items;
    }

    /** JobStore's view of the position for the seeker, with whether he recommended himself. */
    private JsonObject jobView(JobStore.Job j, Long userId) {
        JsonObject o = jobs.view(j, userId);
        o.addProperty("recommendOneself", userId != null && interviews.hasRecommended(userId, j.id));
        return o;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
