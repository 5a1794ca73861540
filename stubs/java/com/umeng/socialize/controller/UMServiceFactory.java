/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMServiceFactory, which hands
 * out the social service for a descriptor. The service is the plain stand-in UMSocialService.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}
