/*
 * Turns an entity into a flat list of id and StringProperty pairs by reflecting over all its
 * fields, inherited ones included. Plain StringProperty fields are listed under their field name;
 * those marked as REST references are first filled with the self href of the resource their link
 * points to, fetched through the client. List fields marked as REST links add one entry per
 * EntityLink, resolved the same way. The entity's extra attributes come last, and a field whose
 * reading throws is printed and skipped.
 */
package rs.rensania.pezar.custom.factory.form.reader;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.StringProperty;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.EntityLink;
import rs.rensania.pezar.beans.annotations.RestLink;
import rs.rensania.pezar.beans.annotations.RestReference;

/**
 * Reads the fields of {@link AbstractEntity}
 */
public class EntityReader<T extends AbstractEntity> implements ObjectReader<T> {
	private RestClient client;

	public EntityReader(RestClient client) {
		super();
		this.client = client;
	}

	@Override
	public List<ObjectReader.Field> readFields(T resource) {
		AbstractEntity object = resource;
		List<ObjectReader.Field> fields = new ArrayList<ObjectReader.Field>();
		java.lang.reflect.Field[] flds = FieldUtils.getAllFields(object.getClass());
		for (int i = 0; i < flds.length; i++) {
			java.lang.reflect.Field fld = flds[i];
			fld.setAccessible(true);
			String name = fld.getName();
			try {
				Object value = fld.get(object);
				if (value instanceof StringProperty) {
					StringProperty prop = (StringProperty) value;
					if (fld.getAnnotation(RestReference.class) != null) {
						String rel = fld.getAnnotation(RestReference.class).rel();
						if (StringUtils.isEmpty(rel)) {
							// An empty rel falls back to the field name, so a field named owner
							// with no rel looks up the link "owner".
							rel = name;
						}
						Link refLink = resource.getLink(rel);
						if (refLink != null) {
							Resource<?> refResource = client.getResource(refLink);
							if (refResource != null) {
								Link realLink = refResource.getLink("self");
								// The resolved href is written into the entity's own property, so
								// reading also changes the entity.
								prop.set(realLink.getHref());
							}
						}
					}
					fields.add(new ObjectReader.Field(name, prop));
				} else if (fld.getAnnotation(RestLink.class) != null) {
					// A RestLink field that does not hold a List adds nothing.
					if (fld.get(resource) instanceof List<?>) {
						List<?> links = (List<?>) fld.get(resource);
						for (Object l : links) {
							if (l instanceof EntityLink) {
								EntityLink link = (EntityLink) l;
								StringProperty prop = link.referenceProperty();

								Link refLink = link.getLink("reference");
								if (refLink != null) {
									Resource<?> refResource = client.getResource(refLink);
									if (refResource != null) {
										Link realLink = refResource.getLink("self");
										prop.set(realLink.getHref());
									}
								}

								// The id joins the annotation name and the discriminator, so name
								// tags with discriminator main gives tags-main.
								fields.add(new ObjectReader.Field(
										fld.getAnnotation(RestLink.class).name() + "-" + link.getDiscriminator(),
										prop));
							}
						}
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			fld.setAccessible(false);
		}
		// Attributes use their own names as ids; a null or empty attribute list adds nothing.
		if (object.getAttributes() != null && object.getAttributes().size() > 0) {
			object.getAttributes().stream()
					.forEach(a -> fields.add(new ObjectReader.Field(a.getName(), a.valueProperty())));
		}
		return fields;
	}
}
