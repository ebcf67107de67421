package org.renvivel.dfslog;

import java.io.PrintWriter;

/**
 * A report writes its lines to the PrintWriter it is given. It is run by a ReportRunner on a
 * thread of its own, and interrupting that thread cancels it.
 */
public abstract class Report {

    public abstract void setPrintWriter(PrintWriter p);

    /** Writes the report. Returns false when it could not be written at all. */
    public abstract boolean generateReport();

    /** The widest text per column after a run, slot 0 being the row label, or null. */
    public abstract int[] getColumnWidths();

    /** True once the thread running the report has been interrupted, i.e. the report cancelled. */
    public boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
