/* Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.OnAnimEndListener: told when a header's finish animation ends. */
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
