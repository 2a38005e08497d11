package com.ixtavio.mobad.resource.config;

/**
 * Settings of a video end-card layout.
 */
public class TemplateConfig {
}
