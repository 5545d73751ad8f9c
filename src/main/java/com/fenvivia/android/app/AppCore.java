/*
 * Holds process-wide app state: the logged-in user's saved preferences, the LogicImpl holder, and
 * picker data fetched from the server. getInstance builds one shared instance from the first
 * Context it receives. initBaseData then fires several independent asynchronous POST requests
 * whose callbacks fill the public list fields, so those fields stay null until each response
 * arrives and callers must cope with that. signin and signout write and clear the persisted login,
 * which isOnline, redirectToLogin and initUserInfo read. It also builds local picker lists for
 * work modes and year/month/day dates, and wraps AlertView dialogs.
 */
package com.fenvivia.android.app;

import android.content.Context;
import android.content.Intent;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.activity.LoginMainActivity;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.WorkExpEducData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.PropertyAndRangeBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCore {


    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppCore mAppCore;
    /**
     * Only ever cleared here, by signout; getUserInfo reads from userPrefs instead of this field.
     */
    private UserInfoBean userInfo;
    private UserPreferences userPrefs;
    public AppSetting appSetting;
    private Context context;
    private LogicImpl mLogicImpl;
    /**
     * This and the following public data fields start null and are set only by the initBaseData
     * callbacks, one field or pair per request, in whatever order the responses arrive.
     */
    public CascadeElementData jobPositionElementData;
    public CascadeElementData areaListElementData;
    public List<CascadeData> educList;
    public List<CascadeData> workExpList;
    public List<CascadeData> propertyList;
    public List<CascadeData> rangeList;
    public CascadeElementData payListElementData;
    public CascadeElementData industryListElementData;

    public static AppCore getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances. The
        // context passed on later calls is ignored.
        if (mAppCore == null) {
            synchronized (AppCore.class) {
                if (mAppCore == null) {
                    mAppCore = new AppCore(context);
                }
            }
        }
        return mAppCore;
    }

    public AppCore(Context context) {
        this.context = context;
        // UserPreferences is built from appSetting, so appSetting must be created first.
        this.appSetting = new AppSetting(context);
        this.mLogicImpl = new LogicImpl(context);
        userPrefs = new UserPreferences(appSetting);
    }

    /**
     * 初始化基础数据
     */
    public void initBaseData() {
        // A null body is sent here, while the later requests send an empty JSONObject.
        new HttpUtils().postJsonData("/job/getJobPosition", null, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if (jsonObject != null) {
                    // The TypeToken keeps the generic CodeData<CascadeElementData> type so Gson
                    // can build the nested data object; if getData() is null, the field becomes
                    // null.
                    CodeData<CascadeElementData> jobPositionData = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<CascadeElementData>>(){}.getType());
                    jobPositionElementData=jobPositionData.getData();
                }
            }
            // Timeouts are ignored, so the field keeps its previous value (null on the first run).
            @Override
            public void onTimeout() {

            }
        });
        new HttpUtils().postJsonData("/base/getProviceCity", null, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if (jsonObject != null) {
                    CodeData<CascadeElementData> area = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<CascadeElementData>>(){}.getType());
                    areaListElementData=area.getData();
                }
            }
            @Override
            public void onTimeout() {

            }
        });
        new HttpUtils().postJsonData("/base/getUserRegData",new JSONObject(), new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if(jsonObject!=null){
                    CodeData<WorkExpEducData> codeData = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<WorkExpEducData>>(){}.getType());
                    LogUtils.d(codeData.getCode());
                    // Both lists are set only when a data object is present; otherwise workExpList
                    // and educList keep their earlier values.
                    if(codeData.getData()!=null){
                        workExpList=codeData.getData().getWorkExp().getElements();
                        educList=codeData.getData().getEducation().getElements();
                    }
                }
            }

            @Override
            public void onTimeout() {

            }
        });

        new HttpUtils().postJsonData("/base/getCompanyRegData",new JSONObject(), new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if(jsonObject!=null){
                    CodeData<PropertyAndRangeBean> codeData = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<PropertyAndRangeBean>>(){}.getType());
                    LogUtils.d(codeData.getCode());
                    if(codeData.getData()!=null){
                        propertyList=codeData.getData().getPropertyList().getElements();
                        rangeList=codeData.getData().getRangeList().getElements();
                    }
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        new HttpUtils().postJsonData("/base/getHopeSalary",new JSONObject(), new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if(jsonObject!=null){
                    CodeData<CascadeElementData> codeData = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<CascadeElementData>>(){}.getType());
                    payListElementData=codeData.getData();
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        new HttpUtils().postJsonData("/base/getJobIndustry",new JSONObject(), new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                if(jsonObject!=null){
                    CodeData<CascadeElementData> codeData = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<CascadeElementData>>(){}.getType());
                    industryListElementData=codeData.getData();
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        // These two calls run right after the requests above are sent, without waiting for any of
        // their responses.
        initUfile();
        // Passing null means nothing is notified when the user info refresh finishes.
        initUserInfo(null);
    }
    /**
     * 工作类型
     */
    public List<CascadeData> getMode(){
        // Builds a new list on each call, so callers may change it without affecting other
        // callers.
        List<CascadeData> workModeList = new ArrayList<>();
        workModeList.add(new CascadeData("全职"));
        workModeList.add(new CascadeData("兼职"));
        workModeList.add(new CascadeData("实习"));
        return workModeList;
    }
    /**
     * 获取从当前时间到1970年
     */
    public List<CascadeData> getTime() {
        List<CascadeData> timeList = new ArrayList<>();
        // Years run from the current year down to 1970 inclusive, newest first, so year Y yields
        // Y-1969 entries.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for(int y = year ;y>=1970;y--){
            CascadeData time = new CascadeData();
            time.setName(y+"年");
            // Each year gets a freshly built tree of 12 months and their days, so no child lists
            // are shared between years.
            time.setChildren(getMonthList());
            timeList.add(time);
        }
        return timeList;
    }
    private List<CascadeData> getMonthList(){
        List<CascadeData> list = new ArrayList<>();
        for(int m = 1 ;m <=12;m++){
            CascadeData time = new CascadeData();
            // Zero-pads single-digit months: 3 becomes "03月", while 11 stays "11月".
            if(m<10) {
                time.setName("0"+m + "月");
            }else{
                time.setName(m + "月");
            }
            // Day counts depend only on the month, not the year.
            time.setChildren(getDayList(m));
            list.add(time);
        }
        return list;
    }
    private List<CascadeData> getDayList(int m){
       int dayCount=0;
        // February always has 29 days whatever the year, and any m outside 1..12 leaves dayCount
        // at 0 and returns an empty list.
        switch (m){
            case 1:
                dayCount =31;
                break;
            case 2:
                dayCount = 29;
                break;
            case 3:
                dayCount =31;
                break;
            case 4:
                dayCount =30;
                break;
            case 5:
                dayCount =31;
                break;
            case 6:
                dayCount =30;
                break;
            case 7:
                dayCount =31;
                break;
            case 8:
                dayCount =31;
                break;
            case 9:
                dayCount =30;
                break;
            case 10:
                dayCount =31;
                break;
            case 11:
                dayCount =30;
                break;
            case 12:
                dayCount =31;
                break;
        }
        List<CascadeData> list = new ArrayList<>();
        for(int d = 1 ;d <=dayCount;d++){
            CascadeData time = new CascadeData();
            time.setName(d+"日");
            list.add(time);
        }
        return list;
    }
    /*******************************************
     *****************Init Ufile
     ********************************************/
    private void initUfile() {
        // Stores the service info on mLogicImpl only when the response carries a data object;
        // otherwise the previous value stays.
        new HttpUtils().postJsonData("/service/getServiceInfo", new JSONObject(), new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject jsonObject) {
                Gson gson = new Gson();
                LogUtils.d(String.valueOf(jsonObject));
                if (jsonObject != null) {
                    CodeData<ServiceInfo> serviceInfo = gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<ServiceInfo>>(){}.getType());
                    if (serviceInfo.getData() != null) {
                        mLogicImpl.setServiceInfo(serviceInfo.getData());
                    }
                }
            }
            @Override
            public void onTimeout() {

            }
        });

    }


    public void signin(UserInfoBean user, String password) {
        // Sets the persisted login flag that isOnline reads.
        userPrefs.setLoginOnLine(true);
        // Mobile and companyId are written only when non-null, so earlier saved values survive a
        // user object without them; the other fields are overwritten even with null.
        if (user.getMobile() != null) {
            userPrefs.setMobile(user.getMobile());
        }
        userPrefs.setPassword(password);
        userPrefs.setUserId(user.getUserId());
        userPrefs.setUserType(user.getUserType());
        userPrefs.setAvatarUrl(user.getAvatarUrl());

        if (user.getCompanyId() != null) {
            userPrefs.setCompanyId(user.getCompanyId());
        }
        userPrefs.setRoleSelected(user.getRoleSelected());
        userPrefs.setCityName(user.getCityName());

        userPrefs.setPositionName(user.getPositionName());
        userPrefs.setWorkExp(user.getWorkExp());
        userPrefs.setHideResume(user.getHideResume());
        userPrefs.setUserInfo(user);

    }
    public void signout() {
        // Clears the stored preferences through UserPreferences and drops the cached userInfo
        // field.
        userPrefs.claerAllData();
        userInfo=null;
    }


    public boolean isOnline() {
        return userPrefs.getLoginOnLine();
    }

    public void redirectToLogin() {
        // Opens the login screen only when the stored login flag is off; when online it just
        // prints a message.
        if (!isOnline()) {
            Intent it = new Intent(context,LoginMainActivity.class);
            // NEW_TASK is needed when context is not an Activity, such as an application context
            // passed to getInstance.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }else{
            System.out.println("online=========登录===在线========");
        }
    }
    /*******************************************
     *****************Init User Info
     ********************************************/
    public void initUserInfo(final CallBackUserInfo callback) {
        LogUtils.d("========getUserInfo=========");
        LogUtils.d("========getUserInfo======userPrefs.getUserId()===" + userPrefs.getUserId());
        LogUtils.d("========getUserInfo========" +userPrefs.getMobile());
        LogUtils.d("========getUserInfo========" + userPrefs.getUserType());
        // Sends a request only when logged in with a positive stored user id; otherwise nothing is
        // sent and callback is never called.
        if (isOnline() && userPrefs.getUserId() > 0) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("userId", userPrefs.getUserId());
            } catch (JSONException e) {
                // The exception is only printed, and the request still goes out.
                e.printStackTrace();
            }
            new HttpUtils().postJsonData("/user/getUserInfo", jsonData, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject jsonObject) {
                    Gson gson = new Gson();
                   // The parsed data replaces the stored user info before callback.success runs; a
                   // timeout calls neither, so callers cannot rely on success being called.
                   CodeData<UserInfoBean> codeData=gson.fromJson(jsonObject.toString(), new TypeToken<CodeData<UserInfoBean>>(){}.getType());
                    userPrefs.setUserInfo(codeData.getData());

                    if (callback != null) {
                        callback.success();
                    }
                }
                @Override
                public void onTimeout() {

                }
            });
        }
    }

    public UserPreferences getUserPrefs() {
        return this.userPrefs;
    }

    public LogicImpl getmLogicImpl() {
        return mLogicImpl;
    }

    public interface CallBackUserInfo {
        void success();
    }


    /**
     * Shows an alert with a cancel button and one extra button; onItemClickListener receives the
     * clicks.
     */
    public void alertView(Context mContext,String title,String message,String cancel,String otherButton,OnItemClickListener onItemClickListener){
        AlertView alertView = new AlertView(title,message, cancel, new String[]{otherButton}, null, mContext, AlertView.Style.Alert, onItemClickListener);
        alertView.show();
    }

    /**
     * Cancel-only variant with no click listener.
     */
    public void alertView(Context mContext,String title,String message,String cancel){
        AlertView alertView = new AlertView(title,message, cancel, null, null, mContext, AlertView.Style.Alert, null);
        alertView.show();
    }
    /**
     * Reads from userPrefs, not from the userInfo field.
     */
    public UserInfoBean getUserInfo () {return userPrefs.getUserInfo();}
}
