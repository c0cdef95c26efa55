/*
 * Walks invoices through the documents module's UI: the tree entries it adds, the in-progress
 * browser and its totals, a new document with lines, taxes and deletion, finishing into a paged
 * report, and searching finished invoices. Private helpers click through the browser, header and
 * line forms, and waitFx reads tables and labels on the FX thread while each change settles. Codes
 * built with System.nanoTime keep each test's documents apart from INV-0001 and INV-0002, which
 * the tests expect to find already present.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.geometry.Orientation;
import javafx.geometry.VerticalDirection;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.beans.DocumentTax;
import rs.rensania.pezar.features.UIFeature;

/**
 * Documents as the documents module (a Groovy class the stand-in server serves) offers them.
 * Every test makes its own documents, with codes no other test uses.
 */
public class DocumentsTest extends PezarFXTestBase {

	@Test
	public void theModuleAddsDocumentsToTheTreeWithItsMessages() throws Exception {
		signIn("user", "user123");
		// The module's entries appear some time after sign-in, so the tree is polled before its
		// children are read.
		waitFx(() -> feature("Documents") != null);
		assertEquals(List.of("Invoices in progress", "Finished invoices"),
				feature("Documents").getChildren().stream().map(item -> item.getValue().getLabel()).collect(Collectors.toList()));
	}

	@Test
	public void documentsInProgressOpenWithTheirTotals() throws Exception {
		signIn("super", "super123");
		open("Invoices in progress");
		// The third label is the overall total; it must equal the sum of every listed document's
		// total, formatted with grouping and two decimals, e.g. 1234.5 and 10 give 1,244.50.
		waitFx(() -> codes().contains("INV-0001") && totals().get(2).equals(new DecimalFormat("###,###.00").format(
				documents().stream().map(document -> document.getSum("total")).reduce(BigDecimal.ZERO, BigDecimal::add))));
		assertTrue(documents().stream().allMatch(document -> document.getStatus() == 0));
	}

	@Test
	public void aNewDocumentGetsLinesWhoseSumsFollowLiveAndItsTaxes() throws Exception {
		signIn("super", "super123");
		open("Invoices in progress");
		newDocument("T3-" + System.nanoTime());
		addLine("HAMMER", "2", "10");
		addLine("APPLE", "10", "1.20");
		// Base 2 × 10 + 10 × 1.20 = 32.00; the tax 5.20 matches 4.00 on the hammer's 20 and 1.20
		// on the apple's 12; total 32.00 + 5.20 = 37.20.
		assertEquals(List.of("32.00", "5.20", "37.20"), sums());
		// addLine leaves the line form open on a fresh line, so it is cancelled before the lines
		// table is used.
		clickOn(".form-container #btn-cancel");

		editLine("HAMMER", "3");
		// Three hammers: base 30 + 12 = 42.00, tax 6.00 + 1.20 = 7.20, total 49.20.
		waitFx(() -> sums().equals(List.of("42.00", "7.20", "49.20")));
		selectLine("APPLE");
		clickOn(".document-lines #btn-delete").clickOn("OK");
		// With the apple gone only the hammer's 30.00 base, 6.00 tax and 36.00 total remain.
		waitFx(() -> sums().equals(List.of("30.00", "6.00", "36.00")) && lineCodes().equals(List.of("HAMMER")));

		// Saving the header again is what refills its tax table, checked below.
		clickOn(".document-header #btn-edit");
		scrollHeader(VerticalDirection.DOWN);
		clickOn(".document-header #description").write(" with a hammer");
		clickOn(".document-header #btn-save");
		waitFx(() -> taxes().size() == 1);
		// setScale(2) brings the server's value to two places, so 30 and 30.0 both read 30.00.
		assertEquals("30.00", taxes().get(0).getBase().setScale(2).toPlainString());
		assertEquals("6.00", taxes().get(0).getValue().setScale(2).toPlainString());
		waitFx(() -> isShowing("VAT20"));

		// F8 in the next document deletes nothing until one of its lines is selected
		selectLine("HAMMER");
		// Escape closes the editor back to the browser, where New starts the next document.
		type(KeyCode.ESCAPE);
		newDocument("T3B-" + System.nanoTime());
		type(KeyCode.F8);
		// Processing pending FX events first gives any dialog F8 could open time to appear before
		// the check.
		WaitForAsyncUtils.waitForFxEvents();
		assertFalse(isShowing(".dialog-pane"));
	}

	@Test
	public void finishingPostsTheDocumentAndShowsItsReport() throws Exception {
		signIn("super", "super123");
		open("Invoices in progress");
		String code = "T4-" + System.nanoTime();
		newDocument(code);
		addLine("SAW", "1", "18");
		clickOn(".form-container #btn-cancel");
		// The report opens on page 1 of 2.
		finish("Sent by post");
		assertEquals("1", lookup(".report-view #lblCurrentPage").queryAs(Label.class).getText());
		assertEquals("2", lookup(".report-view #lblTotalPages").queryAs(Label.class).getText());
		// Finishing takes the document out of the in-progress list while INV-0001 stays.
		waitFx(() -> !codes().contains(code) && codes().contains("INV-0001"));
	}

	@Test
	public void finishedDocumentsAreFoundByAttributesWithTotalsAndTheirReportPaged() throws Exception {
		signIn("super", "super123");
		open("Invoices in progress");
		String code = "T5-" + System.nanoTime();
		newDocument(code);
		addLine("MILK", "10", "0.95");
		clickOn(".form-container #btn-cancel");
		finish("Collected by " + code);
		// Two Back steps leave the report and then the browser, so the tree is reachable again.
		back();
		back();
		open("Finished invoices");
		waitFx(() -> codes().contains("INV-0002"));
		// The filter gets the code in lower case while the note holds it as typed, so the note
		// match must ignore case.
		clickOn(".browser-view #note").write(code.toLowerCase());
		// the Filter key works on the browser's first display
		push(KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.F);
		// 10 × 0.95 gives base 9.50, tax .95 and total 10.45; the ###,###.00 pattern prints no
		// leading zero, hence ".95".
		waitFx(() -> codes().equals(List.of(code)) && totals().equals(List.of("9.50", ".95", "10.45")));

		clickOn(".browser-view #btn-preview");
		waitFx(() -> isShowing(".report-view"));
		// The image width at the first zoom step is the reference for both zoom checks.
		double width = lookup(".report-view #view").queryAs(ImageView.class).getImage().getWidth();
		clickOn(".report-view #btn-next");
		waitFx(() -> "2".equals(lookup(".report-view #lblCurrentPage").queryAs(Label.class).getText()));
		// Page 2 is the last page, so Next is disabled there.
		assertTrue(lookup(".report-view #btn-next").queryButton().isDisabled());
		clickOn(zoom("Zoom in"));
		assertTrue(lookup(".report-view #view").queryAs(ImageView.class).getImage().getWidth() > width);
		// zoom out stops at its smallest step, a fifth of the first, and zoom in goes on from there
		for (int i = 0; i < 8; i++)
			clickOn(zoom("Zoom out"));
		clickOn(zoom("Zoom in"));
		// From the floor of a fifth of the reference, one zoom-in must give two fifths of it,
		// within one pixel.
		assertEquals(width * 2 / 5, lookup(".report-view #view").queryAs(ImageView.class).getImage().getWidth(), 1);
	}

	private Node zoom(String text) {
		// Every .text node in the report view is taken and the one whose trimmed text equals the
		// label is kept; the cast assumes each such node is a Text.
		return lookup(".report-view .text").match(node -> text.equals(((Text) node).getText().trim())).queryAs(Node.class);
	}

	@Test
	public void deletingADocumentAsksFirst() throws Exception {
		signIn("super", "super123");
		open("Invoices in progress");
		String code = "T6-" + System.nanoTime();
		newDocument(code);
		type(KeyCode.ESCAPE);
		// Both the new row and the browser's Delete button must be visible before the row is
		// clicked.
		waitFx(() -> codes().contains(code) && isShowing(".browser-view #btn-delete"));
		clickOn(code).clickOn(".browser-view #btn-delete").clickOn("Cancel");
		// Cancel in the confirmation leaves the document listed.
		assertTrue(codes().contains(code));
		clickOn(code).clickOn(".browser-view #btn-delete").clickOn("OK");
		waitFx(() -> !codes().contains(code));
		// The refresh reloads the list from the server, so the last assertion shows the delete
		// reached it and not only the table.
		clickOn(".browser-view #btn-refresh");
		waitFx(() -> codes().contains("INV-0001"));
		assertFalse(codes().contains(code));
	}

	/**
	 * Waits for the condition, asked on the FX thread while the views change.
	 */
	private void waitFx(BooleanSupplier condition) throws Exception {
		// Exceptions from the condition, such as a lookup finding nothing or a null root, are
		// turned into false so the wait goes on instead of failing.
		waitUntil(() -> {
			try {
				return WaitForAsyncUtils.asyncFx(condition::getAsBoolean).get();
			} catch (Exception e) {
				return false;
			}
		});
	}

	private TreeItem<UIFeature> feature(String label) {
		TreeView<UIFeature> tree = lookup("#treeView").queryAs(TreeView.class);
		// Only top-level items are searched; null means the feature has not been added yet.
		return tree.getRoot().getChildren().stream().filter(item -> label.equals(item.getValue().getLabel())).findFirst().orElse(null);
	}

	/**
	 * Opens a feature of the documents module from the tree, closing what is open first.
	 */
	private void open(String label) throws Exception {
		waitFx(() -> feature("Documents") != null);
		// A double-click toggles the item, so it is sent only while Documents is collapsed; a
		// second one would fold it shut again.
		if (!feature("Documents").isExpanded()) {
			doubleClickOn("Documents");
		}
		doubleClickOn(label);
		waitFx(() -> isShowing(".browser-view"));
	}

	private void back() throws Exception {
		// The lookup skips disabled Back buttons and clicks the first enabled one.
		clickOn(lookup("#btn-back").match(button -> !button.isDisabled()).queryButton());
		WaitForAsyncUtils.waitForFxEvents();
	}

	private void newDocument(String code) throws Exception {
		clickOn(".browser-view #btn-new");
		waitFx(() -> isShowing(".document-header #code"));
		clickOn(".document-header #code").write(code);
		// ACME plus Enter searches the customer picker; waiting for Acme Ltd confirms a customer
		// was picked.
		clickOn(".document-header #party-customers .text-field").write("ACME").type(KeyCode.ENTER);
		waitFx(() -> isShowing("Acme Ltd"));
		// The warehouse picker sits lower in the header form, so the form is scrolled to it first.
		scrollHeader(VerticalDirection.DOWN);
		clickOn(".document-header #inventory-warehouse").clickOn("Main warehouse");
		clickOn(".document-header #btn-save");
		// Edit becomes enabled once the save has completed, which ends the helper.
		waitFx(() -> !lookup(".document-header #btn-edit").queryButton().isDisabled());
	}

	/**
	 * Adds a line through the line form, which opens again on a new line after the save.
	 */
	private void addLine(String item, String quantity, String price) throws Exception {
		// The row count before saving tells the wait below when the new line has arrived.
		int lines = lineCodes().size();
		// After an earlier addLine the form is still open on a fresh line, so New is clicked only
		// when it is not.
		if (!isShowing(".form-container #item-goods")) {
			clickOn(".document-lines #btn-new");
			waitFx(() -> isShowing(".form-container #item-goods"));
		}
		clickOn(".form-container #item-goods .text-field").write(item).type(KeyCode.ENTER);
		// The item's description button reads "..." until the code is resolved, and quantity and
		// price are typed only after that.
		waitFx(() -> !lookup(".form-container #item-goods .description").queryButton().getText().equals("..."));
		number("#quantity", quantity);
		number("#price", price);
		clickOn(".form-container #btn-save");
		// Waiting for both the extra row and the reopened form leaves the next addLine a ready
		// form.
		waitFx(() -> lineCodes().size() == lines + 1 && isShowing(".form-container #item-goods"));
	}

	private void editLine(String item, String quantity) throws Exception {
		selectLine(item);
		clickOn(".document-lines #btn-edit");
		waitFx(() -> isShowing(".form-container #quantity"));
		number("#quantity", quantity);
		clickOn(".form-container #btn-save");
		waitFx(() -> !isShowing(".form-container"));
	}

	private void selectLine(String item) {
		// Empty rows have a null item and are skipped before the code comparison.
		clickOn(lookup(".document-lines .tree-table-row-cell")
				.match(row -> ((TreeTableRow<DocumentLine>) row).getItem() != null && item.equals(((TreeTableRow<DocumentLine>) row).getItem().getCode()))
				.queryAs(Node.class));
	}

	private void number(String field, String value) {
		// Ctrl+A selects the old value so the typed one replaces it, and Tab moves focus out of
		// the field.
		clickOn(".form-container " + field).push(KeyCode.CONTROL, KeyCode.A).write(value).type(KeyCode.TAB);
	}

	/**
	 * Finishes the open document: the finish form, next, the note, finish; the report opens.
	 */
	private void finish(String note) throws Exception {
		// F10 opens the finish form on the open document.
		type(KeyCode.F10);
		waitFx(() -> isShowing("#button-next"));
		clickOn("#button-next");
		waitFx(() -> isShowing(".form-container .text-area"));
		clickOn(".form-container .text-area").write(note);
		clickOn("#button-finish");
		waitFx(() -> isShowing(".report-view"));
	}

	/**
	 * Scrolls the header's form with the mouse wheel over its scroll bar.
	 */
	private void scrollHeader(VerticalDirection direction) {
		// Five wheel notches are sent over the visible vertical bar of the header's scroll pane.
		moveTo(from(lookup(".document-header .scroll-pane").queryAs(Node.class)).lookup(".scroll-bar")
				.match(bar -> bar.isVisible() && ((ScrollBar) bar).getOrientation() == Orientation.VERTICAL).queryAs(Node.class))
				.scroll(5, direction);
	}

	private List<Document> documents() {
		TreeTableView<Document> table = lookup(".browser-view .tree-table-view").queryAs(TreeTableView.class);
		return table.getRoot().getChildren().stream().map(TreeItem::getValue).collect(Collectors.toList());
	}

	private List<String> codes() {
		return documents().stream().map(Document::getCode).collect(Collectors.toList());
	}

	private List<String> lineCodes() {
		TreeTableView<?> table = lookup(".document-lines .tree-table-view").queryAs(TreeTableView.class);
		return table.getRoot().getChildren().stream().map(item -> ((DocumentLine) item.getValue()).getCode()).collect(Collectors.toList());
	}

	/**
	 * Base, tax and total as the editor's summary shows them.
	 */
	private List<String> sums() {
		return lookup(".document-editor .document-sum-value").queryAllAs(Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}

	/**
	 * Base, tax and total of the listed documents as the browser's totals show them.
	 */
	private List<String> totals() {
		return lookup(".browser-view .document-sum-value").queryAllAs(Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}

	private List<DocumentTax> taxes() {
		// The returned list is the table's own items list, read afresh on each waitFx poll.
		return lookup(".document-header #table").queryAs(TableView.class).getItems();
	}
}
