/*
 * Service interface through which other modules ask for the current WeChat login.
 */
package com.telmeno.core.base.services;

import com.telmeno.core.base.beans.wx.WxUserLoginResult;

public interface IUserService {

    /** The WeChat user logged in through the SDK, or null when none is. */
    WxUserLoginResult getWxUserInfo();
}
