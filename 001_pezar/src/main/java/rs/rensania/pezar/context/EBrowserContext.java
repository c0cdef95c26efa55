/*
 * Caches browser view pairs and browser descriptors by browser id, so they are not rebuilt or
 * reread. getBrowserDescriptor serves a cached descriptor, or asks UIDescriptorReader and caches
 * the descriptor when it arrives. Three event-bus subscribers clear both caches on tenant change,
 * model change and logout, so the next request loads fresh data.
 */
package rs.rensania.pezar.context;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.fxml.FXMLValuePair;
import rs.rensania.pezar.browser.EBrowser;
import rs.rensania.pezar.commons.message.ModelChangedNotification;
import rs.rensania.pezar.event.TenantChanged;
import rs.rensania.pezar.event.UserLoggedOut;
import rs.rensania.pezar.rest.UIDescriptorReader;

public class EBrowserContext {

    @Autowired
    private UIDescriptorReader descReader;

    /**
     * A WeakHashMap, so an entry can disappear once its key string is no longer strongly
     * referenced elsewhere. A null from getBrowser means the caller has to build the browser
     * again.
     */
    private Map<String, FXMLValuePair<?, ? extends EBrowser>> browsers = new WeakHashMap<>();
    private Map<String, EBrowserDescriptor> descriptors = new HashMap<>();

    public FXMLValuePair<?, ? extends EBrowser> getBrowser(String browserId) {
        return browsers.get(browserId);
    }

    public void putBrowser(String browserId, FXMLValuePair<?, ? extends EBrowser> pair) {
        browsers.put(browserId, pair);
    }

    /**
     * The result goes to the consumer instead of being returned. On a cache miss, the consumer
     * runs when the reader delivers, and two misses for the same id before the first delivery both
     * read.
     */
    public void getBrowserDescriptor(String browserId, Consumer<EBrowserDescriptor> desc) {
        if (descriptors.containsKey(browserId)) {
            desc.accept(descriptors.get(browserId));
        } else {
            descReader.readBrowserDescriptorForBrowserId(browserId, descriptor -> {
                descriptors.put(browserId, descriptor);
                desc.accept(descriptor);
            });
        }
    }

    @Subscribe
    private void tenantChanged(TenantChanged event) {
        resetContext();
    }

    @Subscribe
    private void modelChanged(ModelChangedNotification notif) {
        resetContext();
    }

    @Subscribe
    private void userLoggedOut(UserLoggedOut event) {
        resetContext();
    }

    /**
     * Both caches are cleared together, so no browser outlives the descriptor it was built from.
     */
    private void resetContext() {
        browsers.clear();
        descriptors.clear();
    }

}
