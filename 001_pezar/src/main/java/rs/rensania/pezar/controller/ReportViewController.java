/*
 * Displays a filled JasperReports print one page at a time as an image, with paging, zoom,
 * printing and export to files. The zero-based page index and the zoom ratio are the shared state.
 * Each paging or zoom action changes one of them and re-renders that page through
 * printPageToImage. Bindings keep the page labels and the paging buttons' enabled state in step
 * with the index. Keyboard paging goes through the same buttons, and saving picks an exporter from
 * the chosen file's extension.
 */
package rs.rensania.pezar.controller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.FileChooser;

import javax.annotation.PostConstruct;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.PrintPageFormat;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.ExporterInput;
import net.sf.jasperreports.export.OutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleGraphics2DExporterOutput;
import net.sf.jasperreports.export.SimpleGraphics2DReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.task.ExceptionHandler;

/**
 * Report viewer.
 */
@FXMLView("/fxml/ReportView.fxml")
public class ReportViewController extends FXMLController {
	
	@FXML private ImageView view;
	@FXML private ScrollPane viewScroll;
	@FXML private FlowPane viewPane;
	@FXML private Label lblCurrentPage;
	@FXML private Label lblTotalPages;
	@FXML private Button btnNextPage;
	@FXML private Button btnPrevPage;
	
	
	@Input private JasperPrint report;
	@Input private JasperReportsContext context;
	
	@Autowired private ExceptionHandler exceptionHandler;
	
	/**
	 * The index is zero-based; the page label shows it plus one.
	 */
	private IntegerProperty currentPage = new SimpleIntegerProperty(0);
	/**
	 * This is the starting zoom; each zoom step changes it by 0.25.
	 */
	private float zoomRatio = 1.25F;
	
	@FXML
	public void onPrint() {
		try {
			// The true argument shows the print dialog first. Failures go to the exception handler
			// instead of propagating.
			JasperPrintManager.getInstance(context).print(report, true);
		} catch (JRException e) {
			exceptionHandler.handle(e);
		}
	}

	@FXML
	public void onPrevPage() {
		// There is no bound check here. The previous button is disabled on the first page, and key
		// paging fires that same button, so the index stays at zero or above.
		currentPage.set(currentPage.get()-1);
		view.setImage(printPageToImage(currentPage.get(), zoomRatio));
	}
	
	@FXML
	public void onNextPage() {
		KeyCombination nextPage = new KeyCodeCombination(KeyCode.PAGE_DOWN);
		// In the same way, disabling the next button on the last page keeps the index below the
		// page count.
		currentPage.set(currentPage.get()+1);
		view.setImage(printPageToImage(currentPage.get(), zoomRatio));
	}
	
	@FXML
	public void onZoomIn() {
		// Each step re-renders the current page at the new ratio, for example going from 1.25 to
		// 1.5.
		zoomRatio+=0.25;
		view.setImage(printPageToImage(currentPage.get(), zoomRatio));
	}

	@FXML
	public void onZoomOut() {
		// Zoom stops at its smallest step, since zero or below would give an image with no width.
		zoomRatio = Math.max(0.25F, zoomRatio - 0.25F);
		view.setImage(printPageToImage(currentPage.get(), zoomRatio));
	}
	
	
	@FXML
	public void onSave() {
		if(report == null) {
			return;
		}

		FileChooser chooser = new FileChooser();
		chooser.setInitialDirectory(new File("."));
		
		// set default filters
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("PDF", "*.pdf"), 
				new FileChooser.ExtensionFilter("HTML", "*.html"));
		
		// add extension filters if they are allowed (poi is available)
		try {
			// Probing for a POI class decides whether the office formats are offered. If the class
			// cannot be loaded, only PDF and HTML remain.
			Class.forName("org.apache.poi.POIDocument");
			chooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("DOCX", "*.docx"), 
					new FileChooser.ExtensionFilter("ODT", "*.odt"),
					new FileChooser.ExtensionFilter("XLS", "*.xls"),
					new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
					new FileChooser.ExtensionFilter("ODS", "*.ods"),
					new FileChooser.ExtensionFilter("PPTX", "*.pptx"));
		} catch(Exception e) {
			// unsupported export formats 
		}
		
		// The dialog is owned by this view's window, so the view must be inside a scene when
		// saving.
		File file = chooser.showSaveDialog(getRootNode(Node.class).getScene().getWindow());
		if(file == null) {
			return;
		}
				
		FileChooser.ExtensionFilter filter = chooser.getSelectedExtensionFilter();
		// This takes the selected filter's first pattern without the star, so "*.pdf" gives
		// ".pdf".
		String ext = filter.getExtensions().get(0).replace("*", "");
		String fileName = file.getAbsolutePath();
		
		// assign proper extension is not present manually
		if(!fileName.matches("(?i).*\\"+ext)) {
			// The match is case-insensitive and the backslash escapes the dot, so "report" becomes
			// "report.pdf" while "report.PDF" is kept as is.
			fileName+=ext;
		}
		
		if(report == null) {
			return;
		}
		
		try {
			// The greedy pattern strips everything up to the last dot, so "a.b.PDF" selects "pdf".
			// Any other extension ends in UnsupportedOperationException.
			switch(fileName.replaceAll(".*\\.", "").toLowerCase()) {
				case "pdf":  
					JasperExportManager.getInstance(context).exportToPdfFile(report, fileName); 
					break;
				case "html": 
					JasperExportManager.getInstance(context).exportToHtmlFile(report, fileName); 
					break;
				
				// poi available exports
				case "docx": exportToStream(new JRDocxExporter(context), report, fileName); break;
				case "odt":  exportToStream(new JROdtExporter(context),  report, fileName); break;
				case "xls":  exportToStream(new JRXlsExporter(context),  report, fileName); break;
				case "xlsx": exportToStream(new JRXlsxExporter(context), report, fileName); break;
				case "ods":  exportToStream(new JROdsExporter(context),  report, fileName); break;
				case "pptx": exportToStream(new JRPptxExporter(context), report, fileName); break;
					
				default: throw new UnsupportedOperationException("Unsupported file type: "+fileName);
			}
		} catch (JRException ex) {
			// Unlike printing, an export failure is rethrown wrapped instead of being passed to
			// the exception handler.
			throw new RuntimeException("Export report failed", ex);
		}
	}
	
	@PostConstruct
	private void initView() {
		// A filter on the scroll pane sees Page Up and Page Down before the pane would scroll with
		// them. Consuming them and firing the buttons turns the page instead. Firing a disabled
		// button does nothing, so paging stops at both ends.
		viewScroll.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			if(e.getCode() == KeyCode.PAGE_DOWN) {
				e.consume();
				btnNextPage.fire();
			} else if (e.getCode() == KeyCode.PAGE_UP) {
				e.consume();
				btnPrevPage.fire();
			}
		});
		
		lblCurrentPage.textProperty().bind(currentPage.add(1).asString());
		lblTotalPages.setText(String.valueOf(report.getPages().size()));
		btnPrevPage.disableProperty().bind(currentPage.isEqualTo(0));
		// The button is disabled when the index equals the last index; with 3 pages, index 2 gives
		// 2 - 2 = 0.
		btnNextPage.disableProperty().bind(currentPage.subtract(report.getPages().size()-1).isEqualTo(0));
		
		// make flow pane to fit parent
		viewScroll.viewportBoundsProperty().addListener((observable,oldBounds,newBounds)->{
			// This keeps the flow pane the size of the visible area whenever the viewport changes.
			viewPane.setPrefWidth(newBounds.getWidth());
			viewPane.setPrefHeight(newBounds.getHeight());
		});
		
		// The first page is rendered once here; after that, new renders come only from paging and
		// zoom.
		view.setImage(printPageToImage(0, zoomRatio));
		view.requestFocus();
	}

	
	
	/**
	 * Render the given page to display in UI.
	 * 
	 * @param pageIndex
	 * @return requested page image
	 */
	public Image printPageToImage(int pageIndex, float zoom) {
		// A report with no pages yields no image at all.
		if(report.getPages().size() == 0) return null;
		
		PrintPageFormat pageFormat = report.getPageFormat(pageIndex);
		// Page size in report units is scaled by the zoom and rounded up; a width of 595 at 1.25
		// is 743.75, giving 744 pixels.
		int width = (int) Math.ceil(pageFormat.getPageWidth() * zoom);
		int height = (int) Math.ceil(pageFormat.getPageHeight() * zoom);        
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.white);
		// A new RGB image starts black, so it is painted white before the page is drawn over it.
		graphics.fillRect(0, 0, width, height);
		try {
			JRGraphics2DExporter exporter = new JRGraphics2DExporter(context);
			exporter.setExporterInput(new SimpleExporterInput(report));
			SimpleGraphics2DExporterOutput output = new SimpleGraphics2DExporterOutput();
			output.setGraphics2D(graphics);
			exporter.setExporterOutput(output);
			SimpleGraphics2DReportConfiguration configuration = new SimpleGraphics2DReportConfiguration();
			// The exporter draws only this page, scaled by the same zoom used to size the image.
			configuration.setPageIndex(pageIndex);
			configuration.setZoomRatio(zoom);
			exporter.setConfiguration(configuration);
			exporter.exportReport();
		} catch (JRException ex) {
			throw new RuntimeException("Print page failed", ex);
		} finally {
			// The graphics context is released whether drawing succeeded or threw.
			graphics.dispose();
		}
		return SwingFXUtils.toFXImage(image, null);
	}

	
	/**
	 * Export report to a file in stream type
	 * 
	 * @param exporter 
	 * @param report 
	 * @param fileName file to export
	 * @throws JRException 
	 */
	private void exportToStream(Exporter<ExporterInput, ?, ?, OutputStreamExporterOutput> exporter, JasperPrint report, String fileName) throws JRException {
		// This writes the whole report to the named file through the given office-format exporter.
		exporter.setExporterInput(new SimpleExporterInput(report));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(fileName));
		exporter.exportReport();
	}
}
