package ischool.dsa.utility;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.security.passport.certificate.DSCertProviderFactory;
import ischool.dsa.security.passport.handler.PassportHandlerFactory;
import ischool.dsa.server.Server;

import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Passport checks; each throws DSAServerException (CredentialInvalid) when the passport fails.
 */
public class PassportHelper {

	/**
	 * Scope must be empty or this contract's name; Applicant must be one of the issuer element's
	 * Applicant children, any applicant when none is listed.
	 */
	public static void validScopeAndApplicant(IContract contract, DSAPassport passport, Element issuerElement) {
		String scope = passport.getScope();
		if (!scope.isEmpty() && !scope.equals(contract.getName()))
			throw new DSAServerException(DSStatus.CredentialInvalid("Passport scope is not this contract : " + scope));

		List<Element> applicants = XmlUtil.selectElements(issuerElement, "Applicant");
		if (applicants.isEmpty())
			return;
		for (Element applicant : applicants) {
			// Listed applicants are trimmed before the compare; the passport's applicant is
			// compared as given and case-sensitively.
			if (applicant.getTextContent().trim().equals(passport.getApplicant()))
				return;
		}
		throw new DSAServerException(DSStatus.CredentialInvalid("Passport applicant is not authorized : " + passport.getApplicant()));
	}

	/**
	 * The signature of a passport of an external issuer, with the issuer's public key.
	 */
	public static void validSignature(DSAPassport passport, Element issuerElement) {
		checkSignature(passport, DSCertProviderFactory.createInstance(issuerElement).getPublicKey());
	}

	/**
	 * The signature of a passport issued by this DSA, with the contract's own key pair.
	 */
	public static void validLocalSignature(IContract contract, DSAPassport passport, Element issuerElement) {
		// The key pair is looked up by application and contract name; issuerElement is not read
		// here.
		PublicKey key = Server.getServerHandler().getContractKeyPair(contract.getApplicationName(), contract.getName()).getPublic();
		checkSignature(passport, key);
	}

	private static void checkSignature(DSAPassport passport, PublicKey key) {
		try {
			// The passport version picks the handler. Any exception from creating it or checking
			// is reported as one "Invalid passport signature." status with the original as cause.
			PassportHandlerFactory.createInstance(passport.getVersion()).validSignature(key, passport.getElement());
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.CredentialInvalid("Invalid passport signature."), ex);
		}
	}

	public static void validExpire(DSAPassport passport) {
		Date expire;
		try {
			// ExpireTime must match DSAPassport.TIME_FORMAT. SimpleDateFormat parses leniently,
			// ignores trailing text, and uses the default time zone unless the format carries one.
			expire = new SimpleDateFormat(DSAPassport.TIME_FORMAT).parse(passport.getExpireTime());
		} catch (ParseException ex) {
			throw new DSAServerException(DSStatus.CredentialInvalid("Invalid passport ExpireTime."), ex);
		}
		// A passport is still valid at the exact expire instant and fails only once that time has
		// passed.
		if (expire.before(new Date()))
			throw new DSAServerException(DSStatus.CredentialInvalid("Passport expired."));
	}
}
