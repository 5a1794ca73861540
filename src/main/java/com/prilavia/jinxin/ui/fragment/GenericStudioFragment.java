package com.prilavia.jinxin.ui.fragment;

/**
 * 直播间里各页签（聊天、消息、股票、订单）的基类：与服务的绑定、回调、日志、事件都来自
 * GenericFragment / BaseFragment
 */
public abstract class GenericStudioFragment extends GenericFragment {
}
