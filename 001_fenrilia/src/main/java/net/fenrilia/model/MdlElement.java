/*
 * Adds no members to MdlField; only its type marks an element field.
 */
package net.fenrilia.model;

@net.fenrilia.model.annotation.MdlClass(name = "Element")
public class MdlElement extends MdlField {
}
