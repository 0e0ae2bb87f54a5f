/*
 * Implemented by the sharing screen; MyWeiXin calls exactly one of its two methods per share.
 */
package com.alderen.alpha1s.business.thrid_party;

/**
 * Hears how a share to WeChat ended.
 */
public interface IWeiXinListener {

    void noteWeixinNotInstalled();

    /** @param errCode 0 shared, -2 cancelled, -4 refused or any other failure */
    void onWeiXinShareFinish(Integer errCode);
}
