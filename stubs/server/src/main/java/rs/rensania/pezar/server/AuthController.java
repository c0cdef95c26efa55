/*
 * Stand-in for the business server the client talks to: the OAuth2 password grant at /oauth/token and
 * the bearer check on every protected request.
 */
package rs.rensania.pezar.server;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerInterceptor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Tokens live in memory and do not expire. A valid token puts the signed-in user (its JSON) into the
 * request attribute "user".
 */
@RestController
public class AuthController implements HandlerInterceptor {

	@Autowired
	private Store store;

	@PostMapping("/oauth/token")
	public ResponseEntity<JsonNode> token(@RequestParam("grant_type") String grantType,
			@RequestParam(required = false) String username, @RequestParam(required = false) String password,
			@RequestParam(required = false) String scope) {
		if (!"password".equals(grantType)) {
			return oauthError("unsupported_grant_type", "Unsupported grant type: " + grantType);
		}
		ObjectNode user = username == null ? null : store.user(username);
		if (user == null || !Hal.text(user, "password").equals(password)) {
			return oauthError("invalid_grant", "Bad credentials");
		}
		if (!user.path("enabled").asBoolean()) {
			return oauthError("invalid_grant", "User is disabled");
		}
		String token = UUID.randomUUID().toString();
		store.tokens.put(token, username);
		// The expires_in value is fixed and never enforced: preHandle accepts a token for as long
		// as store.tokens holds it and its user stays enabled. This differs from the OAuth2
		// standard, where expires_in announces the token's lifetime in seconds.
		ObjectNode body = Hal.nodes.objectNode()
				.put("access_token", token)
				.put("token_type", "bearer")
				.put("expires_in", 43199)
				.put("scope", scope == null ? "user.control data.write data.read" : scope);
		return Hal.json(body);
	}

	private ResponseEntity<JsonNode> oauthError(String error, String description) {
		ObjectNode body = Hal.nodes.objectNode().put("error", error).put("error_description", description);
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON).body(body);
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String authorization = request.getHeader(HttpHeaders.AUTHORIZATION);
		String username = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
				? store.tokens.get(authorization.substring(7).trim()) : null;
		ObjectNode user = username == null ? null : store.user(username);
		if (user == null || !user.path("enabled").asBoolean()) {
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
			response.setHeader(HttpHeaders.WWW_AUTHENTICATE, "Bearer error=\"invalid_token\"");
			response.setContentType(MediaType.APPLICATION_JSON_VALUE);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write("{\"error\":\"unauthorized\",\"messages\":[\"Full authentication is required to access this resource\"]}");
			return false;
		}
		request.setAttribute("user", user);
		return true;
	}
}
