/*
 * Models an API error body and builds one from an HTTP response, from a raw status and body pair,
 * or from fixed fallback values. parse deserializes the body with the shared Gson instance. When
 * that yields nothing or throws a syntax error, parse builds a response whose code string names
 * the failure and keeps the caller's message. The caller's message also fills in whenever a parsed
 * body has a null or empty message, so the result carries a non-null message whenever the caller
 * passes one.
 */
package app.api.model;

import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.json.GsonHolder;

import networking.request.HttpResponse;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import log.Logger2;
import log.Logs;

@Instrumented
public class ApiErrorResponse
{
    private static Logger2 LOG = Logs.getLogger(ApiErrorResponse.class);
    /**
     * Each field accepts either the capitalized or the lower-case JSON key. A key absent from the
     * body leaves its field at 0 or null, so a parsed status is the body's value, never the HTTP
     * code.
     */
    @SerializedName(value = "Status", alternate = "status") public int status;
    @SerializedName(value = "ExtendedStatus", alternate = "extendedStatus") public int extendedStatus;
    @SerializedName(value = "Code", alternate = "code") public String code;
    @SerializedName(value = "Message", alternate = "message") public String message;

    public ApiErrorResponse(final int status, final int extendedStatus, final String code, final String message)
    {
        this.status = status;
        this.extendedStatus = extendedStatus;
        this.code = code;
        this.message = message;
    }

    public static ApiErrorResponse fromResponse(final HttpResponse httpResponse, final String baseMessage)
    {
        // Delegates to parse with the response's status code and body; a null httpResponse throws
        // NullPointerException here.
        return parse(httpResponse.getStatusCode(), httpResponse.getBody(), baseMessage);
    }

    public static ApiErrorResponse parse(final int statusCode, final String response, final String message)
    {
        // A status of -1 stands for no HTTP status at all; the body is not read and the result
        // gets status -1 and code NETWORK_ERROR.
        if (statusCode != -1)
        {
            try
            {
                final Gson gson = GsonHolder.Companion.getGson();
                // When the holder returns a Gson, the call goes through the New Relic agent's
                // GsonInstrumentation wrapper rather than calling Gson directly.
                final ApiErrorResponse apiErrorResponse = gson instanceof Gson
                        ? GsonInstrumentation.fromJson(gson, response, ApiErrorResponse.class)
                        : gson.fromJson(response, ApiErrorResponse.class);
                // Gson returns null for a null body; that case keeps the HTTP status and uses code
                // NULL_RESPONSE_BODY.
                if (apiErrorResponse != null)
                {
                    // Example: body {"code":"X"} with message "Sign-in failed" yields status 0,
                    // extendedStatus 0, code "X" and message "Sign-in failed".
                    if (apiErrorResponse.message == null || apiErrorResponse.message.isEmpty())
                        apiErrorResponse.message = message;

                    return apiErrorResponse;
                }
                else
                {
                    LOG.warn("apiErrorResponse points to null object. statusCode: " + statusCode + " response: " + response);
                    return new ApiErrorResponse(statusCode, -1, "NULL_RESPONSE_BODY", message);
                }
            }
            catch (JsonSyntaxException e)
            {
                // Only malformed JSON is caught; any other exception from Gson propagates to the
                // caller.
                LOG.warn("Syntax exception thrown trying to deserialize API error response response: " + response);
                return new ApiErrorResponse(statusCode, -1, "SYNTAX_EXCEPTION_THROWN", message);
            }
        }
        else
        {
            return new ApiErrorResponse(-1, -1, "NETWORK_ERROR", message);
        }
    }

    public static ApiErrorResponse emptyResponse(final String message)
    {
        // Uses the same code as parse's null-body case but with status -1 instead of an HTTP
        // status.
        return new ApiErrorResponse(-1, -1, "NULL_RESPONSE_BODY", message);
    }

    public static ApiErrorResponse unknownStatus(final String message)
    {
        // Status -2 keeps this apart from the -1 used by the network-error and empty-body cases.
        return new ApiErrorResponse(-2, -1, "NULL_RESPONSE_BODY", message);
    }

    @Override
    public String toString()
    {
        // extendedStatus is left out of this text.
        return "ApiErrorResponse:  (statusCode:" + status + ") (code: " + code + ") " + message;
    }

}
