package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API error (a sign-in and social service, not rebuilt here).
 */
public class FacebookRequestError {
}
