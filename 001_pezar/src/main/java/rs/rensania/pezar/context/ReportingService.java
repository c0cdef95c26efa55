/*
 * Fetches a document's serialized report over REST, loads it into a filled Jasper print and shows
 * it in a report view, using a Jasper context built once from the active resident's font and
 * property resources. showReport chains three tasks: a REST task that downloads and loads the
 * print, a plain task that obtains the context through getJasperContext, and an FXML task that
 * builds the view and hands it to the UI commands. getJasperContext caches the context in a field
 * and calls loadFonts and then loadDefaultProperties on first use. Failures in those two are only
 * logged, so the context is still created and cached without the extra fonts or settings.
 */
package rs.rensania.pezar.context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.fonts.FontExtensionsCollector;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.engine.fonts.SimpleFontExtensionHelper;
import net.sf.jasperreports.engine.fonts.SimpleFontFace;
import net.sf.jasperreports.engine.fonts.SimpleFontFamily;
import net.sf.jasperreports.engine.util.JRLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.ReportViewController;
import rs.rensania.task.TaskFactory;

public class ReportingService {
  private static Logger logger = LoggerFactory.getLogger(ReportingService.class);
  @Autowired
  private RestTaskFactory restTaskFactory;
  @Autowired
  private TaskFactory taskFactory;
  @Autowired
  private FXMLTaskFactory fxmlTaskFactory;
  @Autowired
  private UICommands uiCommands;
  @Autowired
  private TenantContext tenantContext;

  /**
   * Built lazily by getJasperContext and reused for every later report; nothing here rebuilds it
   * when the active resident changes.
   */
  private JasperReportsContext context;

  /**
   * Loads the document report and shows it in the report view
   * @param document document whose report is shown
   */
  public void showReport(Document document) {
    // get content stream
    restTaskFactory.createTask(client -> {
      logger.debug("Loading document report: {}", document.getLink("report").getHref());
      // The 'report' link href is passed through client.expand before the GET, and the whole body
      // is read as a byte array holding the serialized print.
      byte[] report = client.getHttpClient().get(
          client.expand(document.getLink("report").getHref()), byte[].class).getBody();
      ByteArrayInputStream is = null;
      try {
        is = new ByteArrayInputStream(report);
        // JRLoader.loadObject deserializes the bytes, and the cast expects the server to have sent
        // a JasperPrint.
        JasperPrint print = (JasperPrint) JRLoader.loadObject(is);
        is.close();
        return print;
      } catch (JRException | IOException e) {
        // On a load failure the error is logged with the report link, and the task returns null
        // instead of a print.
        logger.error(String.format("Error while loading document report. document[ %s ]", document.getLink("report").getHref()), e);
      }
      return null;
    }).whenDone(print -> taskFactory.createTask(() -> getJasperContext()).whenDone(context -> fxmlTaskFactory.createTask(ReportViewController.class)
        .output(print).output(this.context).whenDone(pair -> uiCommands.displayContent(pair.getView()).execute()).execute()).execute()).execute();
  }

  /**
   * Returns the Jasper reports context, creating it on first use
   */
  private JasperReportsContext getJasperContext() {
    // Only the first call builds the context. Without an active resident it stays a plain
    // SimpleJasperReportsContext with no added fonts or properties, and it is cached in that state
    // too.
    if (context == null) {
      SimpleJasperReportsContext simpleContext = new SimpleJasperReportsContext();
      if (tenantContext.getActiveResident().isPresent()) {
        ResourceEntity reports = tenantContext.getActiveResident().get().getRelatedEntity("reports", ResourceEntity.class);
        loadFonts(simpleContext, reports);
        // Properties go to the parent context that the simple context falls back on, not to
        // simpleContext itself.
        loadDefaultProperties(simpleContext.getParent(), reports);
      }
      context = simpleContext;
    }
    return context;
  }

  /**
   * Load additional fonts
   */
  private void loadFonts(SimpleJasperReportsContext context, ResourceEntity reports) {
    // A reports entity without a 'fonts' link gets no font extensions set.
    if (!reports.hasLink("fonts")) return;
    try {
      String fontsUrl = reports.getLink("fonts").getHref();
      InputStream is = new URL(fontsUrl).openStream();
      FontExtensionsCollector collector = new FontExtensionsCollector();
      // Parses the font extension XML read from the link into the collector's font families.
      SimpleFontExtensionHelper.getInstance().loadFontExtensions(context, is, collector, false);
      is.close();
      // Prefix font files (ttf) with the location of fonts.xml
      collector.getFontFamilies().forEach(family -> {
        // Each family is cast to the simple implementations the helper produces, and all four
        // faces are passed on; loadFont ignores the ones that are null.
        SimpleFontFamily sff = ((SimpleFontFamily) family);
        loadFont(fontsUrl, (SimpleFontFace) sff.getNormalFace());
        loadFont(fontsUrl, (SimpleFontFace) sff.getBoldFace());
        loadFont(fontsUrl, (SimpleFontFace) sff.getItalicFace());
        loadFont(fontsUrl, (SimpleFontFace) sff.getBoldItalicFace());
      });

      // Registering the rebased families as FontFamily extensions makes them available to reports
      // rendered with this context. An exception earlier in the block skips this step, so no extra
      // fonts are added.
      context.setExtensions(FontFamily.class, collector.getFontFamilies());
    } catch (Exception e) {
      logger.error("Error while loading fonts", e);
    }

  }

  /**
   * Set appropriate ttf url; a face the family does not define is skipped
   */
  private void loadFont(String fontsUrl, SimpleFontFace fontFace) {
    if (fontFace == null) return;
    // Removes each 'fonts.xml' from the URL and prepends what is left, e.g. base/fonts/fonts.xml
    // with face file a.ttf becomes base/fonts/a.ttf.
    fontFace.setTtf(fontsUrl.replace("fonts.xml", "") + fontFace.getTtf());
  }

  /**
   * Load default properties
   */
  private void loadDefaultProperties(JasperReportsContext context, ResourceEntity reports) {
    // A missing 'config' link leaves the context's properties as they are.
    if (!reports.hasLink("config")) return;
    Properties defaultProperties = new Properties();
    InputStream is = null;
    try {
      is = new URL(reports.getLink("config").getHref()).openStream();
      defaultProperties.load(is);
      // Each loaded entry overrides the property of the same name on the target context, with both
      // key and value taken as strings.
      defaultProperties.entrySet().forEach(entry -> context.setProperty(entry.getKey().toString(), entry.getValue().toString()));
      is.close();
    } catch (Exception e) {
      // The error is logged and not rethrown, so getJasperContext still caches the context.
      logger.error("Error while loading default properties", e);
    }
  }
}
