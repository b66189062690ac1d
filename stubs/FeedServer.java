// Stand-in for the two bestseller feeds that MainActivity reads, and for the pictures that they name.
// Run: java stubs/FeedServer.java ITEMS PORT; ITEMS holds one item a line: title, picture file, price, link, tab-separated.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public class FeedServer {

    public static void main(String[] args) throws IOException {
        Path items = Paths.get(args[0]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println("GET " + path);
            String callback = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll("(.*&)?callback=([^&]*).*", "$2");
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Path file = items.resolveSibling(path.substring(1));
            byte[] body = null;
            if (path.equals("/home/recommendEntry.do")) {
                body = ("\n" + callback + "({\"items\":[" + list(items, host, "subject", "image200Path", "lowerPrice", "productUrl") + "]});").getBytes("UTF-8");
            } else if (path.equals("/aliexpress/data/doQuery.jsonp")) {
                body = (callback + "({\"content\":{\"nodeList\":[{\"nodeData\":{\"dataList\":["
                        + list(items, host, "title", "imgUrl", "minPrice", "detailUrl") + "]}}]},\"hasError\":false});").getBytes("UTF-8");
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    static String list(Path items, String host, String... names) throws IOException {
        StringJoiner list = new StringJoiner(",");
        for (String line : Files.readAllLines(items)) {
            String[] fields = line.split("\t");
            fields[1] = host + fields[1];
            StringJoiner item = new StringJoiner(",", "{", "}");
            for (int i = 0; i < names.length; i++) {
                item.add("\"" + names[i] + "\":\"" + fields[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            list.add(item.toString());
        }
        return list.toString();
    }
}
