/*
 * Stores detection results, task state, user details and configured check lists under fixed keys
 * through SPUtil, and rebuilds the public static strings that other code reads from them. Most
 * methods are a save/get pair on one key, and the getters fall back to "", 0, -1, an empty list or
 * null when nothing is stored. Hit lists build up through the append methods as "#"-joined
 * "key&detail" records. prepareData reloads checkList and recomputes every public string field, so
 * it has to run before those fields or getban_cache_app are read. Until its first call the fields
 * stay null and getban_cache_app returns 0.
 */
package com.meituan.banma.shadow.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.banma.arbiter.Arbiter;
import com.meituan.banma.arbiter.Shielddata;
import com.meituan.banma.arbiter.utils.ArbiterUtils;
import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.ShadowUserInfo;
import com.meituan.banma.shadow.ShadowUtils;
import com.meituan.banma.shadow.bean.config.ShadowContentConfigResult;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ShadowPrefs {
    /**
     * Each constant is the storage key for one value. Renaming a key makes values already saved
     * under the old key unreachable.
     */
    private static final String ENV_JSON = "env_json";
    private static final String BATH_PROCEDURE = "bath_procedure";
    private static final String RUSH2_PROCEDURE = "rush2_procedure";
    private static final String RUSH3_PROCEDURE = "rush3_procedure";
    private static final String RUSH5_PROCEDURE = "rush5_procedure";
    /**
     * The public *str fields are assigned only by prepareData and hold the value from its latest
     * run. They are null before the first run.
     */
    public static String tracestr;
    public static String devicestr;
    public static String device2str;
    public static String mapslist1str;
    public static String mapslist2str;
    public static String mapslist3str;
    public static String mapslist4str;
    public static String mapslist5str;
    public static String osmodellist1str;
    public static String osmodellist2str;
    public static String hitlist1str;
    public static String hitlist2str;
    public static String hitlist3str;
    public static String hitlist4str;
    public static String hitlist5str;
    public static String hitlist6str;
    public static String hitlist7str;
    /**
     * Unlike the other public strings, prepareData overwrites this only when the file it names
     * exists, so otherwise it keeps its earlier value.
     */
    public static String videofile = "";
    public static String sofeaturestr;
    public static String feature4str;
    public static String feature5str;
    public static String feature6str;
    private static final String RUSH_PROCEDURE = "rush_procedure";
    private static final String VIRTUAL = "virtual";
    private static  final String BAN_CACHE_APP = "ban_cache_app";
    private static  final String CHECK_CACHE_PKGLIST = "check_cache_pkglist";
    private static  final String FEATURE4_CHECK_LIST = "feature_check_applist4";
    private static  final String FEATURE5_CHECK_LIST = "feature_check_applist5";
    private static  final String FEATURE6_CHECK_LIST = "feature_check_applist6";
    private static final String USERINFO_TOKEN = "userinfo_token";
    private static final String USERINFO_MTUSERID = "userinfo_mtuserid";
    private static final String BUSINESSID = "businessid";
    private static final String USREINFO_CITYID = "userinfo_cityid";
    private static final String USERINFO_ACCESSKEY = "userinfo_accesskey";
    private static final String USERINFO_APPKEY = "userinfo_appkey";
    private static final String USERINFO_APPVERSION = "userinfo_appversion";
    private static final String USERINFO_APPVERSIONCODE = "userinfo_appversioncode";
    private static final String USERINFO_OSTYPER = "userinfo_ostyper";
    private static final String FEATURE1_LIST = "feature1_list";
    private static final String FEATURE4_PKGLIST = "feature4_pkglist"; //feature4 包名列表
    private static final String BEHAVIORSLOG_DEGRADED = "behaviorsLogDegraded";
    private static final String IS_MAGISK = "is_magisk";
    private static final String MOCK_LOCATION_COUNT_RECENT = "mock_location_count_recent";
    private static final String IS_ROOT = "is_root";
    private static final String IS_EMULATOR = "is_emulator";
    private static final String MAPS_LIST1 = "maps_list1";
    private static final String MAPS_LIST2 = "maps_list2";
    private static final String MAPS_LIST3 = "maps_list3";
    private static final String MAPS_LIST4 = "maps_list4";
    private static final String MAPS_LIST5 = "maps_list5";
    private static final String USBDEVICE = "usbdevice";
    private static final String USB2DEVICE = "usb2device";
    private static final String TRACE_RESULT = "trace_result";
    private static final String EXTERNAL_DEVICE = "external_device";
    private static final String START_RUSHTASK_TIME = "start_rushtask_time";
    private static final String START_RUSH2TASK_TIME = "start_rush2task_time";
    private static final String START_BATHTASK_TIME = "start_bathtask_time";
    private static final String FIX_RUSHTASK_TIME = "fix_rushtask_time";
    private static final String FIX_RUSH2TASK_TIME = "fix_rush2task_time";
    private static final String FIX_BATHTASK_TIME = "fix_bathtask_time";
    private static final String OSMODEL_LIST1 = "osmodel_list1";
    private static final String OSMODEL_LIST2 = "osmodel_list2";
    private static final String H_factor = "h_factor";
    private static final String BADFILE = "badfile";
    private static final String MAINPROCESS_ID = "mainprocess_id";

    private static final String HIT_LIST1 = "hit_list1";
    private static final String HIT_LIST2 = "hit_list2";
    private static final String HIT_LIST3 = "hit_list3";
    private static final String HIT_LIST4 = "hit_list4";
    private static final String HIT_LIST5 = "hit_list5";
    private static final String HIT_LIST6 = "hit_list6";
    private static final String HIT_LIST7 = "hit_list7";
    private static final String VA_APP_CHECK_LIST = "va_app_check_list";
    /**
     * Despite the name, the code stores the JSON array used by getSoFeatureCheckList and
     * saveSoFeatureCheckList under this key.
     */
    private static final String IS_HITSO = "is_hitso";
    private static final String IS_INPUTMETHOD = "is_inputmethod";
    private static final String APPINFO_LIST = "appinfo_list";
    /**
     * Raw list rebuilt by prepareData from the JSON under BAN_CACHE_APP and queried by
     * getban_cache_app. It starts empty, so lookups return 0 until prepareData has run.
     */
    private static List checkList = new ArrayList();

    public static void saveHfactor(String hfactor){
        SPUtil.save(H_factor,hfactor);
    }

    public static String getHfactor(){
        return  SPUtil.getString(H_factor,"");
    }

    public static void saveBadfile(String badfile){
        SPUtil.save(BADFILE,badfile);
    }

    public static String getBadfile(){
        return  SPUtil.getString(BADFILE,"");
    }

    public static void saveMainProcessId(int processid){
        SPUtil.save(MAINPROCESS_ID, processid);
    }

    /**
     * Returns -1 when no id has been saved, which tells that case apart from any saved id that is
     * not negative.
     */
    public static int getMainProcessId(){
        return  SPUtil.getInt(MAINPROCESS_ID,-1);
    }

    public static void saveUsbDevice(String usbdevice){
        SPUtil.save(USBDEVICE,usbdevice);
    }

    public static String getUsbDevice(){
        return  SPUtil.getString(USBDEVICE,"");
    }

    public static void saveUsb2Device(String usbdevice){
        SPUtil.save(USB2DEVICE,usbdevice);
    }

    public static String getUsb2Device(){
        return  SPUtil.getString(USB2DEVICE,"");
    }

    /**
     * Start times are stored as System.currentTimeMillis values. A read of 0 means no start has
     * been recorded under that key.
     */
    public static void saveStartRushTaskTime(long starttime){
        SPUtil.save(START_RUSHTASK_TIME,starttime);
    }
    public static long getStartRushTaskTime(){
        return  SPUtil.getLong(START_RUSHTASK_TIME,0);
    }

    public static void saveStartRush2TaskTime(long starttime){
        SPUtil.save(START_RUSH2TASK_TIME,starttime);
    }
    public static long getStartRush2TaskTime(){
        return  SPUtil.getLong(START_RUSH2TASK_TIME,0);
    }

    public static void saveStartBathTaskTime(long starttime){
        SPUtil.save(START_BATHTASK_TIME,starttime);
    }

    public static long getStartBathTaskTime(){
        return  SPUtil.getLong(START_BATHTASK_TIME,0);
    }

    /**
     * Fix times are ints, not longs, and default to 0 when unset.
     */
    public static void saveFixRushTaskTime(int time){
        SPUtil.save(FIX_RUSHTASK_TIME, time);
    }
    public static int getFixRushTaskTime(){
        return SPUtil.getInt(FIX_RUSHTASK_TIME, 0);
    }

    public static void saveFixRush2TaskTime(int time){
        SPUtil.save(FIX_RUSH2TASK_TIME, time);
    }
    public static int getFixRush2TaskTime(){
        return SPUtil.getInt(FIX_RUSH2TASK_TIME, 0);
    }

    public static void saveFixBathTaskTime(int time){
        SPUtil.save(FIX_BATHTASK_TIME, time);
    }
    public static int getFixBathTaskTime(){
        return SPUtil.getInt(FIX_BATHTASK_TIME, 0);
    }

    public static void saveExternalDevice(String device){
        SPUtil.save(EXTERNAL_DEVICE,device);
    }

    public static String getExternalDevice(){
        return SPUtil.getString(EXTERNAL_DEVICE,"");
    }

    public static void saveTraceResult(String trace){
        SPUtil.save(TRACE_RESULT,trace);
    }

    public static String getTraceResult(){
        return SPUtil.getString(TRACE_RESULT,"");
    }

    /**
     * Besides storing the procedure, a value of 1 stamps the rush start time with the current
     * clock. For example, saving 1 at time T and later saving 2 leaves getStartRushTaskTime
     * returning T.
     */
    public static void saveRushProcedure(int procedure){
        SPUtil.save(RUSH_PROCEDURE,procedure);
        if (procedure == 1) {
            ShadowPrefs.saveStartRushTaskTime(System.currentTimeMillis());
        }
    }

    public static int getRushProcedure(){
        return SPUtil.getInt(RUSH_PROCEDURE,0);
    }

    /**
     * Same pattern as saveRushProcedure, but on the rush2 keys: only a value of 1 records a new
     * start time.
     */
    public static void saveRush2Procedure(int procedure){
        SPUtil.save(RUSH2_PROCEDURE, procedure);
        if (procedure == 1) {
            ShadowPrefs.saveStartRush2TaskTime(System.currentTimeMillis());
        }
    }

    public static int getRush2Procedure(){
        return SPUtil.getInt(RUSH2_PROCEDURE, 0);
    }

    /**
     * Unlike the rush, rush2 and bath procedures, rush3 and rush5 store only the value and record
     * no start time.
     */
    public static void saveRush3Procedure(int procedure){
        SPUtil.save(RUSH3_PROCEDURE, procedure);

    }

    public static void saveRush5Procedure(int procedure){
        SPUtil.save(RUSH5_PROCEDURE, procedure);

    }

    public static int getRush3Procedure(){
        return SPUtil.getInt(RUSH3_PROCEDURE, 0);
    }

    public static int getRush5Procedure(){
        return SPUtil.getInt(RUSH5_PROCEDURE, 0);
    }


    /**
     * A value of 1 also records the bath start time. Any other value leaves the earlier start time
     * untouched.
     */
    public static void saveBathProcedure(int procedure){
        SPUtil.save(BATH_PROCEDURE, procedure);
        if (procedure == 1) {
            ShadowPrefs.saveStartBathTaskTime(System.currentTimeMillis());
        }
    }

    public static int getBathProcedure(){
        return  SPUtil.getInt(BATH_PROCEDURE, 0);
    }

    public static void saveVirtual(int virtual){
        SPUtil.save(VIRTUAL,virtual);
    }

    public static int getVirtual(){
        return SPUtil.getInt(VIRTUAL,0);
    }

    /**
     * Maps lists are saved raw. prepareData later cleans them into the mapslist*str fields, and
     * list1 gets different handling from lists 3 to 5.
     */
    public static void saveMapsList1(String mapslist){
        SPUtil.save(MAPS_LIST1, mapslist);
    }

    public static String getMapsList1(){
        return SPUtil.getString(MAPS_LIST1,"");
    }

    public static void saveMapsList2(String mapslist){
        SPUtil.save(MAPS_LIST2, mapslist);
    }
    public static String getMapsList2(){
        return SPUtil.getString(MAPS_LIST2,"");
    }

    public static void saveMapsList3(String mapslist){
        SPUtil.save(MAPS_LIST3, mapslist);
    }

    public static void saveMapsList4(String mapslist){
        SPUtil.save(MAPS_LIST4, mapslist);
    }

    public static void saveMapsList5(String mapslist){
        SPUtil.save(MAPS_LIST5, mapslist);
    }

    public static String getMapsList3(){
        return SPUtil.getString(MAPS_LIST3,"");
    }

    public static String getMapsList4(){
        return SPUtil.getString(MAPS_LIST4,"");
    }

    public static String getMapsList5(){
        return SPUtil.getString(MAPS_LIST5,"");
    }

    /**
     * Both OS model lists are read and written through SPUtil.getCryptoSp() rather than
     * SPUtil.save/getString. They therefore live only in that store and must be read back through
     * the matching getters here.
     */
    public static void saveOSModelList1(String mapslist1){
        SPUtil.getCryptoSp().putString(OSMODEL_LIST1, mapslist1);
    }

    public static String getOSModelList1(){
        return SPUtil.getCryptoSp().getString(OSMODEL_LIST1,"");
    }

    public static void saveOSModelList2(String mapslist){
        SPUtil.getCryptoSp().putString(OSMODEL_LIST2, mapslist);
    }

    public static String getOSModelList2(){
        return SPUtil.getCryptoSp().getString(OSMODEL_LIST2,"");
    }

    /**
     * The saveAppHitList methods replace the whole stored list. Use the append variants to add one
     * record while keeping the ones already stored.
     */
    public static void saveAppHitList1(String hitlist){
        SPUtil.save(HIT_LIST1, hitlist);
    }

    public static void saveAppHitList2(String hitlist){
        SPUtil.save(HIT_LIST2, hitlist);
    }

    public static void saveAppHitList3(String hitlist){
        SPUtil.save(HIT_LIST3, hitlist);
    }

    public static void saveAppHitList4(String hitlist){
        SPUtil.save(HIT_LIST4, hitlist);
    }

    public static void saveAppHitList5(String hitlist){
        SPUtil.save(HIT_LIST5, hitlist);
    }

    public static void saveAppHitList6(String hitlist){
        SPUtil.save(HIT_LIST6, hitlist);
    }

    public static void saveAppHitList7(String hitlist){
        SPUtil.save(HIT_LIST7, hitlist);
    }

    //app基本信息
    public static void saveAppInfoList(String appinfolist){
        SPUtil.save(APPINFO_LIST, appinfolist);
    }

    public static String getAppInfoList(){
        return SPUtil.getString(APPINFO_LIST,"");
    }

    /**
     * Appends one hit entry to HIT_LIST1. The text before the first "&" is the app-name key. The
     * entry is written only if the stored list is empty or holds no entry with that key.
     * Example: stored "" plus "a&x" gives "#a&x". A later "a&y" is then skipped.
     */
    public static void appendAppHitList1(String hitlist){
        // A null argument is ignored. For "&&&", split drops the trailing empty strings and
        // returns an empty array, so the length check skips it as well.
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList1();
                // The duplicate test compares the key of each stored entry, so "app" is still
                // appended next to a stored "#myapp&x".
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST1, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList1() {
        return SPUtil.getString(HIT_LIST1, "");
    }

    /**
     * The list is split on a literal "#". Because every stored list starts with "#", the first
     * piece is "". An empty key, as in "&x", therefore matches any non-empty list and is appended
     * only while the list is still empty.
     */
    private static boolean hasHitKey(String allhitlist, String key) {
        for (String entry : allhitlist.split("#")) {
            // The equals test matches records stored without any "&" detail, such as "#app".
            if (entry.equals(key) || entry.startsWith(key + "&")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as appendAppHitList1, applied to HIT_LIST2. Reading and writing are two separate
     * SPUtil calls, so two appends that run at the same time can each read the old list.
     */
    public static void appendAppHitList2(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList2();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST2, allhitlist + "#" + hitlist);
                }
            }
        }

    }

    public static String getAppHitList2() {
        return SPUtil.getString(HIT_LIST2, "");
    }

    /**
     * Same deduplicating append as the other appendAppHitList methods, here on HIT_LIST3.
     */
    public static void appendAppHitList3(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList3();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST3, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList3() {
        return SPUtil.getString(HIT_LIST3, "");
    }

    /**
     * Same deduplicating append, on HIT_LIST4.
     */
    public static void appendAppHitList4(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList4();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST4, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList4() {
        return SPUtil.getString(HIT_LIST4, "");
    }

    /**
     * Same deduplicating append, on HIT_LIST5.
     */
    public static void appendAppHitList5(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList5();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST5, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList5() {
        return SPUtil.getString(HIT_LIST5, "");
    }

    /**
     * Same deduplicating append, on HIT_LIST6. prepareData reads this list as bare package names,
     * without an "&" detail.
     */
    public static void appendAppHitList6(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList6();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST6, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList6() {
        return SPUtil.getString(HIT_LIST6, "");
    }

    /**
     * Same deduplicating append, on HIT_LIST7.
     */
    public static void appendAppHitList7(String hitlist){
        if (hitlist != null) {
            String[] split = hitlist.split("&");
            if (split != null && split.length > 0) {
                String hitAppName  = split[0];
                String allhitlist = getAppHitList7();
                if (TextUtils.isEmpty(allhitlist) || !hasHitKey(allhitlist, hitAppName)) {
                    SPUtil.save(HIT_LIST7, allhitlist + "#" + hitlist);
                }
            }
        }
    }

    public static String getAppHitList7() {
        return SPUtil.getString(HIT_LIST7, "");
    }
    //保存列表
    public static void saveban_cache_app(final Context context, final List<String> applist) {
        // Gson writes the list as a JSON array of strings. A null list is written as the text
        // "null", which prepareData and getFeature3PkgList turn into an empty result.
        try {
            Gson gson = new Gson();
            String st = gson.toJson(applist);
            SPUtil.save(BAN_CACHE_APP, st);
        }catch(Throwable throwable) {
            // If serializing fails, "" is stored, so readers then see the key as empty rather than
            // a stale list.
            SPUtil.save(BAN_CACHE_APP, "");
            throwable.printStackTrace();
        }
    }

    /**
     * Walks the "#"-separated records in order and returns the first one whose package is
     * installed, as its app name, "&", then the record with every "@" changed to "_AT_". With
     * hasappname the package is the text before the first "&". Otherwise the whole record is the
     * package name. Returns "" when the input is empty, nothing matches or an exception is thrown.
     */
    private  static String getAppStr(String applist, boolean hasappname) {
        String ret = "";
        try {
            if(!TextUtils.isEmpty(applist)) {
                String[] applists = applist.split("#");
                if (applists != null && applists.length > 0) {
                    for (String app : applists) {
                        if (hasappname) {
                            String[] bb = app.split("&");
                            if (bb != null && bb.length > 0) {
                                // Example: with "#com.a&x#com.b&y" and only com.b installed, the
                                // leading empty record and com.a are passed over, and the result
                                // is the app name of com.b followed by "&com.b&y".
                                if (ShadowUtils.checkApkExist(ShadowUserInfo.context, bb[0])) { //优先检测应用是否已经安装
                                    String temp = app.replace("@", "_AT_");
                                    return Arbiter.PackageNameToAppName(ShadowUserInfo.context, bb[0], false) + "&" + temp;
                                }
                            }
                        } else {
                            if (ShadowUtils.checkApkExist(ShadowUserInfo.context, app)) { //优先检测应用是否已经安装
                                String temp = app.replace("@", "_AT_");
                                return Arbiter.PackageNameToAppName(ShadowUserInfo.context, app, false) + "&" + temp;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    public static void prepareData() {
        // Cleared first so that repeated calls do not stack duplicates, and so that a parse
        // failure below leaves the list empty rather than keeping old entries.
        checkList.clear();
        try {
            String st = SPUtil.getString(BAN_CACHE_APP, "");
            if (!TextUtils.isEmpty(st)) {
                Gson gson = new Gson();
                // A JSON array of strings comes back as String elements, so contains in
                // getban_cache_app can match them. A stored JSON "null" gives null here, addAll
                // then throws, and the catch leaves checkList empty.
                List modelfeaturelist = gson.fromJson(st, List.class);
                checkList.addAll(modelfeaturelist);
            }
        }catch(Throwable e) {}

        // Each field is reset to "" before its own try block, so a failure in one step leaves that
        // field empty instead of keeping the value from the previous run.
        tracestr = "";
        try{
            String trace = ArbiterUtils.checkTrace();
            if(!TextUtils.isEmpty(trace)) {
                tracestr = trace.replace("@", "_AT_");
            }
        }catch (Exception ex){
            tracestr = "";
        }

        devicestr = "";
        try{
            String device = getUsbDevice();
            if(!TextUtils.isEmpty(device)) {
                devicestr = device.replace("@", "_AT_");
            }
        }catch (Exception ex){
            devicestr = "";
        }

        device2str = "";
        try{
            String device = getUsb2Device();
            if(!TextUtils.isEmpty(device)) {
                device2str = device.replace("@", "_AT_");
            }
        }catch (Exception ex){
            device2str = "";
        }

        mapslist1str = "";
        try {
            String maplist = getMapsList1();
            if(!TextUtils.isEmpty(maplist)){
                // split takes a regex, so "+" is escaped to split on the literal plus sign, and
                // only the first segment is kept. Example: "abc@d+ef" gives "abc_AT_d".
                String[] strs = maplist.split("\\+");
                if(strs != null && strs.length > 0){
                    mapslist1str = strs[0].replace("@", "_AT_").replace("+", "");
                }
            }
        }catch(Throwable throwable){}

        mapslist2str = "";
        try {
            String maplist = getMapsList2();
            if(!TextUtils.isEmpty(maplist)) {
                // The second maps list is copied unchanged, with no "@" substitution.
                mapslist2str = maplist;
            }
        }catch(Throwable throwable){}

         mapslist3str = "";
        try {
            String maplist = getMapsList3();
            if(!TextUtils.isEmpty(maplist)) {
                // Lists 3 to 5 drop "@" entirely instead of replacing it, and turn "|" into "&".
                // Example: "a@b|c" becomes "ab&c".
                String temp = maplist.replace("@", "").replace("|", "&");
                // The cleaned text is kept only if the GBK encoder can encode every character.
                // Otherwise the field stays "".
                if(Charset.forName("GBK").newEncoder().canEncode(temp)) { //表明可以进行GBK编码
                    mapslist3str = temp;
                }
            }
        }catch(Throwable throwable){}

        mapslist4str = "";
        try {
            String maplist = getMapsList4();
            if(!TextUtils.isEmpty(maplist)) {
                String temp = maplist.replace("@", "").replace("|", "&");
                if(Charset.forName("GBK").newEncoder().canEncode(temp)) { //表明可以进行GBK编码
                    mapslist4str = temp;
                }
            }
        }catch(Throwable throwable){}

        mapslist5str = "";
        try {
            String maplist = getMapsList5();
            if(!TextUtils.isEmpty(maplist)) {
                String temp = maplist.replace("@", "").replace("|", "&");
                if(Charset.forName("GBK").newEncoder().canEncode(temp)) { //表明可以进行GBK编码
                    mapslist5str = temp;
                }
            }
        }catch(Throwable throwable){}

        // The path comes from ArbiterUtils.badVideo. It is used only if the file exists, and the
        // stored copy has "@" removed rather than changed to "_AT_".
        if(!TextUtils.isEmpty(ArbiterUtils.badVideo)) {
            File bfile = new File(ArbiterUtils.badVideo);
            if(bfile.exists()) {
                videofile = ArbiterUtils.badVideo.replace("@", "");
            }
        }

        osmodellist1str = "";
        osmodellist2str = "";
        hitlist1str = "";
        hitlist2str = "";
        hitlist3str = "";
        hitlist4str = "";
        hitlist5str = "";
        hitlist6str = "";
        hitlist7str = "";
        // All nine fields are reset first because one try covers them all. If a getter throws, the
        // fields assigned before it keep their new values and the rest stay "".
        try {
            osmodellist1str = getOSModelList1();
            osmodellist2str = getOSModelList2();
            hitlist1str = getAppStr(getAppHitList1(), true);
            hitlist2str = getAppStr(getAppHitList2(), true);
            hitlist3str = getAppStr(getAppHitList3(), true);
            hitlist4str = getAppStr(getAppHitList4(), true);
            hitlist5str = getAppStr(getAppHitList5(), true);
            // The sixth list is read with hasappname false because its records are checked whole
            // as package names.
            hitlist6str = getAppStr(getAppHitList6(), false);
            hitlist7str = getAppStr(getAppHitList7(), true);
        }catch(Exception e) {}

        //so, feature4, feature5, feature6: 取第一个已安装应用的名称和特征
       sofeaturestr = "";
       // These four loops each keep only the first installed package in their list. Unlike
       // getAppStr, they pass true to PackageNameToAppName, and they attach the feature text
       // without any "@" substitution.
       ArrayList<Shielddata> soList = ShadowPrefs.getSoFeatureCheckList();
       if (soList != null && soList.size() > 0) {
           for (Shielddata shielddata : soList) {
               if (shielddata != null) {
                   if (ShadowUtils.checkApkExist(ShadowUserInfo.context, shielddata.packageName)) {
                       sofeaturestr = Arbiter.PackageNameToAppName(ShadowUserInfo.context,
                               shielddata.packageName, true) + "&" + shielddata.feature;
                       break;
                   }
               }
           }
       }

       feature4str = "";
       // The getters return an empty list, never null, on a missing or unreadable key, so the null
       // check here is a guard only.
       ArrayList<Shielddata> feature4List = ShadowPrefs.getFeature4CheckList();
       if (feature4List != null && feature4List.size() > 0) {
           for (Shielddata shielddata : feature4List) {
               if (shielddata != null) {
                   if (ShadowUtils.checkApkExist(ShadowUserInfo.context, shielddata.packageName)) {
                       feature4str = Arbiter.PackageNameToAppName(ShadowUserInfo.context,
                               shielddata.packageName, true) + "&" + shielddata.feature;
                       break;
                   }
               }
           }
       }

       feature5str = "";
       ArrayList<Shielddata> feature5List = ShadowPrefs.getFeature5CheckList();
       if (feature5List != null && feature5List.size() > 0) {
           for (Shielddata shielddata : feature5List) {
               if (shielddata != null) {
                   if (ShadowUtils.checkApkExist(ShadowUserInfo.context, shielddata.packageName)) {
                       feature5str = Arbiter.PackageNameToAppName(ShadowUserInfo.context,
                               shielddata.packageName, true) + "&" + shielddata.feature;
                       break;
                   }
               }
           }
       }

       feature6str = "";
       ArrayList<Shielddata> feature6List = ShadowPrefs.getFeature6CheckList();
       if (feature6List != null && feature6List.size() > 0) {
           for (Shielddata shielddata : feature6List) {
               if (shielddata != null) {
                   if (ShadowUtils.checkApkExist(ShadowUserInfo.context, shielddata.packageName)) {
                       feature6str = Arbiter.PackageNameToAppName(ShadowUserInfo.context,
                               shielddata.packageName, true) + "&" + shielddata.feature;
                       break;
                   }
               }
           }
       }
    }


    /**
     * Exact string match against the list loaded by the last prepareData call. It returns 0 before
     * that call or after a failed load.
     */
    public static int  getban_cache_app(String  modelfeature){
        if (checkList.contains(modelfeature)) {
            return  1;
        } else {
            return  0;
        }
    }

    /**
     * Reads the same BAN_CACHE_APP key that saveban_cache_app writes. Returns null when nothing is
     * stored, and an empty list when the stored JSON is "[]" or "null".
     */
    public  static ArrayList<String> getFeature3PkgList() {
         ArrayList<String> filterPkgList = new ArrayList<>();
         String cachestr = SPUtil.getString(BAN_CACHE_APP, "");
         if(TextUtils.isEmpty(cachestr)) {
             return null;
         }
         Gson gson =  new Gson();
         // There is no try here, so malformed JSON makes Gson throw out of this method to the
         // caller.
         String[] pkgInfoList = gson.fromJson(cachestr, String[].class);
         if (pkgInfoList != null && pkgInfoList.length > 0) {
             filterPkgList.addAll(Arrays.asList(pkgInfoList));
         }
         return filterPkgList;
    }

    /**
     * Gson writes each Shielddata through its fields. prepareData later reads the packageName and
     * feature fields back from the parsed entries.
     */
    public static void saveFeature4CheckList(ArrayList<Shielddata> shielddatas) {
        Gson gson = new Gson();
        String datas = gson.toJson(shielddatas);
        SPUtil.save(FEATURE4_CHECK_LIST, datas);
    }

    /**
     * Always returns a new list, never null. A missing key, a stored "null" and malformed JSON all
     * give an empty list, because the exception is swallowed.
     */
    public static ArrayList<Shielddata> getFeature4CheckList() {
        ArrayList<Shielddata> shielddatas = new ArrayList<>();
        try {
            String cachestr = SPUtil.getString(FEATURE4_CHECK_LIST, "");
            if (TextUtils.isEmpty(cachestr)) {
                return shielddatas;
            }
            Gson gson = new Gson();
            Shielddata[] tmpshielddata = gson.fromJson(cachestr, Shielddata[].class);
            if (tmpshielddata != null && tmpshielddata.length > 0) {
                shielddatas.addAll(Arrays.asList(tmpshielddata));
            }
        } catch(Exception ex) {

        }
        return shielddatas;
    }

    /**
     * Same serialization as saveFeature4CheckList, under the feature 5 key.
     */
    public static void saveFeature5CheckList(ArrayList<Shielddata> shielddatas) {
        Gson gson = new Gson();
        String datas = gson.toJson(shielddatas);
        SPUtil.save(FEATURE5_CHECK_LIST, datas);
    }

    /**
     * Same rules as getFeature4CheckList: it returns an empty list, never null, when the key is
     * missing or unreadable.
     */
    public static ArrayList<Shielddata> getFeature5CheckList() {
        ArrayList<Shielddata> shielddatas = new ArrayList<>();
        try {
            String cachestr = SPUtil.getString(FEATURE5_CHECK_LIST, "");
            if (TextUtils.isEmpty(cachestr)) {
                return shielddatas;
            }
            Gson gson = new Gson();
            Shielddata[] tmpshielddata = gson.fromJson(cachestr, Shielddata[].class);
            if (tmpshielddata != null && tmpshielddata.length > 0) {
                shielddatas.addAll(Arrays.asList(tmpshielddata));
            }
        } catch(Exception ex) {

        }
        return shielddatas;
    }

    /**
     * Same serialization as saveFeature4CheckList, under the feature 6 key.
     */
    public static void saveFeature6CheckList(ArrayList<Shielddata> shielddatas) {
        Gson gson = new Gson();
        String datas = gson.toJson(shielddatas);
        SPUtil.save(FEATURE6_CHECK_LIST, datas);
    }

    /**
     * Same rules as getFeature4CheckList, for the feature 6 key.
     */
    public static ArrayList<Shielddata> getFeature6CheckList() {
        ArrayList<Shielddata> shielddatas = new ArrayList<>();
        try {
            String cachestr = SPUtil.getString(FEATURE6_CHECK_LIST, "");
            if (TextUtils.isEmpty(cachestr)) {
                return shielddatas;
            }
            Gson gson = new Gson();
            Shielddata[] tmpshielddata = gson.fromJson(cachestr, Shielddata[].class);
            if (tmpshielddata != null && tmpshielddata.length > 0) {
                shielddatas.addAll(Arrays.asList(tmpshielddata));
            }
        } catch(Exception ex) {

        }
        return shielddatas;
    }

    /**
     * A null list is stored as the text "null", which getCheckCachePkgList reads back as an empty
     * list, not null.
     */
    public static void saveCheckCachePkgList(ArrayList<String> filterPkgList) {
        Gson gson = new Gson();
        String datas = gson.toJson(filterPkgList);
        SPUtil.save(CHECK_CACHE_PKGLIST, datas);
    }

    public static void saveBehaviorsLogDegraded(int degraded) {
        SPUtil.save(BEHAVIORSLOG_DEGRADED, degraded);
        // Every save is logged with the new value, including repeated saves of the same value.
        ShadowLog.i("shadow", "saveBehaviorsLogDegraded " + degraded);
    }

    public static int getBehaviorsLogDegraded() {
        return SPUtil.getInt(BEHAVIORSLOG_DEGRADED, 0);
    }

    /**
     * Returns null only when the key is empty. Malformed JSON is caught and gives an empty list,
     * so callers have to handle both results.
     */
    public static ArrayList<String> getCheckCachePkgList() {
        ArrayList<String> filterPkgList = new ArrayList<>();
        try {
            String cachestr = SPUtil.getString(CHECK_CACHE_PKGLIST, "");
            if (TextUtils.isEmpty(cachestr)) {
                return null;
            }
            Gson gson = new Gson();
            String[] pkgInfoList = gson.fromJson(cachestr, String[].class);
            if (pkgInfoList != null && pkgInfoList.length > 0) {
                filterPkgList.addAll(Arrays.asList(pkgInfoList));
            }
        }catch(Exception ex) {

        }
        return filterPkgList;
    }

    /**
     * Saves the list as JSON. getFeature4PkgList reads it back.
     */
    public  static void saveFeature4PkgList(List<String> pkgInfoList) {
         Gson gson = new Gson();
         String pkgJson = gson.toJson(pkgInfoList);
         SPUtil.save(FEATURE4_PKGLIST, pkgJson);
    }

    /**
     * Returns null when nothing is stored. There is no try, so malformed JSON throws out of the
     * method.
     */
    public  static ArrayList<String> getFeature4PkgList() {
        ArrayList<String> filterPkgList = new ArrayList<>();
        String cachestr = SPUtil.getString(FEATURE4_PKGLIST, "");
        if(TextUtils.isEmpty(cachestr)) {
            return null;
        }
        Gson gson =  new Gson();
        String[] pkgInfoList = gson.fromJson(cachestr, String[].class);
        if (pkgInfoList != null && pkgInfoList.length > 0) {
            filterPkgList.addAll(Arrays.asList(pkgInfoList));
        }
        return filterPkgList;
    }

    /**
     * A null list is stored as "null", which getFeature1List reads back as an empty list, not
     * null.
     */
    public  static void saveFeature1List(List<String> filterfeatureList) {
        Gson gson = new Gson();
        String st = gson.toJson(filterfeatureList);
        SPUtil.save(FEATURE1_LIST, st);
    }


    /**
     * Same rules as getFeature4PkgList: null when the key is empty, an empty list for "[]" or
     * "null", and an exception for malformed JSON.
     */
    public  static ArrayList<String> getFeature1List(){
        ArrayList<String> filterfeatureList = new ArrayList<>();
        String ayucachestr = SPUtil.getString(FEATURE1_LIST, "");
        if(TextUtils.isEmpty(ayucachestr)) {
            return null;
        }
        Gson gson =  new Gson();
        String[] featureList = gson.fromJson(ayucachestr, String[].class);
        if (featureList != null && featureList.length > 0) {
            filterfeatureList.addAll(Arrays.asList(featureList));
        }
        return filterfeatureList;
    }

    /**
     * The user-info setters store the given string as-is. Their getters return "" when nothing is
     * set.
     */
    public static void saveToken(String  token){
        SPUtil.save(USERINFO_TOKEN,token);

    }

    public static String getToken(){
        return SPUtil.getString(USERINFO_TOKEN,"");
    }

    public static void saveBusinessID(String  businessid){
        SPUtil.save(BUSINESSID,businessid);

    }

    public static String getBusinessID(){
        return SPUtil.getString(BUSINESSID,"");
    }

    public static void saveMtuserid(String  mtuserid){
        SPUtil.save(USERINFO_MTUSERID,mtuserid);

    }

    public static String getMtuserid(){
        return SPUtil.getString(USERINFO_MTUSERID,"");
    }

    public static void saveCityid(String  cityid){
        SPUtil.save(USREINFO_CITYID,cityid);

    }

    public static String getCityid(){
        return SPUtil.getString(USREINFO_CITYID,"");
    }

    public static void saveAccesskey(String  accesskey){
        SPUtil.save(USERINFO_ACCESSKEY,accesskey);

    }

    public static  String getAccesskey(){
        return SPUtil.getString(USERINFO_ACCESSKEY,"");
    }

    public static void saveAppkey(String  appkey){
        SPUtil.save(USERINFO_APPKEY,appkey);

    }

    public static  String getAppkey(){
        return SPUtil.getString(USERINFO_APPKEY,"");
    }

    public static void saveAppversion(String  appversion){
        SPUtil.save(USERINFO_APPVERSION,appversion);

    }

    public static  String getAppversion(){
        return SPUtil.getString(USERINFO_APPVERSION,"");
    }

    /**
     * The version code is the only user-info value stored as an int, and it defaults to 0.
     */
    public static void saveAppversioncode(int  appversioncode){
        SPUtil.save(USERINFO_APPVERSIONCODE,appversioncode);

    }

    public static  int getAppversioncode(){
        return SPUtil.getInt(USERINFO_APPVERSIONCODE, 0);
    }

    /**
     * Stored as an int flag that defaults to 0 when unset.
     */
    public static void saveIsMagisk(int ismagisk) {
        SPUtil.save(IS_MAGISK, ismagisk);
    }

    public static int getIsMagisk() {
        return SPUtil.getInt(IS_MAGISK, 0);
    }

    /**
     * A long count, read back as 0 when nothing has been saved.
     */
    public static void saveMockLocationCountRecent(long recentcount) {
        SPUtil.save(MOCK_LOCATION_COUNT_RECENT, recentcount);
    }

    public static long getMockLocationCountRecent() {
        return SPUtil.getLong(MOCK_LOCATION_COUNT_RECENT, 0);
    }

    public static int getIsRoot() {
        return SPUtil.getInt(IS_ROOT, 0);
    }

    /**
     * The root flag is an int that defaults to 0, while the emulator flag below is stored as a
     * String.
     */
    public static void setIsRoot(int isroot) {
        SPUtil.save(IS_ROOT, isroot);
    }

    /**
     * Defaults to "" rather than 0, because the value is saved as a string.
     */
    public static String getIsEmulator() {
        return SPUtil.getString(IS_EMULATOR, "");
    }

    public static void setIsEmulator(String isemulator) {
        SPUtil.save(IS_EMULATOR, isemulator);
    }

    //so文件特征列表
    public static ArrayList<Shielddata> getSoFeatureCheckList() {
        ArrayList<Shielddata> shielddatas = new ArrayList<>();
        try {
            String soFeatureListCachestr = SPUtil.getString(IS_HITSO, "");
            if (TextUtils.isEmpty(soFeatureListCachestr)) {
                return shielddatas;
            }
            Gson gson = new Gson();
            Shielddata[] tmpshielddata = gson.fromJson(soFeatureListCachestr, Shielddata[].class);
            if (tmpshielddata != null && tmpshielddata.length > 0) {
                shielddatas.addAll(Arrays.asList(tmpshielddata));
            }
        } catch(Exception ex) {

        }
        return shielddatas;
    }

    /**
     * Writes under the IS_HITSO key, which getSoFeatureCheckList reads.
     */
    public static void saveSoFeatureCheckList(ArrayList<Shielddata> shielddatas) {
        Gson gson = new Gson();
        String datas = gson.toJson(shielddatas);
        SPUtil.save(IS_HITSO, datas);
    }

    public static void saveEnvJson(final String jsonString) {
        // The JSON is stored without being checked. getEnvBean parses it again on each call.
        SPUtil.save(ENV_JSON, jsonString);
    }

    /**
     * java.util.Objects only exists from API 19, which is what the annotation covers.
     */
    @TargetApi(19)
    public static ShadowContentConfigResult.Envparam getEnvBean( ) {
        Gson gson = null;
        String jsonEnv = null;
        try{
            jsonEnv = SPUtil.getString(ENV_JSON, "");
            // An empty stored value means no environment config, so null is returned without
            // calling Gson.
            if(Objects.equals(jsonEnv, "")) {
                return null;
            }
            gson = new Gson();
            // The TypeToken names a class that is not generic, so this behaves the same as passing
            // the class itself to fromJson.
            Type type = new TypeToken<ShadowContentConfigResult.Envparam>() {}.getType();
            ShadowContentConfigResult.Envparam selList = gson.fromJson(jsonEnv, type);
            if(selList != null) {
                return selList;
            }
        } catch (Throwable e) {}
        // Null is also returned when the stored JSON is "null" or when parsing throws, because the
        // Throwable is swallowed. Callers have to handle null in every one of these cases.
        return null;
    }
}
