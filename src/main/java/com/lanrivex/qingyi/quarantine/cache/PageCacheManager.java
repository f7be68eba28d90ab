/*
 * Keeps page data in static fields, backed by an xUtils SQLite database: one shared common row,
 * one row per user, and letter rows for each user. The first call to initDb starts a background
 * thread that opens the database and runs the column-adding upgrades. That thread then saves the
 * first rows on a fresh install, or loads the stored ones later. Public getters and updaters call
 * initDb first, and they skip the database while BaseApp.mDbManager is still null, so early calls
 * only change memory. At most four users are kept: when exactly four are stored, the one modified
 * least recently is removed together with its letters.
 */
package com.lanrivex.qingyi.quarantine.cache;

import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.db.DbCommonModel;
import com.lanrivex.qingyi.bean.db.DbLetterModel;
import com.lanrivex.qingyi.bean.db.DbUserModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PageCacheManager {
    private static final String firstInitKey = "firstInit";

    private static final String dbName = "pageCache.db";
    private static final int baseVersion = 4;
    private static int dbVersion = 6; // 当前数据库版本

    /**
     * Set before the thread starts and never reset, so only the first initDb call opens the
     * database.
     */
    private static boolean initStarted = false;

    private static DbCommonModel commonModel = new DbCommonModel();
    private static DbUserModel userModel = new DbUserModel();
    private static List<DbLetterModel> letterModels = new ArrayList<>();
    //  初始化数据库
    private static void initDb() {
        if (initStarted) {
            return;
        }
        initStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigned on the background thread, so callers on other threads see null until
                // getDb returns.
                BaseApp.mDbManager = x.getDb(new DbManager.DaoConfig()
                        .setDbName(dbName)
                        .setDbVersion(dbVersion)
                        .setDbOpenListener(new DbManager.DbOpenListener() {
                            @Override
                            public void onDbOpened(DbManager db) {
                                db.getDatabase().enableWriteAheadLogging();
                            }
                        }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                                // Step i applies the changes under case i, for each i from
                                // oldVersion up to but not including newVersion; a failed
                                // addColumn returns and skips every later step.
                                for (int i = oldVersion; i < newVersion; i++) {
                                    switch (i) {
                                        case 2:
                                            try {
                                                db.addColumn(DbUserModel.class, "msgPraiseList");
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            break;
                                        case 3:
                                            try {
                                                db.addColumn(DbCommonModel.class, "findPageFeeds");
                                                db.addColumn(DbCommonModel.class, "companySquareFeeds");
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            break;
                                        case 4:
                                            try {
                                                db.addColumn(DbCommonModel.class, "topicSquare");
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            // 继续执行版本5的升级
                                        case 5:
                                            try {
                                                db.addColumn(DbCommonModel.class, "scenicSquare");
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            break;
                                        case 6:
                                            try {
                                                db.addColumn(DbCommonModel.class, "currentThemeScenic");
                                                db.addColumn(DbCommonModel.class, "nearbyScenic");
                                                db.addColumn(DbCommonModel.class, "nearbyContent");
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            }
                        }));

                // Runs on the same background thread, after the database is assigned, so the load
                // or save below has a manager to use.
                initCommonModel();
            }
        }).start();
    }

    /**
     * 首次创建创建数据库，如果不是首次获取数据库中的数据
     */
    private static void initCommonModel() {
        // A missing flag reads as true, so a fresh install saves new rows instead of loading.
        if (BaseApp.mStateSp.getBoolean(firstInitKey, true)) {
            try {
                // The package name is the common row's id, so there is one common row per app.
                commonModel.setId(BaseApp.mContext.getPackageName());
                BaseApp.mDbManager.save(commonModel);

                // The user row is created only when BaseApp.status is set, since it is keyed by
                // the logged-in user's id.
                if (BaseApp.status) {
                    userModel.setModifyTime(System.currentTimeMillis());
                    userModel.setUserId(BaseApp.mUserInfo.getData().getId());
                    BaseApp.mDbManager.save(userModel);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Written after the catch, so the flag turns false even if a save above threw.
            BaseApp.mStateSp.edit().putBoolean(firstInitKey, false).apply();
        } else {
            loadCommonModel();
            if(BaseApp.status)
                refreshUserData();
        }
    }

    private static void loadCommonModel() {
        try {
            // Only the first row is used; with no rows, the default in-memory commonModel stays.
            List<DbCommonModel> result = BaseApp.mDbManager.findAll(DbCommonModel.class);
            if(result == null || result.size() == 0){
                return;
            }
            commonModel = result.get(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载当前用户的缓存数据，没有则新建
     */
    public static void refreshUserData() {
        initDb();
        // Returns quietly while the database is still opening, so a call that early loads no user
        // data.
        if (BaseApp.mDbManager == null) {
            return;
        }
        try {
            loadUserModel();
            loadLetterModels();
            // Null means findById found no row for the current user id; eviction runs before the
            // insert, so the user count stays at four once it reaches four.
            if (userModel == null) {
                removeOldestUser();
                createUserModel();
            } else {
                // A fresh modifyTime marks this user as recently used, so removeOldestUser will
                // not pick it.
                userModel.setModifyTime(System.currentTimeMillis());
                updateUserModel("modifyTime");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static void loadUserModel() {
        try {
            userModel = BaseApp.mDbManager.findById(DbUserModel.class, BaseApp.mUserInfo.getData().getId());
            if (userModel == null)
                return;
            userModel.setUserId(BaseApp.mUserInfo.getData().getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static void loadLetterModels(){
        try {
            // Loads only the letters whose masterId is the current user's id; on a DbException the
            // previous list stays.
            letterModels = BaseApp.mDbManager.selector(DbLetterModel.class).where("masterId", "=",BaseApp.mUserInfo.getData().getId()).findAll();
            // Replaces a null result with an empty list, so the loop in findLetterModel and the
            // add in addLetterModel have a list to work on.
            if(letterModels == null)
                letterModels = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the named columns of the in-memory commonModel; with no database yet, the change
     * exists only in memory.
     */
    public static void updateCommonModel(String ... fields){
        initDb();
        try {
            if (BaseApp.mDbManager != null)
                BaseApp.mDbManager.update(commonModel, fields);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void updateUserModel(String ... fields){
        initDb();
        try {
            if (BaseApp.mDbManager != null)
                BaseApp.mDbManager.update(userModel, fields);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void updateLetterModel(DbLetterModel model){
        initDb();
        try {
            if (BaseApp.mDbManager != null)
                BaseApp.mDbManager.update(model, "letterStr");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void addLetterModel(DbLetterModel model){
        initDb();
        try {
            // Added to memory before the save, so findLetterModel finds it even when the database
            // is not ready or the save throws.
            letterModels.add(model);
            if (BaseApp.mDbManager != null)
                BaseApp.mDbManager.save(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DbLetterModel findLetterModel(String targetId){
        initDb();
        // Linear scan that returns the first match or null; TextUtils.equals counts two nulls as
        // equal.
        for (int i = 0; i < letterModels.size(); i++) {
            if(TextUtils.equals(letterModels.get(i).getTargetId(), targetId)){
                return letterModels.get(i);
            }
        }

        return null;
    }

    private static void createUserModel() throws DbException {
        userModel = new DbUserModel();
        userModel.setModifyTime(System.currentTimeMillis());
        userModel.setUserId(BaseApp.mUserInfo.getData().getId());
        BaseApp.mDbManager.save(userModel);
    }

    private static void removeOldestUser() throws DbException {
        List<DbUserModel> list = BaseApp.mDbManager.findAll(DbUserModel.class);
        // Eviction happens only when the table holds exactly four users.
        if(list == null || list.size() != 4){
            return;
        }
        // Starting from the current time means any stored past modifyTime is lower.
        long min = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getModifyTime() < min){
                min = list.get(i).getModifyTime();
            }

        }
        // Deletes only the first user with the smallest time, along with its letters by masterId;
        // for times 100, 50, 50 and 200, min is 50 and only the second entry is removed.
        for (int i = 0; i < list.size(); i++) {
            if(min == list.get(i).getModifyTime()){
                BaseApp.mDbManager.delete(list.get(i));
                BaseApp.mDbManager.delete(DbLetterModel.class, WhereBuilder.b("masterId","=",list.get(i).getUserId()));
                break;
            }
        }
    }

    /**
     * Returns the shared live object, which may still hold defaults until the background load has
     * finished.
     */
    public static DbCommonModel getCommonModel(){
        initDb();
        return commonModel;
    }

    public static DbUserModel getUserModel(){
        initDb();
        return userModel;
    }

    public static List<DbLetterModel> getLetterModels(){
        initDb();
        return letterModels;
    }
}
