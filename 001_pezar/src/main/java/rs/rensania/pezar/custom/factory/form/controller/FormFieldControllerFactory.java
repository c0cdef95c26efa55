/*
 * Picks a field control for a form field descriptor by walking a tree of
 * FormFieldControllerBuilder nodes, autowiring each through Spring before it is used. The first
 * matching leaf builds the controller; when none matches, a placeholder label takes its place.
 * Every result then gets the field id as its control id and, for required fields, an asterisk
 * decoration.
 */
package rs.rensania.pezar.custom.factory.form.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.Iterator;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

import jidefx.scene.control.decoration.DecorationUtils;
import jidefx.scene.control.decoration.Decorator;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormFieldControllerFactory {

	private AutowireCapableBeanFactory factory;

	public FormFieldControllerFactory(AutowireCapableBeanFactory factory) {
		this.factory = factory;
	}

	/**
	 * Autowires the builder and, recursively, all its descendants; a null builder is skipped.
	 */
	private void injectDependencies(FormFieldControllerBuilder builder) {
		if (builder == null)
			return;

		factory.autowireBean(builder);

		if (builder.getChildern() != null) {
			builder.getChildern().stream().forEach(b -> injectDependencies(b));
		}
	}

	// Depth-first search for the first leaf builder that accepts the field's type and format
	private FormFieldController create(FormFieldControllerBuilder builder, EFormDescriptor.EFormFieldDescriptor d) {
		injectDependencies(builder);

		FormFieldController controller = null;

		// Only leaves create controls, and only when both type and format match; a branch with an
		// empty child list yields null.
		if (builder.getChildern() == null) {
			if (builder.supportsType(d.getType()) && builder.suppportsDisplayFormat(d.getFormat()))
				controller = builder.createControl(d);
			return controller;
		}

		Iterator<FormFieldControllerBuilder> iterator = builder.getChildern().iterator();

		FormFieldControllerBuilder child;

		// Children are tried in list order and the walk stops at the first non-null result, so for
		// children [A, B], B is never visited when A's subtree matches.
		while (iterator.hasNext() && controller == null) {
			child = iterator.next();
			controller = create(child, d);
		}

		return controller;
	}

	public FormFieldController createController(FormFieldControllerBuilder builder, EFormDescriptor.EFormFieldDescriptor d) {

		FormFieldController controller = create(builder, d);

		if (controller == null) {
			// Placeholder controller whose bind callback ties any property it is given to a
			// constant empty string.
			controller = new FormFieldController(new Label(String.format("No factory found", d.getFieldId())));
			controller.setBind(p -> p.bind(new SimpleStringProperty("")));
		}

		decorate(controller.getControl(), d);

		controller.getControl().setId(d.getFieldId());

		return controller;
	}

	private void decorate(Control control, EFormDescriptor.EFormFieldDescriptor d) {
		if (d.isRequired()) {
			FontAwesomeIconView lblRequired = new FontAwesomeIconView(FontAwesomeIcon.ASTERISK);
			Decorator<FontAwesomeIconView> decRequired = new Decorator<FontAwesomeIconView>(lblRequired, Pos.CENTER_RIGHT);
			DecorationUtils.install(control, decRequired);
		}
	}

}
