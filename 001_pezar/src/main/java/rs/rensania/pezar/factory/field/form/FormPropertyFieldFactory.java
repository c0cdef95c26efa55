/*
 * Picks a concrete field factory for each form field descriptor and falls back to a placeholder
 * label when none fits. The constructor fills an ordered list of delegates. createControl walks
 * that list and uses the first delegate whose supportsType accepts the field type and whose
 * suppportsDisplayFormat accepts the format; the format test is skipped when the format is empty.
 * The chosen control then gets an asterisk decoration if the field is required.
 */
package rs.rensania.pezar.factory.field.form;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

import jidefx.scene.control.decoration.DecorationUtils;
import jidefx.scene.control.decoration.Decorator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormPropertyFieldFactory implements FormFieldFactory {


    private static Logger logger = LoggerFactory.getLogger(FormPropertyFieldFactory.class);


    /**
     * Order decides which factory wins. A "string" field with no format goes to
     * FormTextFieldFactory, because it comes first and an empty format skips the format test for
     * every delegate.
     */
    private final List<FormFieldFactory> factories = new ArrayList<>();



    public FormPropertyFieldFactory() {
        factories.add(new FormTextFieldFactory());
        factories.add(new FormRegexFieldFactory());
        factories.add(new FormMaskFieldFactory());
        factories.add(new FormIntegerFieldFactory());
        factories.add(new FormDecimalFieldFactory());
        factories.add(new FormComboBoxFactory());
        factories.add(new FormCheckBoxFactory());
    }




    /**
     * These three methods return true so that this composite can stand in for any field. The real
     * support checks are made per delegate in createControl.
     */
    @Override
    public boolean supportsType(String type) {
        return true;
    }




    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        return true;
    }




    @Override
    public boolean supportsMultipleValues() {
        return true;
    }




    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        FormFieldController controller = null;

        Iterator<FormFieldFactory> iterator = factories.iterator();
        // The loop stops as soon as a delegate returns a controller, so later factories are not
        // asked.
        while(iterator.hasNext() && controller == null) {
            FormFieldFactory controlFactory = iterator.next();
            if(controlFactory.supportsType(d.getType()) &&
                    (StringUtils.isEmpty(d.getFormat()) || controlFactory.suppportsDisplayFormat(d.getFormat()))) {
                controller = controlFactory.createControl(d);
            }
        }

        if(controller == null) {
            controller = new FormFieldController(new Label(String.format("No factory found: %s",
                    d.getFieldId())));
            // The form property is bound one-way to a constant empty string, so a field with no
            // matching factory always reports an empty value.
            controller.setBind(p -> p.bind(new SimpleStringProperty("")));
        }

        decorate(controller.getControl(), d);
        return controller;
    }




    private void decorate(Control control, EFormDescriptor.EFormFieldDescriptor d) {
        if(d.isRequired()) {
            FontAwesomeIconView lblRequired = new FontAwesomeIconView(FontAwesomeIcon.ASTERISK);
            Decorator<FontAwesomeIconView> decRequired = new Decorator<>(lblRequired, Pos.CENTER_RIGHT);
            DecorationUtils.install(control, decRequired);
        }
    }




    /**
     * The returned listener only writes the field label and the new value to the debug log, with
     * an empty string standing in for null. It does not change the property.
     */
    public static ChangeListener<Object> createChangeListener(final EFormDescriptor.EFormFieldDescriptor d, StringProperty prop) {
        return new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                logger.debug(new StringBuilder("ChangeListener: ").append(d.getLabel()).append(" : ").append(newValue != null ? newValue.toString() : new String()).toString());
            }
        };
    }
}
