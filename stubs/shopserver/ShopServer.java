package shopserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import cynonor.CsPdu;

/**
 * Stand-in for the shop's back-end server, which cannot be had here. It listens on loopback, reads
 * the CsPdu envelope that the app's NetEngine posts, hands the body to the handler registered for
 * its message id and answers with that handler's response in the same envelope. What the app sends
 * is kept in memory ({@link Store}); reads come from that and from the seeded catalogue. A request
 * type with no handler gets an empty response of its registered type. Refusals travel as the
 * envelope's ret and err_msg. No payment, shipping or translation is really done.
 * Run alone: mvn -B -q exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.classpathScope=test
 */
public class ShopServer {

    /** The private half of the key whose public half ships in NetEngine. */
    private static final String RSA_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKvajAbJ0Gsr9Doh/fpJGbZ1gK8tyqECaSkNHTTtntpTBPeBzd+cHSQ1rj0gfCzDyOU+fduO7fGzbmxTlaSCP5yxMJNS/frJKj/3cr2nuda/sPyhzugEU9OqpKxp51TBj2Vgki0bDmntyV92E/q9lhcvTHVzcOBY6vnyuWdymQjhAgMBAAECgYABbIMif0ORz8BrRuLS0w46e8jAKtH1+Y4jf+9RA/L//hYZcuLgymtXZHZ4HS/KMykT9SuXyRxhl0n/7cVcopOiVj4zscxYLXKE6w+dxFhj+r/eVnDbZR5kk0WMyEz3LBi3qDmjnGjUGgFOH2GlVElvuy2OVoB1UXrxax8U5ZSvAQJBAN5NXi0428FrCA1KYZ+zPZjDee9IkEgS6Rpp59LiuFkKB2yZCq9eht3tJqKQOL/vcPGr+h9Lmn/w7ICcuXNg5DECQQDF53rsO/B0UxU5lOAOjUf+7P98r+h7w6dNsgU/6u3w0s0+UsnDpFTC0kLf4ba1KEp9I02SAJWNa7iNsS3rnbOxAkAXW323tq+wZPSVoOkdBJJGSNO5BqDSUdpYQiRvjg7cnCcni/UJdB8rlk1m60xrLldprS48t47mPoQ7BzydGOMhAkBRw+rIkZcuKGl7iePsfzjAvaBtHqyZ/eMwuZ1rpB+8wQuldUUBPPL8Ly0MHNCFFml4PE6/RNiFPn1YpVyInXZxAkBc24WbvNU7UBb6kXbctPyHC9vHl6pLpgUZfwgrBtAoGXWu+DentojPwfNmBhZTNCOHyqE1xYXrAynztFSghA5n";

    /** A request that a real server would refuse. */
    public static class Refusal extends Exception {
        final int ret;

        public Refusal(int ret, String message) {
            super(message);
            this.ret = ret;
        }
    }

    interface Parser<Q> {
        Q parse(byte[] body) throws InvalidProtocolBufferException;
    }

    interface Handler<Q> {
        Message handle(Q request, Session session) throws Refusal;
    }

    /** Who sent a request: uin 0 is nobody logged in. */
    public static class Session {
        public final int uin;
        public final String uuid;

        Session(int uin, String uuid) {
            this.uin = uin;
            this.uuid = uuid;
        }

        public int requireLogin() throws Refusal {
            if (uin == 0) {
                throw new Refusal(401, "请先登录");
            }
            return uin;
        }
    }

    private static class Entry<Q> {
        final Parser<Q> parser;
        final Handler<Q> handler;

        Entry(Parser<Q> parser, Handler<Q> handler) {
            this.parser = parser;
            this.handler = handler;
        }

        Message handle(byte[] body, Session session) throws Refusal, InvalidProtocolBufferException {
            return handler.handle(parser.parse(body), session);
        }
    }

    public final Store store;
    private final Map<Integer, Entry<?>> mHandlers = new HashMap<>();
    private final HttpServer mHttp;

    public ShopServer(int port) throws IOException {
        store = Store.seeded();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/cs", this::serve);
        AccountHandlers.register(this);
        CatalogueHandlers.register(this);
        ParcelHandlers.register(this); // before CartHandlers, whose order details lock the parcels
        CartHandlers.register(this);
        SocialHandlers.register(this);
        mHttp.createContext("/kuaidi/query", ParcelHandlers.tracking(this));
        mHttp.createContext("/m/", CatalogueHandlers.pages(this));
        AddressHandlers.register(this);
        CrowdCardHandlers.register(this);
        NoticeHandlers.register(this, mHttp);
    }

    <Q> void on(int msgId, Parser<Q> parser, Handler<Q> handler) {
        mHandlers.put(msgId, new Entry<>(parser, handler));
    }

    /** Starts on a free loopback port (0) or the given one. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.mHttp.start();
        return server;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The address that the app's test environment setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            answer = answer(CsPdu.CSPDU.parseFrom(readAll(exchange.getRequestBody()))).toByteArray();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    CsPdu.CSPDU answer(CsPdu.CSPDU request) throws Exception {
        CsPdu.CSPDU.Builder response = CsPdu.CSPDU.newBuilder().setMsgId(request.getMsgId() + 1);
        Entry<?> entry = mHandlers.get(request.getMsgId());
        if (entry == null) {
            return response.build();
        }
        byte[] body = request.getBody().toByteArray();
        if (request.getEncryptMethod() == CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA) {
            body = decrypt(body);
        }
        int uin = store.sessionOwner(request.getUin(), request.getSessionKey());
        try {
            response.setBody(ByteString.copyFrom(entry.handle(body, new Session(uin, request.getUuid())).toByteArray()));
        } catch (Refusal refusal) {
            response.setRet(refusal.ret).setErrMsg(refusal.getMessage());
        }
        return response.build();
    }

    private static byte[] decrypt(byte[] body) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < body.length; i += 128) {
            cipher.init(Cipher.DECRYPT_MODE, key);
            out.write(cipher.doFinal(body, i, Math.min(128, body.length - i)));
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server stand-in on " + server.getAddress() + "/cs");
    }
}
