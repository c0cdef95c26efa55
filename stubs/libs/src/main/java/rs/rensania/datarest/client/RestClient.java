/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.util.UriUtils;

import rs.rensania.datarest.client.parametrizedType.ResponseType;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.task.ExceptionHandler;

/**
 * Blocking HAL reads and writes against the server of the DataRestContext, through the RestTemplate
 * of the RestContext. Every request gets the trailing parameters. Reads of a single object give
 * null for a missing link or a resource that is not found.
 */
public class RestClient {

	private static Logger logger = LoggerFactory.getLogger(RestClient.class);

	/**
	 * Entities read from the server reach the client through this.
	 */
	private static RestClient instance;

	@Autowired
	private RestContext restContext;
	@Autowired
	private DataRestContext dataRestContext;
	@Autowired(required = false)
	private ExceptionHandler exceptionHandler;

	private volatile Params trailingParams = new Params();

	private final HttpClient httpClient = new HttpClient();

	public RestClient() {
		instance = this;
	}

	static RestClient getInstance() {
		return instance;
	}

	public <T> Resources<T> getResources(String url, Class<T> type) {
		return get(url, typeOf(Resources.class, type));
	}

	public <T> Resources<T> getResources(Link link, Class<T> type) {
		return getResources(link.getHref(), type);
	}

	public <T> Resources<T> getResources(Link link, Class<T> type, Params params) {
		return getResources(params.appendTo(link.getHref()), type);
	}

	public <T> PagedResources<T> getPagedResources(String url, Class<T> type) {
		return get(url, typeOf(PagedResources.class, type));
	}

	public <T> T getSingle(String url, Class<T> type) {
		return getObject(url, type, null);
	}

	public <T> T getSingle(Link link, Class<T> type) {
		return link == null ? null : getSingle(link.getHref(), type);
	}

	public Resource<ResourceEntity> getResource(String url) {
		ResourceEntity entity = getSingle(url, ResourceEntity.class);
		return entity == null ? null : new Resource<>(entity, entity.getLinks());
	}

	public Resource<ResourceEntity> getResource(Link link) {
		return getResource(link.getHref());
	}

	public <T> List<T> getList(String url, Class<T> type) {
		return get(url, typeOf(List.class, type));
	}

	public <T> List<T> getList(Link link, Class<T> type) {
		return getList(link.getHref(), type);
	}

	public <T> T getObject(String url, Class<T> type, Params params) {
		try {
			return getHttpClient().get(params == null ? url : params.appendTo(url), type).getBody();
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND)
				return null;
			throw e;
		}
	}

	public <R> R getCollection(Link link, ResponseType<R> type) {
		return get(link.getHref(), type.getType());
	}

	/**
	 * Puts the entity to its self link and gives the entity the server answers with.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ResourceEntity> T update(T entity) {
		return (T) getTemplate().exchange(uri(entity.getId().getHref()), HttpMethod.PUT, body(entity), entity.getClass()).getBody();
	}

	/**
	 * Sets a query parameter that every later request carries.
	 */
	public synchronized void putTrailingParam(String name, String value) {
		Params params = new Params();
		trailingParams.asMap().forEach(params::param);
		trailingParams = params.param(name, value);
	}

	/**
	 * Makes a request URL of a HAL href: drops its URI template and adds the trailing parameters.
	 */
	public String expand(String href) {
		return trailingParams.appendTo(href);
	}

	public PathBuilder pathBuilder() {
		return new PathBuilder();
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Hands a failure of a background read or write to the ExceptionHandler bean. Server errors
	 * are left out when a ResponseErrorHandler bean is set: that one has reported them already.
	 */
	public void handleException(Throwable throwable) {
		if (restContext.hasErrorHandler() && (throwable instanceof HttpServerErrorException || throwable instanceof UnknownHttpStatusCodeException))
			return;
		if (exceptionHandler != null)
			exceptionHandler.handle(throwable);
		else
			logger.error(throwable.getMessage(), throwable);
	}

	private <T> T get(String url, ParameterizedTypeReference<T> type) {
		return getTemplate().exchange(uri(url), HttpMethod.GET, null, type).getBody();
	}

	private RestTemplate getTemplate() {
		return restContext.getTemplate();
	}

	private URI uri(String url) {
		return URI.create(expand(url));
	}

	private static HttpEntity<Object> body(Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return new HttpEntity<>(body, headers);
	}

	private static <T> ParameterizedTypeReference<T> typeOf(Class<?> type, Class<?> argument) {
		return ParameterizedTypeReference.forType(ResolvableType.forClassWithGenerics(type, argument).getType());
	}

	/**
	 * Builds a URL from the base or the data REST root of the server.
	 */
	public class PathBuilder {

		private String path = "";
		private final Params params = new Params();

		public PathBuilder base() {
			path = dataRestContext.getBase();
			return this;
		}

		public PathBuilder root() {
			path = dataRestContext.getRoot();
			return this;
		}

		/**
		 * Adds path segments; the text may hold several, separated by "/".
		 */
		public PathBuilder slash(String segments) {
			for (String segment : segments.split("/"))
				if (!segment.isEmpty())
					path += "/" + UriUtils.encodePathSegment(segment, StandardCharsets.UTF_8);
			return this;
		}

		public PathBuilder param(String name, String value) {
			params.param(name, value);
			return this;
		}

		public String get() {
			return params.appendTo(path);
		}
	}

	/**
	 * Plain HTTP requests for bodies other than HAL resources.
	 */
	public class HttpClient {

		public <T> ResponseEntity<T> get(String url, Class<T> type) {
			return getTemplate().exchange(uri(url), HttpMethod.GET, null, type);
		}

		public void put(String url, Object body) {
			getTemplate().exchange(uri(url), HttpMethod.PUT, body(body), Void.class);
		}

		public <T> ResponseEntity<T> post(String url, Object body, Class<T> type) {
			return getTemplate().exchange(uri(url), HttpMethod.POST, body(body), type);
		}

		public void delete(String url) {
			getTemplate().exchange(uri(url), HttpMethod.DELETE, null, Void.class);
		}
	}
}
