package com.ixtavio.mobad.entry;

/**
 * Where the host hears of process-bridge errors.
 */
public interface AdRouter {
    void handleError(Exception e);
}
