/* Stand-in for the unserved com.zhy okhttputils library: builds a POST request whose body is a
 * string (url, media type, content) and hands it over as a RequestCall. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    private static final MediaType DEFAULT_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String url;
    private MediaType mediaType;
    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : DEFAULT_TYPE,
                content != null ? content : "");
        Request request = new Request.Builder().url(url).post(body).build();
        return new RequestCall(request);
    }
}
