/*
 * Caches server parameters. loadParameters fetches the parameters link of the core resource in a
 * task, keeps the Parameters object and builds a map from name to typed value. The typed getters
 * read the cached list, fall back to defaults, and need a completed load. saveParameters replaces
 * the cached list's contents and sends an update.
 */
package rs.rensania.pezar.context;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resource;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.context.data.Parameters;
import rs.rensania.task.TaskFactory;

public class ParameterService {

  @Autowired
  private TaskFactory taskFactory;
  @Autowired
  private RestClient client;
  @Autowired
  private Logger logger;
  
  private Parameters parameters;
  private Map<String, Object> parameterMap;

  public void loadParameters() {

    taskFactory
        .createTask(() -> {
          Resource<?> root = client.getResource(client.pathBuilder().base().slash("core").get());
          return client.getSingle(root.getLink("parameters"), Parameters.class);
        }).whenDone(params -> {
          this.parameters = params;
          createMap(params);
          logger.debug("Parameters loaded successfully");
        }).execute();
  }
  
  /**
   * The descriptor type picks the parser: boolean, integer or decimal, and a string for any other
   * type. A non-numeric value of an integer or decimal parameter makes the parse throw.
   */
  private void createMap(Parameters params) {
    parameterMap = new HashMap<>();
    params.getParameters().forEach(param -> {
      String name = param.getName();
      Object value = null;
      switch (param.getDescriptor().getType()) {
        case "boolean":
          value = getBoolean(name);
          break;
        case "integer":
          value = getInteger(name);
          break;
        case "decimal":
          value = getDecimal(name);
          break;
        default:
          value = getString(name);
      }
      parameterMap.put(name, value);
    });
  }
  
  public void saveParameters(List<Parameters.Parameter> params, Runnable onSucess) {
    taskFactory
      .createTask(() -> {
        // Changes the cached Parameters before the update is sent, so the local copy already holds
        // the new list when update runs.
        parameters.getParameters().clear();
        parameters.getParameters().addAll(params);
        client.update(parameters);
        return null;
      }).whenDone(done -> {
        onSucess.run();
      }).execute();
  }

  private List<Parameters.Parameter> getParameters() {
    if (parameters == null) {
      logger.error("Parameters haven't been loaded yet");
    }
    // Needs loadParameters to have completed; until then parameters is null here.
    return this.parameters.getParameters();
  }

  private Optional<Parameters.Parameter> getParameter(String name) {
    // With duplicate names, any one of them may be returned.
    return getParameters().stream().filter(p -> p.getName().equals(name)).findAny();
  }

  public String getString(String name, String defaultValue) {
    Optional<Parameters.Parameter> param = getParameter(name);
    // The default is used only when no parameter has that name; a parameter that exists with a
    // null value returns null.
    return param.isPresent() ? param.get().getValue() : defaultValue;
  }

  public String getString(String name) {
    return getString(name, null);
  }

  public Boolean getBoolean(String name, boolean defaultValue) {
    // Only "true", in any case, gives true; e.g. "yes" gives false.
    return Boolean.valueOf(getString(name, String.valueOf(defaultValue)));
  }

  public Boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public Integer getInteger(String name, int defaultValue) {
    // A value that is not an integer, e.g. "1.5", throws NumberFormatException.
    return Integer.valueOf(getString(name, String.valueOf(defaultValue)));
  }

  public Integer getInteger(String name) {
    return getInteger(name, 0);
  }

  public int getInt(String name, int defaultValue) {
    // Unboxes the Integer from getInteger.
    return getInteger(name, defaultValue);
  }

  public int getInt(String name) {
    return getInt(name, 0);
  }

  public BigDecimal getDecimal(String name, BigDecimal defaultValue) {
    // The default is needed as a string for the fallback, so null is rejected.
    if (defaultValue == null) {
      throw new IllegalArgumentException("Default value can't be null");
    }
    return new BigDecimal(getString(name, defaultValue.toString()));
  }

  public BigDecimal getDecimal(String name) {
    return getDecimal(name, BigDecimal.ZERO);
  }
  
  /**
   * Null until the first load completes.
   */
  public Map<String, Object> getParameterMap() {
    return parameterMap;
  }

}
