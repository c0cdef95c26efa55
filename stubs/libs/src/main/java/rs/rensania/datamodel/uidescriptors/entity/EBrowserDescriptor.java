/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import rs.rensania.datamodel.uidescriptors.Directive;

/**
 * Describes an entity browser: its repository, forms, table, search and directives.
 */
public class EBrowserDescriptor {

	/**
	 * "repository/discriminator".
	 */
	private String browserId;
	private String repository;
	private String discriminator;
	private List<EFormDescriptor> forms = new ArrayList<>();
	private ETableDescriptor table;
	private ESearchDescriptor search;
	private List<Directive> directives = new ArrayList<>();

	public String getBrowserId() {
		return browserId;
	}

	public void setBrowserId(String browserId) {
		this.browserId = browserId;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getDiscriminator() {
		return discriminator;
	}

	public void setDiscriminator(String discriminator) {
		this.discriminator = discriminator;
	}

	public List<EFormDescriptor> getForms() {
		return forms;
	}

	public void setForms(List<EFormDescriptor> forms) {
		this.forms = forms;
	}

	public ETableDescriptor getTable() {
		return table;
	}

	public void setTable(ETableDescriptor table) {
		this.table = table;
	}

	public ESearchDescriptor getSearch() {
		return search;
	}

	public void setSearch(ESearchDescriptor search) {
		this.search = search;
	}

	public void setDirectives(List<Directive> directives) {
		this.directives = directives;
	}

	public Optional<Directive> getDirective(String name) {
		if (directives == null) {
			return Optional.empty();
		}
		return directives.stream().filter(d -> name.equals(d.getName())).findFirst();
	}
}
