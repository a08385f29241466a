/*
 * Passes the builder unchanged to Fresco's ImageRequest constructor and adds no state or behaviour
 * of its own.
 */
package com.lanririo.guimi.ui.widget.fresco;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** An image request built from a request builder whose source path is already URL-encoded. */
public class EncodedPathImageRequest extends ImageRequest {

    public EncodedPathImageRequest(ImageRequestBuilder builder) {
        super(builder);
    }
}
