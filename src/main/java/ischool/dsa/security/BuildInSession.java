package ischool.dsa.security;

import ischool.dsa.sharedservices.uds.auth.SessionAuthenticator;

/**
 * Session auth: the user stored under the token's SessionID, as for UDS contracts.
 */
public class BuildInSession extends SessionAuthenticator {
}
