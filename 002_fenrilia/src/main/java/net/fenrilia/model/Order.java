/*
 * One sort key, a field name and a direction, collected by Query.addOrder.
 */
package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlAttribute;

/**
 * Sort on one field, ascending by default.
 */
public class Order extends BaseObject {
    @MdlAttribute
    private String field;
    /**
     * Starts as true, so an order read without an asc attribute sorts ascending; asc="false" turns
     * it descending.
     */
    @MdlAttribute
    private boolean asc = true;

    public Order() {
    }

    public Order(String field, boolean asc) {
        this.field = field;
        this.asc = asc;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }
}
