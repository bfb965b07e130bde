/*
 * Service interface reporting the ad SDK's version as a name and a numeric code.
 */
package com.telmeno.core.base.services;

public interface IModuleSceneAdService {

    String getSDKVersionName();

    int getSDKVersionCode();
}
