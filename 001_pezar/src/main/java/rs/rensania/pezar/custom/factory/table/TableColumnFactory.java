/*
 * Builds a table column from a column descriptor: its id is "col-" plus the descriptor id, its
 * header carries the label and glyph, and its cells are DescriptorCells. Each row's value comes
 * from the row resource's entity, either as the StringProperty field named by the descriptor id,
 * read reflectively, or as the value property of the attribute with that name. Because live
 * properties are returned, later changes to them show in the table.
 */
package rs.rensania.pezar.custom.factory.table;

import java.util.Optional;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.util.Callback;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.hateoas.Resource;

import rs.rensania.datamodel.uidescriptors.entity.EFieldKind;
import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor.ETableColumnDescriptor;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.ItemAttribute;
import rs.rensania.pezar.factory.GlyphFactory;

/**
 * Factory which creates a column that can be used in
 * {@link javafx.scene.control.TableView}
 */
public class TableColumnFactory {
	public TableColumn<Resource<AbstractEntity>, String> createTableColumn(ETableColumnDescriptor desc) {
		TableColumn<Resource<AbstractEntity>, String> column = new TableColumn<>();
		column.setId("col-" + desc.getId());
		column.setCellFactory(createCellFactory(desc));
		column.setText(desc.getLabel());
		column.setGraphic(GlyphFactory.createGlyph(desc.getGlyph()));

		column.setCellValueFactory(createCellValueFactory(desc));
		return column;
	}

	private Callback<CellDataFeatures<Resource<AbstractEntity>, String>, ObservableValue<String>> createCellValueFactory(
			ETableColumnDescriptor desc) {
		return new Callback<CellDataFeatures<Resource<AbstractEntity>, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<Resource<AbstractEntity>, String> param) {
				Resource<AbstractEntity> resource = param.getValue();
				if (desc.getKind() == EFieldKind.PROPERTY) {
					try {
						// Forced access reaches private fields; the field must hold a
						// StringProperty for the cast to succeed.
						return (StringProperty) FieldUtils.readField(resource.getContent(), desc.getId(), true);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} else if (desc.getKind() == EFieldKind.ATTRIBUTE) {
					// With duplicate attribute names, the first one in list order wins.
					Optional<ItemAttribute> a = resource.getContent().getAttributes().stream()
							.filter(attr -> attr.getName().equals(desc.getId())).findFirst();
					if (a.isPresent()) {
						return a.get().valueProperty();
					}
				}
				// Null is returned when the read fails, the kind is neither property nor
				// attribute, or no attribute matches; the cell then gets a null item, which
				// DescriptorCell shows as empty.
				return null;
			}
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> Callback<TableColumn<Resource<T>, String>, TableCell<Resource<T>, String>> createCellFactory(
			ETableColumnDescriptor desc) {
		// The raw cast lets the raw DescriptorCellFactory stand in for the typed callback
		// setCellFactory expects.
		return (Callback) new DescriptorCellFactory(desc);
	}

}
