/*
 * Keeps in-memory values shared across the app: the server service info set by AppCore, a push
 * token, and a role-to-pages map. The map is mirrored into the user preferences, so it can still
 * be read after the in-memory copy is empty.
 */
package com.fenvivia.android.app;

import android.content.Context;

import com.fenvivia.android.entity.ServiceInfo;

import java.util.List;
import java.util.Map;

public class LogicImpl {
    private ServiceInfo serviceInfo;
    private Context mContext;
    private String pushToken;

    public LogicImpl(Context mContext) {
        super();
        this.mContext = mContext;
    }
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
    public String getPushToken() {
        return pushToken;
    }
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
    private Map<String ,List<String>> userRolePage;

    public Map<String, List<String>> getUserRolePage() {
        // Falls back to the map persisted in AppCore's preferences when nothing was set in memory,
        // without caching it here.
        if( userRolePage == null ){
            return AppCore.getInstance(mContext).getUserPrefs().getUserRolePage();
        }
        return userRolePage;
    }

    public void setUserRolePage(Map<String, List<String>> userRolePage) {
        this.userRolePage = userRolePage;
        // Writes through to preferences so that getUserRolePage can recover the map later.
        AppCore.getInstance(mContext).getUserPrefs().setUserRolePage(userRolePage);

    }
}
