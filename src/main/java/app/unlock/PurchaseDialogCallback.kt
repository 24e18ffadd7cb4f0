/*
 * A single callback the unlock sheet implements so it can close after a purchase.
 */
package app.unlock

/**
 * Implemented by the fragment that hosts [BottomUnlockFragment], told when a purchase completes.
 */
interface PurchaseDialogCallback {
    fun onPurchaseCompleted()
}
