/*
 * Files added with addFile are queued as triples, and build() picks the body type from whether any
 * were queued. It then adds the inherited params as text fields and posts to the url with no query
 * parameters added.
 */
package com.dornemex.youshang.android.lib.network.builder;

import com.dornemex.youshang.android.lib.network.constant.MediaTypes;
import com.dornemex.youshang.android.lib.network.request.RequestCall;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form POST: url-encoded, or multipart once a file is added. Parameters without a value are
 * left out.
 */
public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {

    /**
     * Each entry is {form field name, file name sent, File}, and build() casts them back in that
     * order.
     */
    private final List<Object[]> files = new ArrayList<Object[]>();

    public PostFormBuilder addFile(String name, String fileName, File file) {
        files.add(new Object[] {name, fileName, file});
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            body = form.build();
        } else {
            // A single file switches the whole body to multipart/form-data, so the text parameters
            // go in as plain form-data parts beside the files.
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
            }
            for (Object[] file : files) {
                multipart.addFormDataPart((String) file[0], (String) file[1],
                        RequestBody.create(MediaTypes.STREAM, (File) file[2]));
            }
            body = multipart.build();
        }
        // newRequest(false) keeps the parameters out of the query, since they are already in the
        // body.
        return new RequestCall(newRequest(false).post(body).build());
    }
}
