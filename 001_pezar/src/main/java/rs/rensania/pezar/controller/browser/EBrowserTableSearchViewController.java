/*
 * Builds a search panel from a browser descriptor's search fields and turns each filled control
 * into a filter clause of the form "(field)op(value),". All clauses are joined into one live
 * string expression, and pressing Enter in any control runs onSearch. onSearch picks one of three
 * repository searches: by the code text when it is filled, by the joined attribute clauses when
 * any exist, or otherwise every entity of the browser's discriminator. A READ_MANY_OK filter on
 * the same repository then selects the entity whose code equals the typed code, by writing its
 * self link into entityId.
 */
package rs.rensania.pezar.controller.browser;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import javax.annotation.PostConstruct;

import jidefx.scene.control.field.DateField;
import jidefx.scene.control.field.FormattedTextField;

import org.controlsfx.control.PrefixSelectionComboBox;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resources;
import org.springframework.util.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFieldKind;
import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Lookup;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.factory.field.util.ControlUtil;
import rs.rensania.pezar.factory.field.util.ValueObject;

/**
 * Each search field gets a label, and every kind except PROPERTY also gets a control whose value
 * feeds a StringBinding in a shared list; that list becomes exp.
 */
@FXMLView("/fxml/browser/EBrowserTableSearchView.fxml")
public class EBrowserTableSearchViewController extends FXMLController {

    @FXML
    VBox content;

    @Autowired
    LocaleContext localeContext;

    @Autowired
    RepositoryFXContext restContext;

    @Autowired
    RestTaskFactory restTaskFactory;

    @Autowired
    AcceleratorService accelerators;

    @Autowired
    ControlsFactoryService cfs;

    @Input
    EBrowserDescriptor descriptor;

    @Input
    RepositoryFX<AbstractEntity> repository;

    @Input
    StringProperty entityId;

    /**
     * The concatenation of every field's clause binding, built once at the end of
     * initSearchFields. Its value is empty when no criterion is filled; otherwise it is a run of
     * clauses, each ending with a comma.
     */
    private StringExpression exp;

    /**
     * Set only when the descriptor has a PROPERTY field with id "code", so it stays null
     * otherwise; onSearch and the READ_MANY_OK filter both check for null.
     */
    private TextField txtCode;

    /**
     * The placeholders are replaced in the order name, op, values. For example, field "price" with
     * op ">:" and value "10.5" gives "(price)>:(10.5),".
     */
    private static final String template = "(name)op(values),";
    /**
     * Dates are sent as year-month-day whatever display pattern the picker itself uses.
     */
    private static final DateFormat CONVERTER_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


    @PostConstruct
    private void initSearchFields() {
        // Date, decimal and integer fields add two bindings, a lower bound and an upper bound;
        // every other non-PROPERTY field adds one.
        List<StringBinding> bindings = new ArrayList<>();

        for (ESearchDescriptor.ESearchFieldDescriptor desc : descriptor.getSearch().getFields()) {

            // A label is added for every field, including PROPERTY fields other than "code" that
            // get no control after it.
            Label label = cfs.createAcceleratedLabel(desc);
            content.getChildren().add(label);


            // PROPERTY fields add no clause. The "code" field gets a plain text box whose text
            // onSearch sends as a separate code search.
            if (desc.getKind() == EFieldKind.PROPERTY) {
                if (desc.getFieldId().equals("code")) {
                    txtCode = new TextField();
                    ControlUtil.executeOnEnter(txtCode, () -> onSearch(null));
                    content.getChildren().add(txtCode);
                    label.setLabelFor(txtCode);
                }
                continue;
            }

            Node n;

            switch (desc.getType()) {
                case "date":
                    // A date range is two pickers, a lower bound with ">:" and an upper bound with
                    // "<:"; both start empty, and either can be left empty on its own.
                    HBox dateBox = new HBox(10);


                    DateField df1 = createDateField(desc);
                    DateField df2 = createDateField(desc);


                    dateBox.getChildren().addAll(df1, df2);
                    label.setLabelFor(df1);
                    n = dateBox;

                    bindings.add(createBinding(df1, desc.getFieldId(), ">:"));
                    bindings.add(createBinding(df2, desc.getFieldId(), "<:"));

                    break;
                case "lookup":
                    PrefixSelectionComboBox<ValueObject> lookup = new PrefixSelectionComboBox<>();
                    // The blank first entry has a null value, so choosing it gives an empty clause
                    // and removes this filter.
                    lookup.getItems().add(new ValueObject(null, null));
                    label.setLabelFor(lookup);

                    // The options come from the "discriminator" search of the lookups repository
                    // named after the field's lookup discriminator.
                    Link discriminatorSearchLink = restContext.getRepositoryFX("lookups/" + desc.getLookup().getDiscriminator()).getSearchLink("discriminator");

                    // The lookups load asynchronously, so only the blank entry exists until the
                    // task completes. Each lookup's value serves as both the sent value and the
                    // shown text.
                    restTaskFactory.createTask((RestClient client) -> client.getResources(
                            discriminatorSearchLink,
                            Lookup.class,
                            new Params().param("d", desc.getLookup().getDiscriminator())).getContent()
                    ).whenDone(lookups -> lookup.getItems().addAll(
                            lookups.stream().map(l -> new ValueObject(l.getValue(), l.getValue())).collect(Collectors.toList())
                    )).execute();

                    ControlUtil.executeOnEnter(lookup, () -> onSearch(null));
                    lookup.setMaxWidth(Double.MAX_VALUE);

                    n = lookup;

                    StringBinding lookupBinding = Bindings.createStringBinding(() -> {
                        return lookup.getSelectionModel().getSelectedItem() != null ? lookup.getSelectionModel().getSelectedItem().getValue() : "";
                    }, lookup.getSelectionModel().selectedItemProperty());

                    // Uses an empty null pattern and an identity converter, so a chosen value v
                    // gives "(field):(v),".
                    bindings.add(createBinding(lookupBinding, desc.getFieldId(), ":", "", val -> val, lookup.getSelectionModel().selectedItemProperty()));
                    break;
                case "boolean":
                    PrefixSelectionComboBox<ValueObject> bool = new PrefixSelectionComboBox<>();
                    label.setLabelFor(bool);

                    // The sent values are the literals "true" and "false", while the user sees
                    // localized yes and no labels.
                    bool.getItems().add(new ValueObject(null, null));
                    bool.getItems().add(new ValueObject("true", localeContext.getMessage("yes")));
                    bool.getItems().add(new ValueObject("false", localeContext.getMessage("no")));

                    ControlUtil.executeOnEnter(bool, () -> onSearch(null));

                    n = bool;
                    StringBinding boolBinding = Bindings.createStringBinding(() -> {
                        return bool.getSelectionModel().getSelectedItem() != null ? bool.getSelectionModel().getSelectedItem().getValue() : "";
                    }, bool.getSelectionModel().selectedItemProperty());

                    bindings.add(createBinding(boolBinding, desc.getFieldId(), ":", "", val -> val, bool.getSelectionModel().selectedItemProperty()));
                    break;
                case "option":
                    PrefixSelectionComboBox<ValueObject> opt = new PrefixSelectionComboBox<>();

                    label.setLabelFor(opt);

                    opt.getItems().add(new ValueObject(null, null));
                    // The option values and labels come straight from the descriptor, after the
                    // blank entry.
                    opt.getItems().addAll(desc.getValues().stream().map(v -> new ValueObject(v.getValue(), v.getLabel())).collect(Collectors.toList()));

                    ControlUtil.executeOnEnter(opt, () -> onSearch(null));
                    opt.setMaxWidth(Double.MAX_VALUE);

                    n = opt;
                    StringBinding optBinding = Bindings.createStringBinding(() -> {
                        return opt.getSelectionModel().getSelectedItem() != null ? opt.getSelectionModel().getSelectedItem().getValue() : "";
                    }, opt.getSelectionModel().selectedItemProperty());

                    bindings.add(createBinding(optBinding, desc.getFieldId(), ":", "", val -> val, opt.getSelectionModel().selectedItemProperty()));
                    break;

                case "decimal":
                    // Checks the integer part: an optional minus, then digits that may not start
                    // with zero. "-12" and "" pass; "012" and "0" fail.
                    Callback<String, Boolean> verifierA = new Callback<String, Boolean>() {

                        @Override
                        public Boolean call(String param) {
                            return param.matches("-{0,1}(?!0)\\d*");
                        }
                    };

                    // The fraction part needs one or more digits.
                    Callback<String, Boolean> verifierB = new Callback<String, Boolean>() {

                        @Override
                        public Boolean call(String param) {
                            return param.matches("^\\d+$");
                        }
                    };


                    HBox hbox = new HBox(10);

                    FormattedTextField<String> nf1 = new FormattedTextField<>();

                    // The dot splits the text into segment "a", checked by verifierA, and segment
                    // "b", checked by verifierB.
                    nf1.setPattern("a.b");
                    nf1.getPatternVerifiers().put("a", verifierA);
                    nf1.getPatternVerifiers().put("b", verifierB);
                    nf1.setAlignment(Pos.BASELINE_RIGHT);

                    label.setLabelFor(nf1);

                    hbox.getChildren().add(nf1);

                    FormattedTextField<String> nf2 = new FormattedTextField<>();

                    nf2.setPattern("a.b");
                    nf2.getPatternVerifiers().put("a", verifierA);
                    nf2.getPatternVerifiers().put("b", verifierB);
                    nf2.setAlignment(Pos.BASELINE_RIGHT);

                    hbox.getChildren().add(nf2);
                    n = hbox;

                    // A field left at "." or "-." counts as empty. Otherwise the text is parsed as
                    // a BigDecimal, so ".5" is sent as "0.5". Text that does not parse throws
                    // NumberFormatException from inside the binding.
                    bindings.add(createBinding(nf1, desc.getFieldId(), ">:", "\\.|-\\.", val -> {
                        return val == null ? val : new BigDecimal(val).toString();
                    }));
                    bindings.add(createBinding(nf2, desc.getFieldId(), "<:", "\\.|-\\.", val -> {
                        return val == null ? val : new BigDecimal(val).toString();
                    }));

                    break;

                case "integer":
                    // Accepts digits only, so a negative bound cannot be typed. The "-" null
                    // pattern below still treats a lone minus as empty.
                    Callback<String, Boolean> verifier = new Callback<String, Boolean>() {

                        @Override
                        public Boolean call(String param) {
                            return param.matches("^\\d+$");
                        }
                    };

                    HBox h = new HBox(10);

                    FormattedTextField<String> inf1 = new FormattedTextField<>();

                    inf1.setPattern("p");
                    inf1.getPatternVerifiers().put("p", verifier);
                    inf1.setAlignment(Pos.BASELINE_RIGHT);

                    label.setLabelFor(inf1);
                    h.getChildren().add(inf1);

                    FormattedTextField<String> inf2 = new FormattedTextField<>();

                    inf2.setPattern("p");
                    inf2.getPatternVerifiers().put("p", verifier);
                    inf2.setAlignment(Pos.BASELINE_RIGHT);

                    h.getChildren().add(inf2);

                    n = h;

                    // The first box is the lower bound (">:") and the second the upper bound
                    // ("<:"); either one can stay empty.
                    bindings.add(createBinding(inf1, desc.getFieldId(), ">:", "-", val -> val));
                    bindings.add(createBinding(inf2, desc.getFieldId(), "<:", "-", val -> val));
                    break;
                default:
                    TextField txt = new TextField();
                    label.setLabelFor(txt);
                    n = txt;
                    // Free-text fields use the "~" operator, and runs of whitespace become commas,
                    // so "  red   blue " is sent as "red,blue"; whitespace alone counts as empty.
                    bindings.add(createBinding(txt, desc.getFieldId(), "~", "\\s*", val -> val.trim().replaceAll("\\s+", ",")));
            }

            // For range fields the id is set on the HBox that holds both controls, not on the
            // inputs.
            n.setId(desc.getFieldId());
            content.getChildren().add(n);
        }

        // The concatenation is recomputed whenever any clause changes, so exp.get() in onSearch
        // always reflects the current controls.
        this.exp = Bindings.concat(bindings.toArray());
        // Runs after all accelerated labels are created, so their accelerators can be registered.
        accelerators.refresh();
    }

    // When searching by code, select the entity whose code matches the entered text exactly.
    @PostConstruct
    void handleSearchByCode() {
        // Runs on every READ_MANY_OK, whatever search produced it. txtCode is read when the event
        // fires, so the order in which the two PostConstruct methods run does not matter.
        repository.addEventFilter(RepositoryFXEvent.READ_MANY_OK, event -> {

            // An empty code box means the attribute and discriminator searches never auto-select
            // an entity.
            if (txtCode == null || StringUtils.isEmpty(txtCode.getText())) {
                return;
            }

            // Unchecked cast: the READ_MANY_OK value is expected to be a Resources page of
            // entities.
            Resources<AbstractEntity> resources = (Resources<AbstractEntity>) event.getValue();
            // Compared with the trimmed text that onSearch sends.
            resources.getContent().stream()
                    .filter(entity -> txtCode.getText().trim().equals(entity.getCode()))
                    .findFirst()
                    .ifPresent(entity -> entityId.set(entity.getId().getHref()));

        });
    }

    private DateField createDateField(ESearchDescriptor.ESearchFieldDescriptor desc) {
        DateField df;

        try {

            // Uses the descriptor's display pattern in the current locale. A missing or invalid
            // pattern makes the SimpleDateFormat constructor throw, which leads to the fallback.
            df = DateField.createDateField(new SimpleDateFormat(desc.getFormat(), localeContext.getLocale()), null);

        } catch (Exception e) {

            // Falls back to the default date format of the JVM's default locale.
            df = DateField.createDateField(DateFormat.getDateInstance(), null);

        }

        df.setPopupButtonVisible(true);
        return df;
    }

    private StringBinding createBinding(DateField df, String name, String op) {

        ControlUtil.executeOnEnter(df, () -> onSearch(null));
        // An emptied field shows only its separators, e.g. "..", and its date goes with the text.
        df.textProperty().addListener((o, oldText, text) -> {
            // An emptied field is text without any letter or digit, which clears the value and so
            // empties this field's clause.
            if (!text.matches(".*\\w.*"))
                df.setValue(null);
        });

        return Bindings.createStringBinding(() -> {
            // The result is "(field)op(date)," with the date formatted by CONVERTER_FORMAT; a null
            // value gives an empty clause.
            return df.getValue() != null ? replace(name, StringExpression.stringExpression(new SimpleStringProperty(op)), CONVERTER_FORMAT.format(df.getValue())) : "";
        }, df.valueProperty());
    }

    /**
     * Returns an empty clause when the text is empty, equals nullPattern literally, or fully
     * matches it as a regex. Otherwise the converted text fills the template.
     */
    private StringBinding createBinding(TextField tf, String name, StringExpression op, String nullPattern, Function<String, String> converter) {
        ControlUtil.executeOnEnter(tf, () -> onSearch(null));


        return Bindings.createStringBinding(() -> {
            return !StringUtils.isEmpty(tf.getText()) && !tf.getText().equals(nullPattern) && !tf.getText().matches(nullPattern) ? replace(name, op, converter.apply(tf.getText())) : "";
        }, tf.textProperty());
    }

    /**
     * Wraps a fixed operator string in a constant StringExpression for the overload above.
     */
    private StringBinding createBinding(TextField tf, String name, String op, String nullPattern, Function<String, String> converter) {
        return createBinding(tf, name,
                StringExpression.stringExpression(new SimpleStringProperty(op)),
                nullPattern,
                converter);
    }

    /**
     * The binding recomputes only when observable fires, not when the inner binding changes, so
     * callers pass the same property the inner binding depends on. nullPattern is compared only
     * literally here, never as a regex.
     */
    private StringBinding createBinding(StringBinding binding, String name, StringExpression op, String nullPattern, Function<String, String> converter, Observable observable) {
        return Bindings.createStringBinding(() -> {
            return !StringUtils.isEmpty(binding.get()) && !binding.get().equals(nullPattern) ? replace(name, op, converter.apply(binding.get())) : "";
        }, observable);
    }

    private StringBinding createBinding(StringBinding binding, String name, String op, String nullPattern, Function<String, String> converter, Observable observable) {
        return createBinding(binding, name,
                StringExpression.stringExpression(new SimpleStringProperty(op)),
                nullPattern,
                converter,
                observable);
    }


    /**
     * Plain String.replace on each placeholder word, so every occurrence of it is replaced.
     */
    private String replace(String name, StringExpression op, String values) {
        return template.replace("name", name)
                .replace("op", op.get())
                .replace("values", values);
    }


    @FXML
    void onSearch(ActionEvent event) {

        RepositorySearch search = null;

        // A non-empty code takes precedence, and every other criterion is ignored for this search.
        if (txtCode != null && !StringUtils.isEmpty(txtCode.getText())) {
            search = RepositorySearch.builder()
                    .withRel("codeSequence")
                    .withParam("c", txtCode.getText().trim())
                    .build();
        } else {
            String searchString = exp.get();
            // Every filled criterion ends with a comma; none filled means an empty string.
            if (searchString.endsWith(",")) {
                // Drops the final comma, so two clauses are sent as "(a):(x),(b)>:(1)".
                searchString = searchString.substring(0, searchString.length() - 1);
                search = RepositorySearch.builder()
                        .withRel("attributes")
                        .withParam("s", searchString)
                        .build();
            } else {
                // With no criteria, lists every entity of the browser's type, taken from the part
                // of the browser id after its first "/". For example, "x/y" gives "y"; an id
                // without a "/" throws ArrayIndexOutOfBoundsException.
                search = RepositorySearch.builder()
                        .withRel("discriminator")
                        .withParam("d", descriptor.getBrowserId().split("/")[1])
                        .build();
            }
        }

        // Results come back as repository events such as READ_MANY_OK, which handleSearchByCode
        // filters.
        repository.search(search);
    }

}
