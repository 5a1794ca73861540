/*
 * Builds the left sliding menu: a header with the cached user's name and head, and two buttons
 * that switch between a notification list and a history list. Both lists are child fragments
 * placed in left_menu_content_frame through the activity's support FragmentManager and kept under
 * fixed tags. showFragment hides both lists, creates and adds the chosen one if it doesn't exist
 * yet, shows it and commits. The history list is shown as soon as the view is created.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.OpenStudioEvent;
import com.prilavia.jinxin.widget.RoundedImageView;

/**
 * Left Fragment
 * <p/>
 */
public class LeftSlidingMenuFragment extends GenericFragment implements View.OnClickListener {
    private RoundedImageView headView;
    private TextView userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.studio_left_fragment, container, false);
        headView = (RoundedImageView) view
                .findViewById(R.id.left_menu_user_head);
        userName = (TextView) view.findViewById(R.id.left_menu_user_name);
        // With no cached user, the header keeps its layout defaults.
        UserBean userBean = UserCacheImp.instance().getUserBean();
        if (userBean != null) {
            userName.setText(userBean.getName());
            displayImage(userBean.getFace_url(), headView);
        }
        notifyBtn = (TextView) view.findViewById(R.id.left_menu_notifyBtn);
        historyBtn = (TextView) view.findViewById(R.id.left_menu_historyBtn);
        notifyBtn.setOnClickListener(this);
        historyBtn.setOnClickListener(this);
        // getActivity() is not null during onCreateView, which showFragment relies on when it gets
        // the FragmentManager.
        showFragment(R.id.left_menu_historyBtn);
        return view;
    }


    public void initView(View view) {
    }

    public void onEventMainThread(OpenStudioEvent event) {
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
    }

    private TextView notifyBtn, historyBtn;
    /**
     * Each list is created once and then only hidden or shown, so it keeps its state between
     * switches.
     */
    private LeftMsgNotifyFragment notifyFragment;
    private LeftHistoryFragment historyFragment;
    /**
     * Tags used to find fragments that the manager already holds.
     */
    private static final String TAG_NOTIFY = "left_menu_notify";
    private static final String TAG_HISTORY = "left_menu_history";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_menu_notifyBtn:
                showFragment(R.id.left_menu_notifyBtn);
                break;
            case R.id.left_menu_historyBtn:
                showFragment(R.id.left_menu_historyBtn);
                break;
        }

    }

    /**
     * For example, the first history call adds and shows the history list. A later notify click
     * hides history, adds the notify list and shows it. Going back to history then hides both and
     * shows history without adding it again. Every call builds and commits one transaction.
     */
    private void showFragment(int id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Fragments restored by the manager after recreation are reused instead of added again.
        if (null == notifyFragment) {
            notifyFragment = (LeftMsgNotifyFragment) fm.findFragmentByTag(TAG_NOTIFY);
        }
        if (null == historyFragment) {
            historyFragment = (LeftHistoryFragment) fm.findFragmentByTag(TAG_HISTORY);
        }
        if (null != notifyFragment) {
            ft.hide(notifyFragment);
        }
        if (null != historyFragment) {
            ft.hide(historyFragment);
        }
        switch (id) {
            case R.id.left_menu_notifyBtn:
                if (null == notifyFragment) {
                    notifyFragment = LeftMsgNotifyFragment.newInstance();
                    ft.add(R.id.left_menu_content_frame, notifyFragment, TAG_NOTIFY);
                }
                log("TestIn", "left_menu_notifyBtn");
                ft.show(notifyFragment);
                break;
            case R.id.left_menu_historyBtn:
                if (null == historyFragment) {
                    historyFragment = LeftHistoryFragment.newInstance();
                    ft.add(R.id.left_menu_content_frame, historyFragment, TAG_HISTORY);
                }
                log("TestIn", "left_menu_historyBtn");
                ft.show(historyFragment);
                break;
        }
        ft.commit();

    }
}
