/*
 * POSTs a system's do-not-disturb flag, with systemId in the URL and only the flag in the params.
 * It also holds a static signing helper that SmsSendRequest calls. The helper encodes three
 * strings as UTF-8 and combines them with the app's date-stamp bytes through
 * PhoneStateListenerService.buildPayload. It then hashes the result and returns the digest
 * Base64-encoded.
 */
package app.request;

import android.util.Base64;

import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.services.PhoneStateListenerService;
import networking.request.HttpMethod;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class DoNotDisturbRequest extends TelephonyRequest {

    private final String systemId;
    private final boolean doNotDisturb;

    public DoNotDisturbRequest(String systemId, boolean doNotDisturb) {
        this.systemId = systemId;
        this.doNotDisturb = doNotDisturb;
    }

    // Base64 SHA-256 digest over the combined payload of the given values
    public static String computeSha256Signature(String first, String second, String third) throws NoSuchAlgorithmException, IOException {
        // The arrays are passed to buildPayload in this order: first, stamp, second, third. The
        // digest covers whatever buildPayload returns. A null argument fails here with
        // NullPointerException.
        byte[] firstBytes = AuthenticationRequest.toUtf8Bytes(first);
        byte[] stampBytes = TelephonyApp.getDateStampBytes();
        byte[] secondBytes = AuthenticationRequest.toUtf8Bytes(second);
        byte[] thirdBytes = AuthenticationRequest.toUtf8Bytes(third);
        byte[] payload = PhoneStateListenerService.buildPayload(firstBytes, stampBytes, secondBytes, thirdBytes);
        StringBuilder algorithmName = new StringBuilder();
        algorithmName.append("S");
        algorithmName.append("HA-25".toUpperCase());
        algorithmName.append('6');
        // The algorithm name is put together from three pieces before the lookup. An unsupported
        // name throws NoSuchAlgorithmException to the caller.
        MessageDigest digest = MessageDigest.getInstance(algorithmName.toString());
        // Base64.DEFAULT ends the encoded text with a line break, and the returned string keeps
        // it.
        return Base64.encodeToString(digest.digest(payload), Base64.DEFAULT);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("DoNotDisturb", doNotDisturb);
        return params;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/doNotDisturbSetting", systemId);
    }
}
