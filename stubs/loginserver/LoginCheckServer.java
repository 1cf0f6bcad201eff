// Stand-in for the game's login-check server (/game/api.php), which is not here: start() serves it on 127.0.0.1
// and points http.proxyHost/http.proxyPort at it. It logs each query and answers "0" when uid and sid are set.
package loginserver;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class LoginCheckServer {
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game/api.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Log.i("LoginCheckServer", query);
            String set = "&" + query + "&";
            byte[] body = (set.matches(".*&uid=[^&]+&.*") && set.matches(".*&sid=[^&]+&.*") ? "0" : "1").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
