package net.fenrilia.model;

/**
 * The query type used by generated DAOs, managers and admin pages, which name the page index
 * pageNo.
 */
public class Conds extends Query {
    /**
     * Same value as getPageIndex, so pageNo is zero-based too.
     */
    public int getPageNo() {
        return getPageIndex();
    }

    public void setPageNo(int pageNo) {
        setPageIndex(pageNo);
    }
}
