/*
 * Result of an authentication call. The constructor sets every field once and only getters follow,
 * so a value does not change after creation. It pairs a numeric code and message with a
 * StatusCode, which lets one type carry either a sign-in or a create-user status enum. It also
 * holds an int user message and the raw response text. toString renders these as labelled lines.
 */
package auth.sso2;

public class AuthResponse<S, E> {
    private int code;
    private String message;
    private String response;
    private StatusCode status;
    private boolean success;
    private int userMessage;

    /**
     * The parameter order (code, message, status, userMessage, success, response) differs from the
     * field order, so callers pass the status third and the boolean fifth.
     */
    public AuthResponse(int code, String message, StatusCode status, int userMessage, boolean success, String response) {
        this.code = code;
        this.message = message;
        this.status = status;
        this.userMessage = userMessage;
        this.success = success;
        this.response = response;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResponse() {
        return this.response;
    }

    public StatusCode getStatus() {
        return this.status;
    }

    public int getUserMessage() {
        return this.userMessage;
    }

    @Override
    public String toString() {
        // Builds the text in steps, each appending one labelled line to the previous part. For
        // code 200 and status SIGN_IN_SUCCESS, the first lines read "code: 200" and "status:
        // SIGN_IN_SUCCESS". A null message or response prints as "null", and the final response
        // line gets no trailing newline.
        StringBuilder codeBuilder = new StringBuilder();
        codeBuilder.append("code: ");
        codeBuilder.append(this.code);
        codeBuilder.append("\n");
        String codePart = codeBuilder.toString();
        StringBuilder statusBuilder = new StringBuilder();
        statusBuilder.append(codePart);
        statusBuilder.append("status: ");
        // name() is called on the status directly, so a null status throws NullPointerException
        // here.
        statusBuilder.append(this.status.name());
        statusBuilder.append("\n");
        String statusPart = statusBuilder.toString();
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(statusPart);
        messageBuilder.append("message: ");
        messageBuilder.append(this.message);
        messageBuilder.append("\n");
        String messagePart = messageBuilder.toString();
        StringBuilder userMessageBuilder = new StringBuilder();
        userMessageBuilder.append(messagePart);
        userMessageBuilder.append("user message: ");
        userMessageBuilder.append(this.userMessage);
        userMessageBuilder.append("\n");
        String userMessagePart = userMessageBuilder.toString();
        StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append(userMessagePart);
        responseBuilder.append("response: ");
        responseBuilder.append(this.response);
        return responseBuilder.toString();
    }
}
