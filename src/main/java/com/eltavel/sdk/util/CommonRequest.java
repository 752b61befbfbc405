/*
 * Reads the tenant header of the request bound to the current thread.
 */
package com.eltavel.sdk.util;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class CommonRequest {

    /**
     * 当前请求头中的租户
     */
    public String getTenant() {
        // Throws IllegalStateException when no request is bound, so callers outside a web request
        // must bind one first, as Example does; a missing header gives null.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getHeader("tenant");
    }
}
