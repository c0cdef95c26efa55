/*
 * Keeps a document's running totals in step with edits to its lines and shows them in a summary
 * view. The summary list comes from document read, template and insert events. Line insert, update
 * and delete events from whichever line repository is current add or subtract each line's
 * contribution, computed from SpEL template expressions in the summary descriptor. Each line
 * change is applied both to this document's sums and to the global sums, and then every
 * document-level sum is re-evaluated with this controller as the expression root. Expressions that
 * fail to evaluate count as zero instead of raising.
 */
package rs.rensania.pezar.controller.browser.document;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.DSummaryDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.beans.DocumentSum;
import rs.rensania.pezar.browser.DSummaryView;
import rs.rensania.pezar.context.MessageService;

@FXMLView("/fxml/browser/document/DSummaryView.fxml")
public class DSummaryController extends FXMLController {
	@PostConstruct
	private void configureDocumentRepo() {
		// Each of these three events carries a full Document, and its summary list becomes the one
		// that later line changes adjust.
		documentRepo.addEventFilter(RepositoryFXEvent.READ_ONE_OK, e -> setModel((Document) e.getValue()));
		documentRepo.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, e -> setModel((Document) e.getValue()));
		documentRepo.addEventFilter(RepositoryFXEvent.INSERT_OK, e -> setModel((Document) e.getValue()));
	}
	
	private void setModel(Document document) {
		// The list reference is replaced, not copied into, so line events from now on change the
		// DocumentSum objects held by the new document.
		summary = document.getSummary();
		summaryView.setModel(summary);
	}
	
	@PostConstruct
	private void configureItemRepo() {
		// Filters are attached to each repository set into the property, and a repository set
		// later gets its own filters. The view is rebound to the current summary first.
		lineRepo.addListener((observable, oldRepo, newRepo) -> {
			summaryView.setModel(summary);
			
			newRepo.addEventFilter(RepositoryFXEvent.INSERT_OK, e -> addItem((DocumentLine) e.getValue()));
			// An update is applied as removal of the event source, taken as the line before the
			// change, and then addition of the new value. A line amount changing from 5 to 8
			// shifts each matching sum by -5 and then by +8.
			newRepo.addEventFilter(RepositoryFXEvent.UPDATE_OK, e -> {
				removeItem((DocumentLine) e.getSource());
				addItem((DocumentLine) e.getValue());
			});
			newRepo.addEventFilter(RepositoryFXEvent.DELETE_OK, e -> removeItem((DocumentLine) e.getValue()));
		});
	}
	
	@PostConstruct
	private void initView() {
		summaryView = new DSummaryView(descriptor.getSummaryDescriptor(), messages);
		content.setCenter(summaryView);
	}
	
	private void addItem(DocumentLine item) {
		// Only the first line descriptor whose discriminator equals the line's is used. A line
		// with no matching descriptor changes no line-level sum, but the document-level sums are
		// still recomputed below.
		descriptor.getSummaryDescriptor().getLines().stream()
				.filter(i -> i.getDiscriminator().equals(item.getDiscriminator()))
				.findFirst()
				.ifPresent(desc -> desc.getSumList()
				.forEach(sum -> addSum(sum, item)));
		// Recomputed after the line sums change, so document-level expressions that read those
		// sums through getSum see the new values.
		descriptor.getSummaryDescriptor().getSumList().forEach(sum -> updateDocumentSum(sum));
	}
	
	/**
	 * Needs a DocumentSum with the descriptor's name in the current summary; get throws
	 * NoSuchElementException otherwise.
	 */
	private void updateDocumentSum(DSummaryDescriptor.ESumDescriptor sum) {
		DocumentSum documentSum = summary.stream()
				.filter(s -> sum.getName().equals(s.getName()))
				.findFirst()
				.get();
		// The controller itself is the evaluation root, so a template expression can call its
		// public members such as getSum.
		documentSum.setValue(parseDocumentSumExpression(this, sum.getValue()));
	}
	
	private void addSum(DSummaryDescriptor.ESumDescriptor sum, DocumentLine item) {
		addSum(sum, item, summary);
		addSum(sum, item, globalSummary);
	}
	
	/**
	 * Sums are matched by name, and a list without that name is left as it is. Example: a sum at
	 * 10.00 and a line whose expression yields 2.50 becomes 12.50.
	 */
	private void addSum(DSummaryDescriptor.ESumDescriptor sum, DocumentLine item, List<DocumentSum> summary) {
		summary.stream()
				.filter(s -> sum.getName().equals(s.getName()))
				.findFirst()
				.ifPresent(documentSum -> documentSum.setValue(
						documentSum.getValue().add(parseItemSumExpression(item, sum.getValue()))));
	}
	
	private void removeItem(DocumentLine item) {
		descriptor.getSummaryDescriptor().getLines().stream()
				.filter(i -> i.getDiscriminator().equals(item.getDiscriminator()))
				.findFirst()
				.ifPresent(desc -> desc.getSumList()
				.forEach(sum -> removeSum(sum, item)));
		descriptor.getSummaryDescriptor().getSumList().forEach(sum -> updateDocumentSum(sum));
	}
	
	private void removeSum(DSummaryDescriptor.ESumDescriptor sum, DocumentLine item) {
		removeSum(sum, item, summary);
		removeSum(sum, item, globalSummary);
	}
	
	/**
	 * Mirror of the adding overload: the line's contribution is evaluated from its current state
	 * and subtracted, and a name not in the list is skipped.
	 */
	private void removeSum(DSummaryDescriptor.ESumDescriptor sum, DocumentLine item, List<DocumentSum> summary) {
		summary.stream()
				.filter(s -> sum.getName().equals(s.getName()))
				.findFirst()
				.ifPresent(documentSum -> documentSum.setValue(
						documentSum.getValue().subtract(parseItemSumExpression(item, sum.getValue()))));
	}
	
	private BigDecimal parseItemSumExpression(DocumentLine item, String value) {
		return parseStringExpression(item, value, null);
	}
	
	private BigDecimal parseDocumentSumExpression(Object object, String value) {
		return parseBigDecimalExpression(object, value, null);
	}

	/**
	 * Exact-name lookup over the document summary that document-level expressions can call. An
	 * unknown name raises IllegalArgumentException instead of yielding zero.
	 */
	public BigDecimal getSum(String name) {
		return summary.stream()
				.filter(s -> s.getName().equals(name))
				.map(DocumentSum::getValue)
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						new StringBuilder("Can't find document sum with name ")
							.append(name)
							.toString()));
	}

	private BigDecimal parseStringExpression(Object object, String expression, String format) {
		String actualExpression = expression;
		// wrap every method call in the expression into a BigDecimal constructor, once per distinct call
		Matcher m = METHOD_CALL_PATTERN.matcher(expression);
		String replaced = "";
		// Matching runs over the original expression, so inserted constructor text is never
		// matched again. The replaced record stops a call that appears twice from being wrapped
		// twice, because replace already rewrote every occurrence. Example: #{getQty() *
		// getPrice()} becomes #{new java.math.BigDecimal(getQty()) * new
		// java.math.BigDecimal(getPrice())}.
		while (m.find()) {
			String target = m.group();
			if (!replaced.contains(target)) {
				actualExpression = actualExpression.replace(target, String.format("new java.math.BigDecimal(%s)", target));
				replaced += " " + target;
			}
		}
		try {
			// The template result is read as text and then parsed, so the expression must render a
			// plain decimal string. Any evaluation or parse failure is logged with its stack trace
			// and counted as zero.
			String stringValue = PARSER.parseExpression(actualExpression, PARSER_CONTEXT).getValue(object, String.class);
			return new BigDecimal(stringValue);
		} catch (Exception e) {
			logger.error(new StringBuilder("SpEL parser failed on expression: ")
					.append(actualExpression).toString(), e);
			return BigDecimal.ZERO;
		}
	}
	
	private BigDecimal parseBigDecimalExpression(Object object, String expression, String format) {
		try {
			// Evaluated as written, with no BigDecimal wrapping, and read as text before it is
			// parsed into a BigDecimal.
			String stringValue = PARSER.parseExpression(expression, PARSER_CONTEXT).getValue(object, String.class);
			return  new BigDecimal(stringValue);
		} catch (Exception e) {
			// Failures log only the message at warn level, with the stack trace added at trace
			// level. They yield zero, so one bad expression leaves that sum at zero and the update
			// goes on.
			logger.warn(new StringBuilder("Couldn't parse expression: ")
					.append(expression)
					.append(", cause: ")
					.append(e.getMessage())
					.toString());
			if (logger.isTraceEnabled()) {
				logger.trace(new StringBuilder("SpEL parser failed on expression: ")
						.append(expression).toString(), e);
			}
			return BigDecimal.ZERO;
		}
	}
	
	private DSummaryView summaryView;
	/**
	 * Sums of the currently loaded document. This stays null until a document event arrives, so
	 * line events need a loaded document first.
	 */
	private List<DocumentSum> summary;
	
	@FXML
	private BorderPane content;
	
	@Autowired
	private Logger logger;
	
	@Autowired
	private MessageService messages;
	
	private static final ExpressionParser PARSER = new SpelExpressionParser();
	
	/**
	 * Expressions are templates: only text inside #{ } is evaluated, and literal text around it
	 * passes into the result string.
	 */
	private static final ParserContext PARSER_CONTEXT = ParserContext.TEMPLATE_EXPRESSION;
	
	/**
	 * Matches a dotted name followed by parentheses, taking the shortest argument text up to the
	 * first closing parenthesis. (?U) lets \w match Unicode letters.
	 */
	private static final String METHOD_CALL_PATTERN_STRING = "((?U)[.\\w]+\\s*\\(.*?\\))";
	private static final Pattern METHOD_CALL_PATTERN = Pattern.compile(METHOD_CALL_PATTERN_STRING);
	
	@Input
	private DDetailDescriptor descriptor;
	
	@Input("lineRepository")
	private ObjectProperty<RepositoryFX<DocumentLine>> lineRepo = new SimpleObjectProperty<>();
	
	@Input
	private RepositoryFX<Document> documentRepo;
	
	/**
	 * Every line change here is also added to or subtracted from the entries of this list that
	 * have a matching name.
	 */
	@Input("globalSummary")
	private List<DocumentSum> globalSummary;
}
