/*
 * Holds the active server, the selected resident id and year, and the list of residents the user
 * may pick from. setActiveServer must run before setTenant, because setTenant reads the server's
 * locale when it pushes resident, year and language as trailing parameters onto the REST client.
 * Both setters announce changes on the event bus, and setTenant does so only when the resident or
 * year actually differs. getActiveResident looks up the stored id in the resident list, so it
 * needs setResidents to have supplied a matching entry.
 */
package rs.rensania.pezar.context;

import com.google.common.eventbus.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commons.constant.TenantParams;
import rs.rensania.pezar.context.data.Server;
import rs.rensania.pezar.event.ServerChanged;
import rs.rensania.pezar.event.TenantChanged;

/**
 * Current tenant (Resident and year)
 *
 */
public class TenantContext {
  private static Logger logger = LoggerFactory.getLogger(TenantContext.class);

  @Autowired
  private EventBus eventBus;
  @Autowired
  private RestClient client;
  @Autowired
  private DataRestContext datarestContext;

  /**
   * Null until setTenant runs, and null again after reset.
   */
  private String residentId;
  private String year;

  /**
   * List of available residents
   */
  private ObservableList<Resident> residents = FXCollections.observableArrayList();

  /**
   * Current active server
   */
  private Server server;

  public String getActiveYear() {
    return year;
  }

  /**
   * Set current residentId and year at once. If both are changed, one event will be fired
   */
  public void setTenant(String residentId, String year) {
    // Both arguments must be non-null because equals is called on them. Passing the current pair
    // does nothing, so no event is posted and the client is not updated.
    if (!residentId.equals(this.residentId) || !year.equals(this.year)) {
      TenantChanged tenant = new TenantChanged(residentId, year);
      // The previous pair is captured before the fields are overwritten so that listeners can
      // compare old and new values; after reset it holds nulls.
      tenant.setOldValue(new TenantChanged(this.residentId, this.year));
      logger.info("Tenant changed: " + tenant.toString());
      if (!residentId.equals(this.residentId)) {
        this.residentId = residentId;
        tenant.setResidentId(residentId);
        tenant.setYear(year);
      }
      if (!year.equals(this.year)) {
        this.year = year;
        tenant.setYear(year);
      }
      // Trailing parameters are set only on a real change, and reset does not remove them.
      client.putTrailingParam(TenantParams.RESIDENT, tenant.getResidentId());
      client.putTrailingParam(TenantParams.YEAR, tenant.getYear());
      client.putTrailingParam("lang", server.getLocale());
      eventBus.post(tenant);
    }
  }

  /**
   * Clears only the id and year, so the next setTenant always counts as a change. No event is
   * posted and the client's parameters stay as they were.
   */
  public void reset() {
    this.residentId = null;
    this.year = null;
  }
  /**
   * Sets residents
   */
  public void setResidents(Collection<Resident> residents) {
    // The same observable list instance is refilled, so bound views and listeners stay attached.
    this.residents.clear();
    this.residents.setAll(residents);
  }

  /**
   * Returns list of available residents
   */
  public ObservableList<Resident> getResidents() {
    return residents;
  }

  /**
   * Returns active resident
   */
  public Optional<Resident> getActiveResident() {
    // Empty when no tenant is set or when no listed resident has the stored id.
    return residents.stream().filter(resident -> resident.getResidentId().equals(residentId)).findFirst();
  }

  /**
   * Sets the active server and initializes the data rest context with its url
   */
  public void setActiveServer(Server server) {
    // The server is stored before its URL is parsed, so it stays set even if this method then
    // throws.
    this.server = server;
    try {
      datarestContext.init(new URI(server.getUrl()), "core");
    } catch (URISyntaxException e) {
      logger.error("Could not set base URI", e);
      throw new IllegalArgumentException(e);
    }
    logger.info("Server changed: " + server.toString());
    eventBus.post(new ServerChanged(server));
  }

  /**
   * Returns active server
   */
  public Optional<Server> getActiveServer() {
    return Optional.ofNullable(server);
  }
}
