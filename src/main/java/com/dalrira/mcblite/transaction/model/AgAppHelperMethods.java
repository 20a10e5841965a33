/*
 * Static helpers shared by the transaction screens, almost all through public static fields, so
 * every caller sees one copy. AgAppXMLParser and AgAppXMLParser2 append a cleaned parameter string
 * to the base address from getUrl, fetch the reply and flatten its XML into rows of tag name and
 * first child value. On any exception they instead return a two-row array whose second row holds
 * the exception message and an "11=..." status, clear flag and store the message in Messages.
 * getStatus turns such "code=text" strings into display text. The remaining methods are lookups
 * for bank codes and names, amounts and number prefixes, dialog builders and an SMS sender.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AgAppHelperMethods {

	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static AgAppHelperMethods instance = null;
	/**
	 * Sent as the "&IMEI=" value by AgAppXMLParser; it starts empty until a caller assigns it.
	 */
	public static String IMEI = "";

	String[][] xmlRespone = null;
	public static String keys;
	/**
	 * Destination of every message sent by sendSMS.
	 */
	public static String phoneNumber = "+925550100000";
	public static String varMobileNo;
	public static String varPinNo;
	public static String varProvider;
	public static String varAmount;
	public static String varBalance;
	public static String varOtherAccount;
	public static String airTimeNumber;
	public static String postPaidNumber;

	/**
	 * Returns the shared array itself, so writes through the result change bankList for all
	 * callers.
	 */
	public static String[] getBankList() {
		return bankList;
	}

	/**
	 * Stores the caller's array reference, not a copy.
	 */
	public static void setBankList(String[] bankList) {
		AgAppHelperMethods.bankList = bankList;
	}

	/**
	 * Twenty rows of two cells, each cell starting as null.
	 */
	public static String[][] smsResponse = new String[20][2];
	/**
	 * Null until assigned; updateMenuBalance writes row 4, so an array of at least five rows must
	 * be set first.
	 */
	public static String[][] updatedMenuResponse;

	private final static String LOG_TAG = null;
	/**
	 * Set true at the start of each parser call and false when it returns the failure array, so it
	 * reports whether the latest request succeeded.
	 */
	static boolean flag;

	/**
	 * Selects the getStatus branch: true returns the text after "=", false maps the code before
	 * "=" to a fixed message.
	 */
	public static boolean Mapped = true;

	/**
	 * Fifty slots, each null until filled.
	 */
	public static String[] bankList = new String[50];
	public AgAppHelperMethods() {

	}

	public static AgAppHelperMethods getInstance() {
		if (instance == null) {
			instance = new AgAppHelperMethods();
		}
		return instance;
	}

	/**
	 * Delegates each check to the platform default verifier in force at the moment of the call,
	 * keeping the standard hostname match on connections that set it.
	 */
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

		public boolean verify(String hostname, SSLSession session) {

			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

		}

	};

	// This method verifies the server certificate against the platform's trusted certificates
	private static void installDefaultSocketFactory() {

		// Null key and trust managers make the context use the defaults; its factory then becomes
		// the default for every HttpsURLConnection created afterwards. A failure is only printed,
		// leaving the earlier default in place.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * HTTPS-only variant: it adds no IMEI, sets only a 3-second read timeout, and reads the whole
	 * body into a string before parsing it.
	 */
	public static String[][] AgAppXMLParser2(String parameters) {
		flag = true;
		try {
			URL xmlUrl;
			String GET_URL = getUrl();
			HttpsURLConnection urlConnection = null;
			try {
				// Nothing is inserted between base and parameters, so the caller's string must
				// supply any separator.
				xmlUrl = new URL(GET_URL + stringToUrl(parameters));
				Log.v("----<parameters", "-----> ..." + parameters);
				Log.v("----<GET URL", "-----> ..." + GET_URL);
				Log.v("----<FULL URL", "-----> ..." + xmlUrl);

				// Installed before openConnection because a new HttpsURLConnection takes the
				// default socket factory when it is created.
				installDefaultSocketFactory();
				urlConnection = (HttpsURLConnection) xmlUrl.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);
				urlConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				// A reply slower than 3000 ms throws SocketTimeoutException, which the general
				// handler below turns into the failure array.
				urlConnection.setReadTimeout(3000);

				InputStream inputStream = urlConnection.getInputStream();

				BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

				StringBuilder sb = new StringBuilder();

				String line;
				// readLine drops line endings, so each line gets "\n" back; CR LF pairs end up as
				// plain LF.
				while ((line = rd.readLine()) != null) {
					sb.append(line + "\n");
				}

				// PARSING OF XML INTO DOM

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// do not expand entity references from the server response
				dbFactory.setExpandEntityReferences(false);

				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Log.v("Getting Stream", "------>");
				// the response body is the XML itself, not a URI
				Document doc = dBuilder.parse(new InputSource(new StringReader(sb.toString())));
				Log.v("Getting Doc", "------>");
				// Merges adjacent text nodes so that item(0) below holds an element's whole
				// leading text.
				doc.getDocumentElement().normalize();

				// "*" matches every element at any depth in document order, root first.
				NodeList nList = doc.getElementsByTagName("*");

				Node el;
				String key[];
				String value[];
				key = new String[nList.getLength()];
				value = new String[nList.getLength()];
				String response[][] = new String[nList.getLength()][2];
				// Element nodes have no node value, so a row for an element whose first child is
				// another element gets null. Example: <r><c>00=OK</c></r> gives {"r", null} then
				// {"c", "00=OK"}.
				for (int temp = 0; temp < nList.getLength(); temp++) {

					el = nList.item(temp).getChildNodes().item(0);
					key[temp] = nList.item(temp).getNodeName();
					value[temp] = (el == null) ? null : el.getNodeValue();
					response[temp][0] = key[temp];
					response[temp][1] = value[temp];
				}
				return response;
			} catch (Exception e) {

				Log.v("Helper Method", "------>" + e.getMessage());
				Log.v("----<Exception", "-----> ..." + e.getMessage());
				// Row 0 stays null. Traced through getStatus, row 1 becomes "Host not responding"
				// when Mapped is true, or "Unsuccessful" for code "11" when it is false.
				String[][] NO_CONNECTION_RESPONSE = new String[2][2];
				NO_CONNECTION_RESPONSE[1][0] = e.getMessage();
				NO_CONNECTION_RESPONSE[1][1] = "11=Host not responding";
				flag = false;
				Log.e(LOG_TAG, " Host not responding", e);
				// Kept for later reading through Messages.getMessage, prefixed with "error".
				Messages.setMessage("error" + e.getMessage());
				return NO_CONNECTION_RESPONSE;
			} finally {
				urlConnection.disconnect();
			}
		} finally {

		}
	}

	/**
	 * Appends the IMEI before cleaning. It picks HTTPS or HTTP from the URL protocol, ignoring
	 * case, with 95-second connect and read timeouts, and parses straight from the stream.
	 */
	public static String[][] AgAppXMLParser(String parameters) {
		URL xmlUrl;

		flag = true;
		HttpURLConnection urlConnection = null;
		HttpsURLConnection surlConnection = null;
		try {
			String GET_URL = getUrl();

			xmlUrl = new URL(GET_URL + stringToUrl(parameters + "&IMEI=" + IMEI));
			Log.v("----<parameters", "-----> ..." + parameters);
			Log.v("----<GET URL", "-----> ..." + GET_URL);
			Log.v("----<FULL URL", "-----> ..." + xmlUrl);

			urlConnection = (HttpURLConnection) xmlUrl.openConnection();

			Log.v("----<URL", "-----> ..." + xmlUrl);
			// Only the HTTPS path installs the default socket factory and hostname verifier.
			if (xmlUrl.getProtocol().toLowerCase().equals("https")) {
				installDefaultSocketFactory();

				surlConnection = (HttpsURLConnection) xmlUrl.openConnection();
				Log.v("HttpsURLConnection", "------>" + surlConnection);
				surlConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				surlConnection.setConnectTimeout(95000);
				surlConnection.setReadTimeout(95000);
				surlConnection.setAllowUserInteraction(false);
				surlConnection.setDoOutput(true);
				Log.v("surlConnection", "------>" + surlConnection);
			} else {
				urlConnection = (HttpURLConnection) xmlUrl.openConnection();
				urlConnection.setConnectTimeout(95000);
				urlConnection.setReadTimeout(95000);
				urlConnection.setAllowUserInteraction(false);
				urlConnection.setDoOutput(true);
				// The HTTP path connects explicitly; the HTTPS path connects implicitly when
				// getInputStream is called below.
				urlConnection.connect();
				Log.v("urlConnection", "------>" + urlConnection);
			}

			// PARSING OF XML INTO DOM

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not expand entity references from the server response
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			Log.v("Getting Stream", "------>");
			// Same protocol test as above, so the stream comes from the connection that was
			// configured.
			if (xmlUrl.getProtocol().toLowerCase().equals("https")) {

				doc = dBuilder.parse(surlConnection.getInputStream());
				Log.v("Getting Doc", "------>");
			} else {

				doc = dBuilder.parse(urlConnection.getInputStream());
				Log.v("Getting Doc", "------>");
			}
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("*");

			Node el;
			String key[];
			String value[];
			key = new String[nList.getLength()];
			value = new String[nList.getLength()];
			String response[][] = new String[nList.getLength()][2];
			for (int temp = 0; temp < nList.getLength(); temp++) {

				el = nList.item(temp).getChildNodes().item(0);
				key[temp] = nList.item(temp).getNodeName();
				value[temp] = (el == null) ? null : el.getNodeValue();
				response[temp][0] = key[temp];
				response[temp][1] = value[temp];

			}
			return response;

		} catch (SocketTimeoutException e) {

			Log.v("Helper Method", "------>" + e.getMessage());
			Log.v("----<Exception", "-----> ..." + e.getMessage());
			String[][] NO_CONNECTION_RESPONSE = new String[2][2];
			NO_CONNECTION_RESPONSE[1][0] = e.getMessage();
			NO_CONNECTION_RESPONSE[1][1] = "11=Host not responding (Time-Out)";
			flag = false;
			Log.e(LOG_TAG, " Host not responding (Time-Out)", e);
			Messages.setMessage("error" + e.getMessage());
			return NO_CONNECTION_RESPONSE;
		} catch (Exception e) {

			Log.v("Helper Method", "------>" + e.getMessage());
			Log.v("----<Exception", "-----> ..." + e.getMessage());
			String[][] NO_CONNECTION_RESPONSE = new String[2][2];
			NO_CONNECTION_RESPONSE[1][0] = e.getMessage();
			NO_CONNECTION_RESPONSE[1][1] = "11=Host not responding";
			flag = false;
			Log.e(LOG_TAG, " Host not responding", e);
			Messages.setMessage("error" + e.getMessage());
			return NO_CONNECTION_RESPONSE;
		}
	}

	/**
	 * Removes every LF and CR and nothing else; no percent-encoding is done. Example: "a=1\r\nb=2"
	 * becomes "a=1b=2". A null argument throws at the first contains call.
	 */
	public static String stringToUrl(String parameters) {
		if (parameters.contains("\n")) {
			parameters = parameters.replaceAll("\n", "");
			Log.v("\n", "contains hit n");
		}
		if (parameters.contains("\r")) {
			parameters = parameters.replaceAll("\r", "");
			Log.v("\r", "contains hit r");
		}

		Log.v("After stringToUrl: ", parameters);

		return parameters;
	}

	/**
	 * Sends one text message with no sent or delivery intents, so no outcome is reported back; the
	 * SEND_SMS permission is required.
	 */
	public static void sendSMS(String msg) {

		SmsManager sm = SmsManager.getDefault();

		sm.sendTextMessage(phoneNumber, null, msg, null, null);
	}

	/**
	 * A null message throws. Example "00=Done": with Mapped true it yields "Done", with Mapped
	 * false it yields "Successful".
	 */
	public static String getStatus(String message) {
		String result;

		if (Mapped) {

			// Without "=" indexOf is -1, so substring(0) returns the whole message.
			result = message.substring(message.indexOf("=") + 1);
			return result;
		} else if (!Mapped) {
			// Here the message must contain "=", since indexOf of -1 makes substring(0, -1) throw.
			result = message.substring(0, message.indexOf("="));
			// compareTo equal to 0 is an exact, case-sensitive match; any code not listed falls
			// through to "Unsuccessful".
			if (result.compareTo("00") == 0)
				return "Successful";
			else if (result.compareTo("null") == 0)
				return "Unsuccessful";
			else if (result.compareTo("11") == 0)
				return "Unsuccessful";
			else if (result.compareTo("500") == 0)
				return "Unsuccessful";
			else if (result.compareTo("M111") == 0)
				return "Unsuccessful";
			else if (result.compareTo("M001") == 0)
				return "Mobile Number Already Registered";
			else if (result.compareTo("M002") == 0)
				return "Incorrect Format";
			else if (result.compareTo("M003") == 0)
				return "Account does not exists";
			else if (result.compareTo("M004") == 0)
				return "Account is not Active";
			else if (result.compareTo("M005") == 0)
				return "Number Not Valid";
			else if (result.compareTo("M006") == 0)
				return "Server Down";
			else if (result.compareTo("MDB2") == 0)
				return "New";
			else if (result.compareTo("URU1") == 0)
				return "Invalid mobile number / wallet PIN entered.\n\nPlease retry or call 111-555-010 for help.";
			else if (result.compareTo("0101") == 0)
				return "This Northbank channel is disabled for the user";
			else if (result.compareTo("0025") == 0)
				return "Invalid mobile number / wallet PIN entered.\n\nPlease retry or call 111-555-010 for help.";
			else
				return "Unsuccessful";
		}

		return "Unsuccessful";
	}

	/**
	 * Each name that matches exactly, in upper case, returns a fresh array of amount strings,
	 * lowest first. Any other spelling returns null, so callers must check.
	 */
	public static String[] getAmount(String provider) {
		if (provider.compareTo("MOBILINK") == 0) {
			String[] array = { "100", "300", "600", "1000" };
			return array;
		} else if (provider.compareTo("UFONE") == 0) {
			String[] array = { "100", "250", "500", "1000", "1500" };
			return array;
		} else if (provider.compareTo("TELENOR") == 0) {
			String[] array = { "100", "250", "500", "1000" };
			return array;
		} else if (provider.compareTo("ZONG") == 0) {
			String[] array = { "100", "300", "500", "1000" };
			return array;
		} else if (provider.compareTo("WARID") == 0) {
			String[] array = { "100", "250", "500", "1000" };
			return array;
		}

		return null;
	}
	
	public static String getPIN(String bin) {
		return null;
	}

	/**
	 * Left-pads with "0" up to size. Example ("42", 5): lengthNeed is 3, giving "00042". When
	 * param is already size or longer the loop never runs and param comes back unchanged, not
	 * truncated.
	 */
	public static String getPaddedParam(String param, int size) {
		int lengthNeed = size - param.length();
		for (int i = 1; i <= lengthNeed; i++) {
			param = "0".concat(param);
		}
		return param;
	}

	public static void updateMenuBalance(String bal) {
		updatedMenuResponse[4][1] = bal;
	}

	/**
	 * Base address shared by both parser methods.
	 */
	public static String getUrl() {
		return "https://gateway.example/MAPPMWUAT";
	}

	private static String getWap2Uid() {
		return null;
	}

	public static String getNetworkDependentSuffixedURL(String init_url) {
		return init_url;
	}

	public static void toggleButtonEnableDisable(Button button, boolean state, Activity activity) {
		// intentionally does nothing
	}

	/**
	 * Returned unshown; the caller must call show(). Taps outside do not close it, but the OK
	 * button dismisses it after its empty listener runs.
	 */
	public static AlertDialog alert(Context context, String title, String message) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return ad;
	}

	/**
	 * Builds the same OK dialog as alert, with no progress indicator; getProgressDialog gives the
	 * spinner form.
	 */
	public static AlertDialog progressDialog(Context context, String title, String message) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return ad;
	}

	/**
	 * The provider is matched ignoring case, then the number's first three characters are compared
	 * with one prefix. Example: a number starting "0331" passes only for the provider mapped to
	 * "033". Numbers shorter than three characters throw, and unknown providers return false.
	 */
	public static boolean isNumberValidForProvider(String provider, String number) {

		if (provider.equalsIgnoreCase("Mobilink")) {

			if (number.substring(0, 3).equalsIgnoreCase("030")) {

				return true;

			} else {
				return false;
			}
		} else if (provider.equalsIgnoreCase("Ufone")) {

			if (number.substring(0, 3).equalsIgnoreCase("033")) {

				return true;

			} else {
				return false;
			}
		} else if (provider.equalsIgnoreCase("Warid")) {
			if (number.substring(0, 3).equalsIgnoreCase("032")) {

				return true;

			} else {
				return false;
			}
		} else if (provider.equalsIgnoreCase("Zong")) {
			if (number.substring(0, 3).equalsIgnoreCase("031")) {

				return true;

			} else {
				return false;
			}
		} else if (provider.equalsIgnoreCase("Telenor")) {
			if (number.substring(0, 3).equalsIgnoreCase("034")) {

				return true;

			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Exact, case-sensitive match of display text to a three-letter code; unmatched text,
	 * including the getBankNames placeholder, returns "".
	 */
	public static String getBankCode(String spinner_text) {
		String bankCode = "";
		if (spinner_text.equals("Bank AlFalah")) {
			bankCode = "BAL";
		} else if (spinner_text.equals("Bank Islami"))
			bankCode = "BIS";
		else if (spinner_text.equals("Bank of Punjab"))
			bankCode = "BOP";
		else if (spinner_text.equals("Bank Al-Habib"))
			bankCode = "BAH";
		else if (spinner_text.equals("Askari Bank"))
			bankCode = "ASK";
		else if (spinner_text.equals("Allied Bank"))
			bankCode = "ABL";
		else if (spinner_text.equals("Habib Bank Limited"))
			bankCode = "HBL";
		else if (spinner_text.equals("JS Bank"))
			bankCode = "JSB";
		else if (spinner_text.equals("KASB Bank"))
			bankCode = "KSB";
		else if (spinner_text.equals("Faysal Bank"))
			bankCode = "FBL";
		else if (spinner_text.equals("Dubai Islamic Bank"))
			bankCode = "DIB";
		else if (spinner_text.equals("Citi Bank"))
			bankCode = "CIT";
		else if (spinner_text.equals("Summit Bank"))
			bankCode = "SMT";
		else if (spinner_text.equals("Tameer Bank"))
			bankCode = "TMR";
		else if (spinner_text.equals("United Bank Limited"))
			bankCode = "UBL";
		else if (spinner_text.equals("Soneri Bank Limited"))
			bankCode = "SON";
		else if (spinner_text.equals("Standard Chartered"))
			bankCode = "SCB";
		else if (spinner_text.equals("NIB Bank"))
			bankCode = "NIB";
		else if (spinner_text.equals("Meezan Bank"))
			bankCode = "MBL";
		else if (spinner_text.equals("Burj Bank"))
			bankCode = "BRJ";
		else if (spinner_text.equals("Silk Bank"))
			bankCode = "SLK";

		return bankCode;
	}

	/**
	 * Pairs of {code, name}, in the same order as the names after the placeholder in getBankNames.
	 */
	static String[][] bankInfo = { { "ABL", "Allied Bank" }, { "ASK", "Askari Bank" }, { "BAL", "Bank AlFalah" },
			{ "BAH", "Bank Al-Habib" }, { "BIS", "Bank Islami" }, { "BOP", "Bank of Punjab" },
			{ "DIB", "Dubai Islamic Bank" }, { "BRJ", "Burj Bank" }, { "CIT", "Citi Bank" }, { "FBL", "Faysal Bank" },
			{ "HBL", "Habib Bank Limited" }, { "JSB", "JS Bank" }, { "KSB", "KASB Bank" }, { "MBL", "Meezan Bank" },
			{ "NIB", "NIB Bank" }, { "SLK", "Silk Bank" }, { "SON", "Soneri Bank Limited" },
			{ "SCB", "Standard Chartered" }, { "SMT", "Summit Bank" }, { "TMR", "Tameer Bank" },
			{ "UBL", "United Bank Limited" }, };

	/**
	 * Linear scan ignoring case; an unknown name returns null (unlike getBankCode's ""), and a
	 * null name throws inside compareToIgnoreCase.
	 */
	public static String getBankCode2(String bankName) {
		for (String bankTuple[] : bankInfo) {
			if (bankTuple[1].compareToIgnoreCase(bankName) == 0)
				return bankTuple[0];
		}
		return null;
	}

	/**
	 * A fresh array on every call. Index 0 is a space-padded placeholder, so position i ≥ 1
	 * matches bankInfo[i - 1].
	 */
	public static String[] getBankNames() {

		String bankNames[] = { "  Select Bank  ", "Allied Bank", "Askari Bank", "Bank AlFalah", "Bank Al-Habib",
				"Bank Islami", "Bank of Punjab", "Dubai Islamic Bank", "Burj Bank", "Citi Bank", "Faysal Bank",
				"Habib Bank Limited", "JS Bank", "KASB Bank", "Meezan Bank", "NIB Bank", "Silk Bank",
				"Soneri Bank Limited", "Standard Chartered", "Summit Bank", "Tameer Bank", "United Bank Limited" };

		return bankNames;
	}

	/**
	 * Not cancelable, so the back key cannot close it; the caller must dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Please Wait...");
		dialog.setIcon(null);
		dialog.setCancelable(false);
		return dialog;
	}

}
