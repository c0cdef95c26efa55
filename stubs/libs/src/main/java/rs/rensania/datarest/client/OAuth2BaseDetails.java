/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client;

import org.springframework.security.oauth2.client.resource.BaseOAuth2ProtectedResourceDetails;

/**
 * Client details of the password grant. The access token URI may be relative to the server base.
 */
public class OAuth2BaseDetails extends BaseOAuth2ProtectedResourceDetails {
}
