/*
 * Shows BottomUnlockFragment inside a bottom sheet. The sheet's view is a bare container with a
 * known id, the child fragment is added into it once, and the sheet dismisses itself when told
 * that a purchase has completed.
 */
package app.unlock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrizo.theorytest.adi.R

/**
 * The unlock sheet: hosts [BottomUnlockFragment] and closes when its purchase completes.
 */
class UnlockSheetFragment : BottomSheetDialogFragment(), PurchaseDialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.unlock_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child fragment manager restores the child itself, so adding only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.unlock_container, BottomUnlockFragment.newInstance(""))
                .commit()
        }
    }

    override fun onPurchaseCompleted() {
        dismiss()
    }
}
