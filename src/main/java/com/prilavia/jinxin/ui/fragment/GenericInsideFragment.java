package com.prilavia.jinxin.ui.fragment;

/**
 * 课堂界面二级fragment父类
 */
public class GenericInsideFragment {
}
