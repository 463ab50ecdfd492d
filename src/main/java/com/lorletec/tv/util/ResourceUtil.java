/*
 * Looks up resource IDs by name in the package of the activity held by SDKManager. getIdentifier
 * returns 0 when no such resource exists, which is why callers test for a positive ID.
 */
package com.lorletec.tv.util;

import com.lorletec.tv.sdk.core.manager.SDKManager;

public class ResourceUtil {

    public static int getResourceId(String resType, String idName) {
        return SDKManager.getInstance().getActivity().getResources().getIdentifier(idName, resType, SDKManager.getInstance().getActivity().getPackageName());
    }

    public static int getId(String idName) {
        return SDKManager.getInstance().getActivity().getResources().getIdentifier(idName, "id", SDKManager.getInstance().getActivity().getPackageName());
    }

}
