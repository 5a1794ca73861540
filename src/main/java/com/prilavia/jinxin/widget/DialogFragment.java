package com.prilavia.jinxin.widget;

/**
 * 应用内对话框Fragment的基类. It is the platform DialogFragment, because the screens show these
 * dialogs with the activity's platform FragmentManager (StockDrActivity: show(getFragmentManager(),
 * tag)).
 */
public class DialogFragment extends android.app.DialogFragment {
}
