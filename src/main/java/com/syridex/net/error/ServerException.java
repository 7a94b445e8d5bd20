package com.syridex.net.error;

/**
 * An error answered by the server (code 1), with the server's text as its message.
 */
public class ServerException extends ApiException {

    public ServerException(String message) {
        super(message);
    }
}
