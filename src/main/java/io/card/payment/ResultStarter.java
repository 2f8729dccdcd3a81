/*
 * Hands a card scan off to DataEntryActivity. When run, it leaves fullscreen, pauses the scanner,
 * keeps the latest card image in the shared static lastBitmap, and starts DataEntryActivity for a
 * result under REQUEST_SCAN. A pending scanResult is passed along; otherwise the intent is marked
 * for manual entry.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

/**
 * Invokes the transition to the DataEntryActivity and
 * returning the results
 **/
final class ResultStarter implements Runnable {

    private CardIOActivity activity;

    ResultStarter(CardIOActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final String tag = CardIOActivity.TAG;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        final Intent dataIntent = new Intent(activity, DataEntryActivity.class);

        if (activity.scanner != null) {
            activity.scanner.pauseScanning();

            // Recycle the previous image before the static field is overwritten, so its pixel
            // memory is freed.
            if (CardIOActivity.lastBitmap != null && !CardIOActivity.lastBitmap.isRecycled()) {
                CardIOActivity.lastBitmap.recycle();
            }

            CardIOActivity.lastBitmap = activity.scanner.getCardImage();
        }

        if (activity.scanResult != null) {
            dataIntent.putExtra("io.card.payment.scanResult", activity.scanResult);
            // Cleared so a later run without a new result falls to manual entry.
            activity.scanResult = null;
        } else {
            dataIntent.putExtra("io.card.payment.manualEntryScanResult", true);
        }

        // The launching intent's extras are copied in too, so options given to CardIOActivity
        // reach the data entry screen.
        dataIntent.putExtras(activity.getIntent());
        dataIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(dataIntent, CardIOActivity.REQUEST_SCAN);
    }
}
