/*
 * A tree item that loads its children lazily through a resolver callback. Leaf status comes from a
 * count seeded by the entity's getChildCount, so the expand arrow can show before children are
 * fetched. The first getChildren call on a non-leaf builds and caches the child items.
 */
package rs.rensania.pezar.custom;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.util.Callback;

import rs.rensania.pezar.beans.AbstractEntity;

public class EntityTreeItem extends TreeItem<AbstractEntity> {

	private AbstractEntity entity;

	private Callback<AbstractEntity, Collection<AbstractEntity>> childrenResolver;

	private boolean childrenResolved;

	private int childrenCount;

	public EntityTreeItem(AbstractEntity entity, Callback<AbstractEntity, Collection<AbstractEntity>> childrenResolver) {
		super(entity);
		this.childrenResolver = childrenResolver;
		this.entity = entity;
		this.childrenCount = entity.getChildCount();
		// Keeps childrenCount equal to the real list size, so after resolution or addChild and
		// removeChild, isLeaf reflects the actual children.
		super.getChildren().addListener(new ListChangeListener<TreeItem<AbstractEntity>>() {

			@Override
			public void onChanged(ListChangeListener.Change<? extends TreeItem<AbstractEntity>> c) {
				EntityTreeItem.this.childrenCount = c.getList().size();
			}
		});
	}

	@Override
	public boolean isLeaf() {
		if (childrenCount == 0) {
			return true;
		}
		return false;
	}

	@Override
	public ObservableList<TreeItem<AbstractEntity>> getChildren() {
		if (childrenResolved) return super.getChildren();
		// Each resolved entity gets its own item sharing this resolver, so grandchildren also load
		// lazily. With a null resolver or a leaf, the flag stays unset and later calls try again.
		if (childrenResolver != null && !isLeaf()) {
			List<EntityTreeItem> children = childrenResolver.call(entity).stream().map(e -> new EntityTreeItem(e, childrenResolver)).collect(Collectors.toList());
			childrenResolved = true;
			super.getChildren().setAll(children);
		}
		return super.getChildren();
	}

	public void addChild(EntityTreeItem child) {
		super.getChildren().add(child);
	}

	public void removeChild(EntityTreeItem child) {
		super.getChildren().remove(child);
	}

}
