/*
 * Supplies the message bundle and locale used by the FXML builders. It starts with the classpath
 * bundle locale/messages for the JVM default locale. Whenever the tenant context's active server
 * URL differs from the last one seen, it reloads messages for that server's locale from the active
 * resident's "locales" link plus any module locations. getMessage formats a bundle string with
 * MessageFormat and returns an empty string rather than throwing.
 */
package rs.rensania.pezar.fxml.factory;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Resources;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.fxml.factory.resources.CombinedResourceBundle;

public class LocaleContextImpl implements LocaleContext {
    private static Logger logger =  LoggerFactory.getLogger(LocaleContextImpl.class);
    private ResourceBundle resources;
    private Locale locale;
    private TenantContext tenantCtx;
    /**
     * Server URL the current bundle was loaded for; its initial value differs from any real server
     * URL, so the first active server triggers a load.
     */
    private String baseUri = "";
    /**
     * Extra bundle locations set by setModuleMessageLocations, each ending in "/"; null until that
     * is called.
     */
    private List<URL> moduleMessages;

    public LocaleContextImpl() {
        locale = Locale.getDefault();
        resources = ResourceBundle.getBundle("locale/messages", locale);
    }

    @Override
    public ResourceBundle getResources() {
        // Reloads lazily on read, and only when a tenant context is set, a server is active and
        // its URL has changed. Example: switching from server A to B reloads once, and later calls
        // while B stays active return the cached bundle.
        if (tenantCtx != null && tenantCtx.getActiveServer().isPresent()
                && !baseUri.equals(tenantCtx.getActiveServer().get().getUrl())) {

            baseUri = tenantCtx.getActiveServer().get().getUrl();
            loadResources();
        }
        return resources;
    }

    /**
     * Expects tenantCtx and an active server to be present, since get() is called without a check.
     * Without an active resident or a "locales" link, the locale still changes but resources stay
     * as before.
     */
    private void loadResources() {
        locale = new Locale(tenantCtx.getActiveServer().get().getLocale());
        // Changes the JVM-wide default locale, which affects every later default-locale lookup in
        // the process.
        Locale.setDefault(locale);
        tenantCtx.getActiveResident().ifPresent((resident -> {
            if (resident.hasLink("locales")) {
                Resources<Resident.Resource> locales = resident.getRelatedResources("locales", Resident.Resource.class);

                try {
                    // The trailing slash makes URLClassLoader treat the location as a directory
                    // rather than a jar.
                    URL url = new URL(locales.getLink("messages").getHref() + "/");

                    List<URL> urls = new ArrayList<>();
                    urls.add(url);

                    if(moduleMessages != null) {
                        urls.addAll(moduleMessages);
                    }

                    logger.debug("Loading resource bundle from {}", urls.stream().map(URL::toExternalForm).collect(Collectors.joining(", ")));

                    List<ResourceBundle> bundles = new ArrayList<>();
                    for (URL u: urls) {
                        // Each location gets its own class loader, so every bundle is resolved
                        // from that location alone using base name messages and the server locale.
                        // A location without such a bundle throws MissingResourceException, which
                        // is not caught here.
                        ResourceBundle bundle = ResourceBundle.getBundle("messages", locale, new URLClassLoader(new URL[] {u}));
                        bundles.add(bundle);
                    }

                    // The resident's bundle comes first in the list, followed by the module
                    // bundles in the order they were given.
                    CombinedResourceBundle bundle = new CombinedResourceBundle(bundles);
                    bundle.load();

                    resources = bundle;

                } catch (MalformedURLException e) {
                    // On a malformed URL the previous resources stay in use.
                    logger.error("Error while loading messages", e);
                }
            }
        }));
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getMessage(String key, Object... args) {
        // A missing key or a bad pattern is logged and turned into an empty string. Example:
        // "Saved {0} rows" with argument 3 gives "Saved 3 rows".
        try {
            String message = this.getResources().getString(key);
            return MessageFormat.format(message, args);
        } catch (Exception e) {
            logger.error("Error while getting the message [ key = {}, error = {} ]", key, e.getMessage());
            return "";
        }
    }

    public void setTenantContext(TenantContext tenantCtx) {
        this.tenantCtx = tenantCtx;
    }

    public void setModuleMessageLocations(List<String> locations) {
        if (locations == null) {
            return;
        }

        // Adds a trailing slash where one is missing; malformed locations are logged, mapped to
        // null and then filtered out, so only valid URLs remain.
        moduleMessages = locations.stream().map((location) -> {
            try {
                return new URL(location.endsWith("/") ? location : location + "/");
            } catch (MalformedURLException e) {
                logger.error("Message location error", e);
            }
            return null;
        }).filter(location -> location != null).collect(Collectors.toList());

        // Loads at once instead of waiting for a server change; a null list returns early and
        // keeps the earlier module locations.
        loadResources();
    }
}
