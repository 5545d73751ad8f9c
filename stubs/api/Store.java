/* Stand-in for the app's back end (API stand-in): the records it keeps in memory (users,
 * companies, verify codes, invite codes, issued file names). Every answer is computed from these
 * and the request. Handlers run one at a time (ApiServer locks the store around each). */
package api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A user. Field names are the JSON keys of the user answers; transient fields stay inside. */
    public static class User {
        public Long userId;
        /** 0 求职者, 1 企业用户, 2 受邀（未注册）人才 */
        public int userType;
        /** 0 未选择, 1 求职者, 2 企业 */
        public int roleSelected;
        public String mobile;
        public String userName;
        public String avatarUrl;
        /** "1" 男 "0" 女 */
        public String gender;
        public String genderName;
        public String birthday;
        public Long cityId;
        public String cityName;
        public String eduId;
        public String edu;
        public String workExpId;
        public String workExp;
        public Long positionId;
        public String positionName;
        public String introduction;
        public String email;
        public Long companyId;
        public int hideResume;
        public boolean shareOff;
        public int videoStatus;
        /** kept as the app sends it */
        public transient String password;
        /** the device token of the device the user is signed in on (pushes go there) */
        public transient String pushToken;
    }

    /** A company. Field names are the JSON keys. */
    public static class Company {
        public Long companyId;
        public Long userId;
        public String companyName;
        /** comm.CompanyStatus ordinal: 0 未提交, 1 审核中, 2 已通过, 3 未通过 */
        public int companyStatus;
        /** welfare labels, comma separated */
        public String welfare;
        // The rest of the record (CompanyApi): names are resolved from the dictionaries' ids.
        public String shortName;
        /** file names in the file store's license bucket */
        public String logoUrl;
        public String imageUrl;
        public String licenseUrl;
        public Long cityId;
        public String cityName;
        public Long jobIndustryId;
        public String jobIndustry;
        public String propertyId;
        public String property;
        public String rangesId;
        public String ranges;
        public String address;
        public String homeUrl;
        public String introduce;
        /** why the audit did not pass (companyStatus 3) */
        public String reason;
        /** 工作时间 "HH:mm", null until set */
        public String bgTime;
        public String edTime;
        public long createTime;
    }

    /** An invite code handed to a user (e.g. an outside candidate) to sign in with. */
    public static class Invite {
        public String inviteCode;
        public Long userId;
        public boolean valid = true;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<Long, Company> companies = new LinkedHashMap<Long, Company>();
    /** mobile -> the last verify code made for it */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();
    public final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1001;
    private long nextFile = 1;

    /** A new id, unique over all records of this store. */
    public long newId() {
        return nextId++;
    }

    public User user(Long userId) {
        return userId == null ? null : users.get(userId);
    }

    /** The user named by data.userId; ApiException when missing or unknown. */
    public User requireUser(Request req) throws ApiException {
        User u = user(req.requireLong("userId"));
        if (u == null) {
            throw new ApiException(ApiException.NOT_FOUND, "用户不存在");
        }
        return u;
    }

    public User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public List<User> usersByToken(String token) {
        List<User> list = new ArrayList<User>();
        if (token != null) {
            for (User u : users.values()) {
                if (token.equals(u.pushToken)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    public User addUser(String mobile, String password, int userType) {
        User u = new User();
        u.userId = newId();
        u.mobile = mobile;
        u.password = password;
        u.userType = userType;
        users.put(u.userId, u);
        return u;
    }

    public Company company(Long companyId) {
        return companyId == null ? null : companies.get(companyId);
    }

    /** Makes, keeps and returns a new 6-digit verify code for the mobile. */
    public String newVerifyCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(mobile, code);
        return code;
    }

    /** True when code is the one kept for mobile; the code is used up then. */
    public boolean useVerifyCode(String mobile, String code) {
        String kept = verifyCodes.get(mobile);
        if (kept != null && kept.equals(code)) {
            verifyCodes.remove(mobile);
            return true;
        }
        return false;
    }

    /** Makes and keeps a new unique 6-digit invite code for the user. */
    public Invite newInvite(Long userId) {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (invites.containsKey(code));
        Invite inv = new Invite();
        inv.inviteCode = code;
        inv.userId = userId;
        invites.put(code, inv);
        return inv;
    }

    /** A new unique upload file name for UFileType ordinal type (0 图片, 1 视频, 2 封面, 3 脚本). */
    public String newFileName(int type) {
        String[] prefix = {"img", "video", "cover", "lrc"};
        return prefix[type] + "_" + System.currentTimeMillis() + "_" + (nextFile++)
                + "_" + Integer.toHexString(random.nextInt(0x10000));
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
