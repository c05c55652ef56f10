/*
 * Wraps a ResultCallback in TransferTokenCallback and hands it a 500 HttpResponse whose body is a
 * JSON error. The Code and Message fields must come out on the ApiErrorResponse passed to the
 * wrapped onFailure.
 */
package com.landeto.gdm.telephony.core;

import static org.junit.Assert.assertEquals;


import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import com.landeto.gdm.telephony.networking.request.TransferTokenResponse;

import java.util.Collections;

import log.DefaultLoggerFactory;
import log.LogConfig;
import networking.request.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed request reaches a ResultCallback that implements onFailure, though the caller calls onError. */
@RunWith(RobolectricTestRunner.class)
public class TransferTokenCallbackTest {

    @Test
    public void aServerErrorReachesTheFailurePath() {
        // Sets the logger factory that LogConfig hands out before the callback runs.
        LogConfig.getInstance().setLoggerFactory(new DefaultLoggerFactory());
        ApiErrorResponse[] failure = new ApiErrorResponse[1];
        ResultCallback<TransferTokenResponse> screen = new ResultCallback<TransferTokenResponse>() {
            @Override public void onSuccess(TransferTokenResponse result) { }
            @Override public void onFailure(ApiErrorResponse error) { failure[0] = error; }
        };
        new TransferTokenCallback(screen).onFailure(
                new HttpResponse(500, "{\"Status\":500,\"Code\":\"TOKEN_FAILED\",\"Message\":\"no token\"}", Collections.emptyMap()));
        assertEquals("TOKEN_FAILED", failure[0].code);
        assertEquals("no token", failure[0].message);
    }
}
