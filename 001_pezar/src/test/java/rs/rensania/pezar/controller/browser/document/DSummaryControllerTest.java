/*
 * Checks that the document summary view recomputes its sums when the line repository reports
 * inserts, updates and deletes. The shared Spring context is built once on the JavaFX thread. The
 * test then loads the view through FXMLTaskFactory with a descriptor whose SpEL templates give
 * each goods line a base and a tax, and give the document a total. It hands the view a document
 * with zero sums, then the line repository, then fires line events. After each event it compares
 * the document's sums, the labels and the passed-in list totals with hand-computed values.
 */
package rs.rensania.pezar.controller.browser.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.DSummaryDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.beans.DocumentSum;
import rs.rensania.pezar.beans.ItemAttribute;
import rs.rensania.pezar.config.DataRestFXMLConfig;
import rs.rensania.pezar.config.PezarFXConfiguration;

/**
 * The summary view loaded by the program's own FXML task factory, with the SpEL templates the
 * stand-in server's document descriptor has, fed the events its repositories fire.
 */
public class DSummaryControllerTest {

	private static AnnotationConfigApplicationContext context;

	@BeforeAll
	public static void createContext() throws Exception {
		// TestFX must register its primary stage before anything runs on the JavaFX thread, so
		// this comes first.
		FxToolkit.registerPrimaryStage();
		// The context is created inside asyncFx, so its beans are constructed on the JavaFX
		// application thread; startup gets at most 20 seconds.
		context = WaitForAsyncUtils.asyncFx(() -> new AnnotationConfigApplicationContext(DataRestFXMLConfig.class,
				PezarFXConfiguration.class)).get(20, TimeUnit.SECONDS);
	}

	@AfterAll
	public static void closeContext() {
		context.close();
	}

	@Test
	public void lineSumsFollowInsertUpdateAndDeleteAndTheDocumentSumReadsThem() throws Exception {
		RepositoryFX<Document> documentRepo = new RepositoryFX<>("documents/invoice", "http://localhost/docs", Document.class, null, null);
		RepositoryFX<DocumentLine> lineRepo = new RepositoryFX<>("documentLines", "http://localhost/docs/1/lines", DocumentLine.class, null, null);
		// Empty at load time; setting it later is how the controller is given the line repository.
		ObjectProperty<RepositoryFX<DocumentLine>> lineRepository = new SimpleObjectProperty<>();
		// List totals start at base 100, tax 20 and total 120; the last assertion measures the
		// changes against these.
		List<DocumentSum> globalSummary = summary("100", "20", "120");
		CompletableFuture<Node> view = new CompletableFuture<>();
		// The named Output values reach the controller under the names lineRepository and
		// globalSummary; whenDone completes the future with the loaded view.
		context.getBean(FXMLTaskFactory.class).createTask(DSummaryController.class)
				.output(descriptor(), documentRepo, Output.value("lineRepository", lineRepository), Output.value("globalSummary", globalSummary))
				.whenDone(pair -> view.complete(pair.getView())).lockUI(false).execute();
		// Blocks until the view has loaded, so every event below is fired at a fully built
		// controller.
		view.get(20, TimeUnit.SECONDS);

		Document document = new Document();
		document.setSummary(summary("0", "0", "0"));
		// Announces the document as the one read, with base, tax and total all at zero.
		documentRepo.triggerEvents(new RepositoryFXEvent<>(documentRepo, RepositoryFXEvent.READ_ONE_OK, document));
		// Set on the FX thread and waited for, so the line events below are fired only after the
		// controller has the repository.
		WaitForAsyncUtils.asyncFx(() -> lineRepository.set(lineRepo)).get();

		// Hammer: 2 × 10 = 20 base and 20 × 0.20 = 4 tax; apple: 10 × 1.20 = 12 base and 1.2 tax.
		DocumentLine hammer = line("goods", "2", "10", "0.20");
		DocumentLine apple = line("goods", "10", "1.20", "0.10");
		fire(lineRepo, hammer, RepositoryFXEvent.INSERT_OK, hammer);
		fire(lineRepo, apple, RepositoryFXEvent.INSERT_OK, apple);
		// 20 + 12 = 32 base, 4 + 1.2 = 5.2 tax, and 32 + 5.2 = 37.2 total.
		assertSums(document, "32.00", "5.20", "37.20");

		// The update takes back the line as it was read (the event source) before adding the saved one.
		fire(lineRepo, hammer, RepositoryFXEvent.UPDATE_OK, line("goods", "3", "10", "0.20"));
		// Hammer goes from 20/4 to 3 × 10 = 30 base and 6 tax: base 32 − 20 + 30 = 42, tax 5.2 − 4
		// + 6 = 7.2, total 49.2.
		assertSums(document, "42.00", "7.20", "49.20");

		fire(lineRepo, apple, RepositoryFXEvent.DELETE_OK, apple);
		// Removing apple's 12 and 1.2 leaves 30 base and 6 tax, so the total is 36.
		assertSums(document, "30.00", "6.00", "36.00");
		// The labels styled document-sum-value show base, tax and total in that order, at two
		// decimals.
		assertEquals(List.of("30.00", "6.00", "36.00"), values(view.get()));

		// A line without a tax rate adds its base and nothing to the tax; other kinds of lines add nothing.
		fire(lineRepo, line("goods", "1", "5", null), RepositoryFXEvent.INSERT_OK, line("goods", "1", "5", null));
		fire(lineRepo, line("services", "1", "99", "0.20"), RepositoryFXEvent.INSERT_OK, line("services", "1", "99", "0.20"));
		// Only the untaxed goods line counts: base 30 + 5 = 35, tax stays 6, total 41; the
		// services line matches no line descriptor.
		assertSums(document, "35.00", "6.00", "41.00");

		// The totals of the list follow the line sums from what they were; the document sum is the editor's own.
		assertEquals(List.of("135.00", "26.00", "120.00"),
				globalSummary.stream().map(sum -> sum.getValue().setScale(2).toPlainString()).collect(Collectors.toList()));
	}

	/**
	 * Only lines with discriminator goods have sums; the document-level total reads the two line
	 * sums by name through getSum.
	 */
	private static DDetailDescriptor descriptor() {
		DSummaryDescriptor.DSummaryLineDescriptor goods = new DSummaryDescriptor.DSummaryLineDescriptor();
		goods.setDiscriminator("goods");
		goods.setLabel("Goods");
		goods.setSumList(List.of(sum("base", "#{getAttribute('quantity') * getAttribute('price')}"),
				sum("tax", "#{getAttribute('quantity') * getAttribute('price') * getAttribute('taxRate')}")));
		DSummaryDescriptor summary = new DSummaryDescriptor();
		summary.setLabel("Document");
		summary.setLines(List.of(goods));
		summary.setSumList(List.of(sum("total", "#{getSum('base') + getSum('tax')}")));
		DDetailDescriptor descriptor = new DDetailDescriptor();
		descriptor.setSummaryDescriptor(summary);
		return descriptor;
	}

	private static DSummaryDescriptor.ESumDescriptor sum(String name, String value) {
		DSummaryDescriptor.ESumDescriptor sum = new DSummaryDescriptor.ESumDescriptor();
		sum.setName(name);
		sum.setLabel(name);
		sum.setValue(value);
		return sum;
	}

	private static List<DocumentSum> summary(String base, String tax, String total) {
		// Wrapped in an ArrayList because List.of alone would be unmodifiable.
		return new ArrayList<>(List.of(new DocumentSum("base", new BigDecimal(base)), new DocumentSum("tax", new BigDecimal(tax)),
				new DocumentSum("total", new BigDecimal(total))));
	}

	private static DocumentLine line(String discriminator, String quantity, String price, String taxRate) {
		DocumentLine line = new DocumentLine();
		line.setDiscriminator(discriminator);
		line.getAttributes().add(new ItemAttribute("quantity", quantity));
		line.getAttributes().add(new ItemAttribute("price", price));
		// Leaving taxRate out, rather than setting it to zero, is how the no-tax case is built.
		if (taxRate != null) {
			line.getAttributes().add(new ItemAttribute("taxRate", taxRate));
		}
		return line;
	}

	private static void fire(RepositoryFX<DocumentLine> repo, DocumentLine source, javafx.event.EventType<RepositoryFXEvent<?>> type,
			DocumentLine value) {
		// The first argument becomes the event source; for an update, the controller subtracts the
		// source line before adding the new value.
		repo.triggerEvents(new RepositoryFXEvent<>(source, type, value));
		// Waits until queued FX events are handled, so the following assertions see the
		// recalculated sums.
		WaitForAsyncUtils.waitForFxEvents();
	}

	private static void assertSums(Document document, String base, String tax, String total) {
		// compareTo ignores scale, so 32 and 32.00 are equal; the message shows the actual sum
		// when a check fails.
		assertEquals(0, new BigDecimal(base).compareTo(document.getSum("base")), "base " + document.getSum("base"));
		assertEquals(0, new BigDecimal(tax).compareTo(document.getSum("tax")), "tax " + document.getSum("tax"));
		assertEquals(0, new BigDecimal(total).compareTo(document.getSum("total")), "total " + document.getSum("total"));
	}

	private static List<String> values(Node view) {
		// Every label with the document-sum-value style class, in scene-graph order.
		return view.lookupAll(".document-sum-value").stream().map(label -> ((Label) label).getText()).collect(Collectors.toList());
	}
}
