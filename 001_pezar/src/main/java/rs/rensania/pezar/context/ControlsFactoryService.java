/*
 * Builds JavaFX controls from UI descriptor objects: labels, tabs, form views, tree-table columns,
 * plus a validation step that reports failure as a notification. Most captions go through
 * MessageService and then through parseAcceleratedLabel. That parser splits a message into caption
 * text and an optional accelerator string, which PFXLabel or PFXTab receives. createFormView sets
 * up a FormView with two factories. Its field-container factory goes back to this service to build
 * a controller, a label and a container for each field the form's descriptor lists.
 */
package rs.rensania.pezar.context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeTableColumn;

import jidefx.scene.control.validation.ValidationUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.DLineDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.DSummaryDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.FormFieldContainer;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.accelerable.PFXLabel;
import rs.rensania.pezar.custom.accelerable.PFXTab;
import rs.rensania.pezar.custom.factory.form.FormFieldContainerGroupFactory;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerFactory;
import rs.rensania.pezar.custom.factory.form.controller.impl.FormPropertyFieldBuilder;
import rs.rensania.pezar.custom.factory.form.reader.EntityReader;
import rs.rensania.pezar.custom.factory.treeTable.TreeTableColumnFactory;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class ControlsFactoryService {

	/**
	 * Group 1 is the caption, group 2 is the accelerator inside square brackets, and the optional
	 * group 3 is a brace suffix. For example, "Name[Alt+N] {x}" gives "Name", "Alt+N" and "{x}".
	 * Group 1 is greedy, so with several bracket pairs the last one that can complete the match is
	 * taken.
	 */
	private static String ACCELERATOR_PATTERN = "(.+)\\[(.+?)\\]\\s*(\\{.+?\\})?";

	@Autowired
	private MessageService messages;

	@Autowired
	private FormFieldControllerFactory fieldControllerFactory;

	@Autowired
	private RestClient restClient;

	@Autowired
	private UICommands uiCommands;

	/**
	 * One builder instance is handed to the controller factory for every field controller this
	 * service creates.
	 */
	private FormPropertyFieldBuilder propertyFieldBuilder = new FormPropertyFieldBuilder();

	/**
	 * Named "FormView" rather than after this class; the form value listeners in createFormView
	 * log through it.
	 */
	private static Logger logger = LoggerFactory.getLogger("FormView");

	public Label createAcceleratedLabel(EFormDescriptor.EFormFieldDescriptor desc) {
		return createAcceleratedLabel(desc.getLabel(), desc.getGlyph());
	}

	public Label createAcceleratedLabel(ESearchDescriptor.ESearchFieldDescriptor desc) {
		return createAcceleratedLabel(desc.getLabel(), desc.getGlyph());

	}

	/**
	 * The message key is resolved with args, then parsed. The accelerator is set only when the
	 * parser produced a non-empty second element, and the glyph only when it is non-null.
	 */
	public Label createAcceleratedLabel(String txt, String glyph, Object... args) {
		String text = messages.getMessage(txt, args);
		String[] parsed = parseAcceleratedLabel(text);
		PFXLabel label = new PFXLabel();
		// A caption with exactly one comma shows the part after it: "Code, Name" shows "Name". Any
		// other comma count shows the first part, so "A,B,C" shows "A".
		String[] split = parsed[0].split(",");
		label.setLabelText(split.length == 2 ? split[1].trim() : split[0].trim());
		if (parsed.length > 1 && parsed[1] != null && !"".equals(parsed[1]))
			label.setAcceleratorString(parsed[1]);
		if (glyph != null)
			label.setGlyph(glyph);
		return label;
	}

	public Tab createAcceleratedTab(DLineDescriptor desc) {
		// Same steps as createAcceleratedLabel, except the message is resolved without arguments
		// and the result is a PFXTab.
		String text = this.messages.getMessage(desc.getLabel());
		String[] parsed = parseAcceleratedLabel(text);
		String[] split = parsed[0].split(",");
		PFXTab tab = new PFXTab();
		tab.setTabText(split.length == 2 ? split[1].trim() : split[0].trim());
		if (parsed.length > 1 && parsed[1] != null && !"".equals(parsed[1])) {
			tab.setAcceleratorString(parsed[1]);
		}
		if (desc.getGlyph() != null){
			tab.setGlyph(desc.getGlyph());
		}
		return tab;
	}

	public FormFieldContainer createFormFieldContainer(EFormDescriptor.EFormFieldDescriptor fieldDescriptor, Control c, Orientation fieldOrientation) {
		// The label comes from the descriptor's label and glyph. The container also receives the
		// glyph as a separate node, along with group id, order and orientation for layout.
		return new FormFieldContainer(
						fieldDescriptor.getFieldId(),
						this.createAcceleratedLabel(fieldDescriptor),
						GlyphFactory.createGlyph(fieldDescriptor.getGlyph()),
						c,
						fieldDescriptor.getGroupId(),
						fieldDescriptor.getOrder(),
						fieldOrientation);
	}

	public FormFieldController createFormFieldController(EFormDescriptor.EFormFieldDescriptor fieldDescriptor) {
		return fieldControllerFactory.createController(this.propertyFieldBuilder, fieldDescriptor);
	}

	public <E extends AbstractEntity> FormView<E> createFormView(EFormDescriptor formDescriptor) {
		return createFormView(formDescriptor, Orientation.HORIZONTAL);
	}

	public <E extends AbstractEntity> FormView<E> createFormView(EFormDescriptor formDescriptor, Orientation fieldOrientation) {
		FormView<E> formView = new FormView<>(new EntityReader<>(this.restClient));
		formView.setFieldGroupFactory(new FormFieldContainerGroupFactory(formDescriptor, messages));
		// Runs per field. The field's id is matched against the descriptor's field ids, and the
		// first match wins.
		formView.setFieldContainerFactory(fld -> {
			Optional<EFormDescriptor.EFormFieldDescriptor> desc = formDescriptor.getFields().stream().filter(d -> d.getFieldId().equals(fld.getId())).findFirst();
			if (desc.isPresent()) {
				EFormDescriptor.EFormFieldDescriptor d = desc.get();
				FormFieldController c = this.createFormFieldController(d);
				// The controller is bound to the field's value property, so the control and the
				// field share the value.
				c.bind(fld.getValue());
				fld.getValue().addListener((o, ov, nv) -> logger.debug(formDescriptor.getFormId() + " - " + d.getLabel() + " : " + String.valueOf(nv)));
				ControlUtil.transferFocusOnEnter(c.getControl());
				// The form mode is read once, when the container is created. Changing the mode
				// later does not re-enable or disable controls that already exist.
				if (formView.getFormMode() == FormView.FormMode.UPDATE && !desc.get().isUpdatable()) {
					c.getControl().setDisable(true);
				}
				return createFormFieldContainer(d, c.getControl(), fieldOrientation);
			}
			// Fields whose id has no descriptor get null instead of a container.
			return null;
		});
		return formView;
	}

	public <E extends AbstractEntity> List<TreeTableColumn<E, String>> createTreeTableColumns(ETableDescriptor d) {
		List<TreeTableColumn<E, String>> columns = new ArrayList<>();
		d.getColumns().stream().map(c -> {
			TreeTableColumn<E, String> column = TreeTableColumnFactory.<E>createColumn(c);
			// Column headers keep the whole caption before any accelerator; unlike labels and
			// tabs, no comma split is applied.
			column.setText(parseAcceleratedLabel(messages.getMessage(c.getLabel()))[0]);
			return column;
		}).forEach(column -> columns.add(column));

		return columns;
	}

	public List<TreeTableColumn<Document, BigDecimal>> createTreeTableColumns(DSummaryDescriptor d) {
		List<TreeTableColumn<Document, BigDecimal>> columns = new ArrayList<>();
		// Columns are added in a fixed order: the sums of each line, line by line, and then the
		// descriptor's own sums.
		d.getLines().forEach(item ->
				item.getSumList().forEach(sum -> {
					TreeTableColumn<Document, BigDecimal> column = TreeTableColumnFactory.createColumn(sum);
					column.setText(parseAcceleratedLabel(messages.getMessage(sum.getLabel()))[0]);
					columns.add(column);
				})
		);
		d.getSumList().forEach(sum -> {
			TreeTableColumn<Document, BigDecimal> column = TreeTableColumnFactory.createColumn(sum);
			column.setText(parseAcceleratedLabel(messages.getMessage(sum.getLabel()))[0]);
			columns.add(column);
		});
		return columns;
	}

	public boolean validateOnDemand(Node node) {
		// Unboxed in the if below.
		Boolean valid = ValidationUtils.validateOnDemand(node);
		if (!valid){
			// On failure, an error notification with localized title and text is shown at the
			// bottom right with a duration of 4. The false result is still returned to the caller.
			uiCommands
					.showNotification()
					.error()
					.withTitle(messages.getMessage("%msg.err.validation.title"))
					.withText(messages.getMessage("%msg.err.validation.text"))
					.withDuration(4)
					.withPosition(Pos.BOTTOM_RIGHT)
					.execute();
		}
		return valid;
	}

	private static String[] parseAcceleratedLabel(String text) {
		// Empty or null text yields a one-element array. Callers check the length before reading
		// the accelerator.
		if (StringUtils.isEmpty(text)) {
			return new String[]{""};
		}
		String[] parsed = new String[3];
		// find() searches anywhere in the text, so the pattern does not have to cover the whole
		// string.
		Matcher m = Pattern.compile(ACCELERATOR_PATTERN).matcher(text);
		if (m.find()) {
			parsed[0] = m.group(1);
			// The pattern declares three groups, so both groupCount checks pass. Group 3 is null
			// when there is no brace suffix, and then parsed[2] stays null.
			if (m.groupCount() > 1) {
				if (m.group(2) != null) parsed[1] = m.group(2);
			}
			if (m.groupCount() > 2) {
				if (m.group(3) != null) parsed[2] = m.group(3).replaceAll("\\{|\\}", "");
			}
		} else {
			// Text with no bracketed accelerator is kept whole as the caption, and the other two
			// elements stay null.
			parsed[0] = text;
		}
		return parsed;
	}

}
