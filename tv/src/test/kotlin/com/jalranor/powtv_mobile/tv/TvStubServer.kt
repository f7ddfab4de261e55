package com.jalranor.powtv_mobile.tv

import com.jalranor.powtv.stubs.StubServer

/**
 * The stand-in server of the outside services (stubs/server), started once per test JVM on a free
 * port; the apps are pointed at it by its system properties before the first Dagger graph is made.
 */
object TvStubServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { it.applySystemProperties() }
    }

    /** Base address of the stand-in Xtream server (account demo/demo). */
    val xtreamUrl: String get() = "http://127.0.0.1:${server.port()}"
}
