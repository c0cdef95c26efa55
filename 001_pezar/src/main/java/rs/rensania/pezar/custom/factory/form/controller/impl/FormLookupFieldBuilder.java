/*
 * Builds a drop-down controller for fields whose type is "lookup", filled with values fetched over
 * REST for the descriptor's lookup discriminator. It reuses the option builder's controller and
 * combo box, then appends one item per fetched lookup. When the field is not required, an empty
 * item comes first. The REST client and repository context are field-injected, so the builder must
 * come from the container before createControl is called.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.ArrayList;
import java.util.List;

import org.controlsfx.control.PrefixSelectionComboBox;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.pezar.beans.Lookup;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class FormLookupFieldBuilder implements FormFieldControllerBuilder{
	

	@Autowired
	private RestClient client;
	@Autowired
	private RepositoryFXContext restContext;
	/**
	 * Created directly rather than injected, and only its createControl is used.
	 */
	private FormOptionFieldBuilder optionFieldBuilder = new FormOptionFieldBuilder();
	
	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}
	
	@Override
	public boolean supportsType(String type) {
		if(type==null)
			return false;
		return "lookup".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor desc) {
		
		return createComboBox(desc);

	}
	
	@SuppressWarnings("unchecked")
	private FormFieldController createComboBox(EFormDescriptor.EFormFieldDescriptor desc){
		
		FormFieldController controller = optionFieldBuilder.createControl(desc);
		// The cast expects the option builder's control to be a PrefixSelectionComboBox of
		// ValueObject.
		PrefixSelectionComboBox<ValueObject> cb = (PrefixSelectionComboBox<ValueObject>)controller.getControl();
		
		List<ValueObject> values = new ArrayList<>();
		// An optional field gets a blank first entry, which lets no value be chosen.
		if(!desc.isRequired()){
			values.add(new ValueObject("", ""));
		}
		
		String lookupDiscriminator = desc.getLookup().getDiscriminator();
		// The search link comes from the "lookups/" repository plus the discriminator, and the
		// discriminator is sent again as parameter "d". For example, discriminator "city" uses
		// repository "lookups/city".
		Link discriminatorSearchLink = restContext.getRepositoryFX("lookups/"+lookupDiscriminator).getSearchLink("discriminator");
		Resources<Lookup> resources = client.getResources(discriminatorSearchLink, Lookup.class, new Params().param("d", desc.getLookup().getDiscriminator()));
		for(Lookup res: resources.getContent()){
			// Each lookup's value fills both parts of its ValueObject.
			values.add(new ValueObject(res.getValue(), res.getValue()));
		}
		// Appended to whatever list the option builder's combo box already holds.
		cb.itemsProperty().get().addAll(values);
		return controller;
		
	}

}
