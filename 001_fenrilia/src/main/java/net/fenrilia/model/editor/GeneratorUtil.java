/*
 * Declares an empty class with no fields or methods.
 */
package net.fenrilia.model.editor;

public class GeneratorUtil {
}
