/*
 * Turns a UIFeatureDescriptor into a UIFeatureDefault with a translated label and a lazily created
 * glyph. Browser features also get an action that opens their browser. For the items repository,
 * when the browser descriptor carries an inventory directive, an inventory is first obtained
 * through the picker service and then passed to the browser. The collaborators are injected by
 * Spring.
 */
package rs.rensania.pezar.features;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.Directive;
import rs.rensania.datamodel.uidescriptors.features.UIFeatureDescriptor;
import rs.rensania.datamodel.uidescriptors.features.UIFeatureType;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.EBrowserContext;
import rs.rensania.pezar.context.InventoryPickerService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.factory.field.util.ReferenceDescriptor;
import rs.rensania.pezar.features.event.UIEvent;

public class UIFeatureFactory {
	
	@Autowired
	private UICommands commands;
	@Autowired
	private InventoryPickerService pickerService;
	@Autowired
	private EBrowserContext browserCtx;
	@Autowired
	private MessageService messages;

	public UIFeature createFeature (UIFeatureDescriptor d, String parentId) {
		// Only the part before the first comma is kept, e.g. the message "Items, all stock" gives
		// Items.
		String label = messages.getMessage(d.getLabel()).split(",")[0];
		UIFeatureDefault feature = new UIFeatureDefault(
				d.getFeatureId(),
				label,
				parentId,
				() -> GlyphFactory.createGlyph(d.getGlyph())
			);
		
		// Other feature types get no action, so getOnAction returns null for them.
		if (d.getType() == UIFeatureType.BROWSER) {
			// Parsed at creation time, so a browser feature id not in
			// lookup[repository/discriminator] form throws here. For example, inv[items/archive]
			// gives browserId items/archive.
			String browserId = ReferenceDescriptor.of(d.getFeatureId()).getRepoDiscriminated();
			
			feature.setOnAction((UIEvent event) -> {
				ReferenceDescriptor refDesc = ReferenceDescriptor.of(d.getFeatureId());
				
				if (refDesc.getRepository().equals("items")) {
					browserCtx.getBrowserDescriptor(browserId, browser -> {
						Optional<Directive> dir = browser.getDirective("inventory");
						if (dir.isPresent()) {
							// Commas become plus signs before the picker service is called, e.g.
							// a,b becomes a+b.
							String discriminator = dir.get().getValue().replace(',', '+');
							pickerService.getInventory(discriminator, inventory -> {
								// The search uses rel discriminator, with inv set to the picked
								// inventory's id. It is handed to the opened browser together with
								// the inventory as output.
								RepositorySearch search = RepositorySearch.builder()
										.withRel("discriminator")
										.withParam("inv", inventory.parseId())
										.build();
								
								commands.openBrowser(browserId)
										.withOutput(Output.values(inventory, search))
										.onOpen(controller -> controller.onOpened())
										.execute();
							});
							
						} else {
							commands.openBrowser(browserId).execute();
						}
					});
					
				} else {
					commands.openBrowser(browserId).execute();
				}
			});
		}
		
		return feature;
	}
}
