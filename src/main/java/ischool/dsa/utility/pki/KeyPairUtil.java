/*
 * Creates RSA key pairs, converts them to and from RSAKeyValue XML, and signs or verifies plain
 * strings and whole elements. genPrivKeyElement writes the modulus, the public exponent and the
 * six CRT parts through encode, which drops the sign byte. loadKeyPair and loadPubKey read them
 * back through findKeyValue and decode, which treats each value as unsigned. sign and
 * validSignature both use SHA256withRSA over UTF-8 bytes with Base64 text. signElement and
 * validElement both work on a reparsed standalone copy of the element, and signElement copies the
 * resulting Signature back onto the original.
 */
package ischool.dsa.utility.pki;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RSA keys as XML and RSA signatures.
 * Key XML: &lt;RSAKeyValue&gt; with Modulus and Exponent (a public key), plus P, Q, DP, DQ,
 * InverseQ and D for a key pair; each the Base64 of the unsigned big-endian value.
 */
public class KeyPairUtil {

	/**
	 * Key size in bits used by the no-argument generator.
	 */
	private static final int DEFAULT_KEY_SIZE = 2048;
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	/**
	 * The order must match the values array in genPrivKeyElement, which pairs each name with its
	 * CRT value by index.
	 */
	private static final String[] PRIVATE_PARTS = { "P", "Q", "DP", "DQ", "InverseQ", "D" };

	public static KeyPair generatorKeyPair() throws GeneralSecurityException {
		return generatorKeyPair(DEFAULT_KEY_SIZE);
	}

	public static KeyPair generatorKeyPair(int keySize) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keySize);
		return generator.generateKeyPair();
	}

	public static Element genPrivKeyElement(KeyPair keys) {
		// The cast requires an RSAPrivateCrtKey, and any other private key type fails here with
		// ClassCastException.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) keys.getPrivate();
		BigInteger[] values = { key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
				key.getPrimeExponentQ(), key.getCrtCoefficient(), key.getPrivateExponent() };
		Element e = XmlUtil.createElement("RSAKeyValue");
		XmlUtil.addElement(e, "Modulus", encode(key.getModulus()));
		XmlUtil.addElement(e, "Exponent", encode(key.getPublicExponent()));
		for (int i = 0; i < PRIVATE_PARTS.length; i++) {
			XmlUtil.addElement(e, PRIVATE_PARTS[i], encode(values[i]));
		}
		return e;
	}

	public static KeyPair loadKeyPair(Element keyPair) {
		Element e = findKeyValue(keyPair);
		BigInteger modulus = decode(e, "Modulus");
		BigInteger exponent = decode(e, "Exponent");
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
			// RSAPrivateCrtKeySpec takes the modulus, the public exponent, the private exponent,
			// then P, Q, DP, DQ and InverseQ, so D is read before P here although
			// genPrivKeyElement writes it last.
			PrivateKey privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, exponent,
					decode(e, "D"), decode(e, "P"), decode(e, "Q"), decode(e, "DP"), decode(e, "DQ"),
					decode(e, "InverseQ")));
			return new KeyPair(publicKey, privateKey);
		} catch (GeneralSecurityException ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Invalid RSA key pair."), ex);
		}
	}

	/**
	 * Reads the RSAKeyValue element given, or the first one inside it.
	 */
	public static PublicKey loadPubKey(Element publicKey) {
		Element e = findKeyValue(publicKey);
		try {
			return KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(decode(e, "Modulus"), decode(e, "Exponent")));
		} catch (GeneralSecurityException ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Invalid RSA public key."), ex);
		}
	}

	/**
	 * Base64 of the signature over the UTF-8 bytes of data.
	 */
	public static String sign(PrivateKey key, String data) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	public static boolean validSignature(PublicKey key, String data, String signatureValue)
			throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped signature text still decodes, and trim removes surrounding whitespace first.
		return signature.verify(Base64.getMimeDecoder().decode(signatureValue.trim()));
	}

	/**
	 * Appends an enveloped ds:Signature (with the public key as KeyValue) to the element.
	 */
	public static void signElement(KeyPair keys, Element element) throws Exception {
		Element root = standalone(element);
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		// The empty URI refers to the whole document, and the enveloped transform leaves the
		// Signature element itself out of the digest.
		Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
				null, null);
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
				Collections.singletonList(reference));
		XMLSignature signature = factory.newXMLSignature(signedInfo, factory.getKeyInfoFactory().newKeyInfo(
				Collections.singletonList(factory.getKeyInfoFactory().newKeyValue(keys.getPublic()))));
		// Signing with root as the parent appends the ds:Signature as root's last child, and the
		// next line relies on that position.
		signature.sign(new DOMSignContext(keys.getPrivate(), root));
		// root lives in a separate document, so the Signature is imported into the original
		// element's document before it is appended there.
		element.appendChild(element.getOwnerDocument().importNode(root.getLastChild(), true));
	}

	/**
	 * Throws when the element's enveloped signature is missing or does not match the key.
	 */
	public static void validElement(PublicKey key, Element element) throws Exception {
		Element root = standalone(element);
		// Only the first ds:Signature found anywhere in the copy is checked.
		NodeList signatures = root.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (signatures.getLength() == 0) {
			throw new SignatureException("No XML signature.");
		}
		// The caller's key is used for verification, not a KeyValue carried inside the signature.
		DOMValidateContext context = new DOMValidateContext(key, signatures.item(0));
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		// validate returns false on a digest or signature mismatch instead of throwing, so the
		// result is turned into an exception here.
		if (!signature.validate(context)) {
			throw new SignatureException("Invalid XML signature.");
		}
	}

	/**
	 * A namespace-aware copy of the element as the root of its own document, so that the signature
	 * covers the element alone, wherever it sits.
	 */
	private static Element standalone(Element element) {
		return XmlHelper.parseXml(XmlHelper.convertToString(element));
	}

	private static Element findKeyValue(Element e) {
		// An element named RSAKeyValue in any letter case is used as is; otherwise the first
		// descendant with exactly that name is used.
		if (e != null && e.getNodeName().equalsIgnoreCase("RSAKeyValue")) {
			return e;
		}
		// A null element falls through to the not-found error instead of a NullPointerException.
		NodeList list = (e == null) ? null : e.getElementsByTagName("RSAKeyValue");
		if (list == null || list.getLength() == 0) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("RSAKeyValue element not found."));
		}
		return (Element) list.item(0);
	}

	private static String encode(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// toByteArray gives two's complement and adds a leading zero byte when the top bit is set;
		// e.g. 255 gives [0x00, 0xFF], trimmed to [0xFF], which encodes as "/w==". The single zero
		// byte of the value 0 is kept.
		if (bytes.length > 1 && bytes[0] == 0) {
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static BigInteger decode(Element e, String name) {
		// Signum 1 reads the bytes as unsigned, which undoes the trim in encode; an absent child
		// gives "", an empty array, and so zero.
		return new BigInteger(1, Base64.getMimeDecoder().decode(XmlUtil.getElementText(e, name).trim()));
	}
}
