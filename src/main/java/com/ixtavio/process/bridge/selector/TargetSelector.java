package com.ixtavio.process.bridge.selector;

import com.ixtavio.process.bridge.server.ServerFilter;

/**
 * The filter a host hands to every client of the same targets.
 */
public interface TargetSelector extends ServerFilter {
}
