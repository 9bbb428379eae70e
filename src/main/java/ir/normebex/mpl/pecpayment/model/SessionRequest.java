/*
 * Collects the token and device details that PaymentManager.requestSession posts to open a
 * session; the class is write-only, with setters feeding toJson.
 */
package ir.normebex.mpl.pecpayment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session request: the token the host was given and the device it runs on.
 */
public final class SessionRequest {
    private String token;
    private String deviceId;
    private String osVersion;
    private String deviceModel;
    private String ipAddress;

    public final void setToken(String value) {
        token = value;
    }

    public final void setDeviceId(String value) {
        deviceId = value;
    }

    public final void setOsVersion(String value) {
        osVersion = value;
    }

    public final void setDeviceModel(String value) {
        deviceModel = value;
    }

    public final void setIpAddress(String value) {
        ipAddress = value;
    }

    /**
     * Unset fields are null and org.json omits a key put with null, so the gateway sees only what
     * was set; nothing is checked here.
     */
    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("Token", token).put("DeviceId", deviceId).put("OsVersion", osVersion)
                .put("DeviceModel", deviceModel).put("IpAddress", ipAddress);
    }
}
