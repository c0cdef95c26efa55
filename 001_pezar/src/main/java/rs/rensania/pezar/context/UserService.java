package rs.rensania.pezar.context;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.beans.Role;
import rs.rensania.pezar.beans.User;

/**
 * Handle user information and roles
 *
 */
public class UserService {
  @Autowired
  private TenantContext tenantContext;
  @Autowired
  private RestClient client;

  /**
   * Logged username
   */
  private String username;
  /**
   * Logged user info
   */
  private User userInfo;
  /**
   * List of roles
   */
  private List<Role> roles;

  /**
   * Loads user info and roles into memory
   */
  public void refreshUserData(String username) {
    // The role queries below require this to have run first, because roles stays null until then.
    User user = client.getSingle(client.pathBuilder().root().slash("users").slash(username).get(), User.class);
    this.username = username;
    setUser(user);
  }

  /**
   * Set user and its roles
   */
  private void setUser(User user) {
    userInfo = user;
    Resources<Role> resources = client.getResources(user.getLink("roles"), Role.class);
    roles = resources.getContent().stream().map(resource -> resource).collect(Collectors.toList());
  }

  /**
   * Get role for current tenant
   */
  public Role getActiveRole() {
    if (isSuperUser()) {
      // A superuser gets the first role in the list, which need not be the superuser role.
      return roles.get(0);
    }
    // Requires an active resident and a role for it; otherwise get() throws
    // NoSuchElementException.
    return roles.stream().filter(role -> role.getResidentId().equals(tenantContext.getActiveResident().get().getResidentId())).findFirst().get();
  }

  /**
   * Returns logged username
   */
  public String getUsername() {
    return username;
  }

  /**
   * Returns logged user info
   */
  public User getLoggedUser() {
    return userInfo;
  }

  /**
   * Returns true if superuser
   */
  public boolean isSuperUser() {
    return roles.stream().filter(role -> role.getLevel().equals("ROLE_SUPERUSER")).findFirst().isPresent();
  }

  /**
   * Returns true if admin of the active resident
   */
  public boolean isAdmin() {
    return roles.stream()
      .filter(role -> role.getLevel().equals("ROLE_ADMIN") && role.getResidentId().equals(tenantContext.getActiveResident().get().getResidentId())).findFirst().isPresent();
  }
}
