/*
 * Adds nothing to MdlField; its type alone marks an attribute field.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Attribute")
public class MdlAttribute extends MdlField {
}
