/*
 * Gives static access to the Firebase user currently signed in, taking the auth instance from
 * getFirebaseAuth; neither class can be instantiated.
 */
package app.billing;

import com.google.firebase.auth.FirebaseUser;

/**
 * Access to the signed-in user.
 */
public final class AuthHelper {
    private AuthHelper() {
    }

    public static final class CurrentUserHolder {
        private CurrentUserHolder() {
        }

        /** The signed-in user, or null. */
        public static FirebaseUser getCurrentUser() {
            return FirebaseAuthFactoryKt.getFirebaseAuth().getCurrentUser();
        }
    }
}
