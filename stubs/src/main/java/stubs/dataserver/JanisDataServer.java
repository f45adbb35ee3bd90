/*
 * Stand-in for the Janis HTTP data server, which the http connections of the program
 * (org.brametro.janis.connection.http.client.HttpConnection, ids "HTTP:label=...;url=...") read
 * from. The real server is not in the tree. This one serves one base of this machine: it listens
 * on the loopback interface, at /janis/, takes each POST of a Java-serialized
 * HttpConnection.Request (a method of JanisReadConnection and its arguments), runs the method on
 * the program's own read connection of the base (BaseId.openConnection(false)) and answers 200
 * with the Java-serialized result, or with the exception the method raised. The refs of a request
 * name the client's connection at their first level: the base served is read under them, and the
 * refs of the answer name the client's connection again (the base id, with its database login,
 * does not leave the server).
 *
 * Usage: java -cp <classes> stubs.dataserver.JanisDataServer <port> <external form of a base id>
 * It prints the external form of the http connection id that reads the base through it.
 */
package stubs.dataserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.http.client.HttpConnection;
import org.brametro.janis.connection.http.client.HttpConnectionId;
import org.brametro.janis.data.Data;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class JanisDataServer {

    /** Path of the server, as in the URLs of the http connection ids. */
    public static final String PATH = "/janis/";

    private final BaseId baseId;
    private final JanisReadConnection connection;
    private final HttpServer server;

    private JanisDataServer(BaseId baseId, int port) throws JanisConnectionException, IOException {
        this.baseId = baseId;
        this.connection = baseId.openConnection(false);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: JanisDataServer <port> <external form of a base id>");
            System.exit(1);
        }
        JanisConnectionId id = JanisConnectionIdFactory.buildFromString(args[1]);
        if (!(id instanceof BaseId)) {
            System.err.println("Not the external form of a base id: " + args[1]);
            System.exit(1);
        }
        JanisDataServer server = start(Integer.parseInt(args[0]), (BaseId) id);
        System.out.println(new HttpConnectionId(id.getLabel(), server.getUrl()).toExternalForm());
    }

    /**
     * Opens the base and serves it on the loopback interface (port 0: any free port).
     */
    public static JanisDataServer start(int port, BaseId baseId) throws JanisConnectionException, IOException {
        JanisDataServer result = new JanisDataServer(baseId, port);
        result.server.start();
        return result;
    }

    /** The URL of the server, for an HttpConnectionId. */
    public URL getUrl() throws IOException {
        return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getAddress().getPort(), PATH);
    }

    /** Stops the server and shuts the connection to the base down. */
    public void stop() throws JanisConnectionException {
        server.stop(0);
        connection.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                byte[] text = "POST a serialized request\n".getBytes("US-ASCII");
                exchange.sendResponseHeaders(405, text.length);
                exchange.getResponseBody().write(text);
                return;
            }
            Object answer;
            try (JanisObjectInputStream in = new JanisObjectInputStream(exchange.getRequestBody())) {
                answer = dispatch((HttpConnection.Request) in.readObject());
            } catch (Throwable t) {
                answer = t;
            }
            byte[] body = serialize(answer);
            exchange.getResponseHeaders().set("Content-Type", HttpConnection.CONTENT_TYPE);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Runs the method the request names on the connection to the base. */
    private Object dispatch(HttpConnection.Request request) throws Exception {
        Object[] a = request.getArguments();
        switch (request.getMethod()) {
            case "hello":
                return connection.hello();
            case "getChildren":
                return connection.getChildren(local(a[0]));
            case "getTree": {
                AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
                for (AbsoluteRefsProducerBits arpb : connection.getTree(local(a[0]))) {
                    AbsoluteRefs refs = arpb.getAbsRefs().clone();
                    refs.setConnectionId(((AbsoluteRefs) a[0]).getConnectionId());
                    result.add(new AbsoluteRefsProducerBits(refs, arpb.getProducerBits()));
                }
                return result;
            }
            case "getJanisNode": {
                JanisNode node = connection.getJanisNode(local(a[0]));
                if (node instanceof Data) {
                    // the client gives the data its own origin
                    ((Data) node).setOrigin(null, (AbsoluteRefs) a[0]);
                }
                return node;
            }
            case "isJanisNodePresent":
                return Boolean.valueOf(connection.isJanisNodePresent(local(a[0])));
            case "getMiniMaterialMatrix":
                return connection.getMiniMaterialMatrix(local(a[0]));
            case "isSearchPresent":
                return Boolean.valueOf(connection.isSearchPresent((SearchType) a[0]));
            case "getSearchLookupValues":
                return connection.getSearchLookupValues((SearchType) a[0]);
            case "count":
                return Integer.valueOf(connection.count((SearchParameters) a[0]));
            case "search":
                return connection.search((SearchParameters) a[0], ((Integer) a[1]).intValue(), ((Integer) a[2]).intValue());
            case "flushCaches":
                connection.flushCaches();
                return null;
            default:
                throw new JanisConnectionException("No method " + request + " on the server of " + baseId.toShortString());
        }
    }

    /** The refs of a request, on the base served */
    private AbsoluteRefs local(Object refs) {
        AbsoluteRefs result = ((AbsoluteRefs) refs).clone();
        if (result.getConnectionId() != null) {
            result.setConnectionId(baseId);
        }
        return result;
    }

    /**
     * The serialized answer; an answer that cannot be serialized is replaced by an exception that
     * says so.
     */
    private static byte[] serialize(Object answer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new JanisObjectOutputStream(bytes)) {
            out.writeObject(answer);
        } catch (IOException e) {
            bytes.reset();
            try (ObjectOutputStream out = new JanisObjectOutputStream(bytes)) {
                out.writeObject(new JanisConnectionException("Cannot send the answer [" + answer + "] : " + e));
            }
        }
        return bytes.toByteArray();
    }
}
