/*
 * Exercises the feature browsers through the UI: opening and reusing a browser, stock per
 * inventory, paging, searching and tree children, creating, editing and deleting through the form,
 * reference fields, server errors, kept column widths and attribute searches. A listener on the
 * server's Spring context records the method and path of every handled request in requests. The
 * list is cleared before each test, so count can tell how many calls a step made. Rows are read
 * from the TreeTableView's root items through rows, codes and row. lastSearch asks the program's
 * RepositoryFXContext what it last sent. Loads and saves finish asynchronously, so most checks
 * poll with waitUntil.
 */
package rs.rensania.pezar.controller.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.web.context.support.ServletRequestHandledEvent;
import org.testfx.matcher.control.LabeledMatchers;

import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.pezar.PezarFX;
import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Category;
import rs.rensania.pezar.beans.Item;

public class BrowsersTest extends PezarFXTestBase {

	/**
	 * Method and path of every request the stand-in server handled.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<>();

	@BeforeAll
	public static void recordRequests() {
		server.addApplicationListener((ApplicationListener<ApplicationEvent>) event -> {
			if (event instanceof ServletRequestHandledEvent) {
				ServletRequestHandledEvent handled = (ServletRequestHandledEvent) event;
				// Entries look like GET /core/categories, which count compares whole.
				requests.add(handled.getMethod() + " " + handled.getRequestUrl());
			}
		});
	}

	@BeforeEach
	public void forgetRequests() {
		// Cleared per test, since the server and this static list outlive each test.
		requests.clear();
	}

	/**
	 * A notification still showing would take the clicks of the next test's sign-in.
	 */
	@AfterEach
	public void waitForNotifications() throws Exception {
		waitUntil(() -> !lookup(".notification-bar").tryQuery().isPresent());
	}

	@Test
	public void featureOpensItsBrowserOnceAndReusesIt() throws Exception {
		signIn("super", "super123");
		openFeature("Registers", "Taxes");
		// The VAT browser loads three rows.
		waitUntil(() -> rows("#browser-table-taxes-vat").size() == 3);
		Node table = lookup("#browser-table-taxes-vat").query();

		clickOn("#btn-back");
		waitUntil(() -> !isShowing("#browser-table-taxes-vat"));
		// Enter on the tree cell opens the feature again.
		clickOn(cell("Taxes")).type(KeyCode.ENTER);
		waitUntil(() -> isShowing("#browser-table-taxes-vat"));
		// The same table node shows that the browser was kept and not built anew.
		assertSame(table, lookup("#browser-table-taxes-vat").query());
		// Its descriptor was fetched only once over both openings.
		assertEquals(1, count("GET /ui-descriptors/browsers/taxes/vat"));
	}

	@Test
	public void itemBrowserShowsTheStockOfTheChosenInventory() throws Exception {
		signIn("super", "super123");
		openFeature("Catalog", "Goods");
		waitUntil(() -> isShowing(".reference-text-field"));
		// Goods first ask for an inventory code in a reference field, and SHOP is entered there.
		write("SHOP").type(KeyCode.ENTER);
		waitUntil(() -> rows("#browser-table-items-goods").size() >= 5);
		TreeTableView<AbstractEntity> table = lookup("#browser-table-items-goods").query();
		assertTrue(table.getColumns().stream().map(c -> c.getId()).collect(Collectors.toList())
				.containsAll(List.of("col-qty-total", "col-qty-allocated", "col-sell-price")));
		// HAMMER's total stock in SHOP is 4, compared with compareTo so the scale does not matter.
		assertEquals(0, new BigDecimal("4").compareTo(((Item) row("#browser-table-items-goods", "HAMMER")).getStock().getQtyTotal()));

		// Beta has one inventory: it is taken without asking.
		clickOn("#btn-back");
		// Counted before switching, so the wait below knows the tree was reloaded for Beta.
		long features = count("GET /ui-descriptors/features");
		clickOn("#mbtn-resident").clickOn("Beta Services");
		waitUntil(() -> count("GET /ui-descriptors/features") > features && lookup(".tree-cell").match(LabeledMatchers.hasText("Catalog")).tryQuery().isPresent());
		openFeature("Catalog", "Goods");
		// Only LAPTOP shows, with a total of 9.
		waitUntil(() -> rows("#browser-table-items-goods").size() == 1);
		assertEquals(0, new BigDecimal("9").compareTo(((Item) row("#browser-table-items-goods", "LAPTOP")).getStock().getQtyTotal()));
	}

	@Test
	public void browserPagesSearchesAndShowsChildren() throws Exception {
		signIn("super", "super123");
		openFeature("Registers", "Countries");
		String countries = "#browser-table-lookups-countries";
		// At 50 rows a page, 60 countries give 50 on page one and the remaining 10 on page two.
		waitUntil(() -> rows(countries).size() == 50);
		clickOn("#btn-next");
		waitUntil(() -> rows(countries).size() == 10);
		clickOn("#btn-previous");
		waitUntil(() -> rows(countries).size() == 50);
		clickOn("#cbResultsPerPage");
		// At 100 rows a page all 60 fit on one page.
		choose("100");
		waitUntil(() -> rows(countries).size() == 60);
		clickOn("#txtSearch").write("germ").type(KeyCode.ENTER);
		waitUntil(() -> rows(countries).size() == 1);
		// Refresh runs the keyword search a second time, and the filter still leaves one row.
		clickOn("#btn-refresh");
		waitUntil(() -> count("GET /core/lookups/search/keywords") == 2);
		assertEquals(1, rows(countries).size());

		// Column ids in display order.
		assertEquals(List.of("col-code", "col-value", "col-description"), column(countries).stream().map(c -> c.getId()).collect(Collectors.toList()));

		// Categories start from the roots; a root's children come when it is expanded.
		clickOn("#btn-back");
		openFeature("Catalog", "Categories");
		String categories = "#browser-table-categories-main";
		waitUntil(() -> codes(categories).containsAll(List.of("FOOD", "TOOLS")));
		assertFalse(codes(categories).contains("FRUIT"));
		// Expands the first root so its children are fetched.
		clickOn(lookup(categories + " .tree-disclosure-node").<Node> queryAll().iterator().next());
		waitUntil(() -> hasCell("FRUIT") && hasCell("DAIRY"));
	}

	@Test
	public void formCreatesEditsAndDeletesAnEntity() throws Exception {
		signIn("super", "super123");
		openFeature("Catalog", "Categories");
		String table = "#browser-table-categories-main";
		waitUntil(() -> codes(table).contains("TOOLS"));
		clickOn("#btn-new");
		waitUntil(() -> isShowing(".form-view"));
		// Saving an empty form is refused before any request: the message shows and no POST is
		// sent.
		clickOn("#btn-save");
		waitUntil(() -> isShowing("Some fields are empty or not valid."));
		assertEquals(0, count("POST /core/categories"));
		clickOn("#btn-cancel");

		clickOn(cellOf("TOOLS"));
		clickOn("#btn-new");
		waitUntil(() -> isShowing("#chkSubType"));
		// With TOOLS selected the form offers chkSubType, and checking it makes the new row appear
		// under TOOLS.
		clickOn("#chkSubType");
		clickOn(field("code")).write("T12");
		clickOn(field("name")).write("Twelve");
		clickOn("#btn-save");
		waitUntil(() -> isShowing("Saved."));
		assertEquals(1, count("POST /core/categories"));
		TreeItem<AbstractEntity> tools = item(table, "TOOLS");
		// Waits on the kept TOOLS item until its children include T12.
		waitUntil(() -> tools.getChildren().stream().anyMatch(i -> "T12".equals(i.getValue().getCode())));

		clickOn(cellOf("T12"));
		clickOn("#btn-edit");
		waitUntil(() -> isShowing(".form-view"));
		// Saving an unchanged form closes it, and the single PUT under /core counted later proves
		// no request went out.
		clickOn("#btn-save");
		waitUntil(() -> !isShowing(".form-view"));
		clickOn("#btn-edit");
		waitUntil(() -> isShowing(".form-view"));
		replaceText(field("name"), "Dozen");
		clickOn("#btn-save");
		// The PUT path ends with the id that parseId gives for T12.
		waitUntil(() -> count("PUT /core/categories/" + item(table, "T12").getValue().parseId()) == 1);
		waitUntil(() -> "Dozen".equals(((Category) item(table, "T12").getValue()).getName()));
		// Over the whole test, only the rename was sent as a PUT.
		assertEquals(1, requests.stream().filter(r -> r.startsWith("PUT /core")).count());

		String id = item(table, "T12").getValue().parseId();
		clickOn("#btn-delete");
		// Cancel in the confirmation keeps the row, and only OK sends the DELETE, counted once.
		clickOn("Cancel");
		clickOn("#btn-delete");
		clickOn("OK");
		waitUntil(() -> !tools.getChildren().stream().anyMatch(i -> "T12".equals(i.getValue().getCode())));
		assertEquals(1, count("DELETE /core/categories/" + id));
		// Only the T12 create was posted.
		assertEquals(1, requests.stream().filter(r -> r.startsWith("POST /core")).count());
	}

	@Test
	public void referenceFieldsTakeCodesOptionsAndPickedRows() throws Exception {
		signIn("super", "super123");
		openFeature("Catalog", "Goods");
		waitUntil(() -> isShowing(".reference-text-field"));
		// MAIN is the inventory for this browser.
		write("MAIN").type(KeyCode.ENTER);
		waitUntil(() -> rows("#browser-table-items-goods").size() >= 5);
		clickOn("#btn-new");
		waitUntil(() -> isShowing(".form-view #category"));
		clickOn("#cbForms");
		// Choosing the Food form adds the expiry field.
		choose("Food");
		waitUntil(() -> isShowing(".form-view #expiry"));

		// Enter moves on to the next field, so each step waits for the tax field to take the focus.
		Node code = lookup(".form-view #category .text-field").query();
		clickOn(code).write("NOPE").type(KeyCode.ENTER);
		// An unknown code shows NOT FOUND on the description button.
		waitUntil(() -> "NOT FOUND".equals(categoryText()));
		replaceText(code, "FRUIT");
		type(KeyCode.ENTER);
		waitUntil(() -> "Fresh fruit".equals(categoryText()) && field("tax").isFocused());

		// A plus sign opens the categories browser for picking.
		replaceText(code, "+");
		type(KeyCode.ENTER);
		waitUntil(() -> codes("#browser-table-categories-main").contains("TOOLS"));
		// Enter on the selected row takes it back into the form.
		clickOn(cellOf("TOOLS")).type(KeyCode.ENTER);
		waitUntil(() -> "Tools and hardware".equals(categoryText()) && field("tax").isFocused());

		clickOn(field("tax"));
		choose("Reduced rate");
		clickOn(field("unit"));
		choose("kg");
		clickOn(field("code")).write("T13");
		clickOn(field("description")).write("Thirteen");
		clickOn("#btn-save");
		waitUntil(() -> codes("#browser-table-items-goods").contains("T13"));
		AbstractEntity saved = row("#browser-table-items-goods", "T13");
		// The chosen form Food is saved as the variation food, and the unit as the unit attribute.
		assertEquals("food", saved.getVariation());
		assertEquals("kg", saved.getAttribute("unit"));
		// References are stored as URLs, and only their ends are checked, since the start depends
		// on the server address.
		assertTrue(((Item) saved).getCategory().endsWith("/core/categories/4"));
		assertTrue(((Item) saved).getTax().endsWith("/core/taxes/12"));

		clickOn("#btn-back");
		openFeature("Catalog", "Services");
		waitUntil(() -> rows("#browser-table-items-services").size() >= 2);
		clickOn("#btn-new");
		waitUntil(() -> isShowing(".form-view .reference-browser-field"));
		// The field's button opens the categories browser, and a double click picks FOOD.
		clickOn(lookup(".form-view .reference-browser-field .button").<Node> query());
		waitUntil(() -> codes("#browser-table-categories-main").contains("FOOD"));
		doubleClickOn(cellOf("FOOD"));
		waitUntil(() -> isShowing("Food and drinks") && isShowing(".form-view .reference-browser-field"));

		// picking is left with Back, and so are the form and the browser; the categories opened
		// from the tree then edit the row again
		clickOn(lookup(".form-view .reference-browser-field .button").<Node> query());
		waitUntil(() -> isShowing("#browser-table-categories-main"));
		// Each Escape steps back one level: the picking browser, then the form, then the services
		// browser.
		type(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing("#browser-table-categories-main"));
		type(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing(".form-view"));
		type(KeyCode.ESCAPE);
		waitUntil(() -> isShowing("#mbtn-user"));
		openFeature("Catalog", "Categories");
		waitUntil(() -> codes("#browser-table-categories-main").contains("TOOLS"));
		doubleClickOn(cellOf("TOOLS"));
		waitUntil(() -> isShowing("#chkSubType"));
	}

	@Test
	public void serverErrorShowsTheErrorDialogAndUnlocks() throws Exception {
		signIn("super", "super123");
		openFeature("Partners", "Customers");
		waitUntil(() -> codes("#browser-table-parties-customers").contains("ACME"));
		clickOn("#btn-new");
		waitUntil(() -> isShowing(".form-view"));
		clickOn(field("code")).write("ACME");
		clickOn(field("description")).write("Second Acme");
		clickOn("#btn-save");
		// The server refuses the repeated code, and the error dialog shows its message with the
		// prefix validation.
		waitUntil(() -> isShowing("validation The code ACME is already used."));
		type(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing("validation The code ACME is already used."));

		// The form stays open and editable after the error, so saving with a new code succeeds.
		replaceText(field("code"), "T34");
		clickOn("#btn-save");
		waitUntil(() -> codes("#browser-table-parties-customers").contains("T34"));
	}

	@Test
	public void backSavesTheColumnsWhichComeBackAfterSigningInAgain() throws Exception {
		signIn("admin", "admin123");
		openFeature("Partners", "Suppliers");
		String table = "#browser-table-parties-suppliers";
		waitUntil(() -> rows(table).size() >= 2);
		// Header of the city column, found by its column id.
		Node header = lookup(table + " .column-header").match((Node n) -> n.getId() != null && n.getId().equals("col-city")).query();
		javafx.geometry.Bounds bounds = header.localToScreen(header.getBoundsInLocal());
		// Drags the header's right edge from 1 pixel inside it to 120 past it, widening the column
		// by 121 pixels.
		drag(bounds.getMaxX() - 1, bounds.getCenterY()).dropTo(bounds.getMaxX() + 120, bounds.getCenterY());
		double width = column(table, "col-city").getWidth();
		assertTrue(width > 150);
		// Back sends the column layout in one PUT named after the table id.
		clickOn("#btn-back");
		waitUntil(() -> count("PUT /account/ui/columns-browser-table-parties-suppliers") == 1);

		clickOn("#mbtn-user").clickOn("#mitm-logout");
		waitUntil(() -> isShowing("#txtUsername"));
		clickOn("#txtPassword").write("admin123");
		clickOn("#btn-login");
		waitUntil(() -> isShowing("#mbtn-user"));
		openFeature("Partners", "Suppliers");
		// After signing in again, the width must be within a pixel of what it was before.
		waitUntil(() -> rows(table).size() >= 2 && Math.abs(column(table, "col-city").getWidth() - width) < 1);
	}

	@Test
	public void attributeSearchSendsTheFilledFields() throws Exception {
		signIn("super", "super123");
		openFeature("Catalog", "Services");
		String table = "#browser-table-items-services";
		waitUntil(() -> rows(table).size() >= 2);
		clickOn("#btn-search-advanced");
		// Advanced search with nothing filled runs a discriminator search; the count reaches two,
		// and d carries services.
		waitUntil(() -> count("GET /core/items/search/discriminator") == 2);
		assertEquals(Map.of("d", "services"), lastSearch("items/services", "discriminator"));

		// A code alone searches by code sequence with the c parameter.
		clickOn(searchCode()).write("ASS").type(KeyCode.ENTER);
		waitUntil(() -> codes(table).equals(List.of("ASSEMBLY")));
		assertEquals(Map.of("c", "ASS"), lastSearch("items/services", "codeSequence"));

		replaceText(searchCode(), "");
		clickOn("#unit");
		choose("pcs");
		// The price range has two text fields, lower bound first.
		List<Node> price = List.copyOf(lookup("#price .text-field").queryAll());
		clickOn(price.get(0)).write("20");
		clickOn(price.get(1)).write("50");
		clickOn("#btn-search-advanced");
		waitUntil(() -> codes(table).equals(List.of("ASSEMBLY")));
		// Filled fields join into one s parameter, with :(value) for a match and >: or <: for the
		// bounds; unit pcs and price 20 to 50 give (unit):(pcs),(price)>:(20),(price)<:(50).
		assertEquals(Map.of("s", "(unit):(pcs),(price)>:(20),(price)<:(50)"), lastSearch("items/services", "attributes"));

		// the goods' expiry dates start empty, so nothing filled lists them all
		clickOn("#btn-back");
		openFeature("Catalog", "Goods");
		waitUntil(() -> isShowing(".reference-text-field"));
		write("MAIN").type(KeyCode.ENTER);
		waitUntil(() -> rows("#browser-table-items-goods").size() >= 5);
		clickOn("#btn-search-advanced");
		// Two more discriminator searches, for goods, bring the count to four.
		waitUntil(() -> count("GET /core/items/search/discriminator") == 4);
		assertEquals(Map.of("d", "goods"), lastSearch("items/goods", "discriminator"));
		Node expiry = lookup("#expiry .text-field").query();
		// Up puts a date in the empty field
		clickOn(expiry).type(KeyCode.UP, KeyCode.ENTER);
		waitUntil(() -> count("GET /core/items/search/attributes") == 2);
		assertTrue(lastSearch("items/goods", "attributes").get("s").startsWith("(expiry)>:("));
		// an emptied date is no longer sent
		replaceText(expiry, "");
		type(KeyCode.ENTER);
		// With the date emptied, the search falls back to the discriminator search, the fifth one.
		waitUntil(() -> count("GET /core/items/search/discriminator") == 5);

		clickOn("#btn-back");
		openFeature("Partners", "Customers");
		waitUntil(() -> rows("#browser-table-parties-customers").size() >= 2);
		// Spaces around the city are dropped and the inner spaces split the words, so this text is
		// sent as (city)~(ber,lin).
		clickOn("#city").write(" ber  lin ");
		clickOn("#vip");
		// No is sent as false.
		choose("No");
		// the Filter key works on the browser's first display
		push(KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.F);
		waitUntil(() -> codes("#browser-table-parties-customers").equals(List.of("GLOBEX")));
		assertEquals(Map.of("s", "(city)~(ber,lin),(vip):(false)"), lastSearch("parties/customers", "attributes"));
	}

	private String categoryText() {
		// Text of the description button of the category reference field.
		return lookup(".form-view #category .description").queryButton().getText();
	}

	private void replaceText(Node node, String text) {
		// Select all then backspace empties the field, and nothing is typed for an empty text.
		clickOn(node).push(KeyCode.CONTROL, KeyCode.A).type(KeyCode.BACK_SPACE);
		if (!text.isEmpty())
			write(text);
	}

	private List<? extends TreeTableColumn<?, ?>> column(String table) {
		return ((TreeTableView<?>) lookup(table).query()).getColumns();
	}

	private TreeTableColumn<?, ?> column(String table, String id) {
		return column(table).stream().filter(c -> id.equals(c.getId())).findFirst().orElseThrow();
	}

	/**
	 * The parameters of the last search of the repository, which must have the rel.
	 */
	private Map<String, String> lastSearch(String repository, String rel) throws Exception {
		// Fails when the repository is unknown; getLastSearch holds the rel and parameters last
		// sent.
		RepositorySearch search = bean(RepositoryFXContext.class).findRepositoryFX(repository).orElseThrow().getLastSearch();
		assertEquals(rel, search.getRel());
		return search.getParams().asMap();
	}

	/**
	 * Picks an entry of the open combo box list.
	 */
	private void choose(String text) throws Exception {
		// The list cells only exist once the popup is open, so it waits for them first.
		waitUntil(() -> lookup(".list-cell").match(LabeledMatchers.hasText(text)).tryQuery().isPresent());
		clickOn(lookup(".list-cell").match(LabeledMatchers.hasText(text)).queryLabeled());
	}

	private Node searchCode() {
		// The search view's free text field is the one with no id, since the attribute fields
		// carry ids.
		return lookup(".search-view .text-field").match(n -> n.getId() == null).query();
	}

	/**
	 * Opens a feature as a user does: the group is expanded with the right arrow key, the feature
	 * double-clicked.
	 */
	private void openFeature(String group, String feature) {
		// Expands the group only when the feature's cell is not shown yet, as after coming back to
		// the workspace.
		if (!lookup(".tree-cell").match(LabeledMatchers.hasText(feature)).tryQuery().isPresent())
			clickOn(cell(group)).type(KeyCode.RIGHT);
		doubleClickOn(cell(feature));
	}

	private Labeled cell(String text) {
		return lookup(".tree-cell").match(LabeledMatchers.hasText(text)).queryLabeled();
	}

	/**
	 * The control of a form field, by the field id.
	 */
	private Node field(String id) {
		return lookup(".form-view #" + id).query();
	}

	private Node cellOf(String text) {
		// Finds the Text node inside a tree-table cell, so a cell is matched by the text it shows.
		return lookup(".tree-table-cell").lookup((Node n) -> n instanceof Text && text.equals(((Text) n).getText())).query();
	}

	private boolean hasCell(String text) {
		return lookup(".tree-table-cell").lookup((Node n) -> n instanceof Text && text.equals(((Text) n).getText())).tryQuery().isPresent();
	}

	private TreeItem<AbstractEntity> item(String table, String code) {
		return find(((TreeTableView<AbstractEntity>) lookup(table).query()).getRoot(), code);
	}

	private static TreeItem<AbstractEntity> find(TreeItem<AbstractEntity> parent, String code) {
		// Depth-first search over the loaded tree items; it returns null when none has the code,
		// and children not yet loaded are not searched.
		for (TreeItem<AbstractEntity> child : parent.getChildren()) {
			TreeItem<AbstractEntity> found = code.equals(child.getValue().getCode()) ? child : find(child, code);
			if (found != null)
				return found;
		}
		return null;
	}

	private List<AbstractEntity> rows(String table) {
		// Only the top-level items are read, and a hidden or absent table gives an empty list, so
		// waits can poll.
		return lookup(table).tryQuery().filter(Node::isVisible)
				.map(t -> ((TreeTableView<AbstractEntity>) t).getRoot().getChildren().stream().map(TreeItem::getValue).collect(Collectors.toList()))
				.orElse(List.of());
	}

	private List<String> codes(String table) {
		return rows(table).stream().map(AbstractEntity::getCode).collect(Collectors.toList());
	}

	private AbstractEntity row(String table, String code) {
		return rows(table).stream().filter(e -> code.equals(e.getCode())).findFirst().orElseThrow();
	}

	private long count(String request) {
		// Counts requests whose method and path equal the text exactly.
		return requests.stream().filter(request::equals).count();
	}
}
