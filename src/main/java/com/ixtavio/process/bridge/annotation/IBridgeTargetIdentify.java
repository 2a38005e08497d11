package com.ixtavio.process.bridge.annotation;

/**
 * Names one instance of a bridge target; a target's factory receives it.
 */
public interface IBridgeTargetIdentify {
}
