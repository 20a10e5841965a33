/*
 * Builds the ordered lists of name/value pairs that form the request for each server operation of
 * a banking client: registration, login and OTP check, balance and mini statement, transfers,
 * top-ups, bill payments, donation, card payment and beneficiary upkeep. Every builder appends to
 * the one list held by the instance and returns that same list object. Nothing ever clears that
 * list, so pairs from an earlier call stay in front of those from a later call on the same object.
 * Most builders read the sender's number, stored device id and pin-encryption key from the static
 * Session.registeredUser and the saved token from PersistanceMemory. Session.registeredUser must
 * be set before any builder other than getRegistration runs, since all of those dereference it.
 */
package com.dalrira.http;

import com.dalrira.Utilities.NameValuePair;
import com.dalrira.Utilities.PersistanceMemory;
import com.dalrira.Utilities.Session;
import com.dalrira.Utilities.Telephony;
import com.dalrira.security.SecureUtility;

import java.util.ArrayList;
import java.util.List;

public class RequestParameters {
  /**
   * Shared by every builder below and handed back to the caller as is. Builders only ever add to
   * it, so the list grows with each call on the same instance. A caller still holding an earlier
   * result also sees the later pairs appear in it, because both are the same object.
   */
  private List<NameValuePair> parametersNameValue = new ArrayList<NameValuePair>();
  private final String        RESPONSE_TYPE = "JSON";

  /**
   * Leaves the list empty. Construction is the only point where the instance has no pairs, so a
   * request built on a fresh instance contains only its own fields.
   */
  public RequestParameters() {
  }

  /**
   * Registration request ("REG"). It is the only builder that reads no registered-user state. The
   * number passed in fills both mobile and source, the device id is read live from Telephony
   * through Session.context, and key goes out exactly as passed, without encryption. No tokenNo is
   * sent.
   */
  public List<NameValuePair> getRegistration(String mobile, String key) {
    parametersNameValue.add(new NameValuePair("messageType", "REG"));
    parametersNameValue.add(new NameValuePair("mobile", mobile));
    parametersNameValue.add(new NameValuePair("source", mobile));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("key", key));
    return parametersNameValue;
  }

  /**
   * Login request ("LOG"). The mobile number comes from the argument, but the pin is encrypted
   * with Session.registeredUser.SEC_KEY, so the session user must already hold that key. No
   * tokenNo is sent, and appVersion is passed through unchanged.
   */
  public List<NameValuePair> getLogin(String mobile, String pin, String appVersion) {
    parametersNameValue.add(new NameValuePair("messageType", "LOG"));
    parametersNameValue.add(new NameValuePair("mobile", mobile));
    parametersNameValue.add(new NameValuePair("source", mobile));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    // Every pin field in this class, including newPin and confirmNewPin, goes through
    // SecureUtility.encrypt with the session's SEC_KEY before it enters the list. No builder adds
    // a pin as given.
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("appVersion", appVersion));
    return parametersNameValue;
  }

  /**
   * Second login step ("verifyOTPLogin"): sends the OTP together with the encrypted pin and the
   * app version. Unlike getLogin, mobile and source come from Session.registeredUser.mNumber, and
   * the saved tokenNo is added. If no token has been stored under that key, whatever
   * getSavedPreferences returns for it is sent.
   */
  public List<NameValuePair> verifyLoginOTP(String otp, String appVersion,
      String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "verifyOTPLogin"));
    parametersNameValue.add(new NameValuePair("mobile",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("otp", otp));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("appVersion", appVersion));
    // The token is read from saved preferences on each call and is not cached here. A token saved
    // after one request is therefore picked up by the next request built.
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }

  /**
   * Balance inquiry ("BAL") for the account type given. IMEI here takes the dID stored on
   * Session.registeredUser instead of asking Telephony, as the login builders do. The builders
   * below mix both sources, so check which one a message uses before changing it.
   */
  public List<NameValuePair> getBalanceInquiryParams(String pin,
      String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "BAL"));
    parametersNameValue.add(new NameValuePair("mobile",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("source",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI",
        Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    return parametersNameValue;
  }

  /**
   * Pin change ("cPin"). This message uses the short key set, mNumber, src and dID, instead of
   * mobile, source and IMEI. Here src carries the channel value INTERNET, not a phone number. The
   * current pin, the new pin and the confirmation are each encrypted with the same SEC_KEY. newPin
   * and confirmNewPin are not compared here; both go out encrypted.
   */
  public List<NameValuePair> getChangeMobilePin(String pin, String newPin,
      String confirmNewPin) {
    parametersNameValue.add(new NameValuePair("messageType", "cPin"));
    parametersNameValue.add(new NameValuePair("mNumber",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("newPin", SecureUtility.encrypt(
        newPin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("confirmNewPin", SecureUtility
        .encrypt(confirmNewPin, Session.registeredUser.SEC_KEY)));
    parametersNameValue
        .add(new NameValuePair("dID", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }

  /**
   * Lost card report ("rLostCard"), also on the short key set, with rType set to JSON. Only the
   * encrypted pin and the stored identity are sent; the method takes no card number.
   */
  public List<NameValuePair> getReportLostCard(String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "rLostCard"));
    parametersNameValue.add(new NameValuePair("mNumber",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue
        .add(new NameValuePair("dID", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("rType", "JSON"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }

  /**
   * Mini statement ("MIN"): carries the same named fields as getBalanceInquiryParams apart from
   * the message type. The one difference in source is that IMEI is read live from Telephony here.
   */
  public List<NameValuePair> getMiniStatementParams(String pin,
      String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "MIN"));
    parametersNameValue.add(new NameValuePair("mobile",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    return parametersNameValue;
  }

  /**
   * Title fetch ("TITLEFETCH") for a transfer to another user: sends the target account, amount
   * and account type with no pin. getMCBLiteUser later carries the same account and amount with
   * the encrypted pin as a "C2C" message.
   */
  public List<NameValuePair> getMCBLiteUserAccessbileAccount(String otherAccount, String amount, String accountType) {
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "TITLEFETCH"));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    return parametersNameValue;
  }

  /**
   * Transfer to another user ("C2C", transactionType payIndividual) that also names the
   * beneficiary through shortName. otpRequired decides whether an otp field is added. Only the
   * exact, case-sensitive string "true" adds it, so "TRUE" or "1" sends no otp. A null otpRequired
   * throws NullPointerException at the check, and the pairs already added stay in the shared list.
   */
  public List<NameValuePair> getMCBLiteUser(String amount, String otherAccount, String pin, String shortName, String otpRequired, String otp,String accountType) {
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "C2C"));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("transactionType", "payIndividual"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    if(otpRequired.contentEquals("true")) parametersNameValue.add(new NameValuePair("otp", otp));
    return parametersNameValue;
  }
  /**
   * The same "C2C" transfer without beneficiary fields: shortName, transactionType and accountType
   * are left out. The otp rule of getMCBLiteUser is kept unchanged.
   */
  public List<NameValuePair> getMCBLiteUserWithoutBene(String amount, String otherAccount, String pin, String otpRequired, String otp) {
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "C2C"));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    if(otpRequired.contentEquals("true")) parametersNameValue.add(new NameValuePair("otp", otp));
    return parametersNameValue;
  }

  /**
   * Check on a target account ("tToMCBMobileUserCheck"), built on the short key set with rType
   * JSON. It sends no amount or pin, and the device id comes from Telephony.
   */
  public List<NameValuePair> getMCBMobileUserAccessbileAccount(String otherAccount) {
    parametersNameValue.add(new NameValuePair("mNumber", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("oAcc", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "tToMCBMobileUserCheck"));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("dID", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("rType", "JSON"));
    return parametersNameValue;
  }

  /**
   * Transfer to that account ("tToMCBMobileUser"). As in the rest of the short key set, the sum
   * goes out as amnt rather than amount. The pin is encrypted and rType asks for JSON.
   */
  public List<NameValuePair> getMCBMobileUser(String amount, String otherAccount, String pin) {
    parametersNameValue.add(new NameValuePair("mNumber", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("oAcc", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "tToMCBMobileUser"));
    parametersNameValue.add(new NameValuePair("amnt", amount));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("dID", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("rType", "JSON"));
    return parametersNameValue;
  }

  /**
   * Title fetch ("mcbAccTitleFetch") for a same-bank account. It carries the account, amount,
   * shortName and accountType that getMCBAccount sends again, but no pin.
   */
  public List<NameValuePair> getMCBAccountTitleFetch(String otherAccount, String amount, String shortName,String accountType) {
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "mcbAccTitleFetch"));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    return parametersNameValue;
  }

  /**
   * Same-bank transfer ("PEA", transactionType transToSameBank). The single otherAccount argument
   * fills three fields, OtherAccount, transMobileNo and recipientMobile, so all three always carry
   * the same string. otp is added only when otpRequired is exactly "true".
   */
  public List<NameValuePair> getMCBAccount(String otherAccount, String amount, String pin, String shortName,String otpRequired, String otp,String accountType) {
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "PEA"));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("transactionType", "transToSameBank"));
    parametersNameValue.add(new NameValuePair("transMobileNo", otherAccount));
    parametersNameValue.add(new NameValuePair("recipientMobile", otherAccount));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    if(otpRequired.contentEquals("true")) parametersNameValue.add(new NameValuePair("otp", otp));
    return parametersNameValue;
  }
  /**
   * The same "PEA" transfer without beneficiary data. It drops transactionType, the two extra
   * copies of the account, shortName and accountType. Unlike getMCBLiteUserWithoutBene it has no
   * otpRequired parameter, so it never sends an otp.
   */
  public List<NameValuePair> getMCBAccountWithoutBene(String otherAccount, String amount, String pin) {
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("messageType", "PEA"));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony.getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }

  /**
   * Interbank title fetch ("ATF"): sends the account, amount and bankCode with shortName and
   * accountType, but no pin. getTransferToOtherBankAccountParams2 sends the same data with the pin
   * as "IFT".
   */
  public List<NameValuePair> getTransferToOtherBankAccountParams(
      String otherAccount, String amount, String bankCode, String shortName, String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "ATF"));
    parametersNameValue.add(new NameValuePair("source",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("bankCode", bankCode));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    return parametersNameValue;
  }

  /**
   * Interbank transfer ("IFT", transactionType IBFTwithTF). Two values go out twice under
   * different names: bankCode as bankCode and transBankCode, and shortName as shortName and
   * benName. Unlike most builders it adds no OS field. otp follows the exact-"true" rule: for
   * example, otpRequired "false" with otp "123456" sends no otp field at all.
   */
  public List<NameValuePair> getTransferToOtherBankAccountParams2(
      String otherAccount, String amount, String bankCode, String bankName, String pin, String shortName, String otpRequired, String otp,String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "IFT"));
    parametersNameValue.add(new NameValuePair("source",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile",
        Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("bankCode", bankCode));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
        Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("IMEI", Telephony
        .getdID(Session.context)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
        .getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("accountType", accountType));

    parametersNameValue.add(new NameValuePair("transactionType", "IBFTwithTF"));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("transBankName", bankName));
    parametersNameValue.add(new NameValuePair("transBankCode", bankCode));
    parametersNameValue.add(new NameValuePair("benName", shortName));
    if(otpRequired.contentEquals("true")) parametersNameValue.add(new NameValuePair("otp", otp));

    return parametersNameValue;
  }

    /**
     * Interbank "IFT" transfer without beneficiary data. It sends the same core fields as
     * getTransferToOtherBankAccountParams2 up to tokenNo. It adds no accountType, transactionType,
     * bank name, beneficiary name or otp.
     */
    public List<NameValuePair> getTransferToOtherBankAccountParams2WithoutBene(
        String otherAccount, String amount, String bankCode,String pin ) {
        parametersNameValue.add(new NameValuePair("messageType", "IFT"));
        parametersNameValue.add(new NameValuePair("source",
            Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("mobile",
            Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("bankCode", bankCode));
        parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
        parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
        parametersNameValue.add(new NameValuePair("amount", amount));
        parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin,
            Session.registeredUser.SEC_KEY)));
        parametersNameValue.add(new NameValuePair("IMEI", Telephony
            .getdID(Session.context)));
        parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory
            .getSavedPreferences("tokenNo")));


        return parametersNameValue;
    }
  /**
   * Card payment ("cardPayment") on the short key set, using amnt for the sum. It adds the txnRef
   * given by the caller and the encrypted pin. getCreditCardPayment sends the pin-less
   * "preCardPayment" for the same card account.
   */
  public List<NameValuePair> getCreditCardPayment2(String otherAccount, String amount, String txnRef, String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "cardPayment"));
    parametersNameValue.add(new NameValuePair("mNumber", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("oAcc", otherAccount));
    parametersNameValue.add(new NameValuePair("dID", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("txnRef", txnRef));
    parametersNameValue.add(new NameValuePair("amnt", amount));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("rType", "JSON"));
    return parametersNameValue;
  }

  /**
   * Builds the "LIA" message. Amount and pin are its only inputs, and no target account field is
   * sent. IMEI comes from the stored dID.
   */
  public List<NameValuePair> getSendToMyMCBLinekdAccount(String amount, String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "LIA"));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }
  /**
   * The "LAC" counterpart of getSendToMyMCBLinekdAccount. Its fields are the same apart from the
   * message type and the order of source and mobile.
   */
  public List<NameValuePair> getLoadFromMyMCBLinekdAccount(String amount, String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "LAC"));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }

  /**
   * Prepaid top-up ("ATO" with IsPostPaid "0"). Three values are sent twice under different names:
   * the topped-up number as OtherAccount and transMobileNo, the operator as mno and transProvider,
   * and shortName as shortName and benName.
   */
  public List<NameValuePair> getBuyTopUps(String operator, String mobileNo, String amount, String pin, String shortName, String accountType) {
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", mobileNo));
    parametersNameValue.add(new NameValuePair("messageType", "ATO"));
    parametersNameValue.add(new NameValuePair("mno", operator));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IsPostPaid", "0"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    parametersNameValue.add(new NameValuePair("transactionType", "purchaseAirtimeDenom"));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("transProvider", operator));
    parametersNameValue.add(new NameValuePair("transMobileNo", mobileNo));
    parametersNameValue.add(new NameValuePair("benName", shortName));
    return parametersNameValue;
  }
  /**
   * Top-up without beneficiary fields. It stops after IMEI, so no accountType, transactionType or
   * duplicate operator, number or name fields are sent.
   */
  public List<NameValuePair> getBuyTopUpsWithoutBene(String operator, String mobileNo, String amount, String pin) {
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", mobileNo));
    parametersNameValue.add(new NameValuePair("messageType", "ATO"));
    parametersNameValue.add(new NameValuePair("mno", operator));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IsPostPaid", "0"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    return parametersNameValue;
  }

    /**
     * Postpaid bill payment, also sent with message type "ATO". It differs from a top-up only by
     * IsPostPaid "1" and transactionType mobileBillPayment. For example, the same operator, number
     * and amount built here and in getBuyTopUps differ in just those two values, plus the order of
     * mobile and source.
     */
    public List<NameValuePair> getPayMobileBills(String operator, String mobileNo, String amount, String pin, String shortName,String accountType) {
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("OtherAccount", mobileNo));
    parametersNameValue.add(new NameValuePair("messageType", "ATO"));
    parametersNameValue.add(new NameValuePair("mno", operator));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IsPostPaid", "1"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
        parametersNameValue.add(new NameValuePair("accountType", accountType));
        parametersNameValue.add(new NameValuePair("transactionType", "mobileBillPayment"));
        parametersNameValue.add(new NameValuePair("shortName", shortName));
        parametersNameValue.add(new NameValuePair("transProvider", operator));
        parametersNameValue.add(new NameValuePair("transMobileNo", mobileNo));
        parametersNameValue.add(new NameValuePair("benName", shortName));
    return parametersNameValue;
  }
    /**
     * Postpaid "ATO" payment without beneficiary fields. Apart from the order of mobile and
     * source, IsPostPaid "1" is the only value that separates it from getBuyTopUpsWithoutBene.
     */
    public List<NameValuePair> getPayMobileBillsWithoutBene(String operator, String mobileNo, String amount, String pin) {
        parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("OtherAccount", mobileNo));
        parametersNameValue.add(new NameValuePair("messageType", "ATO"));
        parametersNameValue.add(new NameValuePair("mno", operator));
        parametersNameValue.add(new NameValuePair("amount", amount));
        parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
        parametersNameValue.add(new NameValuePair("IsPostPaid", "1"));
        parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
        parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
        parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
        parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
        return parametersNameValue;
    }
  /**
   * Utility bill inquiry ("UBI") for a provider, with the consumer number sent as OtherAccount. It
   * sends no amount or pin.
   */
  public List<NameValuePair> getPayUtilityBills(String provider, String otherAccount,String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "UBI"));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("provider", provider));
    parametersNameValue.add(new NameValuePair("OtherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
        parametersNameValue.add(new NameValuePair("accountType", accountType));
     return parametersNameValue;
  }
  /**
   * Utility bill payment ("UBP"): sends the provider, consumer number, amount and the caller's
   * transactionRef with the encrypted pin. Three values are sent twice: consumerNo as OtherAccount
   * and transConsumerNo, provider as provider and transProvider, and shortName as shortName and
   * benName.
   */
  public List<NameValuePair> getPayUtilityBills2(String provider, String consumerNo, String transactionRef, String amount, String pin, String shortName,String accountType) {
    parametersNameValue.add(new NameValuePair("messageType", "UBP"));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("provider", provider));
    parametersNameValue.add(new NameValuePair("OtherAccount", consumerNo));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("TransactionRef", transactionRef));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("accountType", accountType));
    parametersNameValue.add(new NameValuePair("transactionType", "utilityBillPayment"));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("transProvider", provider));
    parametersNameValue.add(new NameValuePair("transConsumerNo", consumerNo));
    parametersNameValue.add(new NameValuePair("benName", shortName));
    return parametersNameValue;
  }

    /**
     * Utility "UBP" payment without beneficiary fields. It sends the same payment data and pin,
     * with no accountType, transactionType or duplicate provider, consumer or name fields.
     */
    public List<NameValuePair> getPayUtilityBills2WithoutBene(String provider, String consumerNo, String transactionRef, String amount, String pin) {
        parametersNameValue.add(new NameValuePair("messageType", "UBP"));
        parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
        parametersNameValue.add(new NameValuePair("provider", provider));
        parametersNameValue.add(new NameValuePair("OtherAccount", consumerNo));
        parametersNameValue.add(new NameValuePair("amount", amount));
        parametersNameValue.add(new NameValuePair("TransactionRef", transactionRef));
        parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
        parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
        parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
        parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
        parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));

        return parametersNameValue;
    }
  /**
   * Donation ("DON") of an amount to otherAccount. The key here is lower-case otherAccount, unlike
   * OtherAccount in the transfer builders, so the two spellings are different names in the
   * request.
   */
  public List<NameValuePair> getMakeDonation(String otherAccount, String amount, String pin) {
    parametersNameValue.add(new NameValuePair("messageType", "DON"));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("otherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("amount", amount));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    return parametersNameValue;
  }
  /**
   * Card payment inquiry ("preCardPayment"): sends the card account only, on the short key set
   * with rType JSON, with no amount or pin.
   */
  public List<NameValuePair> getCreditCardPayment(String otherAccount) {
    parametersNameValue.add(new NameValuePair("messageType", "preCardPayment"));
    parametersNameValue.add(new NameValuePair("mNumber", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("oAcc", otherAccount));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("dID", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("rType", "JSON"));
    return parametersNameValue;
  }
  /**
   * Referral message ("REFER") carrying otherAccount under the lower-case key. It sends no pin.
   */
  public List<NameValuePair> PassitOn(String otherAccount) {
    parametersNameValue.add(new NameValuePair("messageType", "REFER"));
    parametersNameValue.add(new NameValuePair("source", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    parametersNameValue.add(new NameValuePair("otherAccount", otherAccount));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    return parametersNameValue;
  }
 /**
  * Beneficiary list request ("BENEFICIARY"). The user's number goes out as both secondarySource
  * and mobile. destination and language are fixed literals, not read from the session. The method
  * takes no arguments and sends no pin.
  */
 public List<NameValuePair> getBeneficiaries() {
    parametersNameValue.add(new NameValuePair("messageType", "BENEFICIARY"));
    parametersNameValue.add(new NameValuePair("secondarySource", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("destination", "AGDEMO"));
    parametersNameValue.add(new NameValuePair("language", "eng"));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("channel", "INTERNET"));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    return parametersNameValue;
  }
  /**
   * Beneficiary deletion ("DELETEBENE") for the given shortName, sent with the encrypted pin. It
   * mixes the two key sets, using mobile and IMEI together with src.
   */
  public List<NameValuePair> delBeneficiaries(String pin, String shortName) {
    parametersNameValue.add(new NameValuePair("messageType", "DELETEBENE"));
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("secondarySource", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("shortName", shortName));
    parametersNameValue.add(new NameValuePair("OS", "ANDROID"));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("src", "INTERNET"));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    return parametersNameValue;
  }
  /**
   * Operator update ("UPDATEMNO") with a connection type. It is the only builder here that sends
   * neither channel nor src, and it also omits OS. It sends only the number, pin, operator,
   * connection type, token and stored device id.
   */
  public List<NameValuePair> getUpdateOperator(String pin, String operator, String connectionType) {
    parametersNameValue.add(new NameValuePair("mobile", Session.registeredUser.mNumber));
    parametersNameValue.add(new NameValuePair("messageType", "UPDATEMNO"));
    parametersNameValue.add(new NameValuePair("pin", SecureUtility.encrypt(pin, Session.registeredUser.SEC_KEY)));
    parametersNameValue.add(new NameValuePair("mno", operator));
    parametersNameValue.add(new NameValuePair("connectionType",connectionType));
    parametersNameValue.add(new NameValuePair("tokenNo", PersistanceMemory.getSavedPreferences("tokenNo")));
    parametersNameValue.add(new NameValuePair("IMEI", Session.registeredUser.dID));
    return parametersNameValue;
  }
}
