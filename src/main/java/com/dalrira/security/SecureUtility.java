package com.dalrira.security;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.spongycastle.util.encoders.Base64;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registration key exchange and PIN encryption. The app sends its RSA public key (X.509
 * SubjectPublicKeyInfo, Base64); the server returns a 16-byte secret encrypted with it (RSA
 * PKCS#1 v1.5, Base64); that secret, kept in Base64, is the AES-128 key for every PIN
 * (AES/CBC/PKCS5Padding, random 16-byte IV in front of the cipher text, Base64).
 */
public class SecureUtility {

	public static AsymmetricCipherKeyPair generateKeyPair() {
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 2048, 80));
		return generator.generateKeyPair();
	}

	public static String getB64PublicKey(AsymmetricKeyParameter publicKey) {
		try {
			return Base64.toBase64String(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey).getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException("Public key could not be encoded", e);
		}
	}

	/**
	 * Returns the decrypted secret in Base64.
	 */
	public static String decrypt(String b64Cipher, AsymmetricKeyParameter privateKey) {
		try {
			AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
			cipher.init(false, privateKey);
			byte[] data = Base64.decode(b64Cipher);
			return Base64.toBase64String(cipher.processBlock(data, 0, data.length));
		} catch (Exception e) {
			throw new IllegalStateException("Key could not be decrypted", e);
		}
	}

	/**
	 * Without a key (no registration yet) nothing can be encrypted and null is returned, so the
	 * field is not sent.
	 */
	public static String encrypt(String plain, String key) {
		if (key == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key), "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.toBase64String(out);
		} catch (Exception e) {
			throw new IllegalStateException("PIN could not be encrypted", e);
		}
	}
}
