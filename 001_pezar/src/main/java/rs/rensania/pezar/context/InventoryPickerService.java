/*
 * Finds an Inventory with a given discriminator and passes it to a consumer. The browser
 * descriptor for the "inventories" repository is read first, and its browser id is needed for the
 * picker. A REST task then fetches a page of matching inventories. A single match goes straight to
 * the consumer. Otherwise a dialog with a required EntityPicker lets the user choose one. Whether
 * chosen by picking or confirmed with OK after validation, the dialog value closes the dialog and
 * reaches the consumer.
 */
package rs.rensania.pezar.context;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.pezar.beans.Inventory;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.custom.picker.EntityPicker;
import rs.rensania.pezar.custom.picker.PickerFactory;
import rs.rensania.pezar.factory.ButtonFactory;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.fxml.factory.PFXButtonBuilder;
import rs.rensania.pezar.rest.UIDescriptorReader;

public class InventoryPickerService {

    @Autowired
    private PickerFactory factory;

    @Autowired
    private UICommands commands;

    @Autowired
    private ButtonFactory buttonFactory;

    @Autowired
    private RestTaskFactory restTaskFactory;

    @Autowired
    private UIDescriptorReader descReader;

    @Autowired
    private ControlsFactoryService cfs;

    public void getInventory(String discriminator, Consumer<Inventory> consumer) {
        descReader.readBrowserDescriptorForRepository("inventories", browser ->
                restTaskFactory.createTask(client -> {
                    // For example, discriminator "X" builds a path like
                    // base/core/inventories/search/discriminator with d=X as the query parameter.
                    String uri = client.pathBuilder()
                            .base()
                            .slash("core")
                            .slash("inventories")
                            .slash("search")
                            .slash("discriminator")
                            .param("d", discriminator)
                            .get();
                    return client.<Inventory>getPagedResources(uri, Inventory.class);
                })
                        .whenDone(page -> {
                            // Without paging metadata, the consumer is never called and no dialog
                            // is shown.
                            if (page.getMetadata() == null)
                                return;
                            // The total across all pages is checked, not the size of this page. A
                            // total of zero still opens the picker dialog.
                            if (page.getMetadata().getTotalElements() == 1L) {
                                page.getContent().stream().findFirst().ifPresent(inv -> consumer.accept(inv));
                            } else {
                                Button btnOk = buttonFactory.createButton(PFXButtonBuilder.PFXButtonType.Ok);
                                // The picker is tied to the browser descriptor read above, through
                                // its browser id.
                                EntityPicker<Inventory> picker = new EntityPicker<Inventory>(Inventory.class, String.format("browser[%s]", browser.getBrowserId()));
                                picker.setRequired(true);
                                picker.setName("inventory");
                                Node view = factory
                                        .createViewBuilder()
                                        .addPicker(picker)
                                        .buildView();
                                commands
                                        .showDialog(Inventory.class)
                                        .withTitle("%title.choose-inventory")
                                        .withContent(view)
                                        .withGraphic(GlyphFactory.createGlyph("f059", 38.0))
                                        .withWidth(500)
                                        .withHeight(100)
                                        .withButton(btnOk, dlg -> {
                                            // If validation fails (for example, no inventory
                                            // chosen in the required picker), the notification
                                            // from validateOnDemand is shown and the dialog stays
                                            // open.
                                            if (!cfs.validateOnDemand(dlg.getDialogPane()))
                                                return;
                                            dlg.setValue(picker.getValue());
                                        })
                                        .onOpened(dlg -> picker.onPicked(inventory -> dlg.setValue(inventory)))
                                        .onValueSet(dlg -> {
                                            // Both ways of setting the value end here: the dialog
                                            // closes and the consumer receives the value.
                                            dlg.close();
                                            consumer.accept(dlg.getValue());
                                        })
                                        .execute();
                            }
                        })
                        .execute());
    }

}
