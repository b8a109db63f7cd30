package net.fenrilia.model;

import java.util.ArrayList;
import java.util.List;

import net.fenrilia.model.annotation.MdlAttribute;

/**
 * Filters plus paging, ordering and grouping, as taken by getList, getSize and deleteList.
 */
public class Query extends Filters {
    /**
     * Zero-based page index, written as the pageNo attribute.
     */
    @MdlAttribute(name = "pageNo")
    private int pageIndex = 0;
    /**
     * A page size below 1 means no paging, which is the default.
     */
    @MdlAttribute
    private int pageSize = -1;
    /**
     * There is no setter; the list stays null until addOrder or reading from XML fills it.
     */
    private List<Order> order;
    /**
     * Nothing in this class adds to it; it gets values when a query is read from XML, as the group
     * query in the DAO test does.
     */
    private List<String> group;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<Order> getOrder() {
        return order;
    }

    public Order addOrder(Order order) {
        if (this.order == null) {
            this.order = new ArrayList<Order>();
        }
        this.order.add(order);
        return order;
    }

    public List<String> getGroup() {
        return group;
    }
}
