/* Stand-in for the app's back end (API stand-in): the companies' records beside Store's companies
 * (one JobStore per Store, JobStore.of(store)): the positions they publish (audited at save,
 * expired releaseTime days after publishing, removed ones kept for history), their staff (the
 * users whose companyId is the company; the company's userId is the administrator, roleId 1), and
 * the talent they looked at and collected. Other areas read these public members, e.g.
 * job(id) and view(job, viewer) for a position as the app's JobPositionBean reads it, staff(...)
 * and staffView(...) for interviewers. */
package api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class JobStore {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** 职位状态 as the app shows it (SortAdapter, JobDetailActivity). */
    public static final int AUDITING = 0;
    public static final int PASSED = 1;
    public static final int NOT_PASS = 2;
    public static final int EXPIRED = 3;

    /** 员工角色: 1 企业管理员（认证企业的用户）, 2 面试官. */
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_VIEWER = 2;

    /** A published position. positionId is the position tree's leaf (职位分类). */
    public static class Job {
        public long id;
        public Long companyId;
        /** the staff member who published it */
        public Long creatorId;
        public Long positionId;
        public String jobCategoryName;
        public String positionName;
        public Long cityId;
        public String cityName;
        public String jobDesc;
        public String wpropertyId;
        public String wproperty;
        public String salaryId;
        public String salaryDesc;
        public String eduId;
        public String edu;
        public String workExpId;
        public String workExp;
        /** comma separated */
        public String positionLabel;
        /** days it stays published */
        public int releaseTime;
        /** AUDITING, PASSED or NOT_PASS; EXPIRED is worked out by status(job) */
        public int status;
        public String reason;
        public long createTime;
        public long modifyTime;
        /** when the audit passed; 0 before */
        public long publishTime;
        public boolean removed;
    }

    /** A talent (job seeker) a company collected. */
    public static class Collection {
        public long id;
        public Long companyId;
        public Long userId;
        public long time;
    }

    /** A company's last look at a talent's video resume (/browse/browseRencai). */
    public static class Browse {
        public long id;
        public Long companyId;
        public Long userId;
        public int times;
        public long time;
    }

    private static final Map<Store, JobStore> STORES = new IdentityHashMap<Store, JobStore>();

    /** The company records that belong to this store. */
    public static JobStore of(Store store) {
        synchronized (STORES) {
            JobStore js = STORES.get(store);
            if (js == null) {
                js = new JobStore(store);
                STORES.put(store, js);
            }
            return js;
        }
    }

    public final Store store;
    public final List<Job> jobs = new ArrayList<Job>();
    public final List<Collection> collections = new ArrayList<Collection>();
    public final List<Browse> browses = new ArrayList<Browse>();

    private JobStore(Store store) {
        this.store = store;
    }

    /** The position with this id (also a removed one, for history), or null. */
    public Job job(Long id) {
        if (id == null) {
            return null;
        }
        for (Job j : jobs) {
            if (j.id == id) {
                return j;
            }
        }
        return null;
    }

    /** The status as the app shows it: a passed position past its release days is EXPIRED. */
    public static int status(Job j) {
        if (j.status == PASSED && System.currentTimeMillis() > expiry(j)) {
            return EXPIRED;
        }
        return j.status;
    }

    /** When the position stops being published (ms); 0 when it never was. */
    public static long expiry(Job j) {
        return j.publishTime == 0 ? 0 : j.publishTime + j.releaseTime * DAY;
    }

    /** True when seekers see the position: passed, not expired, and its company passed too. */
    public boolean published(Job j) {
        Store.Company c = store.company(j.companyId);
        return !j.removed && status(j) == PASSED && c != null && c.companyStatus == 2;
    }

    /** The company's positions (not removed), newest first. */
    public List<Job> jobsOf(Long companyId) {
        List<Job> list = new ArrayList<Job>();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (!j.removed && j.companyId != null && j.companyId.equals(companyId)) {
                list.add(j);
            }
        }
        return list;
    }

    /** All published positions, newest published first. */
    public List<Job> publishedJobs() {
        List<Job> list = new ArrayList<Job>();
        for (Job j : jobs) {
            if (published(j)) {
                list.add(j);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Job>() {
            @Override
            public int compare(Job a, Job b) {
                if (a.publishTime != b.publishTime) {
                    return a.publishTime > b.publishTime ? -1 : 1;
                }
                return a.id > b.id ? -1 : a.id == b.id ? 0 : 1;
            }
        });
        return list;
    }

    /** The company's staff: its administrator first, then the others in the order they joined. */
    public List<Store.User> staff(Long companyId) {
        List<Store.User> list = new ArrayList<Store.User>();
        Store.Company c = store.company(companyId);
        if (c == null) {
            return list;
        }
        Store.User admin = store.user(c.userId);
        if (admin != null && companyId.equals(admin.companyId)) {
            list.add(admin);
        }
        for (Store.User u : store.users.values()) {
            if (u != admin && companyId.equals(u.companyId)) {
                list.add(u);
            }
        }
        return list;
    }

    public int roleId(Store.User u) {
        Store.Company c = store.company(u.companyId);
        return c != null && c.userId != null && c.userId.equals(u.userId) ? ROLE_ADMIN : ROLE_VIEWER;
    }

    /** A staff member as the app reads it (InterviewerBean; every text key present). */
    public JsonObject staffView(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("companyId", u.companyId);
        o.addProperty("userName", text(u.userName));
        o.addProperty("mobile", text(u.mobile));
        o.addProperty("positionName", text(u.positionName));
        o.addProperty("avatarUrl", u.avatarUrl);
        o.addProperty("roleId", roleId(u));
        return o;
    }

    /** The company's collection of the talent, or null. */
    public Collection collection(Long companyId, Long userId) {
        for (Collection c : collections) {
            if (c.companyId != null && c.companyId.equals(companyId) && c.userId != null && c.userId.equals(userId)) {
                return c;
            }
        }
        return null;
    }

    public Browse browse(Long companyId, Long userId) {
        for (Browse b : browses) {
            if (b.companyId != null && b.companyId.equals(companyId) && b.userId != null && b.userId.equals(userId)) {
                return b;
            }
        }
        return null;
    }

    /**
     * The position as the app reads it (JobPositionBean, HomeJobBean.ElementsEntity), with its
     * company's details; viewerUserId (a seeker, may be null) fills hashPostCollection and
     * collectionId from the seeker's job collections and recommendOneself from the seeker's open
     * self-recommendation (InterviewStore).
     */
    public JsonObject view(Job j, Long viewerUserId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", j.id);
        o.addProperty("primaryId", j.id);
        o.addProperty("companyId", j.companyId);
        o.addProperty("creator", j.creatorId);
        o.addProperty("creatorId", j.companyId);
        o.addProperty("positionId", j.positionId);
        o.addProperty("jobCategoryName", j.jobCategoryName);
        o.addProperty("positionName", j.positionName);
        o.addProperty("cityId", j.cityId);
        o.addProperty("cityName", j.cityName);
        o.addProperty("jobDesc", j.jobDesc);
        o.addProperty("wpropertyId", j.wpropertyId);
        o.addProperty("wproperty", j.wproperty);
        o.addProperty("salaryId", j.salaryId);
        o.addProperty("salaryDesc", j.salaryDesc);
        o.addProperty("eduId", j.eduId);
        o.addProperty("edu", j.edu);
        o.addProperty("workExpId", j.workExpId);
        o.addProperty("workExp", j.workExp);
        o.addProperty("positionLabel", j.positionLabel);
        o.addProperty("releaseTime", String.valueOf(j.releaseTime));
        int status = status(j);
        o.addProperty("status", status);
        o.addProperty("publish", published(j) ? 1 : 0);
        o.addProperty("reason", j.reason);
        o.addProperty("createTime", ResumeStore.time(j.createTime));
        o.addProperty("modifyTime", ResumeStore.time(j.modifyTime));
        if (j.publishTime != 0) {
            o.addProperty("validityDate", ResumeStore.day(expiry(j)));
        }
        o.addProperty("sortKey", j.publishTime != 0 ? j.publishTime : j.createTime);
        o.addProperty("reqKey", reqKey(j.publishTime != 0 ? j.publishTime : j.createTime, j.id));
        Store.Company c = store.company(j.companyId);
        if (c != null) {
            o.addProperty("companyName", c.companyName);
            o.addProperty("logoUrl", c.logoUrl);
            o.addProperty("welfare", c.welfare);
            o.addProperty("jobIndustry", c.jobIndustry);
            o.addProperty("property", c.property);
            o.addProperty("ranges", c.ranges);
            o.addProperty("companyProperty", c.property);
            o.addProperty("companyRanges", c.ranges);
            o.addProperty("address", c.address);
        }
        boolean collected = false;
        boolean recommended = false;
        if (viewerUserId != null) {
            ResumeStore.Collection col = ResumeStore.of(store).collection(viewerUserId, j.id);
            if (col != null) {
                collected = true;
                o.addProperty("collectionId", col.id);
            }
            recommended = InterviewStore.of(store).hasRecommended(viewerUserId, j.id);
        }
        o.addProperty("hashPostCollection", collected);
        o.addProperty("recommendOneself", recommended);
        return o;
    }

    /** A paging key: ordering is by sortKey, then id, both descending. */
    public static String reqKey(long sortKey, long id) {
        return sortKey + "_" + id;
    }

    static String text(String s) {
        return s == null ? "" : s;
    }
}
