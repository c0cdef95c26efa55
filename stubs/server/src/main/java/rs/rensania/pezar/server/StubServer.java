/*
 * Stand-in for the business server the client talks to (not served by any registry): a small Spring Boot
 * application, in memory, seeded from the data files under resources/server.
 */
package rs.rensania.pezar.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Started inside the client's test JVM too, where spring-security, spring-security-oauth2 and
 * spring-hateoas 0.25 are on the classpath: their auto-configurations stay off, so the server
 * starts the same either way. HAL is written by hand (see Hal).
 */
@SpringBootApplication(excludeName = {
		"org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration",
		"org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration",
		"org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration",
		"org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2ClientAutoConfiguration",
		"org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfiguration",
		"org.springframework.boot.autoconfigure.hateoas.HypermediaAutoConfiguration" })
public class StubServer implements WebMvcConfigurer {

	@Autowired
	private AuthController auth;

	public static void main(String[] args) {
		SpringApplication.run(StubServer.class, args);
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(auth).addPathPatterns("/core/**", "/account/**", "/ui-descriptors/**");
	}

	/**
	 * Every resident's stylesheets, logo and message bundle are served from one folder.
	 */
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/residents/default/resources/**").addResourceLocations("classpath:/server/resources/");
	}

	/**
	 * Answers JSON whatever the Accept header lists (the client's RestTemplate may list XML first).
	 */
	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
		configurer.ignoreAcceptHeader(true).defaultContentType(MediaType.APPLICATION_JSON);
	}
}
