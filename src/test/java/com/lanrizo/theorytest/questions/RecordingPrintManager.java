/*
 * A Robolectric shadow for PrintManager that stores the adapter passed to print in a static field
 * and returns null instead of a job. A test can then run the adapter's layout calls itself.
 */
package com.lanrizo.theorytest.questions;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the adapter handed to the print service, which Robolectric does not run. */
@Implements(PrintManager.class)
public class RecordingPrintManager {
    static PrintDocumentAdapter lastAdapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        lastAdapter = documentAdapter;
        return null;
    }
}
