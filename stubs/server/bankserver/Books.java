// Stand-in for the bank's middleware server, for runs and tests: its books (wallets, accounts,
// billers, statements, beneficiaries), seeded from bank-data.properties. Amounts are in paisa.
package bankserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class Books {

    /** A refusal: code and text, sent as "code=text" (XML) or code/description (JSON). */
    static final class Fail extends RuntimeException {
        final String code, text;

        Fail(String code, String text) {
            super(code + "=" + text);
            this.code = code;
            this.text = text;
        }
    }

    static final class Wallet {
        String mobile, pin, name, iban, linked, mno, connection;
        long lite, held;
        Long hra;
        boolean otpAtLogin, cardLost;
        final List<String[]> rows = new ArrayList<>();  // date, type, amount, fee, account type; newest first
        final List<String[]> benes = new ArrayList<>(); // otherAccount, shortName, msgType, transType, provider, bankCode
        final List<String> referrals = new ArrayList<>();
    }

    static final class Provider {
        final String code, name, imd, denominations;

        Provider(String code, String name, String imd, String denominations) {
            this.code = code;
            this.name = name;
            this.imd = imd;
            this.denominations = denominations;
        }
    }

    final Map<String, Wallet> wallets = new LinkedHashMap<>();
    final Map<String, String> titles = new HashMap<>();   // account number -> title
    final Map<String, String> bankOf = new HashMap<>();   // account number -> "MCB", "MMU" (MCB Mobile) or a bank code
    final Map<String, Long> accounts = new HashMap<>();   // balances: those accounts, payees' collections, card outstanding
    final Map<String, String> billers = new HashMap<>();  // consumer / postpaid number -> company or operator code
    final Map<String, Long> dues = new HashMap<>();
    final Map<String, Long> cardMin = new HashMap<>();
    final Map<String, Long> fees = new HashMap<>();
    final List<Provider> banks = new ArrayList<>(), prepaid = new ArrayList<>(), postpaid = new ArrayList<>(),
            utilities = new ArrayList<>(), govt = new ArrayList<>(), donations = new ArrayList<>();
    String smsSender = "";

    Books() {
        Properties p = new Properties();
        try (InputStream in = Books.class.getResourceAsStream("/bankserver/bank-data.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : new TreeSet<>(p.stringPropertyNames())) {
            String[] f = p.getProperty(key).split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            String kind = key.substring(0, key.indexOf('.')), id = key.substring(key.indexOf('.') + 1);
            switch (kind) {
                case "wallet":
                    Wallet w = new Wallet();
                    w.mobile = id; w.pin = f[0]; w.name = f[1]; w.iban = f[2];
                    w.lite = paisa(f[3]); w.held = paisa(f[4]); w.hra = f[5].isEmpty() ? null : paisa(f[5]);
                    w.linked = f[6].isEmpty() ? null : f[6]; w.otpAtLogin = f[7].equals("on");
                    w.mno = f[8]; w.connection = f[9];
                    wallets.put(id, w);
                    break;
                case "mcb": account(id, "MCB", f); break;
                case "mcbmobile": account(id, "MMU", f); break;
                case "account": account(id.substring(id.indexOf('.') + 1), id.substring(0, id.indexOf('.')), f); break;
                case "bank": banks.add(new Provider(id, f[0], f[1], "")); break;
                case "prepaid": prepaid.add(new Provider(id, f[0], "", f[1])); break;
                case "postpaid": postpaid.add(new Provider(id, f[0], "", "")); break;
                case "utility": utilities.add(new Provider(id, f[0], "", "")); break;
                case "govt": govt.add(new Provider(id, f[0], "", "")); break;
                case "donation": donations.add(new Provider(id, f[0], "", "")); break;
                case "bill": billers.put(id, f[0]); dues.put(id, paisa(f[1])); break;
                case "card": cardMin.put(id, paisa(f[0])); accounts.put(id, paisa(f[1])); break;
                case "fee": fees.put(id, paisa(f[0])); break;
                case "sms": smsSender = f[0]; break;
                default: throw new IllegalStateException("Unknown seed key " + key);
            }
        }
    }

    private void account(String number, String bank, String[] f) {
        titles.put(number, f[0]);
        bankOf.put(number, bank);
        accounts.put(number, paisa(f[1]));
    }

    long fee(String messageType) {
        return fees.getOrDefault(messageType, 0L);
    }

    long available(Wallet w, String accountType) {
        return "HRA".equals(accountType) ? w.hra : w.lite - w.held;
    }

    void debit(Wallet w, String accountType, long amount) {
        if (available(w, accountType) < amount) throw new Fail("0051", "Insufficient balance.");
        if ("HRA".equals(accountType)) w.hra -= amount;
        else w.lite -= amount;
    }

    void record(Wallet w, String accountType, String type, long amount, long fee) {
        w.rows.add(0, new String[] {now(), type, rupees(amount), rupees(fee), accountType});
    }

    static Provider find(List<Provider> list, String codeOrName) {
        for (Provider p : list) {
            if (p.code.equalsIgnoreCase(codeOrName) || p.name.equalsIgnoreCase(codeOrName)) return p;
        }
        return null;
    }

    static long paisa(String rupees) {
        return new BigDecimal(rupees.replace(",", "").trim()).movePointRight(2)
                .setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    /** "1,234.50": the grouped form the result screens show. */
    static String rupees(long paisa) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US))
                .format(BigDecimal.valueOf(paisa, 2));
    }

    /** "1234.50": the plain form the balance and bill inquiry screens parse. */
    static String plain(long paisa) {
        return BigDecimal.valueOf(paisa, 2).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }
}
