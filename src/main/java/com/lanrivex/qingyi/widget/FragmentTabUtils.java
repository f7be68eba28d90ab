/*
 * Links a RadioGroup to a list of fragments: checking the group's child at index i selects
 * fragments.get(i). On first selection the fragment is added to the container; after that, one
 * transaction shows it and hides all the others. Lifecycle calls are also made directly: onStop on
 * the outgoing fragment, and onStart and onResume on an already added target. currentTab starts at
 * 0, so the first fragment counts as current before any switch.
 */
package com.lanrivex.qingyi.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Description 帮助管理放在一起需要保存的Fragment
 */
public class FragmentTabUtils implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager fragmentManager;

    private List<Fragment> fragments;
    private OnTabChangedListener onTabChangedListener;

    private int fragmentContentId;
    private int currentTab;
    private RadioGroup rgs;

    public FragmentTabUtils(FragmentManager fragmentManager, List<Fragment> fragments,
                            int fragmentContentId, RadioGroup rgs) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio children and fragments are matched by index, so both must be in the same order and
        // every child needs a fragment.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction();

                if (null == ft)
                    return;
                // The current fragment is stopped before the target is started, whether or not the
                // target was added yet.
                if (getCurrentFragment().isAdded()) {
                    getCurrentFragment().onStop();
                }

                try {
                    if (fragment.isAdded()) {
                        fragment.onStart(); // 启动目标tab的onStart()
                        fragment.onResume(); // 启动目标tab的onResume()
                    } else {
                        ft.add(fragmentContentId, fragment); // 添加fragment时候会调用onStart()，此处不需要调用
                    }

                    // showTab also records the new currentTab before the commit.
                    showTab(i, ft); // 切换也页
                    ft.commit();
                } catch (Exception e) {
                    // An exception is only printed, and the listener below is still notified.
                    e.printStackTrace();
                }
                if (null != onTabChangedListener) {
                    // Receives the group, the checked id and the matching fragment index.
                    onTabChangedListener.OnTabCheckedChanged(group, checkedId, i);
                }
            }
        }
    }

    private void showTab(int idx, FragmentTransaction ft) {
        if (ft == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (idx == i) {
                ft.show(fragment);
                // The visible-hint flag follows show and hide, so only the selected fragment
                // reports itself as visible.
                fragment.setUserVisibleHint(true);
            } else {
                ft.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    private FragmentTransaction obtainFragmentTransaction() {
        // Without a FragmentManager no transaction exists, and onCheckedChanged returns without
        // switching.
        if (null != fragmentManager)
            return fragmentManager.beginTransaction();
        return null;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public OnTabChangedListener getOnTabChangedListener() {
        return onTabChangedListener;
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public interface OnTabChangedListener {
        void OnTabCheckedChanged(RadioGroup rg, int checkedId, int position);
    }
}
