package com.telmeno.core.api;

import app.zenvario.login.ZenvaRioFlow;

/*
* 获取presenter的接口
*/
public interface PresenterProvider {
    /**
     * In ZenvaRioAPI this is null until checkAndLogin or logout first creates the presenter.
     */
    ZenvaRioFlow getPresenter();
}
