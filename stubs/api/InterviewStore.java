/* Stand-in for the app's back end (API stand-in): the interview records, kept in memory next to
 * Store (one InterviewStore per Store, InterviewStore.of(store)). A Record is one seeker and one
 * company position: invited by the company (sendInvite, inviteTalents) or recommended by the
 * seeker (自荐, csendInvite); its Rounds are the interview rounds (面试轮次, the app's
 * InterviewProcess, with the room of each round) and it may end in an Offer. Beside the records:
 * the invite codes of outside candidates (Store.newInvite) and the record each belongs to, and per
 * user the system messages (/message/getList) and the badges of the app's pages (AppPage names;
 * rows are record or position ids). Other areas add messages and badges through addMessage /
 * addBadge and read the records through the public members. Handlers run one at a time
 * (ApiServer locks the store), so nothing here is synchronized. */
package api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InterviewStore {

    /* Round status (InterviewProcess.status): 0-3 as comm.ProessStatus, the others close the record. */
    public static final int WAIT_ACCEPT = 0;
    public static final int WAIT_INTERVIEW = 1;
    public static final int INTERVIEWING = 2;
    public static final int END = 3;
    /** 人才拒绝了邀请 */
    public static final int REJECTED = 6;
    /** 人才取消了自荐 */
    public static final int CANCELLED = 9;
    /** 超时未答复 */
    public static final int EXPIRED = 10;
    /** 企业拒绝了自荐 */
    public static final int DECLINED = 11;
    /** 面试时间已过而未进行 */
    public static final int MISSED = 12;

    /* Round and record results (resultStatus). */
    public static final int NO_RESULT = -1;
    public static final int NOT_PASS = 0;
    public static final int PASS = 1;
    public static final int OFFER = 2;
    public static final int PENDING = 3;

    /* Offer status: -1 待答复 as the app reads it. */
    public static final int OFFER_WAIT = -1;
    public static final int OFFER_REJECTED = 0;
    public static final int OFFER_ACCEPTED = 1;
    public static final int OFFER_EXPIRED = 2;

    /** Time to answer an invitation or a self-recommendation. */
    public static final long ANSWER_TIME = 72L * 3600 * 1000;
    /** Length of an interview (and of a time period), minutes; InterviewInfo.invalidTime. */
    public static final int INTERVIEW_MINUTES = 60;
    /** Work hours of a company that has set none. */
    public static final String DEFAULT_BEGIN = "09:00";
    public static final String DEFAULT_END = "18:00";

    /* The app's page names (comm.AppPage) of the badge tree. */
    public static final String PAGE_MESSAGE = "消息";
    public static final String PAGE_ME = "我";
    public static final String PAGE_ME_CHILDREN = "我的";
    public static final String PAGE_INTERVIEW_STATUS = "面试状态";
    public static final String PAGE_SYS_MSG = "系统消息";
    public static final String PAGE_WHO_SEE_ME = "谁看过我";
    public static final String PAGE_ENTRY = "入职记录";
    public static final String PAGE_SELL_ONESELF = "我的自荐";
    public static final String PAGE_INVITED = "收到的邀请";
    public static final String PAGE_RESUME = "我的简历";
    public static final String PAGE_WHO_NOT_LET = "屏蔽公司";
    public static final String PAGE_JOB_COLLECTION = "职位收藏";
    public static final String PAGE_RENCAI_COLLECTION = "人才收藏";
    public static final String PAGE_JOB_MNG = "职位管理";
    public static final String PAGE_VIEWER_MNG = "面试官管理";
    public static final String PAGE_COMPANY_AUTH = "企业认证";

    /** The room of one round: who is in it, the call, the talk time. */
    public static class Room {
        public long id;
        public boolean userIn;
        public boolean viewerIn;
        public boolean calling;
        public long callStarted;
        /** when both sides came to be in the room, 0 while not */
        public long bothSince;
        /** seconds both sides have been in the room, up to bothSince */
        public long videoSeconds;
        public boolean ended;
        public long beginAt;
        public long endAt;
        /** the interviewer who ended the interview */
        public Long endedBy;
    }

    /** One interview round (the app's InterviewProcess). */
    public static class Round {
        public long id;
        /** the interviewer (面试官); null until one is chosen */
        public Long interviewerId;
        /** "yyyy-MM-dd" and "HH:mm", null until set */
        public String date;
        public String time;
        public int grade;
        public String comment;
        public int resultStatus = NO_RESULT;
        public int status = WAIT_ACCEPT;
        public long created;
        public final Room room = new Room();
    }

    /** An offer (the app's Offer). */
    public static class Offer {
        public long offerId;
        public long recordId;
        public Long userId;
        public Long hrUserId;
        public String positionName;
        public String entryTime;
        public String invalidTime;
        public String salaryId;
        public String welfare;
        public String companyAddress;
        public String entryDesc;
        public int status = OFFER_WAIT;
        public long sent;
        public long answered;
    }

    /** One interview record: a seeker and a company position. */
    public static class Record {
        public long recordId;
        /** the seeker (人才) */
        public Long userId;
        public Long companyId;
        public Long positionId;
        /** the company user in charge (HR): who sends the offer */
        public Long hrUserId;
        /** true: the seeker recommended himself (自荐); false: the company invited him */
        public boolean bySeeker;
        public final List<Round> rounds = new ArrayList<Round>();
        public int resultStatus = NO_RESULT;
        public Offer offer;
        /** the invite code of an outside candidate, null for others */
        public String inviteCode;
        /** the company put the self-recommended seeker into its talent collection */
        public boolean collected;
        public long created;
        /** bumped on every change: lists show the latest first and page by it */
        public long sortKey;

        public Round last() {
            return rounds.get(rounds.size() - 1);
        }

        public Round round(Long processId) {
            if (processId != null) {
                for (Round r : rounds) {
                    if (r.id == processId) {
                        return r;
                    }
                }
            }
            return last();
        }

        /** Nothing more can happen: refused, cancelled, expired, not passed or offer answered. */
        public boolean closed() {
            Round r = last();
            if (r.status >= REJECTED || r.resultStatus == NOT_PASS) {
                return true;
            }
            return offer != null && offer.status != OFFER_WAIT;
        }
    }

    /** A system message (the app's MessageBean). */
    public static class Message {
        public long id;
        public Long userId;
        public String title;
        public String content;
        public String avatarUrl;
        public long time;
    }

    private static final Map<Store, InterviewStore> STORES = new IdentityHashMap<Store, InterviewStore>();

    /** The interview records that belong to this store. */
    public static InterviewStore of(Store store) {
        synchronized (STORES) {
            InterviewStore is = STORES.get(store);
            if (is == null) {
                is = new InterviewStore(store);
                STORES.put(store, is);
            }
            return is;
        }
    }

    public final Store store;
    public final Map<Long, Record> records = new LinkedHashMap<Long, Record>();
    /** invite code -> record id */
    public final Map<String, Long> inviteRecords = new HashMap<String, Long>();
    public final List<Message> messages = new ArrayList<Message>();
    /** user id -> page name -> row id -> count */
    private final Map<Long, Map<String, LinkedHashMap<String, Integer>>> badges =
            new HashMap<Long, Map<String, LinkedHashMap<String, Integer>>>();
    /** company users who have seen the self-recommendation deck once (its guide layer) */
    public final List<Long> deckSeen = new ArrayList<Long>();
    private long nextSortKey = 1;

    private InterviewStore(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ records

    public Record record(Long recordId) {
        return recordId == null ? null : records.get(recordId);
    }

    public Record recordByInviteCode(String inviteCode) {
        return inviteCode == null ? null : record(inviteRecords.get(inviteCode));
    }

    /** A new record with its first round, both kept. */
    public Record newRecord(Long userId, Long companyId, Long positionId, Long hrUserId, boolean bySeeker) {
        Record rec = new Record();
        rec.recordId = store.newId();
        rec.userId = userId;
        rec.companyId = companyId;
        rec.positionId = positionId;
        rec.hrUserId = hrUserId;
        rec.bySeeker = bySeeker;
        rec.created = System.currentTimeMillis();
        newRound(rec);
        records.put(rec.recordId, rec);
        touch(rec);
        return rec;
    }

    public Round newRound(Record rec) {
        Round r = new Round();
        r.id = store.newId();
        r.room.id = store.newId();
        r.created = System.currentTimeMillis();
        rec.rounds.add(r);
        return r;
    }

    /** Marks the record changed (latest first in the lists). */
    public void touch(Record rec) {
        rec.sortKey = nextSortKey++;
    }

    /** An open record of this seeker for this position, or null. */
    public Record openRecord(Long userId, Long positionId, Boolean bySeeker) {
        for (Record rec : records.values()) {
            refresh(rec);
            if (eq(rec.userId, userId) && eq(rec.positionId, positionId) && !rec.closed()
                    && (bySeeker == null || rec.bySeeker == bySeeker)) {
                return rec;
            }
        }
        return null;
    }

    /** True when the seeker has an open self-recommendation for the position (hasSendInterview). */
    public boolean hasRecommended(Long userId, Long positionId) {
        return openRecord(userId, positionId, Boolean.TRUE) != null;
    }

    /** Self-recommendations the seeker made today. */
    public int recommendedToday(Long userId) {
        String today = day(System.currentTimeMillis());
        int n = 0;
        for (Record rec : records.values()) {
            if (rec.bySeeker && eq(rec.userId, userId) && today.equals(day(rec.created))) {
                n++;
            }
        }
        return n;
    }

    /** Records of the seeker (自荐 when bySeeker, 邀请 otherwise). */
    public List<Record> seekerRecords(Long userId, Boolean bySeeker) {
        List<Record> list = new ArrayList<Record>();
        for (Record rec : records.values()) {
            if (eq(rec.userId, userId) && (bySeeker == null || rec.bySeeker == bySeeker)) {
                list.add(rec);
            }
        }
        return list;
    }

    /** Records of the company (自荐 when bySeeker, 邀请 otherwise). */
    public List<Record> companyRecords(Long companyId, Boolean bySeeker) {
        List<Record> list = new ArrayList<Record>();
        for (Record rec : records.values()) {
            if (eq(rec.companyId, companyId) && (bySeeker == null || rec.bySeeker == bySeeker)) {
                list.add(rec);
            }
        }
        return list;
    }

    /**
     * True when the user would be in the record's invite-code login with an interview accepted
     * (UserApi's /user/v3/invite/login answers it as acceptView).
     */
    public boolean acceptView(String inviteCode) {
        Record rec = recordByInviteCode(inviteCode);
        if (rec == null) {
            return false;
        }
        refresh(rec);
        for (Round r : rec.rounds) {
            if (r.status >= WAIT_INTERVIEW && r.status <= END) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the passing of time: an unanswered invitation expires, an interview whose time went
     * by is over (or missed when nobody came), an unanswered offer expires.
     */
    public void refresh(Record rec) {
        long now = System.currentTimeMillis();
        Round r = rec.last();
        if (r.status == WAIT_ACCEPT && (now > r.created + ANSWER_TIME || (r.room.endAt > 0 && now > r.room.endAt))) {
            r.status = EXPIRED;
            touch(rec);
        } else if ((r.status == WAIT_INTERVIEW || r.status == INTERVIEWING) && r.room.endAt > 0 && now > r.room.endAt) {
            closeRoom(r, r.room.endAt);
            if (r.status == INTERVIEWING || r.room.videoSeconds > 0) {
                r.status = END;
            } else {
                r.status = MISSED;
            }
            touch(rec);
        }
        Offer o = rec.offer;
        if (o != null && o.status == OFFER_WAIT && o.invalidTime != null) {
            long until = parse("yyyy-MM-dd HH:mm:ss", o.invalidTime.trim() + (o.invalidTime.trim().length() <= 10 ? " 23:59:59" : ""));
            if (until > 0 && now > until) {
                o.status = OFFER_EXPIRED;
                touch(rec);
            }
        }
    }

    /** Sets the round's interview time and its room's time window. */
    public void schedule(Round r, String date, String time) {
        r.date = date;
        r.time = time;
        long begin = parse("yyyy-MM-dd HH:mm", date + " " + time);
        r.room.beginAt = begin;
        r.room.endAt = begin + INTERVIEW_MINUTES * 60L * 1000;
    }

    /** Ends the talk time of the room at time now. */
    public void closeRoom(Round r, long now) {
        Room room = r.room;
        if (room.bothSince > 0) {
            room.videoSeconds += Math.max(0, (now - room.bothSince) / 1000);
            room.bothSince = 0;
        }
        room.userIn = false;
        room.viewerIn = false;
        room.calling = false;
    }

    /** The round of another record that already holds this interviewer at this date and time. */
    public Round booked(Long interviewerId, String date, String time, Record except) {
        if (interviewerId == null) {
            return null;
        }
        for (Record rec : records.values()) {
            if (rec == except) {
                continue;
            }
            refresh(rec);
            for (Round r : rec.rounds) {
                if (eq(r.interviewerId, interviewerId) && date.equals(r.date) && time.equals(r.time)
                        && r.status <= INTERVIEWING) {
                    return r;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ messages and badges

    /** Adds a system message for the user (and its badge on 系统消息). */
    public Message addMessage(Long userId, String title, String content, String avatarUrl) {
        if (userId == null) {
            return null;
        }
        Message m = new Message();
        m.id = store.newId();
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.avatarUrl = avatarUrl;
        m.time = System.currentTimeMillis();
        messages.add(m);
        addBadge(userId, PAGE_SYS_MSG, String.valueOf(m.id));
        return m;
    }

    /** The user's messages, latest first. */
    public List<Message> messagesOf(Long userId) {
        List<Message> list = new ArrayList<Message>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (eq(messages.get(i).userId, userId)) {
                list.add(messages.get(i));
            }
        }
        return list;
    }

    /** One more badge on the row (a record, a position ...) of the user's page. */
    public void addBadge(Long userId, String pageName, String rowId) {
        if (userId == null) {
            return;
        }
        LinkedHashMap<String, Integer> rows = rows(userId, pageName, true);
        String key = rowId == null ? "" : rowId;
        Integer n = rows.get(key);
        rows.put(key, n == null ? 1 : n + 1);
    }

    /** Clears the row of the user's page, or the whole page when rowId is null. */
    public boolean readBadge(Long userId, String pageName, String rowId) {
        LinkedHashMap<String, Integer> rows = rows(userId, pageName, false);
        if (rows == null) {
            return false;
        }
        if (rowId == null) {
            boolean had = !rows.isEmpty();
            rows.clear();
            return had;
        }
        return rows.remove(rowId) != null;
    }

    /** The page's rows (row id -> count), never null. */
    public LinkedHashMap<String, Integer> badgeRows(Long userId, String pageName) {
        LinkedHashMap<String, Integer> rows = rows(userId, pageName, false);
        return rows == null ? new LinkedHashMap<String, Integer>() : rows;
    }

    /** The page's badge number: its rows' counts, or its children's numbers added up. */
    public int badgeNumber(Long userId, String pageName) {
        String[] children = children(pageName);
        int n = 0;
        if (children != null) {
            for (String c : children) {
                n += badgeNumber(userId, c);
            }
            return n;
        }
        for (Integer c : badgeRows(userId, pageName).values()) {
            n += c;
        }
        return n;
    }

    /** The pages under a page (the app asks for 我 as 我的), or null for a page without any. */
    public static String[] children(String pageName) {
        if (PAGE_MESSAGE.equals(pageName)) {
            return new String[]{PAGE_INTERVIEW_STATUS, PAGE_SYS_MSG, PAGE_WHO_SEE_ME, PAGE_ENTRY};
        }
        if (PAGE_ME.equals(pageName) || PAGE_ME_CHILDREN.equals(pageName)) {
            return new String[]{PAGE_RESUME, PAGE_WHO_NOT_LET, PAGE_JOB_COLLECTION, PAGE_RENCAI_COLLECTION,
                    PAGE_JOB_MNG, PAGE_VIEWER_MNG, PAGE_COMPANY_AUTH};
        }
        if (PAGE_INTERVIEW_STATUS.equals(pageName)) {
            return new String[]{PAGE_SELL_ONESELF, PAGE_INVITED};
        }
        return null;
    }

    private LinkedHashMap<String, Integer> rows(Long userId, String pageName, boolean create) {
        Map<String, LinkedHashMap<String, Integer>> pages = badges.get(userId);
        if (pages == null) {
            if (!create) {
                return null;
            }
            pages = new HashMap<String, LinkedHashMap<String, Integer>>();
            badges.put(userId, pages);
        }
        LinkedHashMap<String, Integer> rows = pages.get(pageName);
        if (rows == null && create) {
            rows = new LinkedHashMap<String, Integer>();
            pages.put(pageName, rows);
        }
        return rows;
    }

    // ------------------------------------------------------------------ helpers

    public static boolean eq(Long a, Long b) {
        return a != null && a.equals(b);
    }

    public static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    public static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** The time in ms, or 0 when the text does not match the pattern. */
    public static long parse(String pattern, String text) {
        if (text == null) {
            return 0;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
