/* Stand-in for the app's back end (API stand-in): the job seekers' records, kept in memory next to
 * Store (one ResumeStore per Store, ResumeStore.of(store)). Each seeker's Resume holds the job
 * intention, education, work history, projects, skill labels, works shown, video resumes, video
 * scripts (LRC), blocked company names and the last refresh time; beside them the seekers' job
 * collections, the companies' views of seekers (/user/browseUser), the seekers' views of
 * companies' positions, and feedback. Field names are the JSON keys of the answers (transient
 * fields stay inside). Other areas read these public members (e.g. talent lists read a seeker's
 * current video and intention, and hidesFrom for blocked companies). */
package api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResumeStore {

    /** A city as {id, name}. */
    public static class City {
        public String id;
        public String name;

        City(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** 求职意向. wpropertyId is the index of 全职/兼职/实习 as a numeric string. */
    public static class Intention {
        public Long jobPositionId;
        public String jobPositionName;
        public String positionName;
        public String wpropertyId;
        public String wproperty;
        public City hopeCity;
        public String hopeSalaryId;
        public String hopeSalary;
        public String descText;
    }

    /** 教育经历. */
    public static class Education {
        public long id;
        public String schoolName;
        public String majorName;
        public String xueLi;
        public String xueLiId;
        public String graduationDate;
    }

    /** 工作经历. */
    public static class WorkHistory {
        public long id;
        public String companyName;
        public String positionName;
        public String beginDate;
        public String endDate;
        public String descText;
    }

    /** 项目经历. */
    public static class Project {
        public long id;
        public String projectName;
        public String projectLink;
        public String duty;
        public String beginDate;
        public String endDate;
        public String descText;
    }

    /** 作品展示; imageLink is the image's file name. */
    public static class Work {
        public long id;
        public String worksName;
        public String worksLink;
        public String descText;
        public String imageLink;
    }

    /**
     * 视频简历. status 0 审核中, 1 已通过, 2 未通过 (reason); selected 1 = the current video resume;
     * videoUrl and coverUrl are file names in the file store's video bucket; watched counts the
     * companies' views while it was the current one.
     */
    public static class Video {
        public int videoId;
        public int selected;
        public String videoUrl;
        public String coverUrl;
        public double videoSize;
        public String videoTime;
        public String uploadTime;
        public String auditingTime;
        public int status;
        public String reason;
        public int watched;
        public transient long uploaded;
    }

    /** 视频脚本 (LRC file name in the file store, speed 0/1/2). */
    public static class Script {
        public long id;
        public String lrcName;
        public String lrcUrl;
        public int speed;
        public transient long templetId;
    }

    /** A company name the seeker's resume is hidden from (谁不可见). */
    public static class Blocked {
        public long id;
        public String companyName;
    }

    /** One seeker's resume parts. */
    public static class Resume {
        public final Long userId;
        public Intention intention;
        public final List<Education> educations = new ArrayList<Education>();
        public final List<WorkHistory> workHistory = new ArrayList<WorkHistory>();
        public final List<Project> projects = new ArrayList<Project>();
        /** skill labels, comma separated ("" when none) */
        public String skillLabel = "";
        public final List<Work> works = new ArrayList<Work>();
        public final List<Video> videos = new ArrayList<Video>();
        public final List<Script> scripts = new ArrayList<Script>();
        public final List<Blocked> blocked = new ArrayList<Blocked>();
        /** when the seeker last refreshed the resume (/resume/refresh), ms; 0 never */
        public long refreshTime;

        Resume(Long userId) {
            this.userId = userId;
        }

        /** The current video resume (selected), or null. */
        public Video currentVideo() {
            for (Video v : videos) {
                if (v.selected == 1) {
                    return v;
                }
            }
            return null;
        }
    }

    /** A job collected by a seeker. */
    public static class Collection {
        public long id;
        public Long userId;
        public Long positionId;
        public Long companyId;
        public long time;
    }

    /** A company user's view of a seeker's (video) resume. */
    public static class Browse {
        public long id;
        public Long fromUserId;
        public Long toUserId;
        public Long companyId;
        public long time;
    }

    /** A seeker's view of a company's position (job detail). */
    public static class PositionView {
        public long id;
        public Long userId;
        public Long companyId;
        public Long positionId;
        public long time;
    }

    /** 意见反馈. */
    public static class Feedback {
        public long id;
        public Long userId;
        public String feedbackClass;
        public String feedbackContent;
        public String contactWay;
        public long time;
    }

    /** Self-recommendations a seeker may make a day without any novice task done. */
    public static final int BASE_RECOMMEND = 3;
    /** The novice tasks that each add one self-recommendation a day. */
    public static final int TASKS = 8;

    private static final Map<Store, ResumeStore> STORES = new IdentityHashMap<Store, ResumeStore>();

    /** The seekers' records that belong to this store. */
    public static ResumeStore of(Store store) {
        synchronized (STORES) {
            ResumeStore rs = STORES.get(store);
            if (rs == null) {
                rs = new ResumeStore(store);
                STORES.put(store, rs);
            }
            return rs;
        }
    }

    public final Store store;
    public final Map<Long, Resume> resumes = new LinkedHashMap<Long, Resume>();
    public final List<Collection> collections = new ArrayList<Collection>();
    public final List<Browse> browses = new ArrayList<Browse>();
    public final List<PositionView> positionViews = new ArrayList<PositionView>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();

    private ResumeStore(Store store) {
        this.store = store;
    }

    /** The user's resume, made empty on first use. */
    public Resume resume(Long userId) {
        Resume r = resumes.get(userId);
        if (r == null) {
            r = new Resume(userId);
            resumes.put(userId, r);
        }
        return r;
    }

    /** The user's resume, or null when nothing was saved yet. */
    public Resume find(Long userId) {
        return userId == null ? null : resumes.get(userId);
    }

    /** The user's current video resume, or null. */
    public Video currentVideo(Long userId) {
        Resume r = find(userId);
        return r == null ? null : r.currentVideo();
    }

    /** True when the seeker hides the resume from this company (its name contains a blocked name). */
    public boolean hidesFrom(Long userId, String companyName) {
        Resume r = find(userId);
        if (r == null || companyName == null) {
            return false;
        }
        for (Blocked b : r.blocked) {
            if (!b.companyName.isEmpty() && companyName.contains(b.companyName)) {
                return true;
            }
        }
        return false;
    }

    /** The seeker's collection of the position, or null. */
    public Collection collection(Long userId, Long positionId) {
        for (Collection c : collections) {
            if (c.userId != null && c.userId.equals(userId) && c.positionId != null && c.positionId.equals(positionId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Self-recommendations (自荐) the seeker may make a day: BASE_RECOMMEND, one more per novice
     * task done (avatar, base info, work history, education, intention, skills, projects, works).
     */
    public int recommendLimit(Long userId) {
        Store.User u = store.user(userId);
        Resume r = find(userId);
        int n = BASE_RECOMMEND;
        if (u != null) {
            if (u.avatarUrl != null && !u.avatarUrl.isEmpty()) {
                n++;
            }
            if (baseInfoDone(u)) {
                n++;
            }
        }
        if (r != null) {
            boolean[] done = {!r.workHistory.isEmpty(), !r.educations.isEmpty(), r.intention != null,
                    !r.skillLabel.isEmpty(), !r.projects.isEmpty(), !r.works.isEmpty()};
            for (boolean d : done) {
                if (d) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The base info task: name, gender, birthday, city, education and work years filled in. */
    public static boolean baseInfoDone(Store.User u) {
        String[] fields = {u.userName, u.gender, u.birthday, u.cityName, u.eduId, u.workExpId};
        for (String f : fields) {
            if (f == null || f.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Time as the app shows it, e.g. "2018-06-01 14:30". */
    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** The day of a time, e.g. "2018-06-01". */
    public static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }
}
