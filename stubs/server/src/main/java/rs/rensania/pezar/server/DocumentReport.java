/*
 * Stand-in for the business server the client talks to: the report of a document, filled by
 * JasperReports from resources/server/reports/document.jrxml and the document's data.
 */
package rs.rensania.pezar.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRSaver;

/**
 * The template is compiled on first use. The print is serialized as the client reads it
 * (JRLoader.loadObject).
 */
@Component
public class DocumentReport {

	@Autowired
	private Store store;

	private JasperReport report;

	/**
	 * document and lines as the client gets them (absolute references, computed sums and line
	 * attributes); taxes as Documents.taxes gives them.
	 */
	synchronized byte[] print(ObjectNode resident, ObjectNode document, List<ObjectNode> lines, Map<String, BigDecimal[]> taxes) {
		try {
			if (report == null) {
				try (InputStream in = new ClassPathResource("server/reports/document.jrxml").getInputStream()) {
					report = JasperCompileManager.compileReport(in);
				}
			}
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("company", Hal.text(resident, "name"));
			parameters.put("title", Hal.text(document, "discriminator").equals("invoice") ? "Invoice" : Hal.text(document, "discriminator"));
			parameters.put("code", Hal.text(document, "code"));
			parameters.put("status", Hal.text(document, "status").equals(Documents.FINISHED) ? "Finished" : "In progress");
			parameters.put("description", Hal.text(document, "description"));
			parameters.put("customer", reference(document.path("parties"), resident));
			parameters.put("inventory", reference(document.path("inventories"), resident));
			for (String attribute : List.of("date", "dueDate", "payment", "note")) {
				parameters.put(attribute, Documents.attribute(document, attribute));
			}
			document.path("summary").forEach(sum -> parameters.put(Hal.text(sum, "name"), sum.get("value").decimalValue()));
			StringBuilder text = new StringBuilder();
			taxes.forEach((tax, sums) -> {
				ObjectNode entity = tax.isEmpty() ? null : store.find(tax, Hal.text(resident, "residentId"));
				text.append(entity == null ? "No tax" : Hal.text(entity, "code") + " (" + Documents.attribute(entity, "rate") + ")")
						.append(": base ").append(sums[0].setScale(2, RoundingMode.HALF_UP))
						.append(", tax ").append(sums[1].setScale(2, RoundingMode.HALF_UP)).append('\n');
			});
			parameters.put("taxes", text.toString().trim());
			List<Map<String, ?>> rows = new ArrayList<>();
			for (ObjectNode line : lines) {
				Map<String, Object> row = new HashMap<>();
				row.put("code", Hal.text(line, "code"));
				row.put("description", Hal.text(line, "description"));
				for (String number : List.of("quantity", "price", "amount", "taxRate")) {
					row.put(number, Documents.number(Documents.attribute(line, number)));
				}
				rows.add(row);
			}
			JasperPrint print = JasperFillManager.fillReport(report, parameters, new JRMapCollectionDataSource(rows));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JRSaver.saveObject(print, out);
			return out.toByteArray();
		} catch (JRException | IOException e) {
			throw new IllegalStateException("The report could not be made", e);
		}
	}

	/**
	 * Code and description of the entity the first link refers to.
	 */
	private String reference(JsonNode links, ObjectNode resident) {
		ObjectNode entity = links.size() == 0 ? null
				: store.find(RepositoryController.relative(Hal.text(links.get(0), "reference")), Hal.text(resident, "residentId"));
		return entity == null ? "" : Hal.text(entity, "code") + " " + Hal.text(entity, "description");
	}
}
