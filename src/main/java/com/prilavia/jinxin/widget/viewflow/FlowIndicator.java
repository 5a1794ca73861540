package com.prilavia.jinxin.widget.viewflow;

/**
 * === !!! NOTE !!! ===
 * 1. look for 'onScrolled' parameters and set the correct view-sizes for this Indicator
 * 2. look for 'onSwitched' parameters and adjust the layout according to the current positon
 */
public interface FlowIndicator  extends ViewFlow.ViewSwitchListener {

    /**
     * Indicator receives the ViewFlow it reports on; switch callbacks come through
     * ViewFlow.ViewSwitchListener.
     */
    void setViewFlow(ViewFlow view);

    /**
     * Current (h, v) and previous (oldh, oldv) scroll offsets, used to size and place the
     * indicator.
     */
    void onScrolled(int h, int v, int oldh, int oldv);

}
