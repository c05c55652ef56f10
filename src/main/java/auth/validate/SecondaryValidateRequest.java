package auth.validate;

/**
 * The validation of a second code within the same challenge; sent and answered as ValidateRequest.
 */
public class SecondaryValidateRequest extends ValidateRequest {

    public SecondaryValidateRequest(String type, String data, String code) {
        super(type, data, code);
    }
}
