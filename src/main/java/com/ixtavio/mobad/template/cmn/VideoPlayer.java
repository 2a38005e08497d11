package com.ixtavio.mobad.template.cmn;

/**
 * The video player a template plays its video in.
 */
public interface VideoPlayer {
}
