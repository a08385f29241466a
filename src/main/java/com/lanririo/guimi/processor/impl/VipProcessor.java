/*
 * Only stores the context it is given; it has no methods through which a request could be sent.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

/** The server's VIP API (the radar filter makes one and sends nothing through it). */
public class VipProcessor {

    private final Context context;

    public VipProcessor(Context context) {
        this.context = context;
    }
}
