package solrifen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Takes the network away from the app and gives it back, as a phone losing its connection: the
 * app makes a new HTTP client for each request, and those made while the network is down go
 * through a proxy that nothing answers on this machine, so their requests fail.
 */
public final class Network {
    private static final ProxySelector USUAL = ProxySelector.getDefault();

    private Network() {
    }

    public static void down() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static void up() {
        ProxySelector.setDefault(USUAL);
    }
}
