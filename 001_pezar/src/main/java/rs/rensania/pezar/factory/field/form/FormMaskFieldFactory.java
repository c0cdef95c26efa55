/*
 * Builds a masked text input for string fields whose display format is a mask expression, and
 * wraps it in a FormFieldController whose bind and unbind callbacks link the field's text to a
 * form property. The field reports an error for as long as its text still holds the placeholder
 * character, that is, until every slot of the mask has been filled.
 */
package rs.rensania.pezar.factory.field.form;

import javafx.beans.property.StringProperty;

import jidefx.scene.control.field.MaskTextField;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.factory.field.util.TextFieldFormatUtil;

public class FormMaskFieldFactory implements FormFieldFactory {




    @Override
    public boolean supportsType(String type) {
        if(type == null) {
            return false;
        }
        return "string".equals(type);
    }




    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        if(displayFormat == null) {
            return false;
        }
        return TextFieldFormatUtil.isMaskExpression(displayFormat);
    }



    @Override
    public boolean supportsMultipleValues() {
        return false;
    }




    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        MaskTextField mtf = new MaskTextField();
        mtf.setInputMask(TextFieldFormatUtil.getMaskFormat(d.getFormat()));
        // The validator reads this character back from the field, so a change here also changes
        // what counts as an unfilled slot.
        mtf.setPlaceholderCharacter('_');

        FormFieldController c = new FormFieldController(mtf);
        c.setBind(p -> FormMaskFieldFactory.bind(mtf, p));
        c.setUnBind(p -> mtf.textProperty().unbindBidirectional(p));

        // This check runs on every edit. Required fields also get an on-demand copy, so an
        // explicitly triggered validation catches a mask that is only partly filled or not filled
        // at all.
        ValidationUtils.install(mtf, createValidator(), ValidationMode.ON_FLY);

        if(d.isRequired()) {
            ValidationUtils.install(mtf, createValidator(), ValidationMode.ON_DEMAND);
        }
        return c;
    }




    private Validator createValidator() {
        return new Validator() {
            @Override
            public ValidationEvent call(ValidationObject vo) {
                MaskTextField mf = (MaskTextField) vo.getSource();
                char c = mf.getPlaceholderCharacter();
                // Example: with placeholder '_', the text "12_4" contains "_" and is an error,
                // while "1234" passes. An untouched mask shows only placeholders, so it also
                // fails.
                if(!vo.getNewValue().toString().contains(String.valueOf(c))) {
                    return ValidationEvent.OK;
                }
                return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
            }
        };
    }




    private static void bind(MaskTextField mf, StringProperty prop) {
        // When the property holds no text, it is first seeded with the field's current text.
        // bindBidirectional copies the property into the field, so without this step an empty
        // property would wipe the displayed mask.
        if(prop.isEmpty().get()) {
            prop.set(mf.getText());
        }
        mf.textProperty().bindBidirectional(prop);
    }
}
