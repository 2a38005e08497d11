package com.ixtavio.mobad.template.data;

/**
 * The ad content a renderer shows.
 */
public class AdData {
}
