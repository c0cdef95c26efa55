/*
 * Spring component that builds a TableView of entity resources, with one column for each
 * descriptor column in the descriptor's order, all made by one shared TableColumnFactory.
 */
package rs.rensania.pezar.custom.factory.table;

import javafx.scene.control.TableView;

import org.springframework.hateoas.Resource;
import org.springframework.stereotype.Component;

import rs.rensania.datamodel.uidescriptors.entity.ETableDescriptor;
import rs.rensania.pezar.beans.AbstractEntity;

@Component
public class TableFactory {
	private TableColumnFactory columnFactory = new TableColumnFactory();

	public TableView<Resource<AbstractEntity>> createTableView(ETableDescriptor desc) {
		TableView<Resource<AbstractEntity>> table = new TableView<>();
		desc.getColumns().stream().forEach(c -> table.getColumns().add(columnFactory.createTableColumn(c)));
		return table;
	}
}
