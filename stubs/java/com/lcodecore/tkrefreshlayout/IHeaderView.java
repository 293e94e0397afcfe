/* Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.IHeaderView: the header shown above
 * the content while pulling and refreshing (fraction = pulled distance / header height). */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
