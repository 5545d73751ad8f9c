/* Stand-in for the app's back end (API stand-in): the recruiting paths. A company's staff publish
 * positions (/companyJob/save, audited at save: they pass when the company passed its audit) and
 * remove them; seekers and companies list, search and open the published ones (JobPositionBean,
 * PageRespDto pages) with categories, autocomplete and recommended labels worked out from the
 * records. Companies list and search talent (seekers with a current video resume that passed,
 * shown unless hidden: hideResume or the company blocked in the resume; LookingForRencai), look at
 * them (/browse/browseRencai) and collect them. Pages follow the app's cursor: pullType 0 starts
 * over, pullType 1 continues after the element whose reqKey is sent ("<sortKey>_<id>", newest
 * first); pageSize when sent, else PAGE_SIZE. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobApi {

    static final int PAGE_SIZE = 10;
    /** suggestions at most (autocomplete, recommended labels) */
    static final int MAX_SUGGESTIONS = 10;
    static final int MAX_LABELS = 5;

    private final ApiServer server;
    private final Store store;
    private final Dictionaries dict;
    private final JobStore jobs;
    private final ResumeStore resumes;

    private JobApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        this.dict = server.dictionaries;
        this.jobs = JobStore.of(server.store);
        this.resumes = ResumeStore.of(server.store);
    }

    static void register(ApiServer server) {
        final JobApi api = new JobApi(server);
        final Store store = server.store;
        final JobStore jobs = api.jobs;

        // 发布或修改职位；data 为该职位
        server.route("/companyJob/save", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return jobs.view(api.save(req), null);
            }
        });
        server.route("/companyJob/remove", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                JobStore.Job j = api.companyJob(req);
                j.removed = true;
                j.modifyTime = System.currentTimeMillis();
                return true;
            }
        });
        // 职位详情（企业自己的职位任何状态都能看）
        server.route("/companyJob/getCompanyJobPosition", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                JobStore.Job j = jobs.job(req.requireLong("id"));
                Long companyId = req.lng("companyId");
                if (j == null || j.removed || (companyId != null && companyId > 0 && !companyId.equals(j.companyId))) {
                    throw new ApiException(ApiException.NOT_FOUND, "职位不存在");
                }
                return jobs.view(j, req.lng("userId"));
            }
        });
        // 企业在招职位（可按职位分类）；elements 在招，expires 已失效
        server.route("/companyJob/findPublishJobByCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Long companyId = req.requireLong("companyId");
                Long categoryId = req.lng("jobCategoryId");
                JsonArray elements = new JsonArray();
                JsonArray expires = new JsonArray();
                List<JobStore.Job> own = jobs.jobsOf(companyId);
                for (JobStore.Job j : own) {
                    if (categoryId != null && categoryId > 0 && !categoryId.equals(j.positionId)) {
                        continue;
                    }
                    if (jobs.published(j)) {
                        elements.add(jobs.view(j, req.lng("userId")));
                    } else if (JobStore.status(j) == JobStore.EXPIRED) {
                        expires.add(jobs.view(j, req.lng("userId")));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("elements", elements);
                o.add("expires", expires);
                o.addProperty("isPublishJob", !own.isEmpty());
                return o;
            }
        });
        // 企业在招职位的分类 [{id, positionName}]
        server.route("/companyJob/getJobCategoryByCompany", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Map<Long, String> categories = new LinkedHashMap<Long, String>();
                for (JobStore.Job j : jobs.jobsOf(req.requireLong("companyId"))) {
                    if (jobs.published(j) && !categories.containsKey(j.positionId)) {
                        categories.put(j.positionId, j.jobCategoryName);
                    }
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, String> e : categories.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.getKey());
                    o.addProperty("positionName", e.getValue());
                    list.add(o);
                }
                return list;
            }
        });
        // 搜索职位（求职者）
        server.route("/companyJob/getPublishJob", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.searchJobs(req);
            }
        });
        // 职位名联想 [{positionName}]
        server.route("/companyJob/getAutocompletePost", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                String key = req.str("searchKey");
                String city = req.str("cityName");
                List<String> names = new ArrayList<String>();
                for (JobStore.Job j : jobs.publishedJobs()) {
                    if (isEmpty(city) || city.equals(j.cityName)) {
                        names.add(j.positionName);
                        names.add(j.jobCategoryName);
                    }
                }
                return api.suggestions(key, names);
            }
        });
        // 推荐的职位标签，逗号分隔（无可推荐时无 data）
        server.route("/companyJob/getRecommendLabel", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                return api.recommendLabels(req.id("jobCategoryId"));
            }
        });

        // 人才列表（首页视频简历）
        server.route("/user/findUserList", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = store.company(req.lng("companyId"));
                Long positionId = req.lng("positionId");
                List<Item> items = new ArrayList<Item>();
                for (Store.User u : api.talents(c)) {
                    if (positionId == null || positionId <= 0 || positionId.equals(api.positionOf(u))) {
                        items.add(api.talentItem(u, c));
                    }
                }
                return pageDto(page(items, req));
            }
        });
        // 搜索人才：data 为人才列表
        server.route("/user/queryRencai", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = store.company(req.lng("companyId"));
                String key = req.str("searchKey");
                String city = req.str("cityName");
                List<Item> items = new ArrayList<Item>();
                for (Store.User u : api.talents(c)) {
                    if ((isEmpty(city) || api.cities(u).contains(city)) && (isEmpty(key) || api.matches(u, key))) {
                        items.add(api.talentItem(u, c));
                    }
                }
                return page(items, req);
            }
        });
        // 人才的职位名联想 [{positionName}]
        server.route("/user/getAutocompletePost", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                String city = req.str("cityName");
                List<String> names = new ArrayList<String>();
                for (Store.User u : api.talents(null)) {
                    if (isEmpty(city) || api.cities(u).contains(city)) {
                        names.addAll(api.positionNames(u));
                    }
                }
                return api.suggestions(req.str("searchKey"), names);
            }
        });

        // 企业看过人才的视频简历
        server.route("/browse/browseRencai", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                Store.User u = api.requireTalent(req);
                JobStore.Browse b = jobs.browse(c.companyId, u.userId);
                if (b == null) {
                    b = new JobStore.Browse();
                    b.id = store.newId();
                    b.companyId = c.companyId;
                    b.userId = u.userId;
                    jobs.browses.add(b);
                }
                b.times++;
                b.time = System.currentTimeMillis();
                return b.times;
            }
        });
        server.route("/browse/hasRencaiCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                return jobs.collection(c.companyId, api.requireTalent(req).userId) != null;
            }
        });
        // 收藏或取消收藏（切换）；data 为收藏的 id，取消时无
        server.route("/browse/rencaiCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                Store.User u = api.requireTalent(req);
                JobStore.Collection col = jobs.collection(c.companyId, u.userId);
                if (col != null) {
                    jobs.collections.remove(col);
                    return null;
                }
                col = new JobStore.Collection();
                col.id = store.newId();
                col.companyId = c.companyId;
                col.userId = u.userId;
                col.time = System.currentTimeMillis();
                jobs.collections.add(col);
                return col.id;
            }
        });
        server.route("/browse/revRencaiCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                JobStore.Collection col = jobs.collection(c.companyId, req.requireLong("userId"));
                if (col == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "未收藏该人才");
                }
                jobs.collections.remove(col);
                return true;
            }
        });
        // 企业收藏的人才
        server.route("/browse/getRencaiCollection", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                List<Item> items = new ArrayList<Item>();
                for (JobStore.Collection col : jobs.collections) {
                    Item item = api.listedTalent(c, col.companyId, col.userId, col.time, col.id);
                    if (item != null) {
                        items.add(item);
                    }
                }
                return pageDto(page(items, req));
            }
        });
        // 企业看过的简历；videoUploadTime 为查看时间（列表显示"查看时间"）
        server.route("/browse/getBrowseRencai", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.Company c = api.requireCompany(req);
                List<Item> items = new ArrayList<Item>();
                for (JobStore.Browse b : jobs.browses) {
                    Item item = api.listedTalent(c, b.companyId, b.userId, b.time, b.id);
                    if (item != null) {
                        item.view.addProperty("videoUploadTime", ResumeStore.time(b.time));
                        items.add(item);
                    }
                }
                return pageDto(page(items, req));
            }
        });
    }

    // ---------------------------------------------------------------- positions

    private Store.Company requireCompany(Request req) throws ApiException {
        Store.Company c = store.company(req.lng("companyId"));
        if (c == null) {
            throw new ApiException(ApiException.NOT_FOUND, "企业不存在");
        }
        return c;
    }

    /** The company's (not removed) position named by data.id. */
    private JobStore.Job companyJob(Request req) throws ApiException {
        Store.Company c = requireCompany(req);
        JobStore.Job j = jobs.job(req.requireLong("id"));
        if (j == null || j.removed || !c.companyId.equals(j.companyId)) {
            throw new ApiException(ApiException.NOT_FOUND, "职位不存在");
        }
        return j;
    }

    private JobStore.Job save(Request req) throws ApiException {
        Store.Company c = requireCompany(req);
        Store.User u = store.requireUser(req);
        if (!c.companyId.equals(u.companyId)) {
            throw new ApiException(ApiException.BAD_PARAM, "您不是该企业的员工");
        }
        JobStore.Job j = null;
        if (req.lng("id") != null) {
            j = companyJob(req);
        }
        String positionId = req.id("positionId");
        String category = required(dict.name("positions", positionId), "请选择职位分类");
        if (dict.byId("positions", positionId).getAsJsonArray("children").size() > 0) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择职位分类");
        }
        String positionName = required(emptyToNull(req.str("positionName")), "请填写职位名称");
        Long wp = req.lng("wpropertyId");
        if (wp == null || wp < 0 || wp >= ResumeApi.WPROPERTY.length) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择工作性质");
        }
        String cityId = req.id("cityId");
        String cityName = required(dict.name("areas", cityId), "请选择所在城市");
        String eduId = req.id("eduId");
        String edu = required(dict.name("education", eduId), "请选择最高学历");
        String workExpId = req.id("workExpId");
        String workExp = required(dict.name("workExp", workExpId), "请选择工作年限");
        String salaryId = req.id("salaryId");
        String salary = required(dict.name("hopeSalaries", salaryId), "请选择待遇说明");
        List<String> labels = labels(req.str("positionLabel"));
        if (labels.isEmpty()) {
            throw new ApiException(ApiException.BAD_PARAM, "请完善职位标签");
        }
        if (labels.size() > MAX_LABELS) {
            throw new ApiException(ApiException.BAD_PARAM, "最多添加" + MAX_LABELS + "个职位标签");
        }
        Long days = req.lng("releaseTime");
        if (days == null || days <= 0 || days > 365) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择职位发布时长");
        }
        String jobDesc = required(emptyToNull(req.str("jobDesc")), "请填写职位描述");
        if (jobDesc.length() < 10) {
            throw new ApiException(ApiException.BAD_PARAM, "职位描述不能少于10个字");
        }

        long now = System.currentTimeMillis();
        if (j == null) {
            j = new JobStore.Job();
            j.id = store.newId();
            j.companyId = c.companyId;
            j.creatorId = u.userId;
            j.createTime = now;
            jobs.jobs.add(j);
        }
        j.positionId = Long.valueOf(positionId);
        j.jobCategoryName = category;
        j.positionName = positionName;
        j.wpropertyId = String.valueOf(wp);
        j.wproperty = ResumeApi.WPROPERTY[wp.intValue()];
        j.cityId = Long.valueOf(cityId);
        j.cityName = cityName;
        j.eduId = eduId;
        j.edu = edu;
        j.workExpId = workExpId;
        j.workExp = workExp;
        j.salaryId = salaryId;
        j.salaryDesc = salary;
        j.positionLabel = join(labels);
        j.releaseTime = days.intValue();
        j.jobDesc = jobDesc;
        j.modifyTime = now;
        // 审核：企业通过认证的职位即发布，发布时长从此刻算起
        if (c.companyStatus == 2) {
            j.status = JobStore.PASSED;
            j.reason = null;
            j.publishTime = now;
        } else {
            j.status = JobStore.NOT_PASS;
            j.reason = "企业尚未通过认证";
            j.publishTime = 0;
        }
        return j;
    }

    /** Published positions matching the filters the app sends, a page of them. */
    private JsonObject searchJobs(Request req) throws ApiException {
        String city = req.str("cityName");
        String cityId = req.id("cityId");
        String category = req.id("positionId");
        if ("0".equals(category)) {
            category = null;
        }
        String workExpId = req.id("workExpId");
        String key = req.str("searchKey");
        Long viewer = req.lng("userId");
        List<Item> items = new ArrayList<Item>();
        for (JobStore.Job j : jobs.publishedJobs()) {
            if (!isEmpty(city) && !city.equals(j.cityName)) {
                continue;
            }
            if (cityId != null && !cityId.equals(String.valueOf(j.cityId))) {
                continue;
            }
            if (category != null && !ancestors("positions", String.valueOf(j.positionId)).contains(category)) {
                continue;
            }
            if (workExpId != null && !workExpId.equals(j.workExpId)) {
                continue;
            }
            if (!isEmpty(key) && !jobMatches(j, key)) {
                continue;
            }
            items.add(new Item(j.publishTime, j.id, jobs.view(j, viewer)));
        }
        return pageDto(page(items, req));
    }

    private boolean jobMatches(JobStore.Job j, String key) {
        Store.Company c = store.company(j.companyId);
        String[] texts = {j.positionName, j.jobCategoryName, j.positionLabel,
                c == null ? null : c.companyName, c == null ? null : c.shortName};
        return containsAny(texts, key);
    }

    /**
     * Labels for a position category: those used most by positions of the category, then of its
     * neighbours in the position tree, then the skills of seekers who want such positions, then
     * the neighbouring categories' names. Null when the category is unknown.
     */
    private String recommendLabels(String categoryId) {
        if (categoryId == null || dict.byId("positions", categoryId) == null) {
            return null;
        }
        List<String> path = ancestors("positions", categoryId);
        String parent = path.size() > 1 ? path.get(path.size() - 2) : null;
        Map<String, Integer> same = new LinkedHashMap<String, Integer>();
        Map<String, Integer> near = new LinkedHashMap<String, Integer>();
        Map<String, Integer> skills = new LinkedHashMap<String, Integer>();
        for (JobStore.Job j : jobs.jobs) {
            if (j.removed) {
                continue;
            }
            String id = String.valueOf(j.positionId);
            Map<String, Integer> into = id.equals(categoryId) ? same
                    : parent != null && ancestors("positions", id).contains(parent) ? near : null;
            if (into != null) {
                for (String label : labels(j.positionLabel)) {
                    count(into, label);
                }
            }
        }
        for (ResumeStore.Resume r : resumes.resumes.values()) {
            if (r.intention != null && r.intention.jobPositionId != null
                    && parent != null && ancestors("positions", String.valueOf(r.intention.jobPositionId)).contains(parent)) {
                for (String label : labels(r.skillLabel)) {
                    count(skills, label);
                }
            }
        }
        Set<String> result = new LinkedHashSet<String>();
        addByCount(result, same);
        addByCount(result, near);
        addByCount(result, skills);
        if (parent != null) {
            for (JsonElement e : dict.byId("positions", parent).getAsJsonArray("children")) {
                result.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        List<String> list = new ArrayList<String>(result);
        return list.isEmpty() ? null : join(list.subList(0, Math.min(list.size(), MAX_SUGGESTIONS)));
    }

    // ---------------------------------------------------------------- talent

    /** A seeker companies may see: a current video resume that passed, resume not hidden from c. */
    private boolean visible(Store.User u, Store.Company c) {
        if (u.userType != 0 || u.roleSelected == 2 || u.companyId != null || u.hideResume == 1) {
            return false;
        }
        if (c != null && (resumes.hidesFrom(u.userId, c.companyName) || resumes.hidesFrom(u.userId, c.shortName))) {
            return false;
        }
        return true;
    }

    /** The talents c may see with a current passed video resume (c null: any company). */
    private List<Store.User> talents(Store.Company c) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User u : store.users.values()) {
            ResumeStore.Video v = resumes.currentVideo(u.userId);
            if (v != null && v.status == 1 && visible(u, c)) {
                list.add(u);
            }
        }
        return list;
    }

    private Store.User requireTalent(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        if (u.userType != 0 || u.companyId != null) {
            throw new ApiException(ApiException.NOT_FOUND, "人才不存在");
        }
        return u;
    }

    /** The position category the seeker wants (intention first). */
    private Long positionOf(Store.User u) {
        ResumeStore.Resume r = resumes.find(u.userId);
        if (r != null && r.intention != null && r.intention.jobPositionId != null) {
            return r.intention.jobPositionId;
        }
        return u.positionId;
    }

    private Set<String> cities(Store.User u) {
        Set<String> set = new LinkedHashSet<String>();
        ResumeStore.Resume r = resumes.find(u.userId);
        if (r != null && r.intention != null && r.intention.hopeCity != null) {
            set.add(r.intention.hopeCity.name);
        }
        if (u.cityName != null) {
            set.add(u.cityName);
        }
        return set;
    }

    private List<String> positionNames(Store.User u) {
        List<String> names = new ArrayList<String>();
        ResumeStore.Resume r = resumes.find(u.userId);
        if (r != null && r.intention != null) {
            names.add(r.intention.positionName);
            names.add(r.intention.jobPositionName);
        }
        names.add(u.positionName);
        return names;
    }

    private boolean matches(Store.User u, String key) {
        List<String> texts = positionNames(u);
        texts.add(u.userName);
        texts.add(u.introduction);
        ResumeStore.Resume r = resumes.find(u.userId);
        if (r != null) {
            texts.add(r.skillLabel);
            for (ResumeStore.WorkHistory w : r.workHistory) {
                texts.add(w.positionName);
            }
        }
        return containsAny(texts.toArray(new String[0]), key);
    }

    /** The talent as the app reads it (LookingForRencai), sorted by video upload or refresh. */
    private Item talentItem(Store.User u, Store.Company c) {
        ResumeStore.Resume r = resumes.find(u.userId);
        ResumeStore.Video v = r == null ? null : r.currentVideo();
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("primaryId", u.userId);
        o.addProperty("userName", u.userName);
        o.addProperty("gender", u.gender);
        o.addProperty("avatarUrl", u.avatarUrl);
        o.addProperty("introduction", u.introduction);
        o.addProperty("workExpId", u.workExpId);
        o.addProperty("workExp", u.workExp);
        o.addProperty("shareOff", u.shareOff);
        o.addProperty("selfPositionName", u.positionName);
        Long positionId = positionOf(u);
        o.addProperty("positionId", positionId);
        String positionName = u.positionName;
        if (r != null && r.intention != null) {
            positionName = r.intention.positionName != null ? r.intention.positionName : r.intention.jobPositionName;
        }
        o.addProperty("positionName", positionName);
        long sortKey = 0;
        if (r != null) {
            if (!r.workHistory.isEmpty()) {
                o.addProperty("lastPositionName", r.workHistory.get(r.workHistory.size() - 1).positionName);
            }
            o.addProperty("projectExp", r.projects.size());
            o.addProperty("worksShowNum", r.works.size());
            o.addProperty("workHisNum", r.workHistory.size());
            sortKey = r.refreshTime;
        }
        if (v != null) {
            o.addProperty("videoUrl", v.videoUrl);
            o.addProperty("backUrl", v.coverUrl);
            o.addProperty("videoUploadTime", v.uploadTime);
            o.addProperty("watched", v.watched);
            sortKey = Math.max(sortKey, v.uploaded);
        }
        JobStore.Collection col = c == null ? null : jobs.collection(c.companyId, u.userId);
        o.addProperty("hasCollection", col != null);
        if (col != null) {
            o.addProperty("collectionId", col.id);
        }
        return new Item(sortKey, u.userId, o);
    }

    /**
     * The talent on one of company c's own lists (collected, looked at: the entry's company, user,
     * time and id), sorted by the entry; null when the entry is another company's or the talent
     * is not to be shown.
     */
    private Item listedTalent(Store.Company c, Long companyId, Long userId, long time, long id) {
        Store.User u = store.user(userId);
        if (!companyId.equals(c.companyId) || u == null || !visible(u, c)) {
            return null;
        }
        Item item = talentItem(u, c);
        item.sortKey = time;
        item.id = id;
        return item;
    }

    // ---------------------------------------------------------------- pages and helpers

    /** One element of a list with its place in the order (newest first). */
    static class Item {
        long sortKey;
        long id;
        JsonObject view;

        Item(long sortKey, long id, JsonObject view) {
            this.sortKey = sortKey;
            this.id = id;
            this.view = view;
        }
    }

    /** The page the request asks for, each element with its sortKey and reqKey. */
    static JsonArray page(List<Item> items, Request req) throws ApiException {
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                if (a.sortKey != b.sortKey) {
                    return a.sortKey > b.sortKey ? -1 : 1;
                }
                return a.id > b.id ? -1 : a.id == b.id ? 0 : 1;
            }
        });
        Long pullType = req.lng("pullType");
        String reqKey = req.str("reqKey");
        long[] cursor = null;
        if (pullType != null && pullType == 1 && !isEmpty(reqKey) && !"null".equals(reqKey)) {
            String[] parts = reqKey.split("_");
            try {
                cursor = new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
            } catch (RuntimeException e) {
                throw new ApiException(ApiException.BAD_PARAM, "参数reqKey格式错误");
            }
        }
        Long size = req.lng("pageSize");
        int pageSize = size == null || size <= 0 ? PAGE_SIZE : size.intValue();
        JsonArray page = new JsonArray();
        for (Item item : items) {
            if (page.size() == pageSize) {
                break;
            }
            if (cursor != null && !(item.sortKey < cursor[0] || (item.sortKey == cursor[0] && item.id < cursor[1]))) {
                continue;
            }
            item.view.addProperty("sortKey", item.sortKey);
            item.view.addProperty("reqKey", JobStore.reqKey(item.sortKey, item.id));
            page.add(item.view);
        }
        return page;
    }

    /** PageRespDto {elements, expires}. */
    static JsonObject pageDto(JsonArray elements) {
        JsonObject o = new JsonObject();
        o.add("elements", elements);
        o.add("expires", new JsonArray());
        return o;
    }

    /**
     * [{positionName}]: the names containing key, those from the records first (most used), then
     * the position tree's; none for an empty key.
     */
    private JsonArray suggestions(String key, List<String> names) {
        JsonArray list = new JsonArray();
        if (isEmpty(key)) {
            return list;
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String name : names) {
            if (name != null && contains(name, key)) {
                count(counts, name);
            }
        }
        Set<String> result = new LinkedHashSet<String>();
        addByCount(result, counts);
        addTreeNames(result, dict.list("positions"), key);
        for (String name : result) {
            if (list.size() == MAX_SUGGESTIONS) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("positionName", name);
            list.add(o);
        }
        return list;
    }

    private static void addTreeNames(Set<String> into, JsonArray nodes, String key) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonArray children = node.getAsJsonArray("children");
            if (children.size() == 0) {
                String name = node.get("name").getAsString();
                if (contains(name, key)) {
                    into.add(name);
                }
            } else {
                addTreeNames(into, children, key);
            }
        }
    }

    /** The ids from the tree's root down to the node with this id; empty when unknown. */
    private List<String> ancestors(String list, String id) {
        List<String> path = new ArrayList<String>();
        findPath(dict.list(list), id, path);
        return path;
    }

    private static boolean findPath(JsonArray nodes, String id, List<String> path) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            String nodeId = node.get("id").getAsString();
            path.add(nodeId);
            if (nodeId.equals(id) || findPath(node.getAsJsonArray("children"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static void count(Map<String, Integer> counts, String label) {
        Integer n = counts.get(label);
        counts.put(label, n == null ? 1 : n + 1);
    }

    /** Adds the keys, most counted first (ties in first-seen order). */
    private static void addByCount(Set<String> into, Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        for (Map.Entry<String, Integer> e : entries) {
            into.add(e.getKey());
        }
    }

    private static List<String> labels(String text) {
        List<String> list = new ArrayList<String>();
        if (text != null) {
            for (String s : text.split("[,，]")) {
                s = s.trim();
                if (!s.isEmpty() && !list.contains(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }

    private static boolean containsAny(String[] texts, String key) {
        for (String t : texts) {
            if (t != null && contains(t, key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String key) {
        return text.toLowerCase().contains(key.trim().toLowerCase());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String required(String value, String message) throws ApiException {
        if (value == null) {
            throw new ApiException(ApiException.BAD_PARAM, message);
        }
        return value;
    }
}
