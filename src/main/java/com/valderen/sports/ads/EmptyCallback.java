/*
 * OkHttp callback for calls whose answer is ignored, such as impressions: failures do nothing, and
 * a response's body is closed unread.
 */
package com.valderen.sports.ads;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class EmptyCallback implements Callback {

    @Override
    public void onFailure(Request request, IOException e) {
        // No-op
    }

    @Override
    public void onResponse(Response response) throws IOException { // Only the body is closed
        response.body().close();
    }
}
