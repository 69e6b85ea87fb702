package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception (a sign-in and social service, not rebuilt here).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
