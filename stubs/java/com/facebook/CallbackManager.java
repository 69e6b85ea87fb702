package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in and social service, not rebuilt here).
 * The stand-in's login and dialogs report straight to their callbacks, so no activity result is
 * ever pending here.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
