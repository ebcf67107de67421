package org.renvivel.dfslog;

/**
 * Runs a report, on whatever thread runs it, and keeps what generateReport returned.
 */
public class ReportRunner implements Runnable {
    private Report report;
    private volatile boolean status = false;

    public ReportRunner(Report r) {
        report = r;
    }

    public void run() {
        status = report.generateReport();
    }

    /** false until the report has run and returned true */
    public boolean reportStatus() {
        return status;
    }
}
