/*
 * Turns the group descriptors of a form descriptor into FormFieldGroup objects, one per group and
 * in the same order, resolving each label through MessageService and each glyph through
 * GlyphFactory.
 */
package rs.rensania.pezar.custom.factory.form;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.custom.FormFieldGroup;
import rs.rensania.pezar.factory.GlyphFactory;

public class FormFieldContainerGroupFactory implements Callable<List<FormFieldGroup>> {

	private EFormDescriptor descriptor;
	private MessageService messages;

	public FormFieldContainerGroupFactory(EFormDescriptor descriptor, MessageService messages) {
		this.descriptor = descriptor;
		this.messages = messages;
	}

	@Override
	public List<FormFieldGroup> call() throws Exception {
		// A form with no groups yields an empty list; the expanded flag is copied unchanged from
		// each descriptor.
		return descriptor.getGroups().stream().map(d -> {
			return new FormFieldGroup(d.getGroupId(), messages.getMessage(d.getLabel()),
					GlyphFactory.createGlyph(d.getGlyph()), d.isExpanded());
		}).collect(Collectors.toList());
	}

}
