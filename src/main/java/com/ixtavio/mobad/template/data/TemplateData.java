package com.ixtavio.mobad.template.data;

/**
 * The ad content a timed template shows.
 */
public class TemplateData {
}
