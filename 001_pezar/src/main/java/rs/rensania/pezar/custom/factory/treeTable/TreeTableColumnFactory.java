/*
 * Builds JavaFX tree-table columns whose cells show entity values according to a declared type and
 * an optional pattern. A descriptor column reads its value from the entity, either from a named
 * StringProperty field or from a named item attribute. Each cell turns that string into a styled
 * Text or a glyph: decimals and percents are right-aligned through DecimalFormat, dates are
 * re-formatted, booleans become glyphs, and "title:… text:…" strings become two stacked lines. A
 * second overload builds a read-only BigDecimal column bound to a document's named sum. The static
 * formats are the defaults used whenever a column gives no pattern.
 */
package rs.rensania.pezar.custom.factory.treeTable;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.util.Assert;

import rs.rensania.datamodel.uidescriptors.entity.DSummaryDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFieldKind;
import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.ItemAttribute;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.factory.field.util.ControlUtil;
import rs.rensania.pezar.factory.field.util.EntityDescriptor;

public class TreeTableColumnFactory {
    
    /**
     * Default decimal pattern with grouping and two fixed fraction digits, so 1234.5 shows as
     * "1,234.50" in an English locale; parsing yields a BigDecimal.
     */
    private static final java.text.DecimalFormat DECIMAL_FORMAT;
    /**
     * The trailing % makes DecimalFormat multiply by 100, so 0.125 shows as "12.50 %".
     */
    private static final java.text.DecimalFormat PERCENT_FORMAT;
    /**
     * Pattern that stored date strings must follow; the cell text is parsed with it before being
     * re-formatted for display.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    static {
        DECIMAL_FORMAT = new DecimalFormat("###,###.00");
        DECIMAL_FORMAT.setParseBigDecimal(true);
        PERCENT_FORMAT = new DecimalFormat("###,###.00 %");
        PERCENT_FORMAT.setParseBigDecimal(true);
    }

    /**
     * Create table column
     * @param desc         Column descriptor
     * @param <E>           Object type
     * @return              Table column
     */
    public static <E extends AbstractEntity> TreeTableColumn<E, String> createColumn(ETableDescriptor.ETableColumnDescriptor desc) {
        final TreeTableColumn<E, String> column = new TreeTableColumn<>();
        // The id is "col-" plus the descriptor id, which gives each column a predictable handle
        // for styling and lookup.
        column.setId("col-" + desc.getId());
        // The factory runs once for each cell the table creates, so every cell gets its own
        // instance bound to this column's type and format.
        column.setCellFactory(c -> createCell(desc.getType(), desc.getFormat()));
        // Only the first element returned by parseAcceleratedLabel becomes the header text.
        column.setText(ControlUtil.parseAcceleratedLabel(desc.getLabel())[0]);
        column.setGraphic(GlyphFactory.createGlyph(desc.getGlyph()));
        column.setCellValueFactory(param -> getValue(desc, param));
        return column;
    }

    public static TreeTableColumn<Document, BigDecimal> createColumn(DSummaryDescriptor.ESumDescriptor desc) {
        final TreeTableColumn<Document, BigDecimal> column = new TreeTableColumn<>();
        column.setText(desc.getLabel());
        // Binds to the valueProperty of the sum that the row's Document finds under this
        // descriptor's name, so the cell follows later changes to that sum.
        column.setCellValueFactory(param -> param.getValue().getValue().findSum(desc.getName()).valueProperty());
        column.setCellFactory(c -> new TreeTableCell<Document, BigDecimal>() {

            @Override
            protected void updateItem(BigDecimal val, boolean empty) {
                // Cells are reused as rows scroll, so clearing the text and graphic keeps a
                // recycled empty cell from showing the previous row's number.
                if (empty) {
                    this.setText("");
                    this.setGraphic(null);
                    return;
                }
                this.setAlignment(Pos.CENTER_RIGHT);
                
                // Always uses the default pattern, because the sum descriptor supplies no format.
                Text value = new Text(DECIMAL_FORMAT.format(val));
                value.getStyleClass().add("line1");
                value.setTextAlignment(TextAlignment.RIGHT);
                this.setGraphic(value);
            }

        });
        return column;
    }

    /**
     * Resolves the observable string for one row. PROPERTY reads the entity field named by the
     * descriptor id, ATTRIBUTE looks up the first item attribute with that name, and any other
     * kind yields null.
     */
    private static <E extends AbstractEntity> ObservableValue<String> getValue(ETableDescriptor.ETableColumnDescriptor desc, TreeTableColumn.CellDataFeatures<E, String> param) {
        E resource = param.getValue().getValue();
        if (desc.getKind() == EFieldKind.PROPERTY) {
            // property
            try {
                // Reads the field by reflection with forced access, so the field may be private;
                // it must hold a StringProperty or the cast fails.
                StringProperty value = (StringProperty) FieldUtils.readField(resource, desc.getId(), true);
                // When the property holds null, a fresh empty property is returned instead; that
                // substitute is not tied to the entity, so the cell will not see a value set on
                // the field later.
                return value.get() != null ? value : new SimpleStringProperty("");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // Returning null leaves the cell without a value.
                return null;
            }
        } else if (desc.getKind() == EFieldKind.ATTRIBUTE) {
            // item attribute
            Optional<ItemAttribute> found = resource.getAttributes().stream().filter(attr -> attr.getName().equals(desc.getId())).findFirst();
            // When names repeat, only the first matching attribute is used; when none matches, the
            // cell shows an empty string.
            if (found.isPresent()) {
                StringProperty value = found.get().valueProperty();
                return value.get() != null ? value : new SimpleStringProperty("");
            }
            return new SimpleStringProperty("");
        }
        return null;
    }

    /**
     * Create cell with internal cell factory
     * @param type  Entity attribute type
     * @param format Display format, default format if empty
     * @param <E>   Element type
     * @return      Entity cell
     */
    public static <E extends AbstractEntity, T> TreeTableCell<E, T> createCell(String type, String format) {
        // A non-empty type is required up front because every render branch compares it with
        // equals.
        Assert.hasLength(type, "Type can't be null");
        return new TreeTableCell<E, T>() {

            @Override
            protected void updateItem(T itm, boolean empty) {
                if (empty) {
                    this.setText("");
                    this.setGraphic(null);
                    return;
                }
                // transform to string
                String item = null;
                if (itm instanceof String) {
                    item = (String) itm;
                } else {
                    // Non-string items are turned into text by concatenation, so a BigDecimal
                    // becomes its toString form before any formatting.
                    item = itm + "";
                }

                // Empty text goes to the else branch, which clears the graphic.
                if (!StringUtils.isEmpty(item)) {
                    Text value = new Text(item);
                    value.getStyleClass().add("line1");
                    // The whole string must match, for example "title:Item text:Long description".
                    // The item is handed to EntityDescriptor.of; its title goes into the first
                    // Text, styled line1, and its text into a second Text, styled line2 and
                    // wrapped at 500 pixels.
                    if (item.matches("title:(.+?) text:(.+)")) {
                        // display as two-liner
                        EntityDescriptor desc = EntityDescriptor.of(item);
                        // title
                        String title = desc.getTitle();
                        value.setText(title);
                        // text
                        String text = desc.getText();
                        Text txtText = new Text(text);
                        txtText.getStyleClass().add("line2");
                        txtText.setWrappingWidth(500.0);
                        // pack all together
                        VBox vbox = new VBox();
                        vbox.getChildren().addAll(value, txtText);
                        // set graphic
                        this.setGraphic(vbox);
                    } else {
                        // set value according to type
                        if (type.equals("decimal")) {
                            // decimal
                            value.setTextAlignment(TextAlignment.RIGHT);
                            // Both the Text and the cell are right-aligned so figures line up at
                            // the right edge. The value is re-parsed from the text as a
                            // BigDecimal, so it must be a plain number such as "1234.5".
                            this.setAlignment(Pos.CENTER_RIGHT);
                            // format
                            value.setText(getDecimalFormat(format).format(new BigDecimal(value.getText())));
                            // graphic
                            this.setGraphic(value);
                        } else if (type.equals("percent")) {
                            // percent
                            value.setTextAlignment(TextAlignment.RIGHT);
                            // With no pattern, 0.125 shows as "12.50 %"; with the pattern "#0.0",
                            // the format becomes "#0.0 %" and shows "12.5 %".
                            this.setAlignment(Pos.CENTER_RIGHT);
                            // format
                            value.setText(getPercentFormat(format).format(new BigDecimal(value.getText())));
                            // graphic
                            this.setGraphic(value);
                        } else if (type.equals("integer")) {
                            // integer (center)
                            value.setTextAlignment(TextAlignment.CENTER);
                            // Integers keep their raw text; only the text alignment is set, and
                            // the cell's own alignment stays as it was.
                            this.setGraphic(value);
                        } else if (type.equals("boolean")) {
                            // icon
                            if (item.equals(Boolean.TRUE.toString())) {
                                // Only the exact text "true" counts as true; any other text,
                                // including "TRUE", gets the second glyph.
                                this.setGraphic(GlyphFactory.createGlyph("f00c"));
                            } else {
                                this.setGraphic(GlyphFactory.createGlyph("f00d"));
                            }
                            this.setAlignment(Pos.CENTER);

                        } else if (type.equals("date")) {
                            // date
                            this.setAlignment(Pos.CENTER);
                            // format
                            try {
                                // The text must be in yyyy-MM-dd form. It is re-formatted with the
                                // column pattern, or with the locale's medium date style when no
                                // pattern is given.
                                Date date = DATE_FORMAT.parse(value.getText());
                                value.setText(getDateFormat(format).format(date));
                                this.setGraphic(value);
                            } catch (ParseException e) {
                                // On a parse failure the stored text is shown as it is.
                                e.printStackTrace();
                                this.setGraphic(value);
                            }
                        } else {
                            // default is String (left)
                            this.setAlignment(Pos.CENTER_LEFT);
                            // Any type not matched above is shown left-aligned as plain text.
                            this.setGraphic(value);
                        }
                    }
                    // style
                    this.setPadding(new Insets(3, 3, 3, 3));
                } else {
                    // Clearing the graphic removes whatever a recycled cell displayed for an
                    // earlier row.
                    super.updateItem(itm, empty);
                    this.setGraphic(null);
                }
            }
        };
    }

    /**
     * An empty pattern returns the shared default instance; otherwise a new DecimalFormat is built
     * from the pattern. Either way, parsing is switched to BigDecimal.
     */
    private static DecimalFormat getDecimalFormat(String format) {
        DecimalFormat df = StringUtils.isEmpty(format) ? DECIMAL_FORMAT : new DecimalFormat(format);
        df.setParseBigDecimal(true);
        return df;
    }

    private static DecimalFormat getPercentFormat(String format) {
        // A custom pattern gets " %" appended, which turns on the ×100 percent multiplier just as
        // in the default.
        DecimalFormat df = StringUtils.isEmpty(format) ? PERCENT_FORMAT : new DecimalFormat(format + " %");
        df.setParseBigDecimal(true);
        return df;
    }

    private static DateFormat getDateFormat(String format) {
        // A custom pattern gets a new SimpleDateFormat on every call; an empty one uses the
        // default locale's MEDIUM date instance.
        return StringUtils.isEmpty(format) ? DateFormat.getDateInstance(DateFormat.MEDIUM) : new SimpleDateFormat(format);
    }


}
