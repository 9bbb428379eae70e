// Stand-in for the payment gateway, a server that can't be had here: a small HTTP server on
// loopback that keeps a session per token with its own nonce and RSA key pair, decrypts the card
// data the library sends and checks it against its own small card data. README documents its JSON.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public final class GatewayStub {
    /** Prefix, name, minimum and maximum amount of each bank, in the order they are served. */
    static final String[][] BANKS = {
            { "603799", "ملی", "10000", "30000000" },
            { "610433", "ملت", "10000", "20000000" },
            { "589210", "سپه", "10000", "5000000" },
            { "627353", "تجارت", "10000", "30000000" },
            { "622106", "پارسیان", "10000", "30000000" },
            { "621986", "سامان", "10000", "30000000" },
            { "603769", "صادرات", "10000", "30000000" },
            { "502229", "پاسارگاد", "10000", "30000000" },
    };
    /** Number, PIN2, CVV2, expiry year, expiry month and owner of each card the gateway knows. */
    static final String[][] CARDS = {
            { "6037991111111111", "1234", "123", "05", "06", "علی رضایی" },
            { "6104332222222222", "2345", "234", "06", "07", "مریم احمدی" },
            { "5892103333333333", "3456", "345", "04", "12", "رضا کریمی" },
            { "6273534444444444", "4567", "456", "07", "01", "سارا محمدی" },
            { "6221065555555555", "5678", "567", "05", "09", "حسین نوری" },
    };

    private final HttpServer server;
    private final int servedBanks;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Session {
        String nonce;
        KeyPair keys;
        // id and card number of each saved card
        List<String[]> sourceCards = new ArrayList<>();
        List<String[]> destCards = new ArrayList<>();
        // source number, destination number and amount of the last inquiry
        String[] inquiry;
    }

    public GatewayStub(int port, int servedBanks) throws IOException {
        this.servedBanks = servedBanks;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GatewayStub gateway = new GatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 8585,
                args.length > 1 ? Integer.parseInt(args[1]) : BANKS.length);
        System.out.println("gateway stand-in on http://127.0.0.1:" + gateway.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath().substring(1), request);
        } catch (Exception e) {
            answer = refusal(100, "درخواست نامعتبر است");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        String token = request.optString("Token");
        if (path.equals("Session")) {
            return token.isEmpty() ? refusal(101, "توکن نامعتبر است") : session(sessions.computeIfAbsent(token, t -> newSession()));
        }
        Session session = sessions.get(token);
        if (session == null) {
            return refusal(102, "نشست یافت نشد");
        }
        switch (path) {
            case "Inquiry":
                return inquiry(session, request, decrypt(session, request.getString("EncryptedData")));
            case "Payment":
                return payment(session, request, decrypt(session, request.getString("EncryptedData")));
            case "DeleteSourceCard":
                return delete(session.sourceCards, request.optString("SourcePan"));
            case "DeleteDestCard":
                return delete(session.destCards, request.optString("CardNumber"));
            default:
                return refusal(100, "درخواست نامعتبر است");
        }
    }

    private Session newSession() {
        try {
            Session session = new Session();
            session.nonce = new BigInteger(64, random).toString(16);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            session.keys = generator.generateKeyPair();
            session.sourceCards.add(new String[] { "S1", CARDS[0][0] });
            session.sourceCards.add(new String[] { "S2", CARDS[2][0] });
            session.destCards.add(new String[] { "D1", CARDS[1][0] });
            session.destCards.add(new String[] { "D2", CARDS[3][0] });
            return session;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject session(Session session) throws Exception {
        RSAPublicKey key = (RSAPublicKey) session.keys.getPublic();
        JSONObject answer = new JSONObject().put("Status", 0).put("Nonce", session.nonce).put("PublicKey",
                "<RSAKeyValue><Modulus>" + base64(key.getModulus()) + "</Modulus><Exponent>"
                        + base64(key.getPublicExponent()) + "</Exponent></RSAKeyValue>");
        JSONArray banks = new JSONArray();
        for (String[] bank : Arrays.copyOf(BANKS, servedBanks)) {
            banks.put(new JSONObject().put("Prefix", bank[0]).put("Name", bank[1])
                    .put("MinAmount", Integer.parseInt(bank[2])).put("MaxAmount", Integer.parseInt(bank[3])));
        }
        JSONArray sourceCards = new JSONArray();
        for (String[] saved : session.sourceCards) {
            // only the saved cards of the banks served
            if (bank(saved[1], servedBanks) == null) {
                continue;
            }
            JSONObject card = new JSONObject().put("Id", saved[0]).put("CardNumber", saved[1]).put("DisplayNumber", masked(saved[1]));
            // the first saved card keeps its expiry; for the others it is asked
            if (saved[0].equals("S1")) {
                card.put("ExpYear", card(saved[1])[3]).put("ExpMonth", card(saved[1])[4]);
            }
            sourceCards.put(card);
        }
        JSONArray destCards = new JSONArray();
        for (String[] saved : session.destCards) {
            destCards.put(new JSONObject().put("Id", saved[0]).put("CardNumber", saved[1])
                    .put("DisplayNumber", masked(saved[1])).put("OwnerName", card(saved[1])[5]));
        }
        return answer.put("Banks", banks).put("SourceCards", sourceCards).put("DestCards", destCards);
    }

    private JSONObject inquiry(Session session, JSONObject request, JSONObject data) throws Exception {
        String source = saved(session.sourceCards, request.optString("SourceCardId"), data.getString("P"));
        String dest = saved(session.destCards, request.optString("DestCardId"), data.getString("D"));
        String[] bank = bank(source, servedBanks);
        int amount = data.getInt("A");
        if (card(source) == null) {
            return refusal(111, "کارت مبدا نامعتبر است");
        } else if (bank == null) {
            return refusal(112, "بانک کارت مبدا در این درگاه پشتیبانی نمی شود");
        } else if (card(dest) == null || bank(dest, BANKS.length) == null) {
            return refusal(113, "کارت مقصد یافت نشد");
        } else if (amount < Integer.parseInt(bank[2]) || amount > Integer.parseInt(bank[3])) {
            return refusal(114, "مبلغ خارج از حد مجاز است");
        }
        session.inquiry = new String[] { source, dest, String.valueOf(amount) };
        return new JSONObject().put("Status", 0).put("Pan", masked(dest)).put("BankName", bank(dest, BANKS.length)[1])
                .put("Name", card(dest)[5]).put("Amount", String.valueOf(amount));
    }

    private JSONObject payment(Session session, JSONObject request, JSONObject data) throws Exception {
        String[] inquiry = session.inquiry;
        String[] card = card(saved(session.sourceCards, request.optString("CardId"), data.getString("PAN")));
        if (inquiry == null) {
            return refusal(121, "استعلام انجام نشده است");
        } else if (!session.nonce.equals(data.getString("N"))) {
            return refusal(122, "نشست منقضی شده است");
        } else if (card == null || !card[0].equals(inquiry[0])) {
            return refusal(123, "کارت با کارت استعلام شده یکسان نیست");
        } else if (!card[1].equals(data.getString("PIN2"))) {
            return refusal(124, "رمز دوم نادرست است");
        } else if (!card[2].equals(data.getString("CV")) || !card[3].equals(data.getString("ExpY"))
                || !card[4].equals(data.getString("ExpM"))) {
            return refusal(125, "CVV2 یا تاریخ انقضا نادرست است");
        }
        session.inquiry = null;
        String reference = String.format("%012d", Math.floorMod(random.nextLong(), 1000000000000L));
        JSONArray receipt = new JSONArray()
                .put(new JSONObject().put("Key", "کارت مبدا").put("Value", masked(inquiry[0])))
                .put(new JSONObject().put("Key", "کارت مقصد").put("Value", masked(inquiry[1])))
                .put(new JSONObject().put("Key", "به نام").put("Value", card(inquiry[1])[5]))
                .put(new JSONObject().put("Key", "مبلغ (ریال)").put("Value", inquiry[2]))
                .put(new JSONObject().put("Key", "شماره پیگیری").put("Value", reference));
        return new JSONObject().put("Status", 0).put("Message", "تراکنش با موفقیت انجام شد")
                .put("Reference", reference).put("Responses", receipt);
    }

    private static JSONObject delete(List<String[]> savedCards, String number) throws Exception {
        return savedCards.removeIf(saved -> saved[1].equals(number)) ? new JSONObject().put("Status", 0)
                : refusal(131, "کارت یافت نشد");
    }

    private static JSONObject decrypt(Session session, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, session.keys.getPrivate());
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
    }

    // the number of the saved card with this id, or the number given when no id is
    private static String saved(List<String[]> savedCards, String id, String number) {
        for (String[] saved : savedCards) {
            if (saved[0].equals(id)) {
                return saved[1];
            }
        }
        return number;
    }

    private static String[] card(String number) {
        for (String[] card : CARDS) {
            if (card[0].equals(number)) {
                return card;
            }
        }
        return null;
    }

    private static String[] bank(String number, int served) {
        for (String[] bank : Arrays.copyOf(BANKS, served)) {
            if (number.startsWith(bank[0])) {
                return bank;
            }
        }
        return null;
    }

    private static String masked(String number) {
        return number.substring(0, 4) + "-" + number.substring(4, 6) + "**-****-" + number.substring(12);
    }

    private static String base64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return Base64.getEncoder().encodeToString(bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
    }

    private static JSONObject refusal(int status, String message) {
        return new JSONObject(Map.of("Status", status, "Message", message));
    }
}
