/*
 * Provides the shared FirebaseAuth instance, created on first access and then reused.
 */
package app.billing

import com.google.firebase.auth.FirebaseAuth

val firebaseAuth: FirebaseAuth by lazy {
    FirebaseAuth.getInstance()
}
