/*
 * Base for JDO data access objects built on Spring's JdoDaoSupport. It reads objects by id and
 * returns detached copies, stores and deletes objects, and turns the project's query conditions
 * (ordering and page) into settings on a JDO Query. A lookup of a missing object gives null, and
 * deleting a missing object is ignored; neither throws.
 */
package net.fenrilia.dao;

import java.util.Collection;
import java.util.List;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import net.fenrilia.Fenrilia;
import net.fenrilia.model.Order;
import net.fenrilia.model.QueryParameters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.jdo.JdoObjectRetrievalFailureException;
import org.springframework.orm.jdo.support.JdoDaoSupport;

public abstract class AbstractDaoJdo extends JdoDaoSupport implements IDao {

    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Level null or LEVEL_ALL loads all fields with retrieveAll before detaching, so the copy
     * carries them; LEVEL_FLAT or any other value detaches only what the lookup loaded. The
     * persistence manager used for this is released in finally even if loading fails.
     */
    protected Object get(Class<?> clazz, Object id, String level) throws Exception {
        try {
            Object obj = this.getJdoTemplate().getObjectById(clazz, id);
            if (level == null || level.equals(LEVEL_ALL)) {
                PersistenceManager pm = getPersistenceManager();
                try {
                    pm.retrieveAll(new Object[] { obj });
                } finally {
                    releasePersistenceManager(pm);
                }
            }
            if (obj != null) {
                obj = this.getJdoTemplate().detachCopy(obj);
            }
            return obj;
        } catch (JDOObjectNotFoundException e) {
            return null;
        } catch (JdoObjectRetrievalFailureException e) {
            return null;
        }
    }

    protected void set(Object obj) throws Exception {
        this.getJdoTemplate().makePersistent(obj);
    }

    protected void delete(Class<?> clazz, Object id) throws Exception {
        try {
            this.getJdoTemplate().deletePersistent(this.getJdoTemplate().getObjectById(clazz, id));
        } catch (JDOObjectNotFoundException e) {

        } catch (JdoObjectRetrievalFailureException e) {

        }
    }

    protected void deleteAll(Collection<?> col) throws Exception {
        if (Fenrilia.isEmpty(col)) {
            return;
        }
        this.getJdoTemplate().deletePersistentAll(col);
    }

    protected void populateQuery(Query query, net.fenrilia.model.Query conds) throws Exception {

        if (conds == null) {
            return;
        }

        // 1. order
        if (!Fenrilia.isEmpty(conds.getOrder())) {
            StringBuffer buf = new StringBuffer();

            int i = 0;
            // Builds an ordering string such as "name asc, created desc"; the counter puts a comma
            // only between entries.
            for (Order order : conds.getOrder()) {
                if (i++ != 0) {
                    buf.append(", ");
                }
                buf.append(order.getField()).append(order.isAsc() ? " asc" : " desc");
            }

            query.setOrdering(buf.toString());
        }

        // 2. pageNo
        int pageNo = conds.getPageIndex();

        // 3. pageSize
        int pageSize = conds.getPageSize();

        // Paging applies only with a positive page size and a zero-based page index of 0 or more;
        // otherwise the range is left unset. Example: page 2 of size 10 gives range 20 to 30,
        // which is results 20 to 29 because the end is exclusive. The long cast keeps the product
        // from overflowing int.
        if (pageSize > 0 && pageNo > -1) {
            long startNo = (long) pageNo * pageSize;
            long endNo = startNo + pageSize;
            query.setRange(startNo, endNo);
        }
    }

    public List<?> executeSqlQuery(String sql, QueryParameters parameters, Class<?> resultClass) throws Exception {
        return null;
    }

    /**
     * Returns the object as given, whether or not it could still be found to delete.
     */
    public <T> T delete(T obj) throws Exception {
        try {
            this.getJdoTemplate().deletePersistent(obj);
        } catch (JDOObjectNotFoundException e) {

        } catch (JdoObjectRetrievalFailureException e) {

        }
        return obj;
    }
}
