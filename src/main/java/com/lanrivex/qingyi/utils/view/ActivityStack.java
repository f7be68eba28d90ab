/*
 * Keeps the open activities in creation order, with the last one treated as the top, plus a count
 * of started activities that tells whether the app is in the foreground. Lookups match the exact
 * class, so subclasses are not counted. Every closing method except finishActivity(Activity) also
 * drops the activity from the list at once rather than waiting for its removal on destroy.
 * backToMain and onLoginExpired are built on finishAllExceptMain.
 */
package com.lanrivex.qingyi.utils.view;

import android.app.Activity;
import android.content.Intent;

import com.lanrivex.qingyi.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的栈（BaseActivity 创建时加入，销毁时移除）
 */
public class ActivityStack {

    private static ActivityStack instance = new ActivityStack();

    private static List<Activity> activityList = new ArrayList<>();

    private int startedCount;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public static List<Activity> getActivityList() {
        return activityList;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //  ---------------------前台状态---------------------//

    public void onActivityStarted() {
        startedCount++;
    }

    public void onActivityStopped() {
        // The floor at zero keeps an unmatched stop from making the count negative; otherwise a
        // later start would leave it at zero and isForeground false.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    /**
     * 是否有页面处于前台
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    //  ---------------------查找---------------------//

    public Activity getTopActivity() {
        if (activityList.isEmpty()) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    public Activity getActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public int getActivityCount(Class<?> cls) {
        int count = 0;
        for (Activity activity : activityList) {
            if (activity.getClass().equals(cls)) {
                count++;
            }
        }
        return count;
    }

    //  ---------------------关闭---------------------//

    public void finishActivity(Activity activity) {
        // Skipping an activity that is already finishing avoids a second finish call; this
        // overload leaves the activity in the list.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAndRemove(Activity activity) {
        removeActivity(activity);
        finishActivity(activity);
    }

    /**
     * 关闭该类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy because finishAndRemove removes from activityList while it
        // runs, which would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass().equals(cls)) {
                finishAndRemove(activity);
            }
        }
    }

    public void finishActivityByClass(Class<?> cls) {
        finishActivity(cls);
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activityList)) {
            finishActivity(activity);
        }
        activityList.clear();
    }

    /**
     * 关闭主页以外的所有页面
     */
    public void finishAllExceptMain() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!(activity instanceof MainActivity)) {
                finishAndRemove(activity);
            }
        }
    }

    /**
     * 回到主页：关闭其他页面，主页不在时打开主页
     */
    public void backToMain() {
        Activity top = getTopActivity();
        boolean hasMain = getActivity(MainActivity.class) != null;
        // MainActivity is started from the top activity before the others are finished, so an
        // activity still exists to start it from. If MainActivity is already open, it is kept and
        // only the others close.
        if (!hasMain && top != null) {
            top.startActivity(new Intent(top, MainActivity.class));
        }
        finishAllExceptMain();
    }

    public void finishToMain() {
        backToMain();
    }

    /**
     * 登录失效：关闭需要登录状态的页面，回到主页
     */
    public void onLoginExpired() {
        finishAllExceptMain();
    }
}
