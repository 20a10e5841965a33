// Stand-in for the bank's middleware server, for runs and tests: the AgMainServlet on loopback
// (form POST in, XML or JSON out), with read access to its books. Seed: bank-data.properties.
package bankserver;

import bankserver.Books.Wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class BankServer {
    private final Messages m = new Messages();
    private final HttpServer http;
    private final Map<String, Object[]> faults = new HashMap<>(); // messageType -> {status, body}, once
    private volatile CountDownLatch gate = new CountDownLatch(0);

    private BankServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/app/AgMainServlet", this::serve);
        http.start();
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port (0 = any free port). */
    public static BankServer start(int port) {
        try {
            return new BankServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts it on the port in args[0] (default 8089) and prints the URL. */
    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url());
    }

    /** The servlet URL, e.g. http://127.0.0.1:8089/app/AgMainServlet. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/AgMainServlet";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS text "sent" to that number (login OTP, transfer notices, invitations), or null. */
    public synchronized String lastSms(String mobile) {
        return m.sms.get(mobile);
    }

    /** Wallet balance in paisa: "MCB Lite" (book balance, held part included) or "HRA" (Lite Remit). */
    public synchronized long balance(String mobile, String accountType) {
        Wallet w = m.b.wallets.get(mobile);
        return "HRA".equals(accountType) ? w.hra : w.lite;
    }

    /** Balance in paisa of an MCB, other-bank, linked or MCB Mobile account; a payee's takings by code; a card's outstanding. */
    public synchronized long accountBalance(String accountNumber) {
        return m.b.accounts.getOrDefault(accountNumber, 0L);
    }

    /** The wallet's statement, newest first: date, type, amount, fee, account type ("MCB Lite"/"HRA"). */
    public synchronized List<String[]> statement(String mobile) {
        return new ArrayList<>(m.b.wallets.get(mobile).rows);
    }

    /** Whether the wallet has a saved beneficiary of that name. */
    public synchronized boolean hasBeneficiary(String mobile, String shortName) {
        return m.b.wallets.get(mobile).benes.stream().anyMatch(q -> q[1].equalsIgnoreCase(shortName));
    }

    /** The wallet's current PIN. */
    public synchronized String pin(String mobile) {
        return m.b.wallets.get(mobile).pin;
    }

    /** Amount in paisa still due on a utility/government consumer number or a postpaid mobile number. */
    public synchronized long due(String consumerNo) {
        return m.b.dues.getOrDefault(consumerNo, 0L);
    }

    /** The wallet's mobile operator (UPDATEMNO changes it). */
    public synchronized String operator(String mobile) {
        return m.b.wallets.get(mobile).mno;
    }

    /** Whether the wallet's card was reported lost (rLostCard). */
    public synchronized boolean cardReportedLost(String mobile) {
        return m.b.wallets.get(mobile).cardLost;
    }

    /** Numbers the wallet referred (REFER). */
    public synchronized List<String> referrals(String mobile) {
        return new ArrayList<>(m.b.wallets.get(mobile).referrals);
    }

    /** Base64 of the secret REG issued for that number (what the app saves as "key"), or null. */
    public synchronized String secret(String mobile) {
        byte[] s = m.secrets.get(mobile);
        return s == null ? null : Base64.getEncoder().encodeToString(s);
    }

    /** Ends the number's session: its token turns stale and the next request gets 5018. */
    public synchronized void expireSession(String mobile) {
        m.tokens.remove(mobile);
    }

    /** For tests: the next request of that messageType gets this status and body, not the books' answer. */
    public synchronized void failNext(String messageType, int status, String body) {
        faults.put(messageType, new Object[] {status, body});
    }

    /** For tests: replies wait until release(), so a request stays in flight. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    /** Paisa as the replies show rupees, e.g. "1,234.50". */
    public static String rupees(long paisa) {
        return Books.rupees(paisa);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            gate.await();
            String reply;
            Object[] fault;
            synchronized (this) {
                fault = faults.remove(form.get("messageType"));
                reply = fault != null ? (String) fault[1] : m.reply(form);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<?") ? "text/xml" : "application/json") + "; charset=UTF-8");
            ex.sendResponseHeaders(fault != null ? (Integer) fault[0] : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
