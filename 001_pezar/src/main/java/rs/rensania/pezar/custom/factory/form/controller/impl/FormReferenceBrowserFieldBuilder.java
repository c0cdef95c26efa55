/*
 * Builds the "reference" field shown as a browser, used when the display format contains
 * "browser". The ReferenceBrowserField is given the injected UI commands, the REST client and the
 * descriptor. Its value is two-way bound to the form's string property.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.ReferenceBrowserField;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormReferenceBrowserFieldBuilder implements FormFieldControllerBuilder {

  @Autowired
  private UICommands uiCommands;

  @Autowired
  private RestClient restClient;


  @Override
  public List<FormFieldControllerBuilder> getChildern() {
    return null;
  }

  @Override
  public boolean supportsType(String type) {
    return "reference".equals(type);
  }

  @Override
  public boolean suppportsDisplayFormat(String format) {
    // A null display format never selects this builder.
    if (format == null)
      return false;

    // A format containing both "browser" and "code" is accepted by both the browser and the code
    // builder.
    return format.contains("browser");
  }

  @Override
  public FormFieldController createControl(EFormFieldDescriptor desc) {
    ReferenceBrowserField rf = new ReferenceBrowserField(uiCommands, restClient, desc);
    FormFieldController controller = new FormFieldController(rf);

    controller.setBind(prop -> {
      // The field takes the property's value first, because bindBidirectional then copies the
      // field's value into the property and would otherwise overwrite it.
      rf.setValue(prop.get());
      prop.bindBidirectional(rf.valueProperty());
    });

    controller.setUnBind(prop -> {
      // Unbinding leaves both values as they are; only the link is removed.
      prop.unbindBidirectional(rf.valueProperty());
    });

    return controller;
  }
}
