/*
 * Holds a lazily created Firestore instance and exposes subscription updates through LiveData that
 * drops consecutive equal values.
 */
package app.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.MutableLiveData
import com.lanrizo.theorytest.data.model.Subscription
import com.google.firebase.firestore.FirebaseFirestore

object FirestoreManager {

    private val firestore by lazy(LazyThreadSafetyMode.NONE) {
        FirebaseFirestore.getInstance()
    }

    private val _liveSubscriptions = MutableLiveData<Subscription>()
    /**
     * distinctUntilChanged compares with equals, so posting an equal Subscription twice in a row
     * notifies observers only once.
     */
    val subscriptions: LiveData<Subscription> = Transformations.distinctUntilChanged(_liveSubscriptions)

    private const val TAG = "FirestoreManager"

}
