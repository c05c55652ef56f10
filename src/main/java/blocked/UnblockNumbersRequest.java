package blocked;

import com.landeto.gdm.telephony.TelephonyApp;

import java.util.List;

/**
 * Removes several numbers from the blocked numbers of a system in one request: the block request's
 * body and method, sent to the unblock path.
 */
public class UnblockNumbersRequest extends BlockNumbersRequest {

    public UnblockNumbersRequest(String systemId, List<String> phoneNumbers) {
        super(systemId, phoneNumbers);
    }

    @Override
    public String getURL() {
        return String.format(TelephonyApp.getBaseApi() + "/systems/%s/blockedNumbers/unblock", systemId);
    }
}
