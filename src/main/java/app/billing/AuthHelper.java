package app.billing;

import com.google.firebase.auth.o_2;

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
        public static o_2 getCurrentUser() {
            return FirebaseAuthFactoryKt.getFirebaseAuth().i();
        }
    }
}
