/*
 * Checked exception for transport failures in ApiRequest: no response at all, or a non-2xx HTTP
 * status.
 */
package com.syridex.net.error;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
