/*
 * GETs a system's linked phone number. The parent gets an empty phoneNumber because only systemId
 * is used to build the URL.
 */
package app.request;

import networking.request.HttpMethod;

public class LinkedPhoneNumberFetchRequest extends LinkedPhoneNumberRequest {

    public LinkedPhoneNumberFetchRequest(String systemId) { super("",systemId);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

}
