/* Stand-in for the app's back end (API stand-in): the message paths (/message/*, also
 * "/message//getCurPageBadge" with the double slash as the app writes it). Each user's system
 * messages (MessageBean pages, latest first, reqKey = message id) and the badges of the app's
 * pages (SysMessage {pageName, badgeNumber, badgeRows [{key: count, val: row id}]}) come from
 * InterviewStore, where the interview events put them; a company's look at a seeker's resume
 * (ResumeStore's browses) becomes a message and a 谁看过我 badge for the seeker when he next asks.
 * Badge tree: 消息 (面试状态 (我的自荐, 收到的邀请), 系统消息, 谁看过我, 入职记录) and 我 (asked as
 * 我的: 我的简历, 屏蔽公司, 职位收藏, 人才收藏, 职位管理, 面试官管理, 企业认证); a page's number is its
 * rows' counts or its children's numbers added up. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {

    static final int PAGE_SIZE = 10;

    private final Store store;
    private final InterviewStore is;
    private final ResumeStore resumes;
    /** the browses already turned into messages */
    private final Set<Long> browsesSeen = new HashSet<Long>();

    private MessageApi(ApiServer server) {
        this.store = server.store;
        this.is = InterviewStore.of(server.store);
        this.resumes = ResumeStore.of(server.store);
    }

    static void register(ApiServer server) {
        final MessageApi api = new MessageApi(server);

        server.route("/message/getList", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = api.user(req);
                return api.messages(u, req);
            }
        });
        // data: 该界面下各子界面的角标（界面顺序同 App）
        server.route("/message/getPageBadge", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = api.user(req);
                String[] children = InterviewStore.children(req.requireStr("pageName"));
                JsonArray list = new JsonArray();
                if (children != null) {
                    for (String page : children) {
                        list.add(api.badge(u.userId, page));
                    }
                }
                return list;
            }
        });
        // data: 底部标签“消息”“我”的角标
        server.route("/message/getRootPageBadge", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = api.user(req);
                JsonArray list = new JsonArray();
                list.add(api.badge(u.userId, InterviewStore.PAGE_MESSAGE));
                list.add(api.badge(u.userId, InterviewStore.PAGE_ME));
                return list;
            }
        });
        // data: 该界面自己的角标及各行角标
        server.route("/message//getCurPageBadge", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = api.user(req);
                return api.badge(u.userId, req.requireStr("pageName"));
            }
        });
        // 清除该界面（给出 rowId 时只清该行）的角标；data: true
        server.route("/message/readBadge", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Store.User u = api.user(req);
                String page = req.requireStr("pageName");
                String row = req.id("rowId");
                if ("0".equals(row) || "-1".equals(row)) {
                    row = null;
                }
                boolean interview = InterviewStore.PAGE_SELL_ONESELF.equals(page) || InterviewStore.PAGE_INVITED.equals(page);
                if (interview && row == null && req.str("inviteCode") != null) {
                    InterviewStore.Record rec = api.is.recordByInviteCode(req.str("inviteCode"));
                    if (rec == null) {
                        throw new ApiException(ApiException.BAD_INVITE, "邀约码无效");
                    }
                    row = String.valueOf(rec.recordId);
                }
                if (interview && row != null) {
                    // a record's badge may sit on either tab (the calendar opens records as 收到的邀请)
                    api.is.readBadge(u.userId, InterviewStore.PAGE_SELL_ONESELF, row);
                    api.is.readBadge(u.userId, InterviewStore.PAGE_INVITED, row);
                } else {
                    api.read(u.userId, page, row);
                }
                return true;
            }
        });
    }

    private Store.User user(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        syncBrowses(u.userId);
        return u;
    }

    /** A page of the user's messages, latest first; pullType 1 continues after reqKey. */
    private JsonObject messages(Store.User u, Request req) {
        List<InterviewStore.Message> list = is.messagesOf(u.userId);
        Collections.sort(list, new Comparator<InterviewStore.Message>() {
            @Override
            public int compare(InterviewStore.Message a, InterviewStore.Message b) {
                if (a.time != b.time) {
                    return a.time > b.time ? -1 : 1;
                }
                return a.id > b.id ? -1 : a.id == b.id ? 0 : 1;
            }
        });
        int from = 0;
        String reqKey = req.str("reqKey");
        if ("1".equals(req.id("pullType")) && reqKey != null && !reqKey.isEmpty() && !"null".equals(reqKey)) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(list.get(i).id).equals(reqKey)) {
                    from = i + 1;
                    break;
                }
            }
        }
        JsonArray elements = new JsonArray();
        for (int i = from; i < list.size() && elements.size() < PAGE_SIZE; i++) {
            InterviewStore.Message m = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("sendTime", InterviewStore.format("yyyy-MM-dd HH:mm", m.time));
            o.addProperty("avatarUrl", m.avatarUrl);
            o.addProperty("reqKey", String.valueOf(m.id));
            elements.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("elements", elements);
        page.add("expires", new JsonArray());
        return page;
    }

    /** The page as the app's SysMessage. */
    private JsonObject badge(Long userId, String page) {
        JsonObject o = new JsonObject();
        o.addProperty("pageName", page);
        o.addProperty("badgeNumber", is.badgeNumber(userId, page));
        JsonArray rows = new JsonArray();
        if (InterviewStore.children(page) == null) {
            for (Map.Entry<String, Integer> e : is.badgeRows(userId, page).entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("key", String.valueOf(e.getValue()));
                row.addProperty("val", e.getKey());
                rows.add(row);
            }
        }
        o.add("badgeRows", rows);
        return o;
    }

    /** Clears the page (and the pages under it), or one row of it. */
    private void read(Long userId, String page, String row) {
        String[] children = InterviewStore.children(page);
        if (children == null) {
            is.readBadge(userId, page, row);
            return;
        }
        for (String c : children) {
            read(userId, c, row);
        }
    }

    /** Companies' new looks at the seeker's resume become his messages and 谁看过我 badges. */
    private void syncBrowses(Long userId) {
        List<ResumeStore.Browse> fresh = new ArrayList<ResumeStore.Browse>();
        for (ResumeStore.Browse b : resumes.browses) {
            if (InterviewStore.eq(b.toUserId, userId) && !browsesSeen.contains(b.id)) {
                fresh.add(b);
            }
        }
        for (ResumeStore.Browse b : fresh) {
            browsesSeen.add(b.id);
            Store.Company c = store.company(b.companyId);
            Store.User from = store.user(b.fromUserId);
            String who = c != null && c.companyName != null ? c.companyName
                    : from != null && from.userName != null ? from.userName : "有企业";
            InterviewStore.Message m = is.addMessage(userId, "谁看过我", who + "查看了您的简历",
                    from == null ? null : from.avatarUrl);
            if (b.time > 0) {
                m.time = b.time;
            }
            is.addBadge(userId, InterviewStore.PAGE_WHO_SEE_ME, String.valueOf(b.companyId));
        }
    }
}
