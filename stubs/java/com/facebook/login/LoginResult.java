package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login result (a sign-in and social service, not rebuilt here).
 * The signed-in token is the current AccessToken; nothing is read from the result itself.
 */
public class LoginResult {
    LoginResult() {
    }
}
