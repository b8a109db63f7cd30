/*
 * One-to-many child of a list or set, holding only HbnRelation's fields.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlClass;

@MdlClass(name="One-to-many")
public class HbnOne_to_many extends HbnRelation {

}
