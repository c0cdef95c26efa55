/*
 * Builds a small Spring context holding the event bus, the REST client beans and TenantContext,
 * then drives setTenant directly, with no UI. The test registers itself on the bus, and each
 * TenantChanged event is collected in events. That lets it check which part changed, the old value
 * and how many events were posted. After each change, RestClient.expand shows the db, yr and lang
 * parameters added to a URL; lang comes from the active server.
 */
package rs.rensania.pezar.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.context.data.Server;
import rs.rensania.pezar.event.TenantChanged;

public class TenantContextTest {

	/**
	 * Guava's EventBus delivers on the posting thread, so each event is in the list as soon as
	 * setTenant returns.
	 */
	private final List<TenantChanged> events = new ArrayList<>();

	@Subscribe
	public void tenantChanged(TenantChanged event) {
		events.add(event);
	}

	@Test
	public void setTenantPostsChangesOnlyAndPutsTheTrailingParams() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.registerBean(EventBus.class);
		context.registerBean(DataRestContext.class);
		context.registerBean(OAuth2BaseDetails.class);
		context.registerBean(RestContext.class);
		context.registerBean(RestClient.class);
		context.registerBean(TenantContext.class);
		context.refresh();
		// Registering this instance is what routes the posts to tenantChanged.
		context.getBean(EventBus.class).register(this);
		TenantContext tenant = context.getBean(TenantContext.class);
		RestClient client = context.getBean(RestClient.class);
		// The server's locale en becomes the lang parameter.
		tenant.setActiveServer(new Server("http://localhost:1", "Local", "en"));

		tenant.setTenant("alpha", "2025");
		// Setting the same tenant again posts nothing, so only one event is counted.
		tenant.setTenant("alpha", "2025");
		assertEquals(1, events.size());
		assertTrue(events.get(0).isResidentChanged() && events.get(0).isYearChanged());
		assertNull(events.get(0).getOldValue().getResidentId());
		assertEquals("http://localhost:1/x?db=alpha&yr=2025&lang=en", client.expand("http://localhost:1/x"));

		// Only the year changes here, so the event marks the year alone and keeps alpha as the
		// resident.
		tenant.setTenant("alpha", "2024");
		TenantChanged year = events.get(1);
		assertFalse(year.isResidentChanged());
		assertTrue(year.isYearChanged());
		assertEquals("alpha", year.getResidentId());
		assertEquals("2025", year.getOldValue().getYear());
		assertEquals("http://localhost:1/x?db=alpha&yr=2024&lang=en", client.expand("http://localhost:1/x"));

		tenant.setTenant("beta", "2024");
		assertTrue(events.get(2).isResidentChanged());
		assertEquals("alpha", events.get(2).getOldValue().getResidentId());
		assertEquals("http://localhost:1/x?db=beta&yr=2024&lang=en", client.expand("http://localhost:1/x"));

		Resident beta = new Resident();
		beta.setResidentId("beta");
		// With a resident list holding beta, the active resident resolves from the current tenant.
		tenant.setResidents(List.of(beta));
		assertTrue(tenant.getActiveResident().isPresent());
		// After a log out the next sign-in posts the same tenant again.
		tenant.reset();
		assertFalse(tenant.getActiveResident().isPresent());
		tenant.setTenant("beta", "2024");
		// The fourth event shows that reset forgot the last tenant, so beta 2024 is posted again
		// as a resident change.
		assertEquals(4, events.size());
		assertTrue(events.get(3).isResidentChanged());
		context.close();
	}
}
