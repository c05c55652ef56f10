/*
 * Adapts a SocketAdapterFactory into a SocketAdapter. matchesSocket always asks the factory, while
 * the real adapter is built only when a protocol is read or TLS extensions are configured. The
 * first adapter created is cached and serves every later socket.
 */
package ssl

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * `SocketAdapter` decorator which matches using the factory but creates its delegate on first access.
 */
class LazySocketAdapter(private val socketAdapterFactory: SocketAdapterFactory) : SocketAdapter {

    /**
     * Stays null until a socket the factory matches reaches initDelegate; then it is reused for
     * all sockets.
     */
    private var delegate: SocketAdapter? = null

    @Synchronized
    private fun initDelegate(sslSocket: SSLSocket): SocketAdapter? {
        // With no delegate and a non-matching socket this returns null, so configureTlsExtensions
        // does nothing and getSelectedProtocol yields null.
        if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
            delegate = socketAdapterFactory.createAdapter(sslSocket)
        }

        return delegate
    }

    override fun isSupported(): Boolean = true

    override fun matchesSocket(sslSocket: SSLSocket): Boolean = socketAdapterFactory.matchesSocket(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? = initDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        initDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    interface SocketAdapterFactory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean
        fun createAdapter(sslSocket: SSLSocket): SocketAdapter
    }
}
