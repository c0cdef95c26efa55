/*
 * Checks the workspace header after sign-in: switching the business year and the resident, the
 * theme that goes with the resident, the features toggle, the calendar's working date, and the
 * user-menu items each role gets. Labels are read by id through label, which returns null while a
 * label is absent, so a wait can poll before the label exists. darkTheme reads the scene's
 * stylesheets. clickOnMenuItem looks only inside open context menus.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.DateCell;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;

import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.custom.factory.form.controller.impl.FormDateFieldBuilder;

public class WorkspaceTest extends PezarFXTestBase {

	@Test
	public void switchingYearAndResidentUpdatesTheWorkspace() throws Exception {
		signIn("user", "user123");
		// Right after signing in, this user's session is on Alpha Trade in 2025 with the dark
		// stylesheet.
		waitUntil(() -> "Alpha Trade".equals(label("#lblActiveResident")));
		assertEquals("2025", label("#lblActiveYear"));
		assertTrue(darkTheme());

		clickOn("#mbtn-business-year");
		clickOnMenuItem("2024");
		waitUntil(() -> "2024".equals(label("#lblActiveYear")));
		clickOn("#mbtn-business-year");
		clickOnMenuItem("2025");
		waitUntil(() -> "2025".equals(label("#lblActiveYear")));

		clickOn("#mbtn-resident");
		clickOnMenuItem("Beta Services");
		waitUntil(() -> "Beta Services".equals(label("#lblActiveResident")));
		// Choosing Beta Services also moves the year to 2024 and drops the dark stylesheet, so the
		// year and the theme follow the resident.
		assertEquals("2024", label("#lblActiveYear"));
		assertFalse(darkTheme());
		assertTrue(lookup("#treeView").queryAs(TreeView.class).getRoot().getChildren().size() > 0);

		// The next user lacks Beta, which the client still sends while signing in.
		clickOn("#mbtn-user").clickOn("#mitm-logout");
		waitUntil(() -> isShowing("#txtUsername"));
		// A double click selects the word already in the username field, so the typed name
		// replaces it.
		doubleClickOn("#txtUsername").write("admin");
		clickOn("#txtPassword").write("admin123");
		clickOn("#btn-login");
		// Sign-in must still succeed and settle on a resident this user has.
		waitUntil(() -> isShowing("#mbtn-user") && "Alpha Trade".equals(label("#lblActiveResident")));
	}

	@Test
	public void featuresMenuHidesAndCalendarSetsTheWorkingDate() throws Exception {
		signIn("admin", "admin123");
		// The menu button toggles the features tree off and then on again.
		clickOn("#btn-menu");
		assertFalse(isShowing("#treeView"));
		clickOn("#btn-menu");
		assertTrue(isShowing("#treeView"));

		LocalDate today = LocalDate.now();
		// Picks the 15th, or the 16th when today is the 15th, so the clicked day always differs
		// from today; on 15 March it clicks 16 March.
		LocalDate date = today.withDayOfMonth(today.getDayOfMonth() == 15 ? 16 : 15);
		clickOn(lookup(".date-cell").match((DateCell cell) -> date.equals(cell.getItem())).<Node>query());
		// The click alone sets the static working date held by the form date field builder.
		assertEquals(date, FormDateFieldBuilder.CURRENT_DATE);
		// The expected notice formats the date at medium style in the JVM's default locale, and
		// the lookup waits for a node with exactly that text.
		String notice = "Working date: " + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date);
		waitUntil(() -> lookup(notice).tryQuery().isPresent());
	}

	@Test
	public void userMenuHoldsTheAdminItemsAndSuperManagesResidents() throws Exception {
		signIn("user", "user123");
		// One item for user, three for admin and four for super; stopProgram ends each session
		// before the next signIn.
		assertEquals(1, lookup("#mbtn-user").queryAs(MenuButton.class).getItems().size());
		stopProgram();
		signIn("admin", "admin123");
		assertEquals(3, lookup("#mbtn-user").queryAs(MenuButton.class).getItems().size());
		stopProgram();
		signIn("super", "super123");
		assertEquals(4, lookup("#mbtn-user").queryAs(MenuButton.class).getItems().size());

		clickOn("#mbtn-user");
		clickOnMenuItem("Residents");
		waitUntil(() -> isShowing(".residents-view"));
		TableView<Resident> table = lookup(".residents-view .table-view").query();
		// The residents table fills asynchronously, so the test waits for both rows before reading
		// their names in order.
		waitUntil(() -> table.getItems().size() == 2);
		List<String> names = table.getItems().stream().map(Resident::getName).collect(Collectors.toList());
		assertEquals(List.of("Alpha Trade", "Beta Services"), names);
	}

	/**
	 * Text of the first node that matches, cast to Label, or null when none is present.
	 */
	private String label(String query) {
		return lookup(query).tryQuery().map(label -> ((Label) label).getText()).orElse(null);
	}

	/**
	 * The dark theme counts as on when any stylesheet of the scene ends with modena-dark.css.
	 */
	private boolean darkTheme() {
		return lookup("#mbtn-user").query().getScene().getStylesheets().stream().anyMatch(css -> css.endsWith("modena-dark.css"));
	}

	/**
	 * Searches only inside open context menus, so a node elsewhere in the window with the same
	 * text is not clicked.
	 */
	private void clickOnMenuItem(String text) {
		clickOn(from(lookup(".context-menu").queryAll()).lookup(text).<Node>query());
	}
}
