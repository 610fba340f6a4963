/*
 * Holds process-wide state shared by the screens. That state is the action strings screens use to
 * register receivers and address broadcasts, the user's credentials and session token, and the
 * latest server replies, which screens clear before a request and read afterwards. Both
 * WebServiceApi clients and both maps are created lazily, and each client gets its server URL from
 * SettingsPrefs while its URL is still null. clearData drops map contents and four cached lists;
 * onTerminate nulls most of the remaining references.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Application;
import android.content.res.Configuration;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.Entity;
import com.welsatro.pocketschool.patriarch.model.Folder;
import com.welsatro.pocketschool.patriarch.model.Grade;
import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.Message2;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.model.Record;
import com.welsatro.pocketschool.patriarch.model.Roster;
import com.welsatro.pocketschool.patriarch.model.Settings;
import com.welsatro.pocketschool.patriarch.model.Summary;
import com.welsatro.pocketschool.patriarch.model.Tag;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Static, so it belongs to the class rather than the instance; onTerminate does not reset it.
     */
    public static boolean isRunning = false;

    /*****************
     * app name #begin
     ***********************/
    public String apkName = "patriarch.apk";
    /*****************
     * app name #end
     ***********************/

    public String appVersion;

    /***********************************************************
     *  intent filter action  #begin
     ***********************************************************/
    public final String servicePackage = "com.welsatro.pocketschool.patriarch.service";

    /**
     * Action strings: screens build their IntentFilter from their own action and put it as
     * receiver_action in broadcasts sent to servicePackage or mainTabPackage.
     */
    public final String loginPackage = "com.welsatro.pocketschool.patriarch.login";

    public final String mainPackage = "com.welsatro.pocketschool.patriarch.main";

    public final String notificationsPackage = "com.welsatro.pocketschool.patriarch.notifications";

    public final String classTeachersPackage = "com.welsatro.pocketschool.patriarch.classteachers";
    /**
     * Built from classTeachersPackage, so its value is that string followed by ".talk".
     */
    public final String talkPackage = classTeachersPackage + ".talk";

    public final String modifyInfoPackage = "com.welsatro.pocketschool.patriarch.modifypersoninfo";
    public final String modifyPwdPackage = "com.welsatro.pocketschool.patriarch.modifypwd";

    public final String aboutPackage = "com.welsatro.pocketschool.patriarch.about";

    public final String updatePackage = "com.welsatro.pocketschool.patriarch.update.service";

    public final String mainTabPackage = "com.welsatro.pocketschool.patriarch.maintab";

    public final String contactorsPackage = "com.welsatro.pocketschool.patriarch.contactors";

    public final String setPackage = "com.welsatro.pocketschool.patriarch.set";

    public final String guanzhuPackage = "com.welsatro.pocketschool.patriarch.guanzhu";

    public final String phoneBindingPackage = "com.welsatro.pocketschool.patriarch.phonebinding";

    /***********************************************************
     *  intent filter action  #end
     ***********************************************************/
    public int pendingCount = 0;
    public boolean updateChecked = false;
    /**
     * SetCenterActivity reads this to set the sound checkbox's initial state; it starts false in
     * each new process.
     */
    public boolean soundEnabled=false;
    /***********************************************************
     * service 缓存数据表  #begin
     ***********************************************************/
    public Record loginInfo;
    /**
     * Cached server replies. Screens null a field before sending a request and test it afterwards,
     * for example PhoneBindingActivity with bindingCode and actionResult.
     */
    public LatestNotice classInfo;
    public LatestNotice notifyList;
    /**
     * Private, so it is only reached through getTempMap, which creates it on demand.
     */
    private HashMap tempMap;
    private WebServiceApi requestService;
    private WebServiceApi pushService;
    public Bulletin personLetters;
    public Summary chatContent;
    public Entity actionResult;
    public Group homeworkDetail;
    public Contact talkData;
    public Summary guanzhuData;
    public Grade updateInfo;
    public Roster teacherContacts;
    public Roster parentContacts;
    public Folder classList;
    public Page settingsData;
    public Page contactData;
    public Tag bindingCode;
    public Message2 schoolAddress;

    /**
     * These values are passed into WebServiceApi requests; PhoneBindingActivity sends schoolCode
     * and sessionToken with each request, and sends password together with the new one when
     * changing it.
     */
    public String account;
    public String password;
    public String schoolCode;
    public String userId;
    public String sessionToken;
    public String userName;
    public boolean syncing;
    public Settings pushPeriods;

    public Folder studentList;

    /**
     * Public and possibly null; only getCacheMap guarantees a non-null map.
     */
    public HashMap cacheMap;
    public NotificationItem newestNotice;

    /**
     * Creates the raw HashMap on the first call and returns the same instance after that, until
     * onTerminate nulls it.
     */
    final public HashMap getTempMap() {
        if (tempMap == null) {
            tempMap = new HashMap();
        }
        return tempMap;
    }

    /**
     * The client is created once, but the URL check runs on every call. While the URL is still
     * null, each call fills it from SettingsPrefs.getUrl.
     */
    final public WebServiceApi getRequestService() {
        if (requestService == null) {
            requestService = new WebServiceApi();
        }
        if (requestService.getServerUrl() == null) {
            new SettingsPrefs();
            requestService.setServerUrl(SettingsPrefs.getUrl(this));
        }
        return requestService;
    }

    /**
     * Same lazy pattern as getRequestService, but with its own separate client instance.
     */
    final public WebServiceApi getPushService() {
        if (pushService == null) {
            pushService = new WebServiceApi();
        }
        if (pushService.getServerUrl() == null) {
            pushService.setServerUrl(SettingsPrefs.getUrl(this));
        }
        return pushService;
    }

    final public HashMap getCacheMap() {
        if (cacheMap == null) {
            cacheMap = new HashMap();
        }
        return cacheMap;
    }

    /**
     * Empties the maps but keeps them allocated, and nulls only classInfo, teacherContacts,
     * parentContacts and schoolAddress. Login data, credentials, the session token and the other
     * replies keep their values.
     */
    final public void clearData() {
        if (tempMap != null) {
            tempMap.clear();
        }
        if (cacheMap != null) {
            cacheMap.clear();
        }
        classInfo = null;
        teacherContacts = null;
        parentContacts = null;
        schoolAddress = null;
    }

    /***********************************************************
     * service 缓存数据表  #end
     ***********************************************************/


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Android does not call onTerminate on production devices, so this cleanup cannot be relied on
     * at runtime. Maps are cleared before being nulled. Fields such as password, schoolCode and
     * studentList keep their values.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // destroy data #begin *************************
        account = null;
        appVersion = null;
        userId = null;
        loginInfo = null;
        pushPeriods = null;
        classInfo = null;
        notifyList = null;
        requestService = null;
        pushService = null;

        personLetters = null;
        chatContent = null;
        actionResult = null;
        homeworkDetail = null;
        talkData = null;
        guanzhuData = null;
        updateInfo = null;

        if (tempMap != null) {
            tempMap.clear();
            tempMap = null;
        }
        if (cacheMap != null) {
            cacheMap.clear();
            cacheMap = null;
        }

        teacherContacts = null;
        parentContacts = null;
        classList = null;
        settingsData = null;
        contactData = null;

        bindingCode = null;
        schoolAddress = null;

        sessionToken = null;
        // destroy data #end

        userName = null;
        newestNotice = null;

    }

}
