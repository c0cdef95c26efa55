/*
 * Builds a date-entry controller for fields whose type is "date". It shows a date field with a
 * popup button and stores the chosen date in a string property as yyyy-MM-dd text.
 * suppportsDisplayFormat also acts as setup: it keeps the display format in an instance field that
 * createControl reads. It must therefore be called with the field's format before createControl,
 * and the builder instance carries that format between the two calls.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import jidefx.scene.control.field.DateField;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormDateFieldBuilder implements FormFieldControllerBuilder{

	private DateFormat userDateFormat;

	private static final DateFormat CONVERTER_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
 
	/**
	 * Read each time a field is built, as that field's starting date. It is set when the class is
	 * initialized.
	 */
	public static LocalDate CURRENT_DATE = LocalDate.now();
	
	
	@Override
	public List<FormFieldControllerBuilder> getChildern(){
		return null;
	}
	
	@Override
	public boolean supportsType(String type) {
		return "date".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		// A null or rejected pattern falls back to the locale's medium date style, and the method
		// answers true either way.
		try {
			this.userDateFormat = new SimpleDateFormat(format);
		} catch (Exception e) {
			this.userDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		}
		return true;
	}

	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor desc) {
		
		// The field starts on CURRENT_DATE at local midnight, shown in the format kept by the last
		// suppportsDisplayFormat call.
		DateField field = DateField.createDateField(userDateFormat, Date.from(CURRENT_DATE.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		field.setAlignment(Pos.CENTER);
		field.setPopupButtonVisible(true);
		field.focusedProperty().addListener((observable, oldValue, newValue) -> {
			
			if(newValue){
				// Deferred with runLater, so the caret moves to the start after the focus change
				// has been handled.
				Platform.runLater(() -> {
					field.previousWord();
					field.positionCaret(0);
				});
			}
			
			
		});
		
		// Converts between the stored text and the field's Date. Text that does not parse becomes
		// null, and a cleared date is stored as null.
		StringConverter<Date> converter = new StringConverter<Date>() {
			
			@Override
			public String toString(Date arg0) {
				return arg0 != null ? CONVERTER_FORMAT.format(arg0) : null;
			}
			
			@Override
			public Date fromString(String arg0) {
				if (arg0 == null)
					return null;
				try {
					return CONVERTER_FORMAT.parse(arg0);
				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				}
			}
		};
		
		FormFieldController c = new FormFieldController(field);
		c.setBind((p)->{
			try {
				// A stored value is applied first, so the field shows it. With null or empty text,
				// the binding copies the field's starting date into the property. If the stored
				// text does not parse, the exception is caught before bindBidirectional runs, and
				// the field stays unbound.
				if(p.get()!=null && !p.get().equals(""))
					field.setValue(CONVERTER_FORMAT.parse(p.getValue()));
				p.bindBidirectional(field.valueProperty(), converter);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		});
		c.setUnBind((p)->p.unbindBidirectional(field.valueProperty()));
		
		return c;
	}

}
