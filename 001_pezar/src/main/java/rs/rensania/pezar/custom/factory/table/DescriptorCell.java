/*
 * Table cell that renders one column's string value as set by the column descriptor. Text matching
 * the factory's title/text pattern becomes a title above smaller wrapped text. Otherwise the
 * descriptor type chooses the form: decimals right-aligned, percents scaled by 100, integers
 * centred, booleans as one of two glyphs. Null or empty text clears the graphic.
 */
package rs.rensania.pezar.custom.factory.table;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor.ETableColumnDescriptor;
import rs.rensania.pezar.factory.GlyphFactory;

class DescriptorCell extends TableCell {
	final DescriptorCellFactory factory;
	private final ETableColumnDescriptor desc;

	DescriptorCell(DescriptorCellFactory factory, ETableColumnDescriptor desc) {
		super();
		this.factory = factory;
		this.desc = desc;
	}

	@Override
	protected void updateItem(Object item, boolean empty) {
		if (empty) {
			setText("");
			setGraphic(null);
		} else {
			if (!StringUtils.isEmpty((String) item)) {
				Text value = new Text((String) item);
				value.setStyle("-fx-font-size: 12");
				// The whole text must match first, then find re-runs the pattern to read its
				// groups; "title:Net text:After tax" shows Net above After tax.
				if (((String) item).matches(factory.descRegex)) {
					Matcher m = Pattern.compile(factory.descRegex).matcher((String) item);
					if (m.find()) {
						String title = m.group(1);
						value.setText(title);
						String text = m.group(2);
						Text txtText = new Text(text);
						txtText.setWrappingWidth(500);
						txtText.setStyle("-fx-font-size: 9");
						VBox vbox = new VBox();
						vbox.getChildren().addAll(value, txtText);
						setGraphic(vbox);
					}
				} else {
					if (desc.getType().equals("decimal")) {
						value.setTextAlignment(TextAlignment.RIGHT);
						setAlignment(Pos.CENTER_RIGHT);
						setGraphic(value);
					} else if (desc.getType().equals("percent")) {
						value.setTextAlignment(TextAlignment.RIGHT);
						// The text is parsed as a BigDecimal, so 0.25 becomes 25.00.
						value.setText(new BigDecimal(value.getText()).multiply(new BigDecimal("100")).toString());
						setGraphic(value);

					} else if (desc.getType().equals("integer")) {
						value.setTextAlignment(TextAlignment.CENTER);
						setGraphic(value);
					} else if (desc.getType().equals("boolean")) {
						// Only the exact text "true" picks the first glyph; "TRUE" or any other
						// text picks the second.
						if (item.equals(Boolean.TRUE.toString())) {
							setGraphic(GlyphFactory.createGlyph("f00c"));
						} else {
							setGraphic(GlyphFactory.createGlyph("f00d"));
						}
						setAlignment(Pos.CENTER);
					} else {
						setAlignment(Pos.CENTER_LEFT);
						setGraphic(value);
					}

				}
				// Padding is applied to every non-empty item, whichever branch drew it.
				setPadding(new Insets(3, 3, 3, 3));
			} else {
				super.updateItem(item, empty);
				// the base update leaves the graphic of the cell's previous item
				setGraphic(null);
			}
		}
	}
}
