/*
 * Marks a list or set element, with HbnProperty's fields unchanged.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlClass;

@MdlClass(name="Element")
public class HbnElement extends HbnProperty {

}
