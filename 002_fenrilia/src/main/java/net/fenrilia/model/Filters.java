/*
 * Groups Filter conditions joined by one operator, "and" unless set, and nests further Filters
 * groups under the same object. Conditions are found by their left operand name, with the first
 * match winning. The methods that take a value store it as a string and use a model object's id in
 * its place. The overridden get and set let a name that is not a field act as a condition, so
 * filters can be read and written like properties.
 */
package net.fenrilia.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.util.IdGenerator;

public class Filters extends BaseObject {
    public final static String OPERATOR_AND = "and";
    public final static String OPERATOR_OR = "or";

    @MdlAttribute
    private String operator = OPERATOR_AND;
    private List<Filter> filter;
    private List<Filters> filters;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public Filter getFilter(String name) {
        if (Fenrilia.isEmpty(filter)) return null;
        for (Filter f : filter) {
            // name must not be null here once any filter exists, since equals is called on it.
            if (name.equals(f.getLeftOperand())) return f;
        }
        return null;
    }

    public void setFilter(List<Filter> filter) {
        this.filter = filter;
    }

    public void setFilter(String name, Object value) {
        setFilter(name, "=", null, value);
    }

    public void setFilter(String name, String operator, Object value) {
        setFilter(name, operator, null, value);
    }

    public void setFilter(String name, String operator, String type, Object value) {
        Filter filter = getFilter(name);
        if (filter == null) {
            addFilter(name, operator, type, value);
        } else {
            filter.setOperator(operator);
            filter.setRightOperandType(type);
            filter.setRightOperand(toValueString(value));
        }
    }

    public Filter addFilter(Filter filter) {
        if (this.filter == null) {
            this.filter = new ArrayList<Filter>();
        }
        this.filter.add(filter);
        return filter;
    }

    public Filter addFilter(String name, Object value) {
        return addFilter(name, "=", null, value);
    }

    public Filter addFilter(String name, String operator, Object value) {
        return addFilter(name, operator, null, value);
    }

    public Filter addFilter(String name, String operator, String type, Object value) {
        return addFilter(new Filter(name, operator, type, toValueString(value)));
    }

    public Filter removeFilter(String name) {
        Filter filter = getFilter(name);
        if (filter != null) {
            this.filter.remove(filter);
        }

        return filter;
    }

    private static String toValueString(Object value) {
        // A BaseObject is stored as whatever id IdGenerator gives it; an Integer 5 becomes "5" and
        // null stays null.
        if (value instanceof BaseObject) value = IdGenerator.getId((BaseObject) value);

        return (value == null) ? null : value.toString();
    }

    public String getFilterValue(String name) {
        Filter filter = getFilter(name);
        if (filter == null) return null;

        return Fenrilia.isEmpty(filter.getRightOperand()) ? null : filter.getRightOperand().get(0);
    }

    public List<Filters> getFilters() {
        return filters;
    }

    public void setFilters(List<Filters> filters) {
        this.filters = filters;
    }

    public Filters addFilters(Filters filters) {
        if (this.filters == null) {
            this.filters = new ArrayList<Filters>();
        }
        this.filters.add(filters);
        return filters;
    }

    @Override
    public Object get(String name) {
        Filter f = getFilter(name);
        if (f == null) return super.get(name);
        // A single right operand is returned bare; several come back as the list itself.
        if (f.getRightOperand().size() == 1) return f.getRightOperand().get(0);
        return f.getRightOperand();
    }

    @Override
    public void set(String name, Object value) {
        // When there is no field of that name, set("status", "open") adds or updates the condition
        // status = "open"; a name that field finds goes to the bean property instead.
        if (field(name) == null) setFilter(name, value);
        else super.set(name, value);
    }
}
