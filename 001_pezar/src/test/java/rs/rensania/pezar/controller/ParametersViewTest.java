/*
 * Drives the parameters view as admin. It edits fields in the Company and Sales groups, saves,
 * reopens the view to see the kept values, and cancels an edit. kept reads what the server holds
 * straight through the program's RestClient, apart from the view. Last, a parameter changed
 * through the client rather than the view must reach ParameterService.
 */
package rs.rensania.pezar.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.context.ParameterService;
import rs.rensania.pezar.context.data.Parameters;

public class ParametersViewTest extends PezarFXTestBase {

	@Test
	public void adminEditsParameters() throws Exception {
		signIn("admin", "admin123");
		clickOn("#mbtn-user").clickOn("Parameters");
		// Company and Documents show at first, while Sales is a group opened by clicking it.
		waitUntil(() -> isShowing("Company") && isShowing("Documents"));
		assertTrue(isShowing("Sales"));
		// Ctrl+A then typing replaces the field's whole text.
		clickOn(field("company.name")).push(KeyCode.CONTROL, KeyCode.A).write("Parameters test");
		clickOn(field("doc.copies")).push(KeyCode.CONTROL, KeyCode.A).write("5");
		// One click turns the logo option off; the saved false shows it started on.
		clickOn(field("doc.showLogo"));
		clickOn("Sales");
		waitUntil(() -> isShowing("Prices") && isShowing("Stock"));
		clickOn(field("price.margin")).push(KeyCode.CONTROL, KeyCode.A).write("0.4");
		clickOn("#btn-save");
		waitUntil(() -> !isShowing(".parameters-view"));
		Map<String, String> kept = kept();
		assertEquals("Parameters test", kept.get("company.name"));
		assertEquals("5", kept.get("doc.copies"));
		assertEquals("false", kept.get("doc.showLogo"));
		// The margin is compared with compareTo, so a stored 0.40 still matches 0.4.
		assertEquals(0, new BigDecimal("0.4").compareTo(new BigDecimal(kept.get("price.margin"))));

		clickOn("#mbtn-user").clickOn("Parameters");
		waitUntil(() -> isShowing("Company"));
		assertEquals("Parameters test", ((TextField) field("company.name")).getText());
		assertEquals("5", ((TextField) field("doc.copies")).getText());
		assertFalse(((CheckBox) field("doc.showLogo")).isSelected());
		clickOn(field("company.name")).push(KeyCode.CONTROL, KeyCode.A).write("Not kept");
		// Cancel closes the view without sending the edited name.
		clickOn("#btn-cancel");
		waitUntil(() -> !isShowing(".parameters-view"));
		assertEquals("Parameters test", kept().get("company.name"));

		// A change saved elsewhere comes as a parameters-changed notification, which makes the
		// client reload its parameters.
		ParameterService service = bean(ParameterService.class);
		RestClient client = bean(RestClient.class);
		Parameters parameters = client.getSingle(client.pathBuilder().root().slash("parameters").get(), Parameters.class);
		// Changes one parameter in the fetched copy and sends the whole set back in a single
		// update.
		parameters.getParameters().stream().filter(p -> p.getName().equals("stock.allowNegative")).findFirst().get().setValue("true");
		client.update(parameters);
		waitUntil(() -> service.getBoolean("stock.allowNegative"));
	}

	private Node field(String id) {
		// Any node whose id equals the parameter name, which is how the view names its controls.
		return lookup((Node node) -> id.equals(node.getId())).query();
	}

	/**
	 * The values the server holds, by parameter name.
	 */
	private Map<String, String> kept() throws Exception {
		RestClient client = bean(RestClient.class);
		// toMap throws on a duplicate key, so each parameter name must appear once in the server's
		// list.
		return client.getSingle(client.pathBuilder().root().slash("parameters").get(), Parameters.class).getParameters().stream()
				.collect(Collectors.toMap(Parameters.Parameter::getName, Parameters.Parameter::getValue));
	}
}
