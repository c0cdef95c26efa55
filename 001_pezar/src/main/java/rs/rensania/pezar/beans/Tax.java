package rs.rensania.pezar.beans;

import rs.rensania.datarest.annotation.Repository;

/**
 * Maps this entity to the REST collection with rel "taxes"; the inherited code names the tax.
 */
@Repository(rel = "taxes")
public class Tax extends AbstractEntity {

}
