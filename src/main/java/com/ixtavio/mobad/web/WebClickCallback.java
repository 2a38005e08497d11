package com.ixtavio.mobad.web;

/**
 * What a click report may hand on to hear of the landing page it opens.
 */
public interface WebClickCallback {
}
