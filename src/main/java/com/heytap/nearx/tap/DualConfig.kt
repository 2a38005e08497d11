package com.heytap.nearx.tap

/** The host's dual-network settings. */
class DualConfig
