/*
 * Lets the user pick a REST resource entity of a given type, using the lookup named in the
 * picker's reference format. createControl builds either a drop-down option field or a browse text
 * field from a field descriptor. Each non-empty choice is passed through RestClient.getSingle and
 * written into the picker's value, where onPicked listeners see it. The injected UI commands,
 * repository context and client are filled when PickerFactory's builder autowires the picker, so
 * that must happen before createControl.
 */
package rs.rensania.pezar.custom.picker;

import javafx.scene.control.Control;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.custom.ReferenceOptionField;
import rs.rensania.pezar.custom.ReferenceTextField;
import rs.rensania.pezar.factory.field.util.ReferenceDescriptor;

/**
 * Pick RESTful entity
 */
public class EntityPicker<T extends ResourceEntity> extends Picker<T> {

    @Autowired
    private UICommands uiCommands;

    @Autowired
    private RepositoryFXContext repoCtx;

    @Autowired
    private RestClient client;

    /**
     * The reference format is read only when createControl runs, so withFormat must be called
     * before that.
     */
    private String format;
    /**
     * Holds the last control built so requestfocus can reach it; it stays null until createControl
     * runs, and also when the lookup was not recognised.
     */
    private Control control;

    public EntityPicker(Class<T> type, String format) {
        super(type);
        this.format = format;
    }

    @Override
    public Control createControl() {
        // The format is checked here rather than in the constructor, so withFormat can still
        // supply it after construction.
        Assert.hasLength(format, "You must set format for EntityPicker");

        // find lookup method
        String lookup = ReferenceDescriptor.of(format).getLookup();

        // field descriptor
        EFormDescriptor.EFormFieldDescriptor desc = new EFormDescriptor.EFormFieldDescriptor();
        // The picker's name becomes the field id, and the label is left blank.
        desc.setFieldId(getName());
        desc.setLabel("");
        desc.setFormat(format);
        desc.setRequired(isRequired());

        // Lookup values other than "simple" or "browser" produce a null control, which buildView
        // leaves out.
        switch (lookup) {
            case "simple":
                ReferenceOptionField of = new ReferenceOptionField(desc, repoCtx, client);
                of.valueProperty().addListener((observable, oldValue, newValue) -> {
                    // A cleared selection is ignored, so the picker keeps its previous entity.
                    if (newValue != null) {
                        // transform ValueObject to immediate value
                        valueProperty().set(client.getSingle(newValue.getValue(), getType()));
                    }
                });
                control = of;
                break;
            case "browser":
                ReferenceTextField tf = new ReferenceTextField(uiCommands, repoCtx, client, desc);
                tf.valueProperty().addListener((observable, oldValue, newValue) -> {
                    // Null or blank references are ignored; any other reference is fetched by
                    // getSingle using the picker's type.
                    if (newValue != null && !"".equals(newValue)) {
                        // transform reference to immediate value
                        valueProperty().set(client.getSingle(newValue, getType()));
                    }
                });
                control = tf;
                break;
            default:
                control = null;
                break;
        }

        return control;
    }

    public EntityPicker<T> withFormat(String format) {
        this.format = format;
        return this;
    }

    /**
     * Does nothing before createControl has built a control.
     */
    public void requestfocus() {
        if (control != null) {
            control.requestFocus();
        }
    }
}
