/* Stand-in for the app's back end (API stand-in): the job seeker's resume paths (/resume/*) and
 * /setting/feedback. The parts live in ResumeStore; the answers are shaped as the app's Gson types
 * read them (ResumeBean, EduBean, WorkExperienceBean, ProjectInfoBean, ProductionBean,
 * VideoListBean, ScriptInfoBean, PingBiCompanyBean, NewUserTaskBean; the skill paths answer a
 * comma separated string). Names behind ids (education, positions, cities, salaries) come from
 * the dictionaries. A video resume is audited when it is added: it passes when its video and
 * cover files are in the file store's video bucket. */
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResumeApi {

    /** 工作性质, by the index the app sends as wpropertyId (AppCore.getMode()). */
    static final String[] WPROPERTY = {"全职", "兼职", "实习"};
    /** The video bucket of the file store (videos, covers, scripts). */
    static final String VIDEO_BUCKET = "video";
    /** 不可见公司 at most. */
    static final int MAX_BLOCKED = 10;
    /** 新手任务: friends to invite (the app counts the task done at 10). */
    static final int INVITE_LIMIT = 10;
    /** recommended skills at most. */
    static final int MAX_SKILLS = 12;

    private final ApiServer server;
    private final Store store;
    private final ResumeStore resumes;
    private final Dictionaries dict;

    private ResumeApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        this.resumes = ResumeStore.of(server.store);
        this.dict = server.dictionaries;
    }

    static void register(ApiServer server) {
        final ResumeApi api = new ResumeApi(server);
        final Store store = server.store;
        final ResumeStore resumes = api.resumes;

        server.route("/resume/getResume", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.fullResume(store.requireUser(req), req);
            }
        });

        // 求职意向
        server.route("/resume/postIntention", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                return api.postIntention(resumes.resume(u.userId), req);
            }
        });

        // 教育经历
        api.part("/resume/getEduBack", "/resume/postEduBack", "/resume/removeEduBack",
                new Part<ResumeStore.Education>("教育经历不存在") {
            @Override
            List<ResumeStore.Education> list(ResumeStore.Resume r) {
                return r.educations;
            }

            @Override
            ResumeStore.Education save(ResumeStore.Education e, Request req) throws ApiException {
                String schoolName = req.requireStr("schoolName");
                String xueLiId = req.id("xueLiId");
                String xueLi = api.dict.name("education", xueLiId);
                if (xueLi == null) {
                    throw new ApiException(ApiException.BAD_PARAM, "请选择学历");
                }
                if (e == null) {
                    e = new ResumeStore.Education();
                }
                e.schoolName = schoolName;
                e.majorName = req.str("majorName");
                e.graduationDate = req.str("graduationDate");
                e.xueLiId = xueLiId;
                e.xueLi = xueLi;
                return e;
            }
        });

        // 工作经历
        api.part("/resume/getWorkHis", "/resume/postWorkHis", "/resume/removeWorkHis",
                new Part<ResumeStore.WorkHistory>("工作经历不存在") {
            @Override
            List<ResumeStore.WorkHistory> list(ResumeStore.Resume r) {
                return r.workHistory;
            }

            @Override
            ResumeStore.WorkHistory save(ResumeStore.WorkHistory w, Request req) throws ApiException {
                String companyName = req.requireStr("companyName");
                String positionName = req.requireStr("positionName");
                if (w == null) {
                    w = new ResumeStore.WorkHistory();
                }
                w.companyName = companyName;
                w.positionName = positionName;
                w.beginDate = req.str("beginDate");
                w.endDate = req.str("endDate");
                w.descText = req.str("descText");
                return w;
            }
        });

        // 项目经历
        api.part("/resume/getProjectExperience", "/resume/postProjectExperience", "/resume/removeProjectExperience",
                new Part<ResumeStore.Project>("项目经历不存在") {
            @Override
            List<ResumeStore.Project> list(ResumeStore.Resume r) {
                return r.projects;
            }

            @Override
            ResumeStore.Project save(ResumeStore.Project p, Request req) throws ApiException {
                String projectName = req.requireStr("projectName");
                if (p == null) {
                    p = new ResumeStore.Project();
                }
                p.projectName = projectName;
                p.projectLink = emptyToNull(req.str("projectLink"));
                p.duty = req.str("duty");
                p.beginDate = req.str("beginDate");
                p.endDate = req.str("endDate");
                p.descText = req.str("descText");
                return p;
            }
        });

        // 作品展示
        api.part("/resume/getWorksShow", "/resume/postWorksShow", "/resume/removeWorksShow",
                new Part<ResumeStore.Work>("作品不存在") {
            @Override
            List<ResumeStore.Work> list(ResumeStore.Resume r) {
                return r.works;
            }

            @Override
            ResumeStore.Work save(ResumeStore.Work w, Request req) throws ApiException {
                String worksName = req.requireStr("worksName");
                String imageLink = emptyToNull(req.str("imageLink"));
                if (imageLink == null && w == null) {
                    throw new ApiException(ApiException.BAD_PARAM, "请上传作品图片");
                }
                if (w == null) {
                    w = new ResumeStore.Work();
                }
                w.worksName = worksName;
                w.worksLink = emptyToNull(req.str("worksLink"));
                w.descText = req.str("descText");
                if (imageLink != null) {
                    w.imageLink = imageLink;
                }
                return w;
            }
        });

        // 技能标签：一个逗号分隔的字符串
        server.route("/resume/v3/getSkill", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return resumes.resume(store.requireUser(req).userId).skillLabel;
            }
        });
        server.route("/resume/v3/postSkill", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Resume r = resumes.resume(store.requireUser(req).userId);
                r.skillLabel = join(labels(req.str("labelName")));
                return r.skillLabel;
            }
        });
        server.route("/resume/getRecommendSkill", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.recommendSkills(store.requireUser(req));
            }
        });

        // 视频简历
        server.route("/resume/getVideoResume", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Resume r = resumes.resume(store.requireUser(req).userId);
                List<ResumeStore.Video> list = new ArrayList<ResumeStore.Video>(r.videos);
                java.util.Collections.reverse(list);
                JsonObject o = new JsonObject();
                o.add("videoResumes", server.gson.toJsonTree(list));
                return o;
            }
        });
        server.route("/resume/addVedio", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                return api.addVideo(u, req);
            }
        });
        // 设为当前简历
        server.route("/resume/postVideo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                ResumeStore.Resume r = resumes.resume(u.userId);
                ResumeStore.Video v = api.video(r, req.requireLong("id"));
                if (v.status == 2) {
                    throw new ApiException(ApiException.BAD_PARAM, "视频未通过审核，不能设为当前简历");
                }
                for (ResumeStore.Video other : r.videos) {
                    other.selected = other == v ? 1 : 0;
                }
                api.updateVideoStatus(u);
                return v;
            }
        });
        server.route("/resume/removeVideo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                ResumeStore.Resume r = resumes.resume(u.userId);
                r.videos.remove(api.video(r, req.requireLong("id")));
                api.updateVideoStatus(u);
                return true;
            }
        });

        // 视频脚本 (an id of 0 names a new one)
        api.part("/resume/getVideoLRC", "/resume/postVideoLRC", null, new Part<ResumeStore.Script>("脚本不存在") {
            @Override
            List<ResumeStore.Script> list(ResumeStore.Resume r) {
                return r.scripts;
            }

            @Override
            Long id(Request req) throws ApiException {
                Long id = req.lng("id");
                return id != null && id != 0 ? id : null;
            }

            @Override
            ResumeStore.Script save(ResumeStore.Script s, Request req) throws ApiException {
                String lrcName = req.requireStr("lrcName");
                String lrcUrl = req.requireStr("lrcUrl");
                Long speed = req.lng("speed");
                if (speed != null && (speed < 0 || speed > 2)) {
                    throw new ApiException(ApiException.BAD_PARAM, "语速错误");
                }
                if (s == null) {
                    s = new ResumeStore.Script();
                }
                s.lrcName = lrcName;
                s.lrcUrl = lrcUrl;
                s.speed = speed == null ? 0 : speed.intValue();
                Long templetId = req.lng("templetId");
                s.templetId = templetId == null ? 0 : templetId;
                return s;
            }
        });
        server.route("/resume/removeVideoLRC", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Resume r = resumes.resume(store.requireUser(req).userId);
                if (!remove(r.scripts, req.requireLong("id"))) {
                    throw new ApiException(ApiException.NOT_FOUND, "脚本不存在");
                }
                return true;
            }
        });

        // 谁不可见（屏蔽公司）
        server.route("/resume/getPingbiCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.elements(resumes.resume(store.requireUser(req).userId).blocked);
            }
        });
        server.route("/resume/pingbiCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Resume r = resumes.resume(store.requireUser(req).userId);
                String name = req.requireStr("companyName");
                Long id = req.lng("id");
                ResumeStore.Blocked b = id == null ? null : find(r.blocked, id, "屏蔽的公司不存在");
                for (ResumeStore.Blocked other : r.blocked) {
                    if (other != b && other.companyName.equals(name)) {
                        throw new ApiException(ApiException.BAD_PARAM, "关键词重复");
                    }
                }
                if (b == null) {
                    if (r.blocked.size() >= MAX_BLOCKED) {
                        throw new ApiException(ApiException.BAD_PARAM, "不可见最多为十个");
                    }
                    b = new ResumeStore.Blocked();
                    b.id = store.newId();
                    r.blocked.add(b);
                }
                b.companyName = name;
                return b;
            }
        });
        server.route("/resume/removePingbiCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                long id = req.requireLong("id");
                ResumeStore.Resume r = resumes.find(req.lng("userId"));
                if (r != null && remove(r.blocked, id)) {
                    return true;
                }
                for (ResumeStore.Resume other : resumes.resumes.values()) {
                    if (remove(other.blocked, id)) {
                        return true;
                    }
                }
                throw new ApiException(ApiException.NOT_FOUND, "屏蔽的公司不存在");
            }
        });

        // 隐藏简历 (1 企业看不到视频简历) 与 禁止分享 (1 企业不能分享)
        server.route("/resume/hideResume", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                u.hideResume = flag(req, "hideResume");
                return u.hideResume;
            }
        });
        server.route("/resume/shareOff", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                u.shareOff = flag(req, "shareOff") == 1;
                return u.shareOff;
            }
        });

        // 刷新简历：每天一次
        server.route("/resume/isShowRefresh", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return !refreshedToday(resumes.resume(store.requireUser(req).userId));
            }
        });
        server.route("/resume/refresh", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                ResumeStore.Resume r = resumes.resume(store.requireUser(req).userId);
                if (refreshedToday(r)) {
                    throw new ApiException(ApiException.BAD_PARAM, "今天已经刷新过简历了");
                }
                r.refreshTime = System.currentTimeMillis();
                return ResumeStore.time(r.refreshTime);
            }
        });

        server.route("/resume/noviceTask", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.noviceTask(store.requireUser(req));
            }
        });

        server.route("/setting/feedback", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = store.requireUser(req);
                ResumeStore.Feedback f = new ResumeStore.Feedback();
                f.id = store.newId();
                f.userId = u.userId;
                f.feedbackClass = req.str("feedbackClass");
                f.feedbackContent = req.requireStr("feedbackContent");
                f.contactWay = emptyToNull(req.str("contactWay"));
                f.time = System.currentTimeMillis();
                resumes.feedback.add(f);
                return f.id;
            }
        });
    }

    /** ResumeBean: the user's info and every resume part; a company sees no video when hidden. */
    private JsonObject fullResume(Store.User u, Request req) {
        ResumeStore.Resume r = resumes.resume(u.userId);
        JsonObject o = new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("userName", u.userName);
        info.addProperty("avatarUrl", u.avatarUrl);
        info.addProperty("gender", u.gender);
        info.addProperty("genderName", u.genderName);
        info.addProperty("birthday", u.birthday);
        if (u.cityName != null) {
            info.add("city", server.gson.toJsonTree(new ResumeStore.City(
                    u.cityId == null ? null : String.valueOf(u.cityId), u.cityName)));
        }
        info.addProperty("edu", u.edu);
        info.addProperty("workExp", u.workExp);
        info.addProperty("email", u.email);
        info.addProperty("introduction", u.introduction);
        o.add("userInfo", info);
        ResumeStore.Video video = r.currentVideo();
        boolean own = store.usersByToken(req.pushToken).contains(u);
        if (video != null && (own || u.hideResume != 1)) {
            o.add("videoResume", server.gson.toJsonTree(video));
        }
        o.add("workHistoryList", server.gson.toJsonTree(r.workHistory));
        if (r.intention != null) {
            o.add("jobIntension", server.gson.toJsonTree(r.intention));
        }
        o.add("educationBackList", server.gson.toJsonTree(r.educations));
        o.add("projectList", server.gson.toJsonTree(r.projects));
        o.addProperty("skillLabel", r.skillLabel);
        o.add("worksShowList", server.gson.toJsonTree(r.works));
        return o;
    }

    private ResumeStore.Intention postIntention(ResumeStore.Resume r, Request req) throws ApiException {
        String positionName = req.requireStr("positionName");
        String jobPositionId = req.id("jobPositionId");
        String jobPositionName = dict.name("positions", jobPositionId);
        if (jobPositionName == null) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择你期望的职位类型");
        }
        Long wp = req.lng("wpropertyId");
        if (wp == null || wp < 0 || wp >= WPROPERTY.length) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择你期望的工作方式");
        }
        String cityId = req.id("cityId");
        String cityName = dict.name("areas", cityId);
        if (cityName == null) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择你期望的城市");
        }
        String hopeSalaryId = req.id("hopeSalaryId");
        String hopeSalary = dict.name("hopeSalaries", hopeSalaryId);
        if (hopeSalary == null) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择你期望的薪水");
        }
        ResumeStore.Intention in = new ResumeStore.Intention();
        in.jobPositionId = Long.valueOf(jobPositionId);
        in.jobPositionName = jobPositionName;
        in.positionName = positionName;
        in.wpropertyId = String.valueOf(wp);
        in.wproperty = WPROPERTY[wp.intValue()];
        in.hopeCity = new ResumeStore.City(cityId, cityName);
        in.hopeSalaryId = hopeSalaryId;
        in.hopeSalary = hopeSalary;
        in.descText = emptyToNull(req.str("descText"));
        r.intention = in;
        return in;
    }

    /** Adds an uploaded video and audits it: its video and cover must be in the video bucket. */
    private ResumeStore.Video addVideo(Store.User u, Request req) throws ApiException {
        String videoUrl = req.requireStr("videoUrl");
        // the app uploads the video as <name>.mp4 and names it without the suffix
        if (server.files.get(VIDEO_BUCKET, videoUrl) == null && server.files.get(VIDEO_BUCKET, videoUrl + ".mp4") != null) {
            videoUrl = videoUrl + ".mp4";
        }
        ResumeStore.Video v = new ResumeStore.Video();
        v.videoId = (int) store.newId();
        v.videoUrl = videoUrl;
        v.coverUrl = emptyToNull(req.str("backUrl"));
        String size = req.str("videoSize");
        v.videoSize = size == null || size.isEmpty() ? 0 : Double.parseDouble(size);
        Long seconds = req.lng("videoTime");
        v.videoTime = String.valueOf(seconds == null ? 0 : seconds);
        v.uploaded = System.currentTimeMillis();
        v.uploadTime = ResumeStore.time(v.uploaded);
        FileStore.StoredFile file = server.files.get(VIDEO_BUCKET, videoUrl);
        if (file == null) {
            v.status = 2;
            v.reason = "视频文件未上传";
        } else if (v.coverUrl == null || server.files.get(VIDEO_BUCKET, v.coverUrl) == null) {
            v.status = 2;
            v.reason = "视频封面未上传";
        } else {
            v.status = 1;
            if (v.videoSize <= 0) {
                v.videoSize = file.bytes.length;
            }
        }
        v.auditingTime = ResumeStore.time(System.currentTimeMillis());
        resumes.resume(u.userId).videos.add(v);
        updateVideoStatus(u);
        return v;
    }

    private ResumeStore.Video video(ResumeStore.Resume r, long id) throws ApiException {
        for (ResumeStore.Video v : r.videos) {
            if (v.videoId == id) {
                return v;
            }
        }
        throw new ApiException(ApiException.NOT_FOUND, "视频简历不存在");
    }

    /** videoStatus 1: the user has a current video resume that passed the audit. */
    void updateVideoStatus(Store.User u) {
        ResumeStore.Video v = resumes.currentVideo(u.userId);
        u.videoStatus = v != null && v.status == 1 ? 1 : 0;
    }

    /**
     * Skills to pick from: the labels other seekers use most who want the same kind of position,
     * then the positions next to the user's intended one in the position tree, then the labels
     * all seekers use most; the user's own labels are left out.
     */
    private String recommendSkills(Store.User u) {
        ResumeStore.Resume own = resumes.resume(u.userId);
        Set<String> mine = new LinkedHashSet<String>(labels(own.skillLabel));
        Long wanted = own.intention != null ? own.intention.jobPositionId : u.positionId;
        String wantedParent = wanted == null ? null : parentId(dict, "positions", String.valueOf(wanted));

        Map<String, Integer> near = new LinkedHashMap<String, Integer>();
        Map<String, Integer> all = new LinkedHashMap<String, Integer>();
        for (ResumeStore.Resume r : resumes.resumes.values()) {
            if (r == own) {
                continue;
            }
            Store.User other = store.user(r.userId);
            Long theirs = r.intention != null ? r.intention.jobPositionId : other == null ? null : other.positionId;
            boolean same = wantedParent != null && theirs != null
                    && wantedParent.equals(parentId(dict, "positions", String.valueOf(theirs)));
            for (String label : labels(r.skillLabel)) {
                count(all, label);
                if (same) {
                    count(near, label);
                }
            }
        }
        Set<String> out = new LinkedHashSet<String>();
        addByCount(out, near, mine);
        if (wantedParent != null) {
            JsonObject parent = dict.byId("positions", wantedParent);
            for (JsonElement e : parent.getAsJsonArray("children")) {
                String name = e.getAsJsonObject().get("name").getAsString();
                if (!mine.contains(name)) {
                    out.add(name);
                }
            }
        }
        addByCount(out, all, mine);
        if (out.isEmpty()) {
            // nobody to learn from yet: the kinds of position there are
            for (JsonElement top : dict.list("positions")) {
                for (JsonElement e : top.getAsJsonObject().getAsJsonArray("children")) {
                    String name = e.getAsJsonObject().get("name").getAsString();
                    if (!mine.contains(name)) {
                        out.add(name);
                    }
                }
            }
        }
        List<String> list = new ArrayList<String>(out);
        return join(list.size() > MAX_SKILLS ? list.subList(0, MAX_SKILLS) : list);
    }

    /** The id of the node above the one with this id in the list's tree, or null. */
    static String parentId(Dictionaries dict, String list, String id) {
        for (JsonElement top : dict.list(list)) {
            String found = parentIn(top.getAsJsonObject(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String parentIn(JsonObject node, String id) {
        for (JsonElement e : node.getAsJsonArray("children")) {
            JsonObject child = e.getAsJsonObject();
            if (id.equals(child.get("id").getAsString())) {
                return node.get("id").getAsString();
            }
            String below = parentIn(child, id);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    private static void count(Map<String, Integer> counts, String label) {
        Integer n = counts.get(label);
        counts.put(label, n == null ? 1 : n + 1);
    }

    private static void addByCount(Set<String> out, Map<String, Integer> counts, Set<String> skip) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        for (Map.Entry<String, Integer> e : entries) {
            if (!skip.contains(e.getKey())) {
                out.add(e.getKey());
            }
        }
    }

    /**
     * NewUserTaskBean: which resume tasks are done, the daily self-recommendations (three, one
     * more per task done) and those left today, and the friends invited.
     */
    private JsonObject noviceTask(Store.User u) {
        ResumeStore.Resume r = resumes.resume(u.userId);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", notEmpty(u.avatarUrl));
        o.addProperty("baseInfo", ResumeStore.baseInfoDone(u));
        o.addProperty("works", !r.workHistory.isEmpty());
        o.addProperty("edu", !r.educations.isEmpty());
        o.addProperty("intention", r.intention != null);
        o.addProperty("skill", notEmpty(r.skillLabel));
        o.addProperty("projectExp", !r.projects.isEmpty());
        o.addProperty("worksShow", !r.works.isEmpty());
        int limit = resumes.recommendLimit(u.userId);
        o.addProperty("upperLimitNum", limit);
        o.addProperty("superLimitNum", ResumeStore.BASE_RECOMMEND + ResumeStore.TASKS);
        o.addProperty("curNum", Math.max(0, limit - InterviewStore.of(store).recommendedToday(u.userId)));
        // friends who registered through the seeker's share link: the share page is outside this
        // back end, so no registration is ever credited to a seeker
        int inviteNum = 0;
        o.addProperty("inviteNum", inviteNum);
        o.addProperty("inviteLimitNum", INVITE_LIMIT);
        o.addProperty("invite", inviteNum >= INVITE_LIMIT);
        return o;
    }

    /** {elements: list} */
    private JsonObject elements(List<?> list) {
        JsonObject o = new JsonObject();
        o.add("elements", server.gson.toJsonTree(list));
        return o;
    }

    /** A resume part kept as a list of records with ids (education, work history, ...). */
    private abstract static class Part<T> {
        /** the message when the record named by id is not there */
        final String missing;

        Part(String missing) {
            this.missing = missing;
        }

        abstract List<T> list(ResumeStore.Resume r);

        /** The id of the record the request saves; null for a new one. */
        Long id(Request req) throws ApiException {
            return req.lng("id");
        }

        /** Checks the request, then fills its fields into record (a new one when null) and returns it. */
        abstract T save(T record, Request req) throws ApiException;
    }

    /**
     * The paths of a resume part: get answers the user's records as {elements}, post saves the
     * record the request names (a new one gets an id and joins the list) and answers it, remove
     * (when given) takes the record with the id out of whichever resume holds it.
     */
    private <T> void part(String get, String post, String remove, final Part<T> part) {
        server.route(get, new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return elements(part.list(resumes.resume(store.requireUser(req).userId)));
            }
        });
        server.route(post, new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                List<T> list = part.list(resumes.resume(store.requireUser(req).userId));
                Long id = part.id(req);
                T old = id == null ? null : find(list, id, part.missing);
                T saved = part.save(old, req);
                if (saved != old) {
                    setId(saved, store.newId());
                    list.add(saved);
                }
                return saved;
            }
        });
        if (remove == null) {
            return;
        }
        server.route(remove, new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                long id = req.requireLong("id");
                for (ResumeStore.Resume r : resumes.resumes.values()) {
                    if (remove(part.list(r), id)) {
                        return true;
                    }
                }
                throw new ApiException(ApiException.NOT_FOUND, part.missing);
            }
        });
    }

    private static boolean refreshedToday(ResumeStore.Resume r) {
        return r.refreshTime > 0
                && ResumeStore.day(r.refreshTime).equals(ResumeStore.day(System.currentTimeMillis()));
    }

    private static int flag(Request req, String key) throws ApiException {
        long v = req.requireLong(key);
        if (v != 0 && v != 1) {
            throw new ApiException(ApiException.BAD_PARAM, "参数" + key + "错误");
        }
        return (int) v;
    }

    /** The labels of a comma separated text, trimmed, without empty ones or repeats. */
    static List<String> labels(String text) {
        Set<String> set = new LinkedHashSet<String>();
        if (text != null) {
            for (String s : text.split("[,，]")) {
                s = s.trim();
                if (!s.isEmpty()) {
                    set.add(s);
                }
            }
        }
        return new ArrayList<String>(set);
    }

    static String join(List<String> labels) {
        StringBuilder sb = new StringBuilder();
        for (String s : labels) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** The record with this id in the list (records have a public id field). */
    private static <T> T find(List<T> list, long id, String missing) throws ApiException {
        for (T t : list) {
            if (idOf(t) == id) {
                return t;
            }
        }
        throw new ApiException(ApiException.NOT_FOUND, missing);
    }

    private static <T> boolean remove(List<T> list, long id) {
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (idOf(it.next()) == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static long idOf(Object record) {
        try {
            return record.getClass().getField("id").getLong(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object record, long id) {
        try {
            record.getClass().getField("id").setLong(record, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
