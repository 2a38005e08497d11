package com.ixtavio.mobad.entry;

/**
 * The host's request settings and app token, handed to AdDispatcher with its init.
 */
public interface AdParams {
}
