/*
 * Builds a check box controller for fields whose type is "boolean", and keeps the box's selection
 * and a string property in step in both directions. createControl wraps a new CheckBox in a
 * FormFieldController and gives it bind and unbind callbacks. bind stores the property as the text
 * "true" or "false". unBind removes the listeners that bind kept in the box's properties map, so
 * it belongs after a bind on the same box.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormBooleanFieldBuilder implements FormFieldControllerBuilder{

	@Override
	public boolean supportsType(String type) {
		if(type==null)
			return false;
		return "boolean".equals(type);
	}
	@Override
	public boolean suppportsDisplayFormat(String format) {
		// Every display format is accepted, so the format never rules this builder out.
		return true;
	}
	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
		CheckBox cb = new CheckBox();
		FormFieldController c = new FormFieldController(cb);
		c.setBind((p)->bind(cb, p));
		c.setUnBind((p)->{unBind(cb, p);});
		return c;
	}
	
	private void bind(CheckBox cb, StringProperty prop){
		
		// This listener is added before the initial value is applied, so a selection change made
		// while binding is also written back to the property. Both listeners are kept on the box
		// itself, because this builder builds every boolean field.
		ChangeListener<Boolean> changeListener = (observable, oldValue, newValue) -> prop.set(newValue.toString());
		cb.getProperties().put("changeListener", changeListener);
		cb.selectedProperty().addListener(changeListener);
		// An existing value selects the box only when it is exactly "true", so "TRUE" or "yes"
		// leave it cleared. A null or empty value is replaced by "false", so the property holds
		// text once binding ends.
		if(!StringUtils.isEmpty(prop.getValue())){
			cb.setSelected(Boolean.TRUE.toString().equals(prop.getValue()) );
		}
		else
			prop.set(Boolean.FALSE.toString());
		// This listener is added after the initial value is applied, so the "false" written above
		// does not reach it. Boolean.valueOf ignores case, so a later "TRUE" selects the box even
		// though the same text at bind time would not.
		ChangeListener<String> propertyListener = (observable, oldValue, newValue) -> cb.setSelected(Boolean.valueOf(newValue));
		cb.getProperties().put("propertyListener", propertyListener);
		prop.addListener(propertyListener);
	}
	
	private void unBind(CheckBox cb, StringProperty prop){
		// Each map entry is removed as it is read, so a later bind on the same box starts with
		// fresh listeners.
		cb.selectedProperty().removeListener((ChangeListener<Boolean>) cb.getProperties().remove("changeListener"));
		prop.removeListener((ChangeListener<String>) cb.getProperties().remove("propertyListener"));
	}
	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}
}
