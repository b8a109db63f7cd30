package net.fenrilia.model;

/**
 * Field kind for values written as element text; it adds nothing to MdlField.
 */
@net.fenrilia.model.annotation.MdlClass(name = "Text")
public class MdlText extends MdlField {
}
