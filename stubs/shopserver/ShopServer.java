// Stand-in for the shop server's head-portrait upload, http://app.example/shop/user!uploadHeadPortrait.action?eumId=…
// The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the request line
// holds the absolute URL; the path is matched. It keeps the last request's headPortraitFile part and eumId, and
// answers {"code":200}, or {"code":400,...} when that part is missing.
// Run: java -cp target/classes shopserver.ShopServer PORT
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class ShopServer {
    private final HttpServer server;
    /** 最近一次上传的 headPortraitFile 内容（没有该部分时为 null） */
    public volatile byte[] picture;
    /** 最近一次上传的 eumId */
    public volatile String eumId;

    public ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/shop/user!uploadHeadPortrait.action", this::upload);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String id = null;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("eumId=")) {
                id = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
            }
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head > 0 && part.substring(0, head).contains("name=\"headPortraitFile\"")) {
                    file = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        eumId = id;
        picture = file;
        String answer = file != null ? "{\"code\":200}" : "{\"code\":400,\"msg\":\"headPortraitFile missing\"}";
        System.out.println("upload eumId=" + id + " " + (file == null ? "without headPortraitFile" : file.length + " bytes"));
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(Integer.parseInt(args[0]));
        System.out.println("shop server stand-in on 127.0.0.1:" + shop.getPort());
    }
}
