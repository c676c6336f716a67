/*
 * Stand-in for com.zhy:okhttputils (not served by any registry): a GET of the url as given.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.RequestBody;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected RequestBody body() {
        return null;
    }
}
