/*
 * Creates a new DescriptorCell each time a column asks for a cell; all of them share this
 * descriptor and read descRegex directly.
 */
package rs.rensania.pezar.custom.factory.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor.ETableColumnDescriptor;

class DescriptorCellFactory implements Callback<TableColumn, TableCell> {
	String descRegex;
	private final ETableColumnDescriptor desc;

	DescriptorCellFactory(ETableColumnDescriptor desc) {
		this.desc = desc;
		// Group 1 is the shortest text after "title:" up to " text:", and group 2 is the rest.
		descRegex = "title:(.+?) text:(.+)";
	}

	@Override
	public TableCell call(TableColumn param) {
		return new DescriptorCell(this, desc);
	}
}
