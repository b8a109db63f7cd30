/*
 * Empty subclass of TransferObject that inherits its named-parameter storage unchanged.
 */
package net.fenrilia.model;

public class QueryParameters extends TransferObject {

}
