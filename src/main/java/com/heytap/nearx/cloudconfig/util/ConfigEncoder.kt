package com.heytap.nearx.cloudconfig.util

/** URL-safe Base64 for request bodies. */
typealias ConfigEncoder = java.util.Base64
