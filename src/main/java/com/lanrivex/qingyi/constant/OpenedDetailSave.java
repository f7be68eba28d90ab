/*
 * Keeps three in-memory lists of ids, for users, scenic entries and posts. Each list has add,
 * delete and membership-check methods that walk the list by index and compare with equals. The
 * lists are static, so every caller shares one set of ids for the life of the process, whether or
 * not it goes through getInstances.
 */
package com.lanrivex.qingyi.constant;

import java.util.ArrayList;
import java.util.List;

public class OpenedDetailSave {
    private static OpenedDetailSave openedUserAndScenic = new OpenedDetailSave();

    private OpenedDetailSave() {
    }

    public static OpenedDetailSave getInstances() {
        return openedUserAndScenic;
    }

    /**
     * Add methods append without checking, so one id may be stored more than once; the have
     * methods return true if any copy matches.
     */
    private static List<String> openedUser = new ArrayList<>();
    private static List<String> openedScenic = new ArrayList<>();
    private static List<String> openedPost = new ArrayList<>();


    public void addUser(String userID) {
        openedUser.add(userID);
    }

    public void delUser(String userId) {
        for (int i = 0; i < openedUser.size(); i++) {
            if (openedUser.get(i).equals(userId)) {
                openedUser.remove(i);
            }
        }
    }

    /**
     * Scans every entry even after a match. A null id gives false, but a null stored by addUser
     * would throw once equals is called on it.
     */
    public boolean haveUser(String userId) {
        boolean flag = false;
        for (int i = 0; i < openedUser.size(); i++) {
            if (openedUser.get(i).equals(userId))
                flag = true;
        }
        return flag;
    }

    public void addScenic(String scenicId) {
        openedScenic.add(scenicId);
    }

    public void delScenic(String scenicId) {
        for (int i = 0; i < openedScenic.size(); i++) {
            if (openedScenic.get(i).equals(scenicId))
                openedScenic.remove(i);
        }
    }

    public boolean haveScenic(String scenicId) {
        boolean flag = false;
        for (int i = 0; i < openedScenic.size(); i++) {
            if (openedScenic.get(i).equals(scenicId))
                flag = true;
        }
        return flag;
    }

    public void addPost(String postId) {
        openedPost.add(postId);
    }

    public void delPost(String postId) {
        for (int i = 0; i < openedPost.size(); i++) {
            if (openedPost.get(i).equals(postId))
                openedPost.remove(i);
        }
    }

    public boolean havePost(String postId) {
        boolean flag = false;
        for (int i = 0; i < openedPost.size(); i++) {
            if (openedPost.get(i).equals(postId))
                flag = true;
        }
        return flag;
    }


}
