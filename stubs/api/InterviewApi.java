/* Stand-in for the app's back end (API stand-in): the interview paths (/v3/interview/*, also
 * /v3/v3/interview/getTimePeriod as the app writes it). A company invites a seeker (sendInvite;
 * inviteTalents for an outside candidate, who gets an invite code to sign in with) or a seeker
 * recommends himself for a position (csendInvite); the other side accepts with a time from the
 * company's work hours that the interviewer has free (getTimePeriod), or refuses; the two meet in
 * the round's room (roomStatus: enter, call, hang up, end); the interviewer passes the round
 * (nextround, with the next round's time), leaves it pending, fails it or recommends an offer; the
 * HR sends the offer, which the seeker accepts or refuses (entry records). Records are
 * InterviewStore's; each answer is the app's bean as it reads it (ViewRecord, InterviewInfo with
 * its CellElement and Room, PageRespDto pages with reqKey cursors, WorkDataBean, ...), with the
 * buttons (comm.Action codes) and labels of the side that asks. Every event is pushed to the other
 * side (Push: {cmd, content, params} as SeekingApp and AlertActivity read them, params.pageIndex a
 * comm.GoUIPage code) and kept as a system message and a badge of its record. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * register routes every /v3/interview/ path, plus the doubled getTimePeriod path, to one handler,
 * and answer dispatches on the exact path. The actions share one pattern: they load the record
 * from InterviewStore and usually refresh it through waiting, ended or info. They then check the
 * caller's side, where the seeker is the record's userId and the company side is a company member,
 * the record's HR or any round's interviewer. Next they check the current round's status, change
 * round and record state, call touch, and tell the other side through notifyUser, which stores a
 * message, adds a badge and pushes. Views rebuild labels, countdowns and buttons from the record
 * on each call, and lists are sorted by sortKey descending. page treats the sent reqKey as an
 * exclusive upper bound. Interview times must match yyyy-MM-dd and HH:mm, must not have ended, and
 * must not be booked for the interviewer.
 */
public class InterviewApi {

    /** 已邀请过该人才（InviteInterviewActivity、OutsideInviteActivity 认得这个 code，data 带 recordId） */
    public static final String INVITED = "400208";
    /** 操作与面试当前的状态不符 */
    public static final String BAD_STATE = "400209";
    /** 没有权限 */
    public static final String NOT_ALLOWED = "400210";
    /** 所选时间已被占用 */
    public static final String TIME_TAKEN = "400211";
    /** 今日自荐次数已用完 */
    public static final String NO_MORE_RECOMMEND = "400212";

    static final int PAGE_SIZE = 10;
    /** seconds a call rings before it counts as unanswered (OnCallingActivity rings 60 s) */
    static final int CALL_SECONDS = 60;

    /* comm.Action codes */
    static final int ACCEPT_INVITATION = 1;
    static final int DISCARD = 2;
    static final int CANCEL_INVITATION = 3;
    static final int VIEW_OFFER = 4;
    static final int ENTER_ROOM = 5;
    static final int NEXT_ROUND = 6;
    static final int NOT_PASS = 8;
    static final int SEND_OFFER = 9;
    static final int PENDING_NEXT = 10;
    static final int PENDING_UNPASS = 11;
    static final int PENDING_OFFER = 12;
    static final int B_ACCEPT_INVITE = 23;

    /* comm.GoUIPage codes */
    static final int PAGE_DETAIL = 1;
    static final int PAGE_ROOM = 2;
    static final int PAGE_OFFER = 3;

    /* RoomActivity statuses */
    static final int ROOM_RELOAD = -1;
    static final int ROOM_ENTER = 0;
    static final int ROOM_LEAVE = 2;
    static final int ROOM_CALL = 3;
    static final int ROOM_END = 4;
    static final int ROOM_HANG_UP = 5;

    /* label colours (ARGB, so that "#" + hex is a colour the app can parse) */
    static final int ORANGE = 0xFFFF9800;
    static final int BLUE = 0xFF2196F3;
    static final int GREEN = 0xFF4CAF50;
    static final int RED = 0xFFF44336;
    static final int GREY = 0xFF999999;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern DATE = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
    private static final Pattern TIME = Pattern.compile("^\\d{2}:\\d{2}$");
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final ApiServer server;
    private final Store store;
    private final InterviewStore is;
    private final JobStore jobs;
    private final ResumeStore resumes;

    private InterviewApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
        this.is = InterviewStore.of(server.store);
        this.jobs = JobStore.of(server.store);
        this.resumes = ResumeStore.of(server.store);
    }

    /** An error whose answer also carries data (e.g. the record that is already there). */
    static class DataException extends ApiException {
        private final Object data;

        DataException(String code, String message, Object data) {
            super(code, message);
            this.data = data;
        }

        /** The answer's data (ApiServer writes it when an ApiException has any). */
        @Override
        public Object getData() {
            return data;
        }
    }

    static void register(ApiServer server) {
        final InterviewApi api = new InterviewApi(server);
        ApiServer.Handler handler = new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.answer(req);
            }
        };
        server.routeAll("/v3/interview/", handler);
        server.route("/v3/v3/interview/getTimePeriod", handler);
    }

    /** The answer to one of the interview paths. */
    private Object answer(Request req) throws ApiException {
        switch (req.path) {
            // ---------------------------------------------------------------- inviting
            // 企业邀请已注册的人才；data 为 InterviewInfo
            case "/v3/interview/sendInvite":
                return sendInvite(req);
            // 企业邀约站外人才（按手机号，必要时建账号）并给出邀约码；data 为空
            case "/v3/interview/inviteTalents":
                inviteTalents(req);
                return null;
            // 人才自荐职位；data 为 true
            case "/v3/interview/csendInvite":
                recommend(req);
                return true;
            // data: 是否已自荐过该职位（尚未结束的自荐）
            case "/v3/interview/hasSendInterview":
                return is.hasRecommended(req.lng("userId"), req.lng("positionId"));

            // ---------------------------------------------------------------- answering
            case "/v3/interview/acceptInvite":
                return acceptInvite(req);
            case "/v3/interview/acceptRetest":
                return acceptRetest(req);
            // 企业接受自荐：面试官与时间；data 为空
            case "/v3/interview/bAcceptInvite":
                bAcceptInvite(req);
                return null;
            case "/v3/interview/rejectInvite":
                return rejectInvite(req);
            case "/v3/interview/cancelInvite":
                return cancelInvite(req);
            // 企业在自荐人才卡片上左滑：不合适
            case "/v3/interview/rejectRencai":
                return rejectRencai(req);
            // 企业在自荐人才卡片上右滑：收藏人才
            case "/v3/interview/collectionRencai":
                return collectRencai(req);

            // ---------------------------------------------------------------- results and offers
            case "/v3/interview/nextround":
                nextRound(req);
                return null;
            case "/v3/interview/undetermined":
                return result(req, InterviewStore.PENDING);
            case "/v3/interview/notpass":
                return result(req, InterviewStore.NOT_PASS);
            case "/v3/interview/sendOffer":
                return sendOffer(req);
            case "/v3/interview/acceptOffer":
                return answerOffer(req, true);
            case "/v3/interview/rejectOffer":
                return answerOffer(req, false);

            // ---------------------------------------------------------------- reading
            case "/v3/interview/getInterviewDetail": {
                InterviewStore.Record rec = requireRecord(req);
                Long uid = req.lng("userId");
                requireParty(rec, uid);
                return viewRecord(rec, uid);
            }
            case "/v3/interview/getInterviewDetailByInviteCode": {
                InterviewStore.Record rec = is.recordByInviteCode(req.requireStr("inviteCode"));
                if (rec == null) {
                    throw new ApiException(ApiException.BAD_INVITE, "邀约码无效");
                }
                Long uid = req.lng("userId");
                requireParty(rec, uid);
                return viewRecord(rec, uid);
            }
            // 被邀请：企业发起的面试
            case "/v3/interview/getInterviewByUser":
                return interviews(req, false);
            // 自荐：人才发起的面试
            case "/v3/interview/getInterviewByc":
                return interviews(req, true);
            case "/v3/interview/getRencaiSponsor":
                return sponsorDeck(req);
            case "/v3/interview/getEntryRecord":
                return entryRecords(req);
            case "/v3/interview/getTimePeriod":
            case "/v3/v3/interview/getTimePeriod":
                return timePeriods(req);
            case "/v3/interview/getInterviewCalendar":
                return calendar(req);
            case "/v3/interview/getDayInterviewRecord":
                return dayRecords(req);

            // ---------------------------------------------------------------- room and calls
            case "/v3/interview/roomStatus":
                return roomStatus(req);
            case "/v3/interview/rejectCall":
                return rejectCall(req);
            default:
                throw ApiServer.noSuchPath(req.path);
        }
    }

    // ==================================================================== inviting

    private JsonObject sendInvite(Request req) throws ApiException {
        Store.User seeker = store.requireUser(req);
        if (seeker.userType == 1) {
            throw new ApiException(ApiException.BAD_PARAM, "该用户为企业用户，不可邀约");
        }
        JobStore.Job job = requireJob(req);
        // userId is the seeker here: the inviting company user comes as hrUserId
        Store.User hr = requireStaff(job.companyId, req.lng("hrUserId"));
        Long viewerId = viewer(req, job.companyId, hr.userId);
        InterviewStore.Record rec = invite(seeker, job, hr, viewerId);
        return info(rec, hr.userId);
    }

    private void inviteTalents(Request req) throws ApiException {
        String mobile = req.requireStr("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        }
        String userName = req.str("userName");
        JobStore.Job job = requireJob(req);
        Store.User hr = requireStaff(job.companyId, firstId(req, "hrUserId", "userId"));
        Long viewerId = viewer(req, job.companyId, hr.userId);
        String date = req.str("date");
        String time = req.str("time");
        boolean timed = date != null && !date.isEmpty() && time != null && !time.isEmpty();
        if (timed) {
            checkTime(date, time, viewerId, null);
        }
        Store.User seeker = store.userByMobile(mobile);
        if (seeker == null) {
            if (userName == null || userName.isEmpty()) {
                throw new ApiException(ApiException.BAD_PARAM, "请填写候选人姓名");
            }
            seeker = store.addUser(mobile, null, 2);
            seeker.userName = userName;
        } else if (seeker.userType == 1) {
            throw new ApiException(ApiException.BAD_PARAM, "该号码已注册企业端账户，不可进行邀约");
        } else if ((seeker.userName == null || seeker.userName.isEmpty()) && userName != null && !userName.isEmpty()) {
            seeker.userName = userName;
        }
        InterviewStore.Record rec = invite(seeker, job, hr, viewerId);
        if (timed) {
            is.schedule(rec.last(), date, time);
        }
        Store.Invite invite = store.newInvite(seeker.userId);
        rec.inviteCode = invite.inviteCode;
        is.inviteRecords.put(invite.inviteCode, rec.recordId);
        // no SMS can be sent: the invite code is printed, as the verify codes are
        System.out.println("[API stand-in] 邀约码 " + mobile + ": " + invite.inviteCode);
    }

    /** A new company invitation of the seeker for the position; told to the seeker. */
    private InterviewStore.Record invite(Store.User seeker, JobStore.Job job, Store.User hr, Long viewerId)
            throws ApiException {
        InterviewStore.Record open = is.openRecord(seeker.userId, job.id, null);
        if (open != null) {
            JsonObject data = new JsonObject();
            data.addProperty("recordId", open.recordId);
            throw new DataException(INVITED, open.bySeeker ? "该人才已自荐该职位，请在面试状态中处理" : "已邀请过该人才面试该职位", data);
        }
        InterviewStore.Record rec = is.newRecord(seeker.userId, job.companyId, job.id, hr.userId, false);
        rec.last().interviewerId = viewerId;
        toSeeker(rec, "push_cmd_invite", "面试邀请",
                companyName(rec) + "邀请您参加" + positionName(rec) + "职位的视频面试", PAGE_DETAIL, hr);
        return rec;
    }

    private void recommend(Request req) throws ApiException {
        Store.User seeker = store.requireUser(req);
        if (seeker.userType == 1) {
            throw new ApiException(NOT_ALLOWED, "企业用户不能自荐");
        }
        JobStore.Job job = requireJob(req);
        if (!jobs.published(job)) {
            throw new ApiException(BAD_STATE, "该职位已下线");
        }
        if (is.hasRecommended(seeker.userId, job.id)) {
            throw new ApiException(BAD_STATE, "您已自荐过该职位");
        }
        if (is.openRecord(seeker.userId, job.id, Boolean.FALSE) != null) {
            throw new ApiException(BAD_STATE, "该企业已邀请您面试该职位，请在面试状态中查看");
        }
        if (is.recommendedToday(seeker.userId) >= resumes.recommendLimit(seeker.userId)) {
            throw new ApiException(NO_MORE_RECOMMEND, "今日自荐次数已用完，完成新手任务可增加次数");
        }
        Long hrId = job.creatorId;
        if (hrId == null || store.user(hrId) == null) {
            Store.Company c = store.company(job.companyId);
            hrId = c == null ? null : c.userId;
        }
        InterviewStore.Record rec = is.newRecord(seeker.userId, job.companyId, job.id, hrId, true);
        toCompany(rec, "push_cmd_oneself", "人才自荐",
                name(seeker) + "自荐了" + positionName(rec) + "职位", PAGE_DETAIL, seeker, null);
        Set<Long> owners = new LinkedHashSet<Long>();
        owners.add(hrId);
        owners.add(job.creatorId);
        for (Long owner : owners) {
            is.addBadge(owner, InterviewStore.PAGE_JOB_MNG, String.valueOf(job.id));
        }
    }

    // ==================================================================== answering

    /**
     * Accepts the waiting round: the seeker accepts an invitation (with the time he picked, or the
     * one proposed), or the company accepts a self-recommendation whose time is set already.
     */
    private JsonObject acceptInvite(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        InterviewStore.Round r = waiting(rec, req);
        Long uid = req.lng("userId");
        if (isSeeker(rec, uid)) {
            if (rec.bySeeker && rec.rounds.size() == 1) {
                throw new ApiException(BAD_STATE, "请等待企业处理您的自荐");
            }
            String date = req.str("date");
            String time = req.str("time");
            if (date != null && !date.isEmpty() && time != null && !time.isEmpty()) {
                checkTime(date, time, r.interviewerId, rec);
                is.schedule(r, date, time);
            } else if (r.date == null) {
                throw new ApiException(ApiException.BAD_PARAM, "请选择面试时间");
            } else {
                checkTime(r.date, r.time, r.interviewerId, rec);
            }
            seekerAccepted(rec, r);
            return info(rec, uid);
        }
        Store.User actor = companyActor(rec, req);
        if (!rec.bySeeker || rec.rounds.size() != 1) {
            throw new ApiException(BAD_STATE, "请等待人才接受邀请");
        }
        if (r.date == null) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择面试时间");
        }
        checkTime(r.date, r.time, r.interviewerId, rec);
        companyAccepted(rec, r, actor);
        return info(rec, actor.userId);
    }

    /** The seeker accepts a later round, whose time the company set. */
    private JsonObject acceptRetest(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        InterviewStore.Round r = waiting(rec, req);
        Long uid = req.lng("userId");
        requireSeeker(rec, uid);
        if (r.date == null) {
            throw new ApiException(ApiException.BAD_PARAM, "该轮面试尚未安排时间");
        }
        checkTime(r.date, r.time, r.interviewerId, rec);
        seekerAccepted(rec, r);
        return info(rec, uid);
    }

    private void seekerAccepted(InterviewStore.Record rec, InterviewStore.Round r) {
        r.status = InterviewStore.WAIT_INTERVIEW;
        Store.User seeker = store.user(rec.userId);
        if (seeker != null && seeker.userType == 2) {
            // 受邀人才接受面试即成为求职者：默认账号为手机号，密码为邀约码
            seeker.userType = 0;
            if (seeker.password == null && rec.inviteCode != null) {
                seeker.password = rec.inviteCode;
            }
        }
        is.touch(rec);
        toCompany(rec, "acceptInvitation", "面试通知", name(seeker) + "已接受" + positionName(rec)
                + "职位第" + number(rec.rounds.size()) + "轮面试，面试时间：" + r.date + " " + r.time, PAGE_DETAIL, seeker, null);
    }

    private void companyAccepted(InterviewStore.Record rec, InterviewStore.Round r, Store.User actor) {
        r.status = InterviewStore.WAIT_INTERVIEW;
        if (rec.hrUserId == null) {
            rec.hrUserId = actor.userId;
        }
        is.touch(rec);
        toSeeker(rec, "push_cmd_accept_oneself", "自荐通知", companyName(rec) + "接受了您对" + positionName(rec)
                + "职位的自荐，面试时间：" + r.date + " " + r.time, PAGE_DETAIL, actor);
    }

    /** The company accepts a self-recommendation: interviewer, date and time. */
    private void bAcceptInvite(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Store.User actor = companyActor(rec, req);
        InterviewStore.Round r = rec.last();
        is.refresh(rec);
        if (!rec.bySeeker || rec.rounds.size() != 1 || r.status != InterviewStore.WAIT_ACCEPT) {
            throw new ApiException(BAD_STATE, "该自荐已处理或已失效");
        }
        Long viewerId = viewer(req, rec.companyId, actor.userId);
        String date = req.requireStr("date");
        String time = req.requireStr("time");
        checkTime(date, time, viewerId, rec);
        r.interviewerId = viewerId;
        is.schedule(r, date, time);
        Long hrId = req.lng("hrUserId");
        if (hrId != null && isCompanyUser(rec.companyId, hrId)) {
            rec.hrUserId = hrId;
        }
        companyAccepted(rec, r, actor);
    }

    private JsonObject rejectInvite(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        InterviewStore.Round r = waiting(rec, req);
        Long uid = req.lng("userId");
        if (isSeeker(rec, uid)) {
            if (rec.bySeeker && rec.rounds.size() == 1) {
                throw new ApiException(BAD_STATE, "自荐请使用取消自荐");
            }
            r.status = InterviewStore.REJECTED;
            is.touch(rec);
            Store.User seeker = store.user(uid);
            toCompany(rec, "push_cmd_reject_invite", "面试通知",
                    name(seeker) + "拒绝了" + positionName(rec) + "职位的面试邀请", PAGE_DETAIL, seeker, null);
            return info(rec, uid);
        }
        Store.User actor = companyActor(rec, req);
        decline(rec, r, actor);
        return info(rec, actor.userId);
    }

    private JsonObject rejectRencai(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Store.User actor = companyActor(rec, req);
        InterviewStore.Round r = waiting(rec, req);
        decline(rec, r, actor);
        return info(rec, actor.userId);
    }

    /** The company turns down a self-recommendation. */
    private void decline(InterviewStore.Record rec, InterviewStore.Round r, Store.User actor) throws ApiException {
        if (!rec.bySeeker || rec.rounds.size() != 1) {
            throw new ApiException(BAD_STATE, "请等待人才答复");
        }
        r.status = InterviewStore.DECLINED;
        is.touch(rec);
        toSeeker(rec, "push_cmd_reject_oneself", "自荐通知",
                companyName(rec) + "认为您与" + positionName(rec) + "职位暂不合适", PAGE_DETAIL, actor);
    }

    private JsonObject cancelInvite(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        InterviewStore.Round r = waiting(rec, req);
        Long uid = req.lng("userId");
        requireSeeker(rec, uid);
        if (!rec.bySeeker || rec.rounds.size() != 1) {
            throw new ApiException(BAD_STATE, "只能取消尚未处理的自荐");
        }
        r.status = InterviewStore.CANCELLED;
        is.touch(rec);
        Store.User seeker = store.user(uid);
        toCompany(rec, "push_cmd_cancel_oneself", "自荐通知",
                name(seeker) + "取消了对" + positionName(rec) + "职位的自荐", PAGE_DETAIL, seeker, null);
        return info(rec, uid);
    }

    private JsonObject collectRencai(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Long companyId = req.lng("companyId");
        if (!InterviewStore.eq(rec.companyId, companyId) || !InterviewStore.eq(rec.userId, req.lng("userId"))) {
            throw new ApiException(NOT_ALLOWED, "无权操作该人才");
        }
        if (!rec.bySeeker) {
            throw new ApiException(BAD_STATE, "该人才不是自荐人才");
        }
        rec.collected = true;
        is.touch(rec);
        if (jobs.collection(companyId, rec.userId) == null) {
            JobStore.Collection c = new JobStore.Collection();
            c.id = store.newId();
            c.companyId = companyId;
            c.userId = rec.userId;
            c.time = System.currentTimeMillis();
            jobs.collections.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("recordId", rec.recordId);
        o.addProperty("collectionId", jobs.collection(companyId, rec.userId).id);
        return o;
    }

    // ==================================================================== results and offers

    /**
     * The round passes. With a date and time (the HR picked them) the next round is invited at
     * that time; without them the pass is kept and the HR arranges the next round later.
     */
    private void nextRound(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Store.User actor = companyActor(rec, req);
        InterviewStore.Round r = ended(rec, req);
        if (r.resultStatus == InterviewStore.NOT_PASS || rec.offer != null) {
            throw new ApiException(BAD_STATE, "该轮面试已有结果");
        }
        String date = req.str("date");
        String time = req.str("time");
        boolean timed = date != null && !date.isEmpty() && time != null && !time.isEmpty();
        Long viewerId = null;
        if (timed) {
            Long asked = req.lng("viewerUserId");
            viewerId = asked != null && asked > 0 && isCompanyUser(rec.companyId, asked) ? asked
                    : r.interviewerId != null ? r.interviewerId : actor.userId;
            checkTime(date, time, viewerId, rec);
        }
        evaluate(r, req);
        r.resultStatus = InterviewStore.PASS;
        rec.resultStatus = InterviewStore.NO_RESULT;
        Store.User seeker = store.user(rec.userId);
        if (timed) {
            InterviewStore.Round next = is.newRound(rec);
            next.interviewerId = viewerId;
            is.schedule(next, date, time);
            is.touch(rec);
            toSeeker(rec, "push_cmd_next_round", "面试通知", "恭喜您通过" + companyName(rec) + positionName(rec)
                    + "职位第" + number(rec.rounds.size() - 1) + "轮面试，邀请您参加第" + number(rec.rounds.size())
                    + "轮面试，面试时间：" + date + " " + time, PAGE_DETAIL, actor);
        } else {
            is.touch(rec);
            toSeeker(rec, "push_cmd_round_pass", "面试通知", "恭喜您通过" + companyName(rec) + positionName(rec)
                    + "职位第" + number(rec.rounds.size()) + "轮面试，请等待下一轮安排", PAGE_DETAIL, actor);
            toCompany(rec, "push_cmd_round_pass", "面试通知", name(actor) + "认为" + name(seeker) + "通过了第"
                    + number(rec.rounds.size()) + "轮面试，请安排下一轮面试", PAGE_DETAIL, actor, actor.userId);
        }
    }

    /** The round is not passed (the record ends) or pending. */
    private JsonObject result(Request req, int result) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Store.User actor = companyActor(rec, req);
        InterviewStore.Round r = ended(rec, req);
        if (r.resultStatus == InterviewStore.NOT_PASS || rec.offer != null) {
            throw new ApiException(BAD_STATE, "该轮面试已有结果");
        }
        if (result == InterviewStore.PENDING && r.resultStatus == InterviewStore.PENDING) {
            throw new ApiException(BAD_STATE, "面试结果已是待定");
        }
        evaluate(r, req);
        r.resultStatus = result;
        rec.resultStatus = result;
        is.touch(rec);
        if (result == InterviewStore.NOT_PASS) {
            toSeeker(rec, "push_cmd_not_pass", "面试结果", "很遗憾，您未通过" + companyName(rec) + positionName(rec)
                    + "职位的面试，感谢您的参与", PAGE_DETAIL, actor);
        } else {
            toSeeker(rec, "push_cmd_undetermined", "面试结果", "您在" + companyName(rec) + positionName(rec)
                    + "职位的面试结果待定，请耐心等待", PAGE_DETAIL, actor);
        }
        return info(rec, actor.userId);
    }

    /**
     * The HR's offer (entry time, expiry, salary, welfare, notes) goes to the seeker; from another
     * interviewer (no offer details) it is a recommendation that the HR then fills in.
     */
    private JsonObject sendOffer(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Store.User actor = companyActor(rec, req);
        InterviewStore.Round r = ended(rec, req);
        if (rec.offer != null) {
            throw new ApiException(BAD_STATE, "已发送过offer");
        }
        if (r.resultStatus == InterviewStore.NOT_PASS) {
            throw new ApiException(BAD_STATE, "该轮面试未通过");
        }
        String entryTime = req.str("entryTime");
        evaluate(r, req);
        r.resultStatus = InterviewStore.OFFER;
        if (entryTime == null || entryTime.isEmpty()) {
            is.touch(rec);
            Store.User seeker = store.user(rec.userId);
            if (!InterviewStore.eq(rec.hrUserId, actor.userId)) {
                notifyUser(rec.hrUserId, rec, "push_cmd_suggest_offer", "面试通知",
                        name(actor) + "建议向" + name(seeker) + "发放" + positionName(rec) + "职位的offer", PAGE_DETAIL, actor);
            }
            return info(rec, actor.userId);
        }
        String invalidTime = req.requireStr("invalidTime");
        if (entryTime.compareTo(invalidTime) <= 0) {
            throw new ApiException(ApiException.BAD_PARAM, "入职时间须晚于offer失效时间");
        }
        InterviewStore.Offer o = new InterviewStore.Offer();
        o.offerId = store.newId();
        o.recordId = rec.recordId;
        o.userId = rec.userId;
        o.hrUserId = actor.userId;
        String positionName = req.str("positionName");
        o.positionName = positionName == null || positionName.isEmpty() ? positionName(rec) : positionName;
        o.entryTime = entryTime;
        o.invalidTime = invalidTime;
        o.salaryId = req.requireStr("salaryId");
        o.welfare = req.requireStr("welfare");
        o.entryDesc = req.requireStr("entryDesc");
        Store.Company c = store.company(rec.companyId);
        o.companyAddress = c == null ? null : c.address;
        o.sent = System.currentTimeMillis();
        rec.offer = o;
        rec.hrUserId = actor.userId;
        rec.resultStatus = InterviewStore.PASS;
        is.touch(rec);
        toSeeker(rec, "push_cmd_send_offer", "offer通知", companyName(rec) + "向您发送了" + o.positionName
                + "职位的offer，请在" + invalidTime + "前答复", PAGE_OFFER, actor);
        return info(rec, actor.userId);
    }

    private JsonObject answerOffer(Request req, boolean accept) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Long uid = req.lng("userId");
        requireSeeker(rec, uid);
        is.refresh(rec);
        InterviewStore.Offer o = rec.offer;
        Long offerId = req.lng("offerId");
        if (o == null || (offerId != null && o.offerId != offerId)) {
            throw new ApiException(ApiException.NOT_FOUND, "offer不存在");
        }
        if (o.status == InterviewStore.OFFER_EXPIRED) {
            throw new ApiException(BAD_STATE, "offer已失效");
        }
        if (o.status != InterviewStore.OFFER_WAIT) {
            throw new ApiException(BAD_STATE, "您已答复过该offer");
        }
        o.status = accept ? InterviewStore.OFFER_ACCEPTED : InterviewStore.OFFER_REJECTED;
        o.answered = System.currentTimeMillis();
        is.touch(rec);
        Store.User seeker = store.user(uid);
        if (accept) {
            toCompany(rec, "push_cmd_accept_offer", "offer通知", name(seeker) + "接受了" + o.positionName
                    + "职位的offer，入职时间：" + o.entryTime, PAGE_OFFER, seeker, null);
            for (Long u : companyParties(rec)) {
                is.addBadge(u, InterviewStore.PAGE_ENTRY, String.valueOf(rec.recordId));
            }
        } else {
            toCompany(rec, "push_cmd_reject_offer", "offer通知", name(seeker) + "拒绝了" + o.positionName
                    + "职位的offer", PAGE_OFFER, seeker, null);
        }
        return viewRecord(rec, uid);
    }

    /** Keeps the interviewer's grade (1-5) and comment when the request carries them. */
    private static void evaluate(InterviewStore.Round r, Request req) throws ApiException {
        Long grade = req.lng("grade");
        if (grade != null && grade > 0) {
            if (grade > 5) {
                throw new ApiException(ApiException.BAD_PARAM, "评级为1到5级");
            }
            r.grade = grade.intValue();
        }
        String comment = req.str("comment");
        if (comment != null && !comment.isEmpty()) {
            r.comment = comment;
        }
    }

    // ==================================================================== reading

    /** A page of the user's records (as the seeker, or as the company's staff), latest first. */
    private JsonObject interviews(Request req, boolean bySeeker) throws ApiException {
        Store.User u = store.requireUser(req);
        List<InterviewStore.Record> list = store.company(u.companyId) != null
                ? is.companyRecords(u.companyId, bySeeker) : is.seekerRecords(u.userId, bySeeker);
        for (InterviewStore.Record rec : list) {
            is.refresh(rec);
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (InterviewStore.Record rec : latestFirst(list)) {
            items.add(info(rec, u.userId));
        }
        return page(items, req, PAGE_SIZE);
    }

    /** The self-recommended seekers waiting for the company (SelectUserActivity's deck). */
    private JsonObject sponsorDeck(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        Long companyId = ownCompany(u, req);
        Long positionId = req.lng("positionId");
        List<InterviewStore.Record> list = new ArrayList<InterviewStore.Record>();
        for (InterviewStore.Record rec : is.companyRecords(companyId, true)) {
            is.refresh(rec);
            if (rec.rounds.size() == 1 && rec.last().status == InterviewStore.WAIT_ACCEPT && !rec.collected
                    && (positionId == null || positionId <= 0 || InterviewStore.eq(rec.positionId, positionId))) {
                list.add(rec);
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (InterviewStore.Record rec : latestFirst(list)) {
            items.add(rencaiCard(rec));
        }
        Long size = req.lng("pageSize");
        JsonObject page = page(items, req, size == null || size <= 0 ? PAGE_SIZE : size.intValue());
        boolean any = page.getAsJsonArray("elements").size() > 0;
        page.addProperty("showPlate", any && !is.deckSeen.contains(u.userId));
        if (any && !is.deckSeen.contains(u.userId)) {
            is.deckSeen.add(u.userId);
        }
        boolean published = false;
        for (JobStore.Job j : jobs.jobsOf(companyId)) {
            published |= jobs.published(j);
        }
        // SelectUserActivity offers "去发布" when this is true
        page.addProperty("isPublishJob", !published);
        return page;
    }

    /** The company's accepted offers (入职记录), latest first. */
    private JsonObject entryRecords(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        Long companyId = ownCompany(u, req);
        List<InterviewStore.Record> list = new ArrayList<InterviewStore.Record>();
        for (InterviewStore.Record rec : is.companyRecords(companyId, null)) {
            if (rec.offer != null && rec.offer.status == InterviewStore.OFFER_ACCEPTED) {
                list.add(rec);
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (InterviewStore.Record rec : latestFirst(list)) {
            JsonObject o = offer(rec);
            o.addProperty("reqKey", String.valueOf(rec.sortKey));
            items.add(o);
        }
        if (!"1".equals(req.id("pullType"))) {
            is.readBadge(u.userId, InterviewStore.PAGE_ENTRY, null);
        }
        return page(items, req, PAGE_SIZE);
    }

    /** The request's companyId (else the user's company), which must be the user's own. */
    private static Long ownCompany(Store.User u, Request req) throws ApiException {
        Long companyId = req.lng("companyId");
        if (companyId == null || companyId <= 0) {
            companyId = u.companyId;
        }
        if (companyId == null || !InterviewStore.eq(u.companyId, companyId)) {
            throw new ApiException(NOT_ALLOWED, "请先认证企业");
        }
        return companyId;
    }

    /**
     * The free interview periods of a day: the company's work hours in hour steps, less the past
     * and the periods the interviewer is already booked in (CascadeElementData, id = name "HH:mm").
     */
    private JsonObject timePeriods(Request req) throws ApiException {
        String date = req.requireStr("date");
        if (!DATE.matcher(date).matches() || InterviewStore.parse("yyyy-MM-dd", date) == 0) {
            throw new ApiException(ApiException.BAD_PARAM, "日期格式错误");
        }
        Long recordId = req.lng("recordId");
        InterviewStore.Record rec = recordId != null && recordId > 0 ? is.record(recordId) : null;
        Long companyId = req.lng("companyId");
        if ((companyId == null || companyId <= 0) && rec != null) {
            companyId = rec.companyId;
        }
        Long viewerId = req.lng("viewerUserId");
        if ((viewerId == null || viewerId <= 0) && rec != null) {
            viewerId = rec.last().interviewerId;
        }
        Store.Company c = store.company(companyId);
        String begin = c != null && c.bgTime != null ? c.bgTime : InterviewStore.DEFAULT_BEGIN;
        String end = c != null && c.edTime != null ? c.edTime : InterviewStore.DEFAULT_END;
        JsonArray elements = new JsonArray();
        long now = System.currentTimeMillis();
        for (int m = minutes(begin); m + InterviewStore.INTERVIEW_MINUTES <= minutes(end); m += 60) {
            String time = String.format("%02d:%02d", m / 60, m % 60);
            if (InterviewStore.parse("yyyy-MM-dd HH:mm", date + " " + time) <= now) {
                continue;
            }
            if (is.booked(viewerId, date, time, rec) != null) {
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("id", time);
            e.addProperty("name", time);
            elements.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("elements", elements);
        return o;
    }

    /** The days with interviews of the user (his own, or his company's). */
    private JsonObject calendar(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        List<String> days = new ArrayList<String>();
        for (Object[] e : scheduled(u)) {
            String day = ((InterviewStore.Round) e[1]).date;
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        Collections.sort(days);
        JsonObject o = new JsonObject();
        o.add("viewDate", server.gson.toJsonTree(days));
        return o;
    }

    /** The interviews of one day, by time (WorkDataBean.DataEntity). */
    private JsonObject dayRecords(Request req) throws ApiException {
        Store.User u = store.requireUser(req);
        String date = req.requireStr("date");
        List<Object[]> list = new ArrayList<Object[]>();
        for (Object[] e : scheduled(u)) {
            if (date.equals(((InterviewStore.Round) e[1]).date)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((InterviewStore.Round) a[1]).time.compareTo(((InterviewStore.Round) b[1]).time);
            }
        });
        JsonArray records = new JsonArray();
        for (Object[] e : list) {
            InterviewStore.Record rec = (InterviewStore.Record) e[0];
            InterviewStore.Round r = (InterviewStore.Round) e[1];
            Store.User viewer = store.user(viewerOf(rec, r));
            JsonObject o = new JsonObject();
            o.addProperty("userName", name(store.user(rec.userId)));
            o.addProperty("roundName", "第" + number(rec.rounds.indexOf(r) + 1) + "轮面试");
            o.addProperty("recordId", rec.recordId);
            o.addProperty("positionName", positionName(rec));
            o.addProperty("viewerPositionName", viewer == null ? "" : text(viewer.positionName));
            o.addProperty("viewerName", viewer == null ? "" : name(viewer));
            o.addProperty("viewTime", r.time);
            o.addProperty("isFrist", false);
            records.add(o);
        }
        JsonObject o = new JsonObject();
        JsonArray days = new JsonArray();
        if (records.size() > 0) {
            days.add(date);
        }
        o.add("viewDate", days);
        o.add("viewRecord", records);
        return o;
    }

    /** {record, round} of the user's scheduled interviews (accepted, held or over). */
    private List<Object[]> scheduled(Store.User u) {
        List<InterviewStore.Record> recs = store.company(u.companyId) != null
                ? is.companyRecords(u.companyId, null) : is.seekerRecords(u.userId, null);
        List<Object[]> list = new ArrayList<Object[]>();
        for (InterviewStore.Record rec : recs) {
            is.refresh(rec);
            for (InterviewStore.Round r : rec.rounds) {
                if (r.date != null && r.status >= InterviewStore.WAIT_INTERVIEW && r.status <= InterviewStore.END) {
                    list.add(new Object[]{rec, r});
                }
            }
        }
        return list;
    }

    // ==================================================================== room and calls

    /**
     * The room of the record's current round (RoomActivity): -1 read, 0 enter, 2 leave, 3 call the
     * seeker, 4 end the interview, 5 hang up. Answers the interview with its room.
     */
    private JsonObject roomStatus(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Long uid = req.lng("userId");
        requireParty(rec, uid);
        is.refresh(rec);
        InterviewStore.Round r = rec.round(req.lng("processId"));
        InterviewStore.Room room = r.room;
        boolean seeker = isSeeker(rec, uid);
        Store.User me = store.user(uid);
        Long status = req.lng("status");
        int s = status == null ? ROOM_RELOAD : status.intValue();
        long now = System.currentTimeMillis();
        expireCall(room, now);
        boolean open = r.status == InterviewStore.WAIT_INTERVIEW || r.status == InterviewStore.INTERVIEWING;
        switch (s) {
            case ROOM_RELOAD:
                break;
            case ROOM_ENTER:
                if (r.status == InterviewStore.WAIT_ACCEPT) {
                    throw new ApiException(BAD_STATE, "面试尚未确认，不能进入房间");
                }
                if (!open) {
                    break;
                }
                boolean was = seeker ? room.userIn : room.viewerIn;
                if (seeker) {
                    room.userIn = true;
                    room.calling = false;
                } else {
                    room.viewerIn = true;
                }
                if (room.userIn && room.viewerIn && room.bothSince == 0) {
                    room.bothSince = now;
                    r.status = InterviewStore.INTERVIEWING;
                    is.touch(rec);
                }
                if (!was) {
                    JsonObject params = params(rec, PAGE_ROOM);
                    if (seeker) {
                        notifyUser(viewerOf(rec, r), rec, "push_cmd_enter_room",
                                "面试通知", name(me) + "已进入" + positionName(rec) + "职位的面试房间", params, me);
                    } else {
                        notifyUser(rec.userId, rec, "push_cmd_enter_room", "面试通知",
                                companyName(rec) + "面试官已进入面试房间，请尽快进入", params, me);
                    }
                }
                break;
            case ROOM_LEAVE:
                if (room.bothSince > 0) {
                    room.videoSeconds += Math.max(0, (now - room.bothSince) / 1000);
                    room.bothSince = 0;
                }
                if (seeker) {
                    room.userIn = false;
                } else {
                    room.viewerIn = false;
                    room.calling = false;
                }
                break;
            case ROOM_CALL:
                requireCompany(rec, uid);
                if (!open) {
                    throw new ApiException(BAD_STATE, "房间已失效，不能呼叫");
                }
                room.calling = true;
                room.callStarted = now;
                JsonObject call = params(rec, PAGE_ROOM);
                call.addProperty("viewerAvatarUrl", me == null ? null : me.avatarUrl);
                call.addProperty("viewerName", name(me));
                call.addProperty("companyName", companyName(rec));
                push(rec.userId, "push_cmd_call", companyName(rec) + "的" + name(me) + "邀请您进入面试房间", call);
                break;
            case ROOM_END:
                requireCompany(rec, uid);
                if (!open) {
                    break;
                }
                is.closeRoom(r, now);
                room.ended = true;
                room.endedBy = uid;
                r.status = InterviewStore.END;
                is.touch(rec);
                notifyUser(rec.userId, rec, "push_cmd_end_interview", "面试通知", companyName(rec) + positionName(rec)
                        + "职位第" + number(rec.rounds.indexOf(r) + 1) + "轮面试已结束，请耐心等待面试结果", params(rec, PAGE_DETAIL), me);
                break;
            case ROOM_HANG_UP:
                requireCompany(rec, uid);
                if (room.calling) {
                    room.calling = false;
                    push(rec.userId, "push_cmd_video_hang_up", name(me) + "已挂断呼叫", params(rec, PAGE_ROOM));
                }
                break;
            default:
                throw new ApiException(ApiException.BAD_PARAM, "房间状态错误");
        }
        return info(rec, r, uid);
    }

    /** The seeker does not take the interviewer's call (with a quick reply). */
    private JsonObject rejectCall(Request req) throws ApiException {
        InterviewStore.Record rec = requireRecord(req);
        Long uid = req.lng("userId");
        requireSeeker(rec, uid);
        InterviewStore.Round r = rec.last();
        r.room.calling = false;
        String content = req.str("content");
        push(viewerOf(rec, r), "rejectCall", name(store.user(uid)) + "暂时无法接听"
                + (content == null || content.isEmpty() ? "" : "：" + content), params(rec, PAGE_ROOM));
        return info(rec, r, uid);
    }

    private static void expireCall(InterviewStore.Room room, long now) {
        if (room.calling && now - room.callStarted > CALL_SECONDS * 1000L) {
            room.calling = false;
        }
    }

    // ==================================================================== views

    /** The record as the app's ViewRecord, with the buttons and labels of user uid's side. */
    JsonObject viewRecord(InterviewStore.Record rec, Long uid) {
        is.refresh(rec);
        boolean seeker = isSeeker(rec, uid);
        JsonObject o = new JsonObject();
        o.addProperty("recordId", rec.recordId);
        o.addProperty("companyId", rec.companyId);
        o.addProperty("companyPositionId", rec.positionId);
        o.addProperty("userId", rec.userId);
        o.addProperty("hrUserId", rec.hrUserId);
        o.addProperty("resultStatus", rec.resultStatus);
        o.addProperty("sponsor", seeker == rec.bySeeker ? 1 : 0);
        o.add("rencaiInfo", seekerInfo(store.user(rec.userId)));
        o.add("companyJobInfo", jobInfo(rec, seeker ? uid : null));
        JsonArray list = new JsonArray();
        for (InterviewStore.Round r : rec.rounds) {
            boolean last = r == rec.last();
            JsonObject h = new JsonObject();
            h.add("processRecord", process(rec, r));
            h.add("lableTxt", label(rec, r, seeker));
            h.add("buttonList", last ? buttons(rec, seeker) : new JsonArray());
            if (r.room.ended || r.room.videoSeconds > 0 || r.room.bothSince > 0) {
                h.add("room", room(rec, r, seeker));
            }
            if (last && rec.offer != null) {
                h.add("offer", offer(rec));
            }
            list.add(h);
        }
        o.add("interviewList", list);
        return o;
    }

    private JsonObject info(InterviewStore.Record rec, Long uid) {
        return info(rec, rec.last(), uid);
    }

    /** The record's round r as the app's InterviewInfo (lists, room, answers of actions). */
    JsonObject info(InterviewStore.Record rec, InterviewStore.Round r, Long uid) {
        is.refresh(rec);
        boolean seeker = isSeeker(rec, uid);
        Store.User u = store.user(rec.userId);
        Long viewerId = viewerOf(rec, r);
        Store.User viewer = store.user(viewerId);
        Store.Company c = store.company(rec.companyId);
        JsonObject o = new JsonObject();
        o.addProperty("recordId", rec.recordId);
        o.addProperty("processId", r.id);
        o.addProperty("companyId", rec.companyId);
        o.addProperty("positionId", rec.positionId);
        o.addProperty("userPositionId", rec.positionId);
        o.addProperty("userId", rec.userId);
        o.addProperty("hrUserId", rec.hrUserId);
        o.addProperty("status", r.status);
        o.addProperty("round", rec.rounds.indexOf(r) + 1);
        o.addProperty("userName", name(u));
        o.addProperty("userAvatarUrl", u == null ? null : u.avatarUrl);
        o.addProperty("positionName", positionName(rec));
        o.addProperty("companyName", companyName(rec));
        o.addProperty("companyAddress", c == null ? null : c.address);
        o.addProperty("viewerUserId", viewerId);
        o.addProperty("viewerName", viewer == null ? "" : name(viewer));
        o.addProperty("viewerPositionName", viewer == null ? "" : text(viewer.positionName));
        o.addProperty("viewerAvatarUrl", viewer == null ? null : viewer.avatarUrl);
        o.addProperty("date", r.date);
        o.addProperty("time", r.time);
        o.addProperty("viewTime", r.date == null ? null : r.date + " " + r.time);
        o.addProperty("inviteTime", InterviewStore.format("yyyy-MM-dd HH:mm", rec.created));
        o.addProperty("updateTime", InterviewStore.format("yyyy-MM-dd HH:mm", r.created));
        o.addProperty("invalidTime", InterviewStore.INTERVIEW_MINUTES);
        o.addProperty("timeUp", r.room.endAt > 0 && System.currentTimeMillis() > r.room.endAt ? 1 : 0);
        o.addProperty("result", r.resultStatus);
        o.addProperty("viewerResult", r.resultStatus);
        o.addProperty("finalResult", rec.resultStatus == InterviewStore.NOT_PASS ? -1 : rec.resultStatus == InterviewStore.PASS ? 1 : 0);
        o.addProperty("grade", r.grade);
        o.addProperty("statusText", shortStatus(rec, seeker)[0]);
        JsonObject label = label(rec, r, seeker);
        o.addProperty("resultText", label.has("countDown")
                ? String.format(label.get("txt").getAsString(), duration(countDown(rec, r))) : label.get("txt").getAsString());
        o.addProperty("sponsor", seeker == rec.bySeeker ? 1 : 0);
        o.addProperty("pageIndex", PAGE_DETAIL);
        String note = inviteNote(rec);
        if (note != null) {
            o.addProperty("comment", note);
        }
        if (rec.offer != null) {
            o.add("offer", offer(rec));
            o.addProperty("offerSendTime", InterviewStore.format("yyyy-MM-dd HH:mm", rec.offer.sent));
            o.addProperty("offerInvalidTime", rec.offer.invalidTime);
        }
        o.addProperty("sortKey", rec.sortKey);
        o.addProperty("reqKey", String.valueOf(rec.sortKey));
        o.add("cellElement", cell(rec, seeker));
        o.add("room", room(rec, r, seeker));
        return o;
    }

    /** The list card: left the position / person, right the status and its time. */
    private JsonObject cell(InterviewStore.Record rec, boolean seeker) {
        JsonArray left = new JsonArray();
        left.add(property(seeker ? positionName(rec) : name(store.user(rec.userId)), 0, null, 0, false));
        left.add(property(null, 0, seeker ? companyName(rec) : positionName(rec), 0, false));
        String[] status = shortStatus(rec, seeker);
        JsonArray right = new JsonArray();
        right.add(property(null, 0, status[0], Integer.parseInt(status[1]), false));
        long left2 = countDown(rec, rec.last());
        InterviewStore.Round r = rec.last();
        if (left2 > 0) {
            right.add(property("剩余", 0, String.valueOf(left2), GREY, true));
        } else if (r.date != null && r.status <= InterviewStore.END) {
            right.add(property("面试时间", 0, r.date + " " + r.time, GREY, false));
        } else {
            right.add(property(rec.bySeeker ? "自荐时间" : "邀请时间", 0,
                    InterviewStore.format("yyyy-MM-dd HH:mm", rec.created), GREY, false));
        }
        JsonObject o = new JsonObject();
        o.add("left", left);
        o.add("right", right);
        return o;
    }

    /** A LabelProperty: {title: Label, value: Label}, each only when its text is given. */
    private static JsonObject property(String title, int titleColor, String value, int valueColor, boolean countDown) {
        JsonObject o = new JsonObject();
        if (title != null) {
            o.add("title", label(title, titleColor, false));
        }
        if (value != null) {
            o.add("value", label(value, valueColor, countDown));
        }
        return o;
    }

    private static JsonObject label(String txt, int color, boolean countDown) {
        JsonObject o = new JsonObject();
        o.addProperty("txt", txt);
        o.addProperty("txtColor", color == 0 ? 0xFF333333 : color);
        o.addProperty("countDown", countDown);
        return o;
    }

    /** Seconds left on the round's clock (answer, start of the interview, offer), 0 when none. */
    private long countDown(InterviewStore.Record rec, InterviewStore.Round r) {
        long now = System.currentTimeMillis();
        if (r.status == InterviewStore.WAIT_ACCEPT) {
            long until = r.created + InterviewStore.ANSWER_TIME;
            if (r.room.endAt > 0) {
                until = Math.min(until, r.room.endAt);
            }
            return Math.max(0, (until - now) / 1000);
        }
        if (r.status == InterviewStore.WAIT_INTERVIEW && r.room.beginAt > now) {
            return (r.room.beginAt - now) / 1000;
        }
        if (r == rec.last() && rec.offer != null && rec.offer.status == InterviewStore.OFFER_WAIT) {
            long until = InterviewStore.parse("yyyy-MM-dd HH:mm:ss", rec.offer.invalidTime.trim()
                    + (rec.offer.invalidTime.trim().length() <= 10 ? " 23:59:59" : ""));
            return Math.max(0, (until - now) / 1000);
        }
        return 0;
    }

    /** The record's state in a few words, and its colour. */
    private String[] shortStatus(InterviewStore.Record rec, boolean seeker) {
        InterviewStore.Round r = rec.last();
        InterviewStore.Offer o = rec.offer;
        boolean selfWait = rec.bySeeker && rec.rounds.size() == 1;
        switch (r.status) {
            case InterviewStore.WAIT_ACCEPT:
                return s(selfWait ? (seeker ? "待企业处理" : "待处理") : (seeker ? "待答复" : "待人才答复"), ORANGE);
            case InterviewStore.WAIT_INTERVIEW:
                return s("待面试", BLUE);
            case InterviewStore.INTERVIEWING:
                return s("面试中", GREEN);
            case InterviewStore.END:
                if (o != null) {
                    switch (o.status) {
                        case InterviewStore.OFFER_ACCEPTED:
                            return s("已接受offer", GREEN);
                        case InterviewStore.OFFER_REJECTED:
                            return s("已拒绝offer", GREY);
                        case InterviewStore.OFFER_EXPIRED:
                            return s("offer已失效", GREY);
                        default:
                            return s("offer待答复", ORANGE);
                    }
                }
                switch (r.resultStatus) {
                    case InterviewStore.PASS:
                        return s("面试通过", GREEN);
                    case InterviewStore.NOT_PASS:
                        return s("未通过", RED);
                    case InterviewStore.PENDING:
                        return s("待定", ORANGE);
                    case InterviewStore.OFFER:
                        return s("待发offer", ORANGE);
                    default:
                        return s("待出结果", ORANGE);
                }
            case InterviewStore.REJECTED:
                return s("已拒绝", GREY);
            case InterviewStore.CANCELLED:
                return s("已取消", GREY);
            case InterviewStore.EXPIRED:
                return s("已失效", GREY);
            case InterviewStore.DECLINED:
                return s("不合适", GREY);
            default:
                return s("已错过", GREY);
        }
    }

    private static String[] s(String text, int color) {
        return new String[]{text, String.valueOf(color)};
    }

    /** The round's LableTxt for one side; a text with a countdown holds one %s for the time left. */
    private JsonObject label(InterviewStore.Record rec, InterviewStore.Round r, boolean seeker) {
        String txt;
        long left = countDown(rec, r);
        boolean last = r == rec.last();
        String when = r.date == null ? "" : "面试时间：" + r.date + " " + r.time + "，";
        switch (r.status) {
            case InterviewStore.WAIT_ACCEPT:
                if (rec.bySeeker && rec.rounds.size() == 1) {
                    txt = seeker ? "已向企业自荐，等待企业处理，剩余%s" : "收到人才自荐，请在%s内处理";
                } else {
                    txt = when + (seeker ? "请在%s内答复面试邀请" : "等待人才接受邀请，剩余%s");
                }
                break;
            case InterviewStore.WAIT_INTERVIEW:
                txt = left > 0 ? when + "距离面试开始还有%s" : when + "面试已开始，请进入面试房间";
                break;
            case InterviewStore.INTERVIEWING:
                txt = when + "面试进行中";
                break;
            case InterviewStore.END:
                txt = result(rec, r, seeker, last);
                break;
            case InterviewStore.REJECTED:
                txt = seeker ? "您已拒绝该面试邀请" : "人才已拒绝该面试邀请";
                break;
            case InterviewStore.CANCELLED:
                txt = seeker ? "您已取消自荐" : "人才已取消自荐";
                break;
            case InterviewStore.EXPIRED:
                txt = "超时未答复，已失效";
                break;
            case InterviewStore.DECLINED:
                txt = seeker ? "企业认为您与该职位暂不合适" : "已拒绝该人才的自荐";
                break;
            default:
                txt = "面试时间已过，未进行面试";
                break;
        }
        JsonObject o = new JsonObject();
        boolean counting = txt.contains("%s");
        if (counting && left <= 0) {
            txt = txt.replace("%s", "0秒");
            counting = false;
        }
        o.addProperty("txt", txt);
        if (counting) {
            JsonObject cd = new JsonObject();
            cd.addProperty("value", left);
            o.add("countDown", cd);
        }
        return o;
    }

    private String result(InterviewStore.Record rec, InterviewStore.Round r, boolean seeker, boolean last) {
        switch (r.resultStatus) {
            case InterviewStore.PASS:
                if (!last) {
                    return "面试通过，进入下一轮";
                }
                if (rec.offer != null) {
                    return offerText(rec, seeker);
                }
                return seeker ? "面试通过，请等待企业安排下一轮面试" : "面试通过，请安排下一轮面试或发放offer";
            case InterviewStore.NOT_PASS:
                return "面试未通过";
            case InterviewStore.PENDING:
                return seeker ? "面试结果待定，请耐心等待" : "面试结果待定";
            case InterviewStore.OFFER:
                if (rec.offer == null) {
                    return seeker ? "面试通过，请等待offer" : "面试官建议发放offer，请填写offer";
                }
                return offerText(rec, seeker);
            default:
                return seeker ? "面试已结束，请耐心等待面试结果" : "面试已结束，请给出面试结果";
        }
    }

    private static String offerText(InterviewStore.Record rec, boolean seeker) {
        switch (rec.offer.status) {
            case InterviewStore.OFFER_ACCEPTED:
                return (seeker ? "您已接受offer" : "人才已接受offer") + "，入职时间：" + rec.offer.entryTime;
            case InterviewStore.OFFER_REJECTED:
                return seeker ? "您已拒绝offer" : "人才已拒绝offer";
            case InterviewStore.OFFER_EXPIRED:
                return "offer已失效";
            default:
                return seeker ? "您收到了offer，请在%s内答复" : "offer已发送，等待人才答复，剩余%s";
        }
    }

    /** The buttons (comm.Action codes) of the record's current round for one side. */
    private JsonArray buttons(InterviewStore.Record rec, boolean seeker) {
        JsonArray a = new JsonArray();
        InterviewStore.Round r = rec.last();
        switch (r.status) {
            case InterviewStore.WAIT_ACCEPT:
                if (rec.bySeeker && rec.rounds.size() == 1) {
                    if (seeker) {
                        button(a, "取消自荐", CANCEL_INVITATION);
                    } else {
                        button(a, "接受自荐", B_ACCEPT_INVITE);
                        button(a, "不合适", DISCARD);
                    }
                } else if (seeker) {
                    button(a, "接受邀请", ACCEPT_INVITATION);
                    button(a, "拒绝", DISCARD);
                }
                break;
            case InterviewStore.WAIT_INTERVIEW:
            case InterviewStore.INTERVIEWING:
                button(a, "进入面试房间", ENTER_ROOM);
                break;
            case InterviewStore.END:
                if (rec.offer != null) {
                    button(a, "查看offer", VIEW_OFFER);
                } else if (!seeker) {
                    switch (r.resultStatus) {
                        case InterviewStore.PENDING:
                            button(a, "进入下一轮", PENDING_NEXT);
                            button(a, "发offer", PENDING_OFFER);
                            button(a, "不通过", PENDING_UNPASS);
                            break;
                        case InterviewStore.OFFER:
                            button(a, "发offer", SEND_OFFER);
                            break;
                        case InterviewStore.NOT_PASS:
                            break;
                        default:
                            button(a, r.resultStatus == InterviewStore.PASS ? "安排下一轮" : "进入下一轮", NEXT_ROUND);
                            button(a, "发offer", SEND_OFFER);
                            button(a, "不通过", NOT_PASS);
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return a;
    }

    private static void button(JsonArray a, String txt, int action) {
        JsonObject b = new JsonObject();
        b.addProperty("txt", txt);
        b.addProperty("action", action);
        a.add(b);
    }

    /** The round as the app's InterviewProcess (viewer, and hr always, for the names shown). */
    private JsonObject process(InterviewStore.Record rec, InterviewStore.Round r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("interviewerId", viewerOf(rec, r));
        o.addProperty("date", r.date);
        o.addProperty("time", r.time);
        Store.User viewer = store.user(r.interviewerId);
        if (viewer != null) {
            o.add("viewer", staff(viewer));
        }
        Store.User hr = store.user(rec.hrUserId);
        if (hr != null) {
            o.add("hr", staff(hr));
        } else {
            JsonObject company = new JsonObject();
            company.addProperty("userName", companyName(rec));
            company.addProperty("positionName", "");
            o.add("hr", company);
        }
        o.addProperty("grade", r.grade);
        o.addProperty("comment", r.comment);
        o.addProperty("resultStatus", r.resultStatus);
        o.addProperty("status", r.status);
        o.addProperty("createTime", InterviewStore.format("yyyy-MM-dd HH:mm", r.created));
        return o;
    }

    private JsonObject staff(Store.User u) {
        JsonObject o = jobs.staffView(u);
        o.addProperty("userName", name(u));
        return o;
    }

    /** The round's room as the app's Room: who is in it, prompts and the clock of the side asking. */
    private JsonObject room(InterviewStore.Record rec, InterviewStore.Round r, boolean seeker) {
        InterviewStore.Room room = r.room;
        long now = System.currentTimeMillis();
        expireCall(room, now);
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("processId", r.id);
        if (room.beginAt > 0) {
            o.addProperty("beginTime", InterviewStore.format("yyyy-MM-dd HH:mm:ss", room.beginAt));
            o.addProperty("endTime", InterviewStore.format("yyyy-MM-dd HH:mm:ss", room.endAt));
        }
        long seconds = room.videoSeconds + (room.bothSince > 0 ? (now - room.bothSince) / 1000 : 0);
        o.addProperty("videoTime", String.valueOf(seconds));
        o.addProperty("waitUserTime", "0");
        o.addProperty("waitViewerTime", "0");
        o.addProperty("status", room.ended ? 2 : room.userIn && room.viewerIn ? 1 : 0);
        o.addProperty("userStatus", room.userIn ? 1 : 0);
        o.addProperty("viewerStatus", room.viewerIn ? 1 : 0);
        o.addProperty("hrStatus", 0);
        String viewerPrompt;
        String userPrompt;
        String countDownTxt;
        long countDownVal = 0;
        if (r.status == InterviewStore.END || room.ended) {
            viewerPrompt = "面试官已结束面试\r请耐心等待面试结果";
            userPrompt = "%s后将离开房间";
            countDownTxt = "面试已结束";
        } else if (r.status != InterviewStore.WAIT_INTERVIEW && r.status != InterviewStore.INTERVIEWING) {
            viewerPrompt = "房间已失效";
            userPrompt = "房间已失效";
            countDownTxt = "房间已失效";
        } else if (room.calling) {
            viewerPrompt = "正在呼叫人才\r请稍候";
            userPrompt = room.viewerIn ? "" : "面试官尚未进入房间\r请耐心等待";
            countDownVal = Math.max(0, CALL_SECONDS - (now - room.callStarted) / 1000);
            countDownTxt = "呼叫中，%s后无应答将自动挂断";
        } else {
            viewerPrompt = room.userIn ? "" : "人才尚未进入房间\r可点击呼叫提醒人才进入";
            userPrompt = room.viewerIn ? "" : "面试官尚未进入房间\r请耐心等待";
            if (room.beginAt > now) {
                countDownVal = (room.beginAt - now) / 1000;
                countDownTxt = "距离面试开始还有%s";
            } else if (room.endAt > now) {
                countDownVal = (room.endAt - now) / 1000;
                countDownTxt = "距离面试结束还有%s";
            } else {
                countDownTxt = "已到达面试结束时间";
            }
        }
        o.addProperty("promptCmd", room.calling ? "push_cmd_call" : "");
        o.addProperty("viewerPrompt", viewerPrompt);
        o.addProperty("userPrompt", userPrompt);
        o.addProperty("countDownTxt", countDownTxt);
        o.addProperty("countDownVal", countDownVal);
        return o;
    }

    /** The offer as the app's Offer, with the seeker's name and avatar. */
    private JsonObject offer(InterviewStore.Record rec) {
        InterviewStore.Offer of = rec.offer;
        Store.User u = store.user(rec.userId);
        JsonObject o = new JsonObject();
        o.addProperty("offerId", of.offerId);
        o.addProperty("recordId", rec.recordId);
        o.addProperty("userId", rec.userId);
        o.addProperty("userName", name(u));
        o.addProperty("avatarUrl", u == null ? null : u.avatarUrl);
        o.addProperty("positionName", of.positionName);
        o.addProperty("entryTime", of.entryTime);
        o.addProperty("invalidTime", of.invalidTime);
        o.addProperty("salaryId", of.salaryId);
        o.addProperty("welfare", of.welfare);
        o.addProperty("companyAddress", of.companyAddress);
        o.addProperty("entryDesc", of.entryDesc);
        o.addProperty("status", of.status);
        return o;
    }

    /** The seeker as the app's UserInfoBean (rencaiInfo). */
    private JsonObject seekerInfo(Store.User u) {
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("userName", "");
            return o;
        }
        o.addProperty("userId", u.userId);
        o.addProperty("userType", u.userType);
        o.addProperty("roleSelected", u.roleSelected);
        o.addProperty("userName", name(u));
        o.addProperty("mobile", u.mobile);
        o.addProperty("avatarUrl", u.avatarUrl);
        o.addProperty("cityName", u.cityName);
        o.addProperty("edu", u.edu);
        o.addProperty("workExp", u.workExp);
        o.addProperty("hideResume", u.hideResume);
        o.addProperty("shareOff", u.shareOff);
        o.addProperty("videoStatus", u.videoStatus);
        ResumeStore.Resume r = resumes.find(u.userId);
        String wanted = r != null && r.intention != null && r.intention.positionName != null
                ? r.intention.positionName : u.positionName;
        o.addProperty("positionName", wanted);
        if (wanted != null) {
            JsonObject job = new JsonObject();
            job.addProperty("positionName", wanted);
            o.add("jobPosition", job);
        }
        return o;
    }

    /** The record's position as the app's JobPositionBean (JobStore's view). */
    private JsonObject jobInfo(InterviewStore.Record rec, Long seekerId) {
        JobStore.Job j = jobs.job(rec.positionId);
        if (j != null) {
            return jobs.view(j, seekerId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", rec.positionId);
        o.addProperty("companyId", rec.companyId);
        o.addProperty("positionName", "");
        o.addProperty("companyName", companyName(rec));
        return o;
    }

    /** A self-recommended seeker as SelectUserActivity's card (LookingForRencai). */
    private JsonObject rencaiCard(InterviewStore.Record rec) {
        Store.User u = store.user(rec.userId);
        ResumeStore.Resume r = resumes.find(rec.userId);
        ResumeStore.Video v = r == null ? null : r.currentVideo();
        JsonObject o = new JsonObject();
        o.addProperty("userId", rec.userId);
        o.addProperty("userName", name(u));
        o.addProperty("gender", u == null ? null : u.gender);
        o.addProperty("avatarUrl", u == null ? null : u.avatarUrl);
        o.addProperty("workExpId", u == null ? null : u.workExpId);
        o.addProperty("workExp", u == null ? null : u.workExp);
        o.addProperty("introduction", u == null ? null : u.introduction);
        o.addProperty("shareOff", u != null && u.shareOff);
        if (v != null) {
            o.addProperty("backUrl", v.coverUrl);
            o.addProperty("videoUrl", v.videoUrl);
            o.addProperty("videoUploadTime", v.uploadTime);
            o.addProperty("watched", v.watched);
        }
        if (r != null && r.intention != null) {
            o.addProperty("positionId", r.intention.jobPositionId);
            o.addProperty("positionName", r.intention.positionName);
        }
        String lastPosition = u == null ? null : u.positionName;
        if (r != null && !r.workHistory.isEmpty()) {
            lastPosition = r.workHistory.get(r.workHistory.size() - 1).positionName;
        }
        o.addProperty("lastPositionName", lastPosition);
        o.addProperty("selfPositionName", positionName(rec));
        o.addProperty("projectExp", r == null ? 0 : r.projects.size());
        o.addProperty("worksShowNum", r == null ? 0 : r.works.size());
        o.addProperty("workHisNum", r == null ? 0 : r.workHistory.size());
        JobStore.Collection col = jobs.collection(rec.companyId, rec.userId);
        if (col != null) {
            o.addProperty("collectionId", col.id);
        }
        o.addProperty("primaryId", rec.recordId);
        o.addProperty("recordId", String.valueOf(rec.recordId));
        o.addProperty("sortKey", rec.sortKey);
        o.addProperty("reqKey", String.valueOf(rec.sortKey));
        return o;
    }

    /** "一周内已邀请过该人才" when the company invited the seeker in the week before this record. */
    private String inviteNote(InterviewStore.Record rec) {
        if (rec.bySeeker) {
            return null;
        }
        for (InterviewStore.Record other : is.companyRecords(rec.companyId, false)) {
            if (other != rec && InterviewStore.eq(other.userId, rec.userId) && other.created < rec.created
                    && rec.created - other.created < 7L * 24 * 3600 * 1000) {
                return "一周内已邀请过该人才";
            }
        }
        return null;
    }

    // ==================================================================== paging

    private static List<InterviewStore.Record> latestFirst(List<InterviewStore.Record> list) {
        List<InterviewStore.Record> sorted = new ArrayList<InterviewStore.Record>(list);
        Collections.sort(sorted, new Comparator<InterviewStore.Record>() {
            @Override
            public int compare(InterviewStore.Record a, InterviewStore.Record b) {
                return a.sortKey > b.sortKey ? -1 : a.sortKey == b.sortKey ? 0 : 1;
            }
        });
        return sorted;
    }

    /**
     * PageRespDto {elements, expires}: pullType 0 (or no reqKey) the first page, pullType 1 the
     * items after the one whose reqKey (a number, descending) the app sent.
     */
    static JsonObject page(List<JsonObject> items, Request req, int size) throws ApiException {
        String reqKey = req.str("reqKey");
        boolean more = "1".equals(req.id("pullType")) && reqKey != null && !reqKey.isEmpty() && !"null".equals(reqKey);
        long after = Long.MAX_VALUE;
        if (more) {
            try {
                after = Long.parseLong(reqKey);
            } catch (NumberFormatException e) {
                throw new ApiException(ApiException.BAD_PARAM, "参数reqKey格式错误");
            }
        }
        JsonArray elements = new JsonArray();
        for (JsonObject o : items) {
            if (elements.size() >= size) {
                break;
            }
            if (Long.parseLong(o.get("reqKey").getAsString()) < after) {
                elements.add(o);
            }
        }
        JsonObject page = new JsonObject();
        page.add("elements", elements);
        page.add("expires", new JsonArray());
        return page;
    }

    // ==================================================================== notices

    /** Pushes to the seeker and keeps the message and the record's badge. */
    private void toSeeker(InterviewStore.Record rec, String cmd, String title, String content, int pageIndex, Store.User from) {
        notifyUser(rec.userId, rec, cmd, title, content, params(rec, pageIndex), from);
    }

    /** Pushes to the company's HR and interviewer of the record (not to except). */
    private void toCompany(InterviewStore.Record rec, String cmd, String title, String content, int pageIndex,
                           Store.User from, Long except) {
        for (Long u : companyParties(rec)) {
            if (!InterviewStore.eq(u, except)) {
                notifyUser(u, rec, cmd, title, content, params(rec, pageIndex), from);
            }
        }
    }

    private void notifyUser(Long userId, InterviewStore.Record rec, String cmd, String title, String content,
                            int pageIndex, Store.User from) {
        notifyUser(userId, rec, cmd, title, content, params(rec, pageIndex), from);
    }

    private void notifyUser(Long userId, InterviewStore.Record rec, String cmd, String title, String content,
                            JsonObject params, Store.User from) {
        if (store.user(userId) == null) {
            return;
        }
        is.addMessage(userId, title, content, from == null ? null : from.avatarUrl);
        is.addBadge(userId, rec.bySeeker ? InterviewStore.PAGE_SELL_ONESELF : InterviewStore.PAGE_INVITED,
                String.valueOf(rec.recordId));
        push(userId, cmd, content, params);
    }

    /** Pushes to the user, when there is one. */
    private void push(Long userId, String cmd, String content, JsonObject params) {
        Store.User u = store.user(userId);
        if (u != null) {
            server.push.send(u.pushToken, cmd, content, params);
        }
    }

    /** Who interviews in round r: its interviewer, else the record's HR. */
    private static Long viewerOf(InterviewStore.Record rec, InterviewStore.Round r) {
        return r.interviewerId != null ? r.interviewerId : rec.hrUserId;
    }

    /** The HR and the current interviewer of the record. */
    private List<Long> companyParties(InterviewStore.Record rec) {
        Set<Long> set = new LinkedHashSet<Long>();
        if (rec.hrUserId != null) {
            set.add(rec.hrUserId);
        }
        if (rec.last().interviewerId != null) {
            set.add(rec.last().interviewerId);
        }
        return new ArrayList<Long>(set);
    }

    /** Push params as AlertActivity and MainActivity read them. */
    private static JsonObject params(InterviewStore.Record rec, int pageIndex) {
        JsonObject p = new JsonObject();
        p.addProperty("pageIndex", pageIndex);
        p.addProperty("recordId", rec.recordId);
        p.addProperty("userId", rec.userId);
        Long viewer = viewerOf(rec, rec.last());
        if (viewer != null) {
            p.addProperty("viewerUserId", viewer);
        }
        return p;
    }

    // ==================================================================== checks

    InterviewStore.Record requireRecord(Request req) throws ApiException {
        InterviewStore.Record rec = is.record(req.lng("recordId"));
        if (rec == null) {
            throw new ApiException(ApiException.NOT_FOUND, "面试记录不存在");
        }
        return rec;
    }

    private JobStore.Job requireJob(Request req) throws ApiException {
        JobStore.Job job = jobs.job(req.lng("positionId"));
        if (job == null || job.removed) {
            throw new ApiException(ApiException.NOT_FOUND, "职位不存在");
        }
        Long companyId = req.lng("companyId");
        if (companyId != null && companyId > 0 && !companyId.equals(job.companyId)) {
            throw new ApiException(ApiException.BAD_PARAM, "职位不属于该企业");
        }
        return job;
    }

    /** A staff member of the company; ApiException otherwise. */
    private Store.User requireStaff(Long companyId, Long userId) throws ApiException {
        Store.User u = store.user(userId);
        if (u == null || !isCompanyUser(companyId, userId)) {
            throw new ApiException(NOT_ALLOWED, "您不是该企业的员工");
        }
        Store.Company c = store.company(companyId);
        if (c == null || c.companyStatus != 2) {
            throw new ApiException(NOT_ALLOWED, "企业认证通过后才能进行该操作");
        }
        return u;
    }

    /** The interviewer asked for (one of the company's staff), else the one given as default. */
    private Long viewer(Request req, Long companyId, Long fallback) throws ApiException {
        Long v = req.lng("viewerUserId");
        if (v == null || v <= 0) {
            return fallback;
        }
        if (!isCompanyUser(companyId, v)) {
            throw new ApiException(ApiException.BAD_PARAM, "面试官不是该企业的员工");
        }
        return v;
    }

    /** The first of the ids that the request carries. */
    private static Long firstId(Request req, String... keys) throws ApiException {
        for (String k : keys) {
            Long v = req.lng(k);
            if (v != null && v > 0) {
                return v;
            }
        }
        return null;
    }

    private boolean isCompanyUser(Long companyId, Long userId) {
        Store.User u = store.user(userId);
        return u != null && companyId != null && companyId.equals(u.companyId);
    }

    private boolean isSeeker(InterviewStore.Record rec, Long uid) {
        return InterviewStore.eq(rec.userId, uid);
    }

    /** The company's staff, the record's HR and its interviewers. */
    private boolean isCompanySide(InterviewStore.Record rec, Long uid) {
        if (uid == null) {
            return false;
        }
        if (isCompanyUser(rec.companyId, uid) || uid.equals(rec.hrUserId)) {
            return true;
        }
        for (InterviewStore.Round r : rec.rounds) {
            if (uid.equals(r.interviewerId)) {
                return true;
            }
        }
        return false;
    }

    private void requireParty(InterviewStore.Record rec, Long uid) throws ApiException {
        if (!isSeeker(rec, uid) && !isCompanySide(rec, uid)) {
            throw new ApiException(NOT_ALLOWED, "无权查看该面试");
        }
    }

    private void requireSeeker(InterviewStore.Record rec, Long uid) throws ApiException {
        if (!isSeeker(rec, uid)) {
            throw new ApiException(NOT_ALLOWED, "只有面试人才本人可以进行该操作");
        }
    }

    private void requireCompany(InterviewStore.Record rec, Long uid) throws ApiException {
        if (!isCompanySide(rec, uid)) {
            throw new ApiException(NOT_ALLOWED, "只有企业面试官可以进行该操作");
        }
    }

    /**
     * The company user acting: the request's hrUserId, userId or viewerUserId, the first that is
     * on the company's side (the app sends the acting user under different keys).
     */
    private Store.User companyActor(InterviewStore.Record rec, Request req) throws ApiException {
        for (String k : new String[]{"hrUserId", "userId", "viewerUserId"}) {
            Long v = req.lng(k);
            if (v != null && isCompanySide(rec, v)) {
                return store.user(v);
            }
        }
        throw new ApiException(NOT_ALLOWED, "只有企业面试官可以进行该操作");
    }

    /** The round that waits for an answer; ApiException when it is not the current, waiting one. */
    private InterviewStore.Round waiting(InterviewStore.Record rec, Request req) throws ApiException {
        is.refresh(rec);
        InterviewStore.Round r = rec.round(req.lng("processId"));
        if (r != rec.last() || r.status != InterviewStore.WAIT_ACCEPT) {
            if (r.status == InterviewStore.EXPIRED) {
                throw new ApiException(BAD_STATE, "该邀请已过期");
            }
            throw new ApiException(BAD_STATE, "该面试已处理，请刷新后查看");
        }
        return r;
    }

    /** The current round once its interview is over (results are given then). */
    private InterviewStore.Round ended(InterviewStore.Record rec, Request req) throws ApiException {
        is.refresh(rec);
        InterviewStore.Round r = rec.round(req.lng("processId"));
        if (r != rec.last()) {
            throw new ApiException(BAD_STATE, "该轮面试已有结果");
        }
        if (r.status == InterviewStore.INTERVIEWING || r.status == InterviewStore.WAIT_INTERVIEW) {
            if (r.room.videoSeconds == 0 && r.room.bothSince == 0) {
                throw new ApiException(BAD_STATE, "面试尚未进行");
            }
            // the interviewer gives the result from the room: the interview is over
            is.closeRoom(r, System.currentTimeMillis());
            r.room.ended = true;
            r.status = InterviewStore.END;
        }
        if (r.status != InterviewStore.END) {
            throw new ApiException(BAD_STATE, "面试尚未结束");
        }
        return r;
    }

    /** A free, well-formed interview time in the future for the interviewer. */
    private void checkTime(String date, String time, Long interviewerId, InterviewStore.Record rec) throws ApiException {
        if (date == null || time == null || !DATE.matcher(date).matches() || !TIME.matcher(time).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "面试时间格式错误");
        }
        long begin = InterviewStore.parse("yyyy-MM-dd HH:mm", date + " " + time);
        if (begin == 0) {
            throw new ApiException(ApiException.BAD_PARAM, "面试时间格式错误");
        }
        if (begin + InterviewStore.INTERVIEW_MINUTES * 60L * 1000 <= System.currentTimeMillis()) {
            throw new ApiException(ApiException.BAD_PARAM, "面试时间已过，请重新选择");
        }
        if (is.booked(interviewerId, date, time, rec) != null) {
            throw new ApiException(TIME_TAKEN, "面试官该时间已有面试安排，请重新选择");
        }
    }

    // ==================================================================== texts

    private String companyName(InterviewStore.Record rec) {
        Store.Company c = store.company(rec.companyId);
        return c == null || c.companyName == null ? "" : c.companyName;
    }

    private String positionName(InterviewStore.Record rec) {
        JobStore.Job j = jobs.job(rec.positionId);
        return j == null || j.positionName == null ? "" : j.positionName;
    }

    private static String name(Store.User u) {
        if (u == null) {
            return "";
        }
        if (u.userName != null && !u.userName.isEmpty()) {
            return u.userName;
        }
        return u.mobile == null ? "" : u.mobile;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** Seconds as the app's DateUtils.formatSeconds shows them, e.g. "1天2小时3分钟4秒". */
    static String duration(long second) {
        StringBuilder sb = new StringBuilder();
        long days = second / 86400;
        long hours = second / 3600 % 24;
        long minutes = second / 60 % 60;
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.append(second % 60).append("秒").toString();
    }

    /** 1 -> "一" ... 10 -> "十", larger as digits. */
    static String number(int n) {
        return n >= 1 && n <= NUMBERS.length ? NUMBERS[n - 1] : String.valueOf(n);
    }

    private static int minutes(String hhmm) throws ApiException {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.INTERNAL, "企业工作时间格式错误");
        }
    }
}
