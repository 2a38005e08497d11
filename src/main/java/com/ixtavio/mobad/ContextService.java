package com.ixtavio.mobad;

/**
 * A service of the host's that the host hands to each ad context it gets.
 */
public interface ContextService {
}
