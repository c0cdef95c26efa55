/*
 * Builds a masked text field controller for "string" fields whose display format is a mask
 * expression, and binds the field's text straight to a string property. The mask comes from the
 * descriptor's format, and unfilled positions show '_'. A validator flags any text that still
 * holds that character. supportsType and suppportsDisplayFormat together decide whether this
 * builder applies.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;

import javafx.beans.property.StringProperty;

import jidefx.scene.control.field.MaskTextField;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;
import rs.rensania.pezar.factory.field.util.TextFieldFormatUtil;

public class FormMaskFieldBuilder implements FormFieldControllerBuilder{

	@Override
	public boolean supportsType(String type) {
		if(type==null)
			return false;
		return "string".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String displayFormat) {
		// Without a format there is no mask, so the builder declines.
		if(displayFormat==null)
			return false;
		return TextFieldFormatUtil.isMaskExpression(displayFormat);
	}

	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
		MaskTextField mtf = new MaskTextField();
		mtf.setInputMask(TextFieldFormatUtil.getMaskFormat(d.getFormat()));	
		// The validator reads this character back from the field, so changing it here also changes
		// what counts as unfilled.
		mtf.setPlaceholderCharacter('_');
		FormFieldController c = new FormFieldController(mtf);
		c.setBind((p)->bind(mtf, p, d));
		// Only the text binding is undone; the validators that bind installed stay on the field.
		c.setUnBind((p)->{mtf.textProperty().unbindBidirectional(p);});
		return c;
	}
	
	private Validator createValidator(){
		return new Validator(){
			@Override
			public ValidationEvent call(ValidationObject vo) {
				MaskTextField mf = (MaskTextField)vo.getSource();
				char c = mf.getPlaceholderCharacter();
				// Any placeholder left means a mask position is still empty, so "12_4" fails and
				// "1234" passes.
				if(!vo.getNewValue().toString().contains(String.valueOf(c)))
					return ValidationEvent.OK;
				return new ValidationEvent( ValidationEvent.VALIDATION_ERROR);
			}};
	}
	
	private void bind(MaskTextField mtf, StringProperty prop, EFormDescriptor.EFormFieldDescriptor d){
		// An empty or null property first takes the field's text. The binding copies the property
		// into the field, so this keeps the mask's placeholder text instead of clearing it.
		if(prop.isEmpty().get())
			prop.set(mtf.getText());
		mtf.textProperty().bindBidirectional(prop);

		// Every mask field is checked while typing, and required fields are also checked when
		// validation is requested.
		ValidationUtils.install(mtf, createValidator(), ValidationMode.ON_FLY);
		if(d.isRequired())
			ValidationUtils.install(mtf, createValidator(), ValidationMode.ON_DEMAND);
	}

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}

}
