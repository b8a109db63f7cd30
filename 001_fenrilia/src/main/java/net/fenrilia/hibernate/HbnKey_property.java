/*
 * Entry of a composite id, reusing HbnProperty's fields without additions.
 */
package net.fenrilia.hibernate;

import net.fenrilia.model.annotation.MdlClass;

@MdlClass(name="Key-property")
public class HbnKey_property extends HbnProperty {

}
