/*
 * Builds form and search fields from descriptors through FormFieldFactoryRoot and
 * SearchFieldFactoryRoot, and checks how each resulting controller ties its control to a string
 * property. The first case binds two controllers of each type, unbinds one, changes both controls,
 * and expects only the still-bound property to change. The second case binds "1234.5" to a decimal
 * field under the German default locale and expects the NumberField to hold that number. Controls
 * are created and changed inside interact.
 */
package rs.rensania.pezar.factory.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;

import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.field.NumberField;

import org.junit.jupiter.api.Test;

import rs.rensania.datamodel.uidescriptors.entity.EFieldValueDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor.ESearchFieldDescriptor;
import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.factory.field.form.FormFieldFactoryRoot;
import rs.rensania.pezar.factory.field.search.SearchFieldFactoryRoot;

/**
 * One factory builds every field of its type.
 */
public class FieldFactoriesTest extends PezarFXTestBase {

	/**
	 * These shared choices, r and g with labels R and G, feed the option fields; search
	 * descriptors get them too.
	 */
	private static final List<EFieldValueDescriptor> VALUES = List.of(value("r"), value("g"));

	@Test
	public void unboundFieldLeavesItsPropertyWhileTheNextOneWritesOn() throws Exception {
		interact(() -> {
			FormFieldFactoryRoot form = new FormFieldFactoryRoot();
			// The text after the colon becomes the format. "string:" gives a plain string field,
			// and the second entry gives a regex-formatted one.
			for (String format : new String[] { "string:", "string:ftf:regex[(\\d+)]", "integer:", "decimal:", "option:", "boolean:" }) {
				check(form.createControl(formField(format)), form.createControl(formField(format)));
			}
			SearchFieldFactoryRoot search = new SearchFieldFactoryRoot();
			for (String type : new String[] { "string", "integer", "decimal", "option", "boolean" }) {
				check(search.createControl(searchField(type)), search.createControl(searchField(type)));
			}
		});
	}

	@Test
	public void decimalPropertyIsReadAsTheNumberTextItHolds() throws Exception {
		Locale locale = Locale.getDefault();
		// German uses a comma as its decimal separator, so reading "1234.5" by locale would
		// misread it; the field must still hold 1234.5.
		Locale.setDefault(Locale.GERMANY);
		try {
			interact(() -> {
				for (FormFieldController field : List.of(new FormFieldFactoryRoot().createControl(formField("decimal:")),
						new SearchFieldFactoryRoot().createControl(searchField("decimal")))) {
					field.bind(new SimpleStringProperty("1234.5"));
					// compareTo ignores scale, so a value such as 1234.50 still matches 1234.5.
					assertEquals(0, new BigDecimal("1234.5").compareTo(new BigDecimal(((NumberField) field.getControl()).getValue().toString())));
				}
			});
		} finally {
			// Restoring the default in finally keeps later cases from running under the German
			// locale even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	/**
	 * Binds both fields, unbinds the first, then changes both controls.
	 */
	public static void check(FormFieldController first, FormFieldController second) {
		StringProperty firstValue = new SimpleStringProperty();
		StringProperty secondValue = new SimpleStringProperty();
		first.bind(firstValue);
		second.bind(secondValue);
		first.unbind(firstValue);
		// Both snapshots are taken after binding, so they include whatever the control wrote into
		// the property.
		String unbound = firstValue.get();
		String bound = secondValue.get();
		change(first.getControl());
		change(second.getControl());
		// The control's class name is the failure message, which shows which field kind broke.
		assertEquals(unbound, firstValue.get(), first.getControl().getClass().getName());
		assertNotEquals(bound, secondValue.get(), second.getControl().getClass().getName());
	}

	@SuppressWarnings("unchecked")
	private static void change(Control control) {
		// Each branch produces a value different from the current one: the checkbox flips, the
		// NumberField gets 7, the ComboBox selects its last choice (g), and text fields get "7".
		// Any other control must be a FormattedTextField of String, or the cast throws
		// ClassCastException.
		if (control instanceof CheckBox)
			((CheckBox) control).setSelected(!((CheckBox) control).isSelected());
		else if (control instanceof NumberField)
			((NumberField) control).setValue(7);
		else if (control instanceof ComboBox)
			((ComboBox<?>) control).getSelectionModel().selectLast();
		else
			((FormattedTextField<String>) control).setValue("7");
	}

	/**
	 * A form field of the type, with the format after the colon.
	 */
	private static EFormFieldDescriptor formField(String typeAndFormat) {
		// The limit of 2 keeps any further colons in the format, so "string:ftf:regex[(\\d+)]"
		// splits into "string" and "ftf:regex[(\\d+)]". Input without a colon would make parts[1]
		// throw.
		String[] parts = typeAndFormat.split(":", 2);
		EFormFieldDescriptor d = new EFormFieldDescriptor();
		d.setFieldId("field");
		d.setType(parts[0]);
		d.setFormat(parts[1].isEmpty() ? null : parts[1]);
		d.setValues(VALUES);
		return d;
	}

	private static ESearchFieldDescriptor searchField(String type) {
		ESearchFieldDescriptor d = new ESearchFieldDescriptor();
		d.setFieldId("field");
		d.setType(type);
		d.setValues(VALUES);
		return d;
	}

	private static EFieldValueDescriptor value(String value) {
		EFieldValueDescriptor v = new EFieldValueDescriptor();
		v.setValue(value);
		v.setLabel(value.toUpperCase());
		return v;
	}
}
