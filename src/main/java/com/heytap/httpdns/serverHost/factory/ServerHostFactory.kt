package com.heytap.httpdns.serverHost.factory

import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.httpdns.serverHost.ServerHostManager

/** Where HTTP-DNS requests go: the server hosts the GSLB server gave, then the preset host. */
internal object ServerHostFactory {
    fun create(env: EnvVariant, manager: ServerHostManager?): () -> List<String> = {
        val preset = ServerHostConstants.hostUrl(env)
        manager?.getServerHosts(preset).orEmpty().map { "${it.scheme}://${it.host}:${it.port}" } + preset
    }
}
