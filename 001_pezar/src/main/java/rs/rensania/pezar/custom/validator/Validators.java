/*
 * Validators is a fluent builder that joins validators into one jidefx validator. create installs
 * it on a control in both on-fly and on-demand modes. Chained calls then add rules, which call
 * evaluates in the order they were added. The static uninstall removes both modes and the
 * control's decorations.
 */
package rs.rensania.pezar.custom.validator;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.util.Callback;

import jidefx.scene.control.decoration.DecorationUtils;
import jidefx.scene.control.decoration.Decorator;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;

public class Validators implements jidefx.scene.control.validation.Validator {

    /**
     * Insertion order is evaluation order, so required() should come first to reject empty input
     * before regex rules.
     */
    private List<Validator> validators = new ArrayList<>();
    private Control control;

    public Validators(){}

    /**
     * install takes the parameter, so it works before the field is assigned.
     */
    public Validators(Control control) {
        this();
        install(control);
        this.control = control;
    }

    /**
     * Besides the rule, puts an asterisk icon at the control's center-right, using the control
     * field that the control-taking constructor sets.
     */
    public Validators required(){
        validators.add(new RequiredValidator());
        FontAwesomeIconView lblRequired = new FontAwesomeIconView(FontAwesomeIcon.ASTERISK);
        Decorator<FontAwesomeIconView> decRequired = new Decorator<>(lblRequired,Pos.CENTER_RIGHT);
        DecorationUtils.install(control,decRequired);
        return this;
    }
    public Validators regex(String regex){
        validators.add(new RegexValidator(regex));
        return this;
    }
    public Validators email() {
        return regex("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$");
    }
    public Validators userName(){
        // There are no anchors, but String.matches still requires a whole match, so "john.doe"
        // passes.
        return regex("[\\w-\\+]+(\\.[\\w]+)*");
    }
    public Validators word(){
        return regex("\\w+");
    }
    public Validators numeric(){
        return regex("\\d+");
    }
    public Validators alphaNumeric(){
        return regex("[a-zA-Z0-9]+");
    }
    public Validators custom(Callback<ValidationObject, ValidationEvent> callback) {
        validators.add(new CustomValidator(callback));
        return this;
    }

    @Override
    public ValidationEvent call(ValidationObject param) {
        // With required then numeric: "" fails at required and numeric never runs, while "12a"
        // passes required and fails at numeric. An empty list yields OK.
        ValidationEvent event = ValidationEvent.OK;
        // stops at the first validator that reports an error
        for (Validator validator : validators)
            if (!event.getEventType().equals(ValidationEvent.VALIDATION_ERROR))
                event = validator.call(param);
            else break;
        return event;
    }

    private void  install(Control control) {
        ValidationUtils.install(control, this, ValidationMode.ON_FLY);
        ValidationUtils.install(control,this,ValidationMode.ON_DEMAND);
    }

    public static Validators create(Control control) {
        return new Validators(control);
    }

    /**
     * Also removes every decoration, including the required asterisk.
     */
    public static void uninstall(Control control) {
        ValidationUtils.uninstall(control,ValidationMode.ON_DEMAND);
        ValidationUtils.uninstall(control,ValidationMode.ON_FLY);
        DecorationUtils.uninstall(control);
    }
}
