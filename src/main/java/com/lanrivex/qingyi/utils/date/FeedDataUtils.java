/*
 * Static helpers that reshape feed data before display. One strips posts with empty text out of
 * every topic in place. One copies five fields of each nearby-scenic entry into a new theme-format
 * scenic bean. One treats empty, "-1" and "0" strings as invalid values.
 */
package com.lanrivex.qingyi.utils.date;

import android.text.TextUtils;

import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.bean.scenic.ScenicNearbyScenicBean;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Data transformation utilities for feed models.
 */
public class FeedDataUtils {

    /**
     * Remove posts with empty content from feed topic data.
     */
    public static void removeEmptyPosts(FindFeedsTopicModel topicModel) {
        // Any exception, such as a null data or posts list, is caught and printed, so the pass
        // stops and leaves the model only partly filtered.
        try {
            for (int i = 0; i < topicModel.getData().size(); i++) {
                for (int j = 0; j < topicModel.getData().get(i).getPosts().size(); j++) {
                    if (TextUtils.isEmpty(topicModel.getData().get(i).getPosts().get(j).getPoststd())) {
                        topicModel.getData().get(i).getPosts().remove(j);
                        // Removing a post shifts the later posts down by one, so j steps back to
                        // check the same index again; e.g. posts [a, "", b] become [a, b], and b
                        // is then checked at index 1.
                        j = j - 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert nearby-scenic data to the ScenicThemeModel format.
     */
    public static List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> toScenicBeans(List<ScenicNearbyScenicBean.DataBean> scenicBeans) {
        List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenicsBeans = new ArrayList<>();
        // Null or empty input returns a new empty list, never null.
        if (scenicBeans == null || scenicBeans.size() == 0) return scenicsBeans;

        for (int i = 0; i < scenicBeans.size(); i++) {
            ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean scenic = new ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean();
            scenic.setScenecover(scenicBeans.get(i).getScenecover());
            scenic.setSid(scenicBeans.get(i).getSid());
            scenic.setSname(scenicBeans.get(i).getSname());
            scenic.setFans_num(scenicBeans.get(i).getFans_num());
            scenic.setDistance(scenicBeans.get(i).getDistance());
            scenicsBeans.add(scenic);
        }
        return scenicsBeans;
    }

    /** Convenience inverse of {@link #isValid}. */
    public static boolean isInvalid(String md5) {
        return !isValid(md5);
    }

    private static boolean isValid(String md5) {
        // A value is valid only when it is non-empty and is neither "-1" nor "0"; e.g. "0" gives
        // false here, so isInvalid returns true.
        return !TextUtils.isEmpty(md5) && !"-1".equals(md5) && !"0".equals(md5);
    }
}
