/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.HandlerInstantiator;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.MediaTypes;
import org.springframework.hateoas.hal.HalConfiguration;
import org.springframework.hateoas.hal.Jackson2HalModule;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.oauth2.client.DefaultOAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordResourceDetails;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.datarest.context.RestTemplateConfigurator;

/**
 * Holds the RestTemplate of the client: an anonymous one until login, then one that signs every
 * request with the access token of the password grant.
 */
public class RestContext {

	@Autowired
	private DataRestContext dataRestContext;
	@Autowired
	private OAuth2BaseDetails details;
	@Autowired(required = false)
	private RestTemplateConfigurator configurator;
	@Autowired(required = false)
	private ResponseErrorHandler errorHandler;

	private final ObjectMapper mapper = new ObjectMapper();

	private RestTemplate template;

	public RestContext() {
		mapper.registerModule(new Jackson2HalModule());
		// Jackson2HalModule.HalHandlerInstantiator needs a RelProvider, which needs spring-plugin-core;
		// only the links serializer needs more than a default constructor here.
		mapper.setHandlerInstantiator(new HandlerInstantiator() {
			@Override
			public JsonSerializer<?> serializerInstance(SerializationConfig config, Annotated annotated, Class<?> serializerClass) {
				return serializerClass == Jackson2HalModule.HalLinkListSerializer.class
						? new Jackson2HalModule.HalLinkListSerializer(null, null, null, new HalConfiguration()) : null;
			}

			@Override
			public JsonDeserializer<?> deserializerInstance(DeserializationConfig config, Annotated annotated, Class<?> deserializerClass) {
				return null;
			}

			@Override
			public KeyDeserializer keyDeserializerInstance(DeserializationConfig config, Annotated annotated, Class<?> keyDeserializerClass) {
				return null;
			}

			@Override
			public TypeResolverBuilder<?> typeResolverBuilderInstance(MapperConfig<?> config, Annotated annotated, Class<?> builderClass) {
				return null;
			}

			@Override
			public TypeIdResolver typeIdResolverInstance(MapperConfig<?> config, Annotated annotated, Class<?> resolverClass) {
				return null;
			}
		});
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Obtains the access token at once, so rejected credentials throw OAuth2AccessDeniedException
	 * here.
	 */
	public void login(String username, String password) {
		ResourceOwnerPasswordResourceDetails resource = new ResourceOwnerPasswordResourceDetails();
		resource.setAccessTokenUri(dataRestContext.getBase() + details.getAccessTokenUri());
		resource.setClientId(details.getClientId());
		resource.setClientSecret(details.getClientSecret());
		resource.setGrantType(details.getGrantType());
		resource.setScope(details.getScope());
		resource.setUsername(username);
		resource.setPassword(password);

		OAuth2RestTemplate oauthTemplate = new OAuth2RestTemplate(resource, new DefaultOAuth2ClientContext());
		oauthTemplate.setAccessTokenProvider(new ResourceOwnerPasswordAccessTokenProvider());
		configure(oauthTemplate);
		oauthTemplate.getAccessToken();
		template = oauthTemplate;
	}

	/**
	 * Signs out: later requests are anonymous again.
	 */
	public void resetTemplate() {
		template = null;
	}

	public RestTemplate getTemplate() {
		if (template == null)
			template = configure(new RestTemplate());
		return template;
	}

	boolean hasErrorHandler() {
		return errorHandler != null;
	}

	private <R extends RestTemplate> R configure(R restTemplate) {
		MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter(mapper);
		jsonConverter.setSupportedMediaTypes(Arrays.asList(MediaTypes.HAL_JSON, MediaType.APPLICATION_JSON, new MediaType("application", "*+json")));
		restTemplate.setMessageConverters(Arrays.asList(new ByteArrayHttpMessageConverter(), new StringHttpMessageConverter(), jsonConverter));
		if (errorHandler != null)
			restTemplate.setErrorHandler(errorHandler);
		if (configurator != null)
			configurator.configure(restTemplate);
		return restTemplate;
	}
}
