package com.obvifen.commonsdk.util.report;

/**
 * Told when a log has been accepted by the server.
 */
public interface QdLogReportCallback {

    /**
     * Carries no status or details, so it can only signal acceptance.
     */
    void reportFinish();
}
