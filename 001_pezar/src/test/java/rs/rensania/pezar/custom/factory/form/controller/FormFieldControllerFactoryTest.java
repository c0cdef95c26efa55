/*
 * Checks which control FormFieldControllerFactory builds for each field type and format, and how
 * the built controllers bind to string properties. Each test signs in, takes the factory bean and
 * runs its checks inside interact, because the controls are JavaFX nodes. The first test steps
 * through the type and format combinations and checks that a required field gets a decoration. The
 * second shares one FormPropertyFieldBuilder across many controllers and checks the value
 * conversions of number, percent and date fields. descriptor builds every field with the id field
 * and adds values only for option and lookup fields.
 */
package rs.rensania.pezar.custom.factory.form.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

import jidefx.scene.control.decoration.DecorationUtils;
import jidefx.scene.control.field.DateField;
import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.field.NumberField;

import org.controlsfx.control.PrefixSelectionComboBox;
import org.junit.jupiter.api.Test;

import rs.rensania.datamodel.uidescriptors.entity.EFieldValueDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.ELookupDescriptor;
import rs.rensania.pezar.PezarFX;
import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.ReferenceBrowserField;
import rs.rensania.pezar.custom.ReferenceOptionField;
import rs.rensania.pezar.custom.ReferenceTextField;
import rs.rensania.pezar.custom.factory.form.controller.impl.FormPropertyFieldBuilder;
import rs.rensania.pezar.factory.field.FieldFactoriesTest;
import rs.rensania.pezar.factory.field.util.ValueObject;

/**
 * Signed in, because lookups and option references read their values when they are built.
 */
public class FormFieldControllerFactoryTest extends PezarFXTestBase {

	private FormFieldControllerFactory factory;

	@Test
	public void builderFollowsTypeThenFormatAndTheControlIsMarked() throws Exception {
		signIn("super", "super123");
		factory = bean(FormFieldControllerFactory.class);
		interact(() -> {
			// A string with no format gets a FormattedTextField with pattern p; an ftf:regex
			// format replaces that pattern.
			assertEquals("p", ((FormattedTextField<?>) control("string", null)).getPattern());
			assertEquals(FormattedTextField.class, control("string", "ftf:regex[(\\d+)-(\\d+)]").getClass());
			assertFalse("p".equals(((FormattedTextField<?>) control("string", "ftf:regex[(\\d+)-(\\d+)]")).getPattern()));
			// A number format on a string field finds no factory, and the control is a Label
			// saying so.
			assertEquals("No factory found", ((Label) control("string", "#,##0")).getText());

			// Integer fields use NumberType.Integer, decimal fields use the format's pattern, and
			// percent fields get a pattern ending in %.
			assertEquals(NumberField.NumberType.Integer, ((NumberField) control("integer", null)).getNumberType());
			assertEquals("#,##0.00", ((NumberField) control("decimal", "#,##0.00")).getDecimalFormat().toPattern());
			assertTrue(((NumberField) control("percent", null)).getDecimalFormat().toPattern().endsWith("%"));
			assertEquals(DateField.class, control("date", "dd.MM.yyyy").getClass());
			assertEquals(CheckBox.class, control("boolean", null).getClass());

			// Option items are the descriptor's values, r then g.
			assertEquals(List.of("r", "g"), values(control("option", null)));
			// The units lookup is read from the server, and its item list starts with an empty
			// entry.
			assertEquals(List.of("", "pcs", "kg", "l"), values(control("lookup", null)));

			// For references the part before the bracket selects the control: option gives a
			// ReferenceOptionField, here with three items, and browser gives a
			// ReferenceBrowserField.
			assertEquals(ReferenceOptionField.class, control("reference", "option[taxes/vat]").getClass());
			assertEquals(3, ((ReferenceOptionField) control("reference", "option[taxes/vat]")).getItems().size());
			// Both code and code-browser give a ReferenceTextField; a reference with no format
			// falls back to the no-factory label.
			assertEquals(ReferenceTextField.class, control("reference", "code[categories/main]").getClass());
			assertEquals(ReferenceBrowserField.class, control("reference", "browser[categories/main]").getClass());
			assertEquals(ReferenceTextField.class, control("reference", "code-browser[categories/main]").getClass());
			assertEquals("No factory found", ((Label) control("reference", null)).getText());

			EFormFieldDescriptor d = descriptor("boolean", null);
			d.setRequired(true);
			// The control takes the descriptor's field id, and only a required field carries a
			// decorator.
			Control required = factory.createController(new FormPropertyFieldBuilder(), d).getControl();
			assertEquals("field", required.getId());
			assertTrue(DecorationUtils.hasDecorators(required));
			assertFalse(DecorationUtils.hasDecorators(control("boolean", null)));
		});
	}

	@Test
	public void fieldsOfOneBuilderKeepToTheirOwnPropertyAndItsValues() throws Exception {
		signIn("super", "super123");
		factory = bean(FormFieldControllerFactory.class);
		interact(() -> {
			// One builder is shared by every controller created in this test.
			FormPropertyFieldBuilder builder = new FormPropertyFieldBuilder();
			for (String[] field : new String[][] { { "string", null }, { "integer", null }, { "decimal", null }, { "percent", null },
					{ "boolean", null }, { "option", null }, { "reference", "option[taxes/vat]" } }) {
				// Each pair is two controllers built from the same builder and the same
				// descriptor.
				FieldFactoriesTest.check(factory.createController(builder, descriptor(field[0], field[1])),
						factory.createController(builder, descriptor(field[0], field[1])));
			}

			StringProperty percent = new SimpleStringProperty("1.5");
			factory.createController(builder, descriptor("percent", null)).bind(percent);
			// Binding a percent field leaves the bound value 1.5 as it was.
			assertEquals("1.5", percent.get());

			for (String type : new String[] { "integer", "decimal" }) {
				FormFieldController number = factory.createController(builder, descriptor(type, null));
				StringProperty value = new SimpleStringProperty("5");
				number.bind(value);
				// Clearing the bound value to null shows 0 in integer and decimal fields.
				value.set(null);
				assertEquals(0, ((NumberField) number.getControl()).getValue().intValue(), type);
			}

			StringProperty date = new SimpleStringProperty("2026-01-31");
			FormFieldController dateField = factory.createController(builder, descriptor("date", "dd.MM.yyyy"));
			dateField.bind(date);
			((DateField) dateField.getControl()).setValue(null);
			assertNull(date.get());
		});
	}

	private Control control(String type, String format) {
		// A new builder for every control, so no two controls share one.
		return factory.createController(new FormPropertyFieldBuilder(), descriptor(type, format)).getControl();
	}

	private static EFormFieldDescriptor descriptor(String type, String format) {
		EFormFieldDescriptor d = new EFormFieldDescriptor();
		d.setFieldId("field");
		d.setLabel("%field.code");
		d.setType(type);
		d.setFormat(format);
		// Only option fields get values, here red and green.
		if (type.equals("option")) {
			EFieldValueDescriptor red = new EFieldValueDescriptor();
			red.setValue("r");
			red.setLabel("Red");
			EFieldValueDescriptor green = new EFieldValueDescriptor();
			green.setValue("g");
			green.setLabel("Green");
			d.setValues(List.of(red, green));
		}
		// Only lookup fields get a lookup descriptor, here with discriminator units.
		if (type.equals("lookup")) {
			ELookupDescriptor lookup = new ELookupDescriptor();
			lookup.setDiscriminator("units");
			d.setLookup(lookup);
		}
		return d;
	}

	@SuppressWarnings("unchecked")
	private static List<String> values(Control combo) {
		// Assumes the control is a PrefixSelectionComboBox of ValueObject; any other control type
		// throws ClassCastException.
		return ((PrefixSelectionComboBox<ValueObject>) combo).getItems().stream().map(ValueObject::getValue).collect(Collectors.toList());
	}

}
