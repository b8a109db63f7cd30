/*
 * Base Hibernate DAO that turns a Query of filters, groups, orders and paging into HQL, runs it,
 * and, when only some columns are selected, copies each row onto a new instance of the entity
 * class. Writes by set, create and update first load the stored row with the same id through
 * getOld, then fill the annotated audit fields (creator, creation date, modifier, modification
 * date) and link or unlink the object in its _parent's child field before saving. Free-form HQL
 * and SQL go through executeQuery, which binds only the map entries named as placeholders in the
 * query text, and reshapes rows using field names read from the select clause. The where builder
 * passes one StringBuffer, one parameter map and a running counter through its recursion, so every
 * value gets a distinct name such as param1 or param2_0.
 */
package net.fenrilia.dao;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrilia.Fenrilia;
import net.fenrilia.exception.MyException;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.Filter;
import net.fenrilia.model.Filters;
import net.fenrilia.model.Order;
import net.fenrilia.model.Query;
import net.fenrilia.model.QueryParameters;
import net.fenrilia.model.TransferObject;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;
import net.fenrilia.model.util.IdGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.util.StringUtils;

/**
 * getHibernateTemplate and getSession come from HibernateDaoSupport, so a SessionFactory or
 * HibernateTemplate must be set on it before any method here runs.
 */
public abstract class AbstractDaoHibernate extends HibernateDaoSupport implements IDao {
	/**
	 * getClass() gives the concrete subclass, so log output is filed under that DAO's name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Looks up by id through getList with one equality filter on the field IdGenerator reports, so
	 * options such as level or fields shape the result; the id text is converted to the field's
	 * type when bound. Returns null when the class has no id field or nothing matched.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BaseObject> T get(Class<T> clazz, String id,
			Map<String, Object> options) throws Exception {
		Field idField = IdGenerator.getIdField(clazz);
		if (idField == null)
			return null;
		Query conds = new Query();
		conds.addFilter(new Filter(idField.getName(), id));
		List<T> list = getList(clazz, conds, options);
		return Fenrilia.isEmpty(list) ? null : list.get(0);
	}

	/**
	 * populate compares obj with its stored copy (null when new), then saveOrUpdate inserts or
	 * updates; a null obj is ignored.
	 */
	protected void set(String user, BaseObject obj, Map<String, Object> options)
			throws Exception {
		if (obj == null)
			return;
		populate(user, obj, getOld(obj));
		getHibernateTemplate().saveOrUpdate(obj);
	}

	/**
	 * A stored row with the same id makes this throw MyException. populate gets no stored copy, so
	 * creator and creation date are set to user and the current time.
	 */
	protected void create(String user, BaseObject obj,
			Map<String, Object> options) throws Exception {
		if (obj == null)
			return;
		if (getOld(obj) != null)
			throw new MyException(new StringBuffer(
					"Duplicate object: ").append(obj).toString());
		populate(user, obj, null);
		getHibernateTemplate().save(obj);
	}

	/**
	 * Unlike create, a stored copy is passed to populate, so creator and creation date are carried
	 * over from it rather than reset.
	 */
	protected void update(String user, BaseObject obj, Map<String, Object> options)
			throws Exception {
		if (obj == null)
			return;
		populate(user, obj, getOld(obj));
		getHibernateTemplate().update(obj);
	}

	/**
	 * Loads through get, so an unknown id ends as delete(null), which returns null and deletes
	 * nothing.
	 */
	protected BaseObject delete(Class<? extends BaseObject> clazz, String id, Map<String, Object> options)
			throws Exception {
		return delete(get(clazz, id, options));
	}

	/**
	 * Builds the select list from options: a comma-separated "fields" entry selects those columns,
	 * else group names select the grouped columns, else level "all" (the default) selects whole
	 * entities, else appendSelectField picks columns by annotation. For projections each row is
	 * copied onto a new instance, e.g. fields "name,age" gives "select obj.name, obj.age from ...
	 * obj" and a row [a, 3] becomes an object with name a and age 3.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BaseObject> List<T> getList(Class<T> clazz, Query conds,
			Map<String, Object> options) throws Exception {
		StringBuffer buf = new StringBuffer();
		buf.append("select");

		List<Field> fieldList = null;
		String level = "all";
		String[] fields = null;

		if (!Fenrilia.isEmpty(options)) {
			level = options.containsKey("level") ? (String) options.get("level")
					: "all";
			fields = options.containsKey("fields") ? StringUtils
					.tokenizeToStringArray((String) options.get("fields"), ",")
					: null;
		}

		if (!Fenrilia.isEmpty(fields)) {
			fieldList = new ArrayList<Field>();
			int i = 0;
			for (String f : fields) {
				Field field = Fenrilia.getField(clazz, f);
				if (field != null)
					fieldList.add(field);
				buf.append(i++ == 0 ? " obj." : ", obj.").append(f);
			}
		} else if (!Fenrilia.isEmpty(conds.getGroup())) {
			fieldList = new ArrayList<Field>();
			int i = 0;
			for (String group : conds.getGroup()) {
				Field field = Fenrilia.getField(clazz, group);
				if (field != null)
					fieldList.add(field);
				buf.append(i++ == 0 ? " obj." : ", obj.").append(group);
			}
		} else if (level.equals("all")) {
			buf.append(" obj");
		} else {
			fieldList = new ArrayList<Field>();
			appendSelectField(buf, clazz, fieldList, level);
		}

		// true adds the order by clause; getSize passes false.
		org.hibernate.Query query = appendQuery(buf, clazz, conds, true);

		List<?> list = query.list();

		if (Fenrilia.isEmpty(list))
			return (List<T>) list;
		// Whole-entity selects already return managed entities, so no copying is needed.
		if (Fenrilia.isEmpty(fields) && Fenrilia.isEmpty(conds.getGroup())
				&& level.equals("all"))
			return (List<T>) list;

		List<T> objList = new ArrayList<T>();
		// Hibernate returns bare values for a one-column select and an Object[] per row for
		// several, hence the two branches.
		if (fieldList.size() == 1) {
			Field field = fieldList.get(0);
			if (!field.isAccessible())
				field.setAccessible(true);
			for (Object data : list) {
				// newInstance needs a no-argument constructor; fields that were not selected keep
				// their defaults.
				T obj = clazz.newInstance();
				objList.add(obj);
				field.set(obj, data);
			}
		} else {
			for (Object[] datum : (List<Object[]>) list) {
				T obj = clazz.newInstance();
				objList.add(obj);
				int i = 0;
				for (Field field : fieldList) {
					if (!field.isAccessible())
						field.setAccessible(true);
					field.set(obj, datum[i++]);
				}
			}
		}

		return objList;
	}

	/**
	 * Counts rows that match conds with the same where and group by as getList, but without paging
	 * or ordering.
	 */
	protected long getSize(Class<? extends BaseObject> clazz, Query conds,
			Map<String, Object> options) throws Exception {
		StringBuffer buf = new StringBuffer();
		buf.append("select");
		buf.append(" count(*)");

		int pageNo = 0, pageSize = 0;

		if (conds != null) {
			pageNo = conds.getPageIndex();
			pageSize = conds.getPageSize();
			// A size of -1 makes populatePagination skip paging, so the count covers every
			// matching row; the finally block restores the caller's values even if building the
			// query throws.
			conds.setPageIndex(0);
			conds.setPageSize(-1);
		}

		org.hibernate.Query query;
		try {
			// a count is one row, and ordering it fails on most databases
			query = appendQuery(buf, clazz, conds, false);
		} finally {
			if (conds != null) {
				conds.setPageIndex(pageNo);
				conds.setPageSize(pageSize);
			}
		}

		// grouped, the count is a row a group, and getList answers an object a group
		List<?> list = query.list();
		return conds == null || Fenrilia.isEmpty(conds.getGroup()) ? (Long) list.get(0)
				: list.size();
	}

	/**
	 * Rows are found through getList, so options apply, then deleted together; the deleted list is
	 * returned, or the empty or null result unchanged.
	 */
	protected <T extends BaseObject> List<T> deleteList(Class<T> clazz, Query conds,
			Map<String, Object> options) throws Exception {
		List<T> list = getList(clazz, conds, options);
		if (Fenrilia.isEmpty(list))
			return list;
		getHibernateTemplate().deleteAll(list);
		return list;
	}

	/**
	 * Appends " obj.a, obj.b" for the fields appendFields chooses, in the order they were added to
	 * fieldList, which is the order getList later copies row values back in.
	 */
	private static void appendSelectField(StringBuffer buf,
			Class<? extends BaseObject> clazz, List<Field> fieldList, String level) {
		appendFields(clazz, fieldList, level);
		if (Fenrilia.isEmpty(fieldList))
			return;
		int i = 0;
		for (Field field : fieldList) {
			if (i++ > 0)
				buf.append(",");
			buf.append(" obj.").append(field.getName());
		}
	}

	/**
	 * Recurses to the superclass first, so inherited fields come before declared ones. Fields
	 * without annotations are taken; MdlAttribute and MdlText fields unless their column is
	 * "disabled"; MdlField fields unless disabled or the column holds a "."; MdlElement fields
	 * under the same rule and only when their type is one of the listed wrapper types or String.
	 */
	private static void appendFields(Class<? extends BaseObject> clazz,
			List<Field> fieldList, String level) {
		if (clazz == null || clazz == BaseObject.class)
			return;

		appendFields((Class<? extends BaseObject>) clazz.getSuperclass(),
				fieldList, level);

		Field[] fields = clazz.getDeclaredFields();
		if (Fenrilia.isEmpty(fields))
			return;

		for (Field field : fields) {
			Annotation[] anns = field.getAnnotations();
			if (Fenrilia.isEmpty(anns)) {
				fieldList.add(field);
				continue;
			}

			for (Annotation ann : anns) {
				if (ann instanceof MdlAttribute) {
					MdlAttribute fann = (MdlAttribute) ann;
					if (!fann.column().equals("disabled"))
						fieldList.add(field);
				} else if (ann instanceof MdlElement) {
					MdlElement fann = (MdlElement) ann;
					if (fann.column().equals("disabled")
							|| fann.column().indexOf(".") != -1)
						continue;
					Class<?> type = field.getType();
					if (type == String.class || type == Character.class
							|| type == Boolean.class || type == Integer.class
							|| type == Long.class || type == Float.class
							|| type == Double.class)
						fieldList.add(field);
				} else if (ann instanceof MdlText) {
					MdlText fann = (MdlText) ann;
					if (!fann.column().equals("disabled"))
						fieldList.add(field);
				} else if (ann instanceof MdlField) {
					MdlField fann = (MdlField) ann;
					if (fann.column().equals("disabled")
							|| fann.column().indexOf(".") != -1)
						continue;
					fieldList.add(field);
				}
			}
		}
	}

	/**
	 * Assembles "from <class name> obj", the where clause, group by and, if ordered, order by,
	 * then creates the query on the current session and binds the collected parameters and paging.
	 */
	private org.hibernate.Query appendQuery(StringBuffer buf,
			Class<? extends BaseObject> clazz, Query conds, boolean ordered) throws Exception {
		buf.append(" from ").append(clazz.getName()).append(" obj");
		Map<String, Object> paramMap = appendWhereQuery(buf, clazz, conds);
		appendGroupQuery(buf, conds);
		if (ordered)
			appendOrderQuery(buf, conds);

		org.hibernate.Query query = getSession().createQuery(buf.toString());
		// With no conds there is no where clause, so nothing needs binding.
		if (conds == null)
			return query;

		setParams(query, paramMap);
		populatePagination(query, conds.getPageSize(), conds.getPageIndex());

		return query;
	}

	/**
	 * pageNo is zero-based: page 2 of size 10 starts at row 20 and returns at most 10 rows. A size
	 * below 1 or a negative page leaves the query unpaged.
	 */
	private static void populatePagination(org.hibernate.Query query, int pageSize, int pageNo) {
		if (pageSize < 1 || pageNo < 0)
			return;
		query.setFirstResult(pageNo * pageSize);
		query.setMaxResults(pageSize);
	}

	/**
	 * Returns null for null conds; otherwise " where " is added only when the recursion wrote a
	 * condition.
	 */
	private static Map<String, Object> appendWhereQuery(StringBuffer buf,
			Class<? extends BaseObject> clazz, Query conds) throws Exception {
		if (conds == null)
			return null;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		StringBuffer whereBuf = new StringBuffer();
		appendWhereQuery(whereBuf, clazz, conds, paramMap, 0);

		if (whereBuf.length() != 0)
			buf.append(" where ").append(whereBuf);

		return paramMap;
	}

	/**
	 * Matches a name followed by a parenthesised part with no nested "(", such as "lower(name)",
	 * so function calls in a left operand can be found.
	 */
	private static Pattern methodPattern = Pattern
			.compile("\\b\\S+\\b\\s*\\([^(]*\\)");
	/**
	 * Filled from operators on first use; tokens in it are copied into the where clause as they
	 * are instead of getting the "obj." prefix.
	 */
	private static Set<String> operatorSet = new HashSet<String>();
	private static final String[] operators = {"||"};

	/**
	 * Writes the filters of one group joined by its operator, then each non-empty sub-group in
	 * parentheses. i is a counter shared across the whole tree: it is raised before each filter's
	 * value is named and returned so sibling groups continue from it. Example: "and" with name =
	 * abc and age > 3 gives "obj.name = :param1 and obj.age > :param2".
	 */
	private static int appendWhereQuery(StringBuffer buf,
			Class<? extends BaseObject> clazz, Filters filters,
			Map<String, Object> paramMap, int i) throws Exception {
		if (filters == null)
			return i;

		String fsOper = filters.getOperator();

		int start = i;
		List<Filter> filterList = filters.getFilter();
		if (!Fenrilia.isEmpty(filterList)) {
			for (Filter filter : filterList) {
				String leftOperand = filter.getLeftOperand();
				Map<String, String> methodMap = null;
				{
					// replace function calls with placeholders so they survive tokenizing
					if (leftOperand.indexOf("(") != -1
							|| leftOperand.indexOf(")") != -1) {
						methodMap = new HashMap<String, String>();
						Matcher matcher = methodPattern.matcher(leftOperand);
						// The matcher reads the unchanged original string; replacements go into
						// leftOperand, so match positions stay valid.
						for (int k = 0; matcher.find(k); k = matcher.end()) {
							String method = matcher.group();
							String[] methods = StringUtils
									.tokenizeToStringArray(method, "(");
							int methodLength = methods.length;
							if (methodLength > 1) {
								StringBuffer methodBuf = new StringBuffer();
								int l = 0;
								String methodName = methods[l++];
								methodBuf.append(methodName).append("(");
								if (methodName.equals("substring"))
									methodBuf.append("obj.");
								for (; l < methodLength; l++)
									methodBuf.append(methods[l]);

								String methodId = new StringBuffer("${").append(
										Fenrilia.newId()).append("}").toString();
								leftOperand = StringUtils.replace(leftOperand,
										method, methodId);
								methodMap.put(methodId, methodBuf.toString());
							}
						}
					}
				}

				// Splitting on blanks tells a plain property path from an expression.
				String[] lefts = StringUtils.tokenizeToStringArray(
						leftOperand, " \t");

				String rightType = Fenrilia.toString(
						filter.getRightOperandType(), "value");
				List<String> right = filter.getRightOperand();
				String operator = filter.getOperator();

				// Every filter after the first in this group is preceded by the group's operator.
				if (i++ != start)
					buf.append(" ").append(fsOper).append(" ");

				// Expression case: operators, ${...} placeholders and quoted literals are copied,
				// other tokens get "obj."; e.g. "firstName || lastName" becomes "obj.firstName ||
				// obj.lastName".
				if (lefts.length > 1 || !Fenrilia.isEmpty(methodMap)) {
					if (operatorSet.isEmpty())
						synchronized (operatorSet) {
							if (operatorSet.isEmpty())
								for (String oper : operators)
									operatorSet.add(oper);
						}

					int j = 0;
					for (String left : lefts) {
						buf.append(j++ == 0 ? "" : " ");
						if (operatorSet.contains(left)
								|| left.startsWith("${")
								|| (left.startsWith("'") && left.endsWith("'")))
							buf.append(left);
						else if (left.indexOf("(") == -1
								|| left.indexOf(")") == -1)
							buf.append("obj.").append(left);
					}
				} else
					buf.append("obj.").append(lefts[0]);

				// Placeholders are unique ids, so replacing them across the whole buffer only
				// touches this filter's text.
				if (!Fenrilia.isEmpty(methodMap)) {
					leftOperand = buf.toString();
					for (String methodId : methodMap.keySet())
						leftOperand = StringUtils.replace(leftOperand, methodId,
								methodMap.get(methodId));
					buf.setLength(0);
					buf.append(leftOperand);
				}

				// An empty value list or a single null value becomes "is null", or "is not null"
				// for <> and !=; the operator is otherwise dropped.
				String nullTest = "<>".equals(operator) || "!=".equals(operator) ? " is not null" : " is null";
				if (Fenrilia.isEmpty(right)) {
					buf.append(nullTest);
					continue;
				}

				int rightSize = right.size();
				if (rightSize == 1 && right.get(0) == null) {
					buf.append(nullTest);
					continue;
				}

				// Several values or a subquery force "in" unless the operator already ends in
				// "in", so "not in" is kept. Example: "=" with a and b gives "obj.code in
				// (:param1_0,:param1_1)".
				if ((rightSize > 1 || "query".equals(rightType))
						&& !operator.toLowerCase().endsWith("in"))
					operator = "in";
				buf.append(" ").append(operator).append(" ");

				// A single path takes the type of the field it resolves to, which decides how
				// values are converted; an expression binds values as strings. A path that
				// resolves to no field throws MyException naming it and the class.
				Class<?> type = null;
				if (lefts.length == 1 && Fenrilia.isEmpty(methodMap)) {
					String left = lefts[0];
					Field field = getField(clazz, left);
					if (field == null)
						throw new MyException(new StringBuffer(
								"Couldn't find Field:").append(left)
								.append(" from Class:").append(clazz.getName())
								.toString());
					type = field.getType();
				} else
					type = String.class;

				appendValueFilter(buf, paramMap, clazz, type, rightType, right, i);
			}
		}

		// isFirst is true when this group wrote no filters of its own, so the first sub-group
		// needs no leading operator. A sub-group that consumed no numbers wrote nothing and is
		// skipped. Example: "or" with a and sub-group (b and c) gives "obj.a = :param1 or (obj.b =
		// :param2 and obj.c = :param3)".
		List<Filters> subFiltersList = filters.getFilters();
		if (!Fenrilia.isEmpty(subFiltersList)) {
			boolean isFirst = start == i;

			for (Filters subFilters : subFiltersList) {
				StringBuffer filtersBuf = new StringBuffer();
				start = i;
				i = appendWhereQuery(filtersBuf, clazz, subFilters, paramMap, i);
				if (start == i)
					continue;

				if (isFirst)
					isFirst = false;
				else
					buf.append(" ").append(fsOper).append(" ");
				buf.append("(").append(filtersBuf).append(")");
			}
		}

		return i;
	}

	/**
	 * For type "query" the first value is used as a subquery and wrapped in parentheses unless it
	 * already starts with one; no parameter is bound. One value becomes :param<i>, several become
	 * (:param<i>_0,:param<i>_1,...).
	 */
	private static void appendValueFilter(StringBuffer buf,
			Map<String, Object> paramMap, Class<? extends BaseObject> clazz,
			Class<?> type, String valueType, List<String> values, int i)
			throws Exception {
		if ("query".equals(valueType)) {
			String value = values.get(0).trim();
			if (value.startsWith("("))
				buf.append(value);
			else
				buf.append("(").append(value).append(")");
			return;
		}

		if (values.size() == 1)
			appendValueFilter(buf, paramMap, type, values.get(0), i, null);
		else {
			buf.append("(");
			int j = 0;
			for (String value : values) {
				if (j != 0)
					buf.append(",");
				appendValueFilter(buf, paramMap, type, value, i, "_" + j++);
			}
			buf.append(")");
		}
	}

	/**
	 * Converts the text to the field's Java type before it goes into the map under the name
	 * written to the buffer. Non-numeric text for a number type throws NumberFormatException, and
	 * an empty string for Character throws StringIndexOutOfBoundsException; other types stay as
	 * strings.
	 */
	private static void appendValueFilter(StringBuffer buf,
			Map<String, Object> paramMap, Class<?> type, String valueStr,
			int i, String suffix) throws Exception {
		if (valueStr == null)
			return;
		String key = new StringBuffer("param").append(i)
				.append(suffix == null ? "" : suffix).toString();
		Object value = null;
		if (type == String.class)
			value = valueStr;
		else if (type == Date.class)
			value = Fenrilia.toDate(valueStr);
		else if (type == Boolean.class)
			value = Fenrilia.toBoolean(valueStr);
		else if (type == Integer.class)
			value = new Integer(valueStr);
		else if (type == Long.class)
			value = new Long(valueStr);
		else if (type == Float.class)
			value = new Float(valueStr);
		else if (type == Double.class)
			value = new Double(valueStr);
		else if (type == Character.class)
			value = new Character(valueStr.charAt(0));
		else
			value = valueStr;
		buf.append(":").append(key);
		paramMap.put(key, value);
	}

	/**
	 * For a collection field such as List<Address> this gives Address; any other field gives its
	 * declared type.
	 */
	private static Class<?> toGenericType(Field field) {
		Class<?> type = field.getType();
		if (Collection.class.isAssignableFrom(type)
				&& field.getGenericType() instanceof ParameterizedType)
			return (Class<?>) ((ParameterizedType) field.getGenericType())
					.getActualTypeArguments()[0];
		return type;
	}

	/**
	 * Resolves a dotted path one segment at a time, e.g. "address.city" finds address in clazz,
	 * then city in its type or element type; returns the last field, or null if any segment is
	 * missing.
	 */
	private static Field getField(Class<?> clazz, String path) {
		Field field = null;
		String[] paths = StringUtils.tokenizeToStringArray(path, ".");
		for (String name : paths) {
			field = Fenrilia.getField(clazz, name);
			if (field == null)
				return null;
			clazz = toGenericType(field);
		}
		return field;
	}

	/**
	 * Binds each value by its runtime type; Date values are bound as timestamps so the time is
	 * kept, and other types go through setParameter.
	 */
	private static void setParams(org.hibernate.Query query, Map<String, Object> paramMap) {
		if (Fenrilia.isEmpty(paramMap))
			return;
		Set<String> keys = paramMap.keySet();
		for (String key : keys) {
			Object data = paramMap.get(key);
			if (data instanceof String)
				query.setString(key, (String) data);
			else if (data instanceof Date)
				query.setTimestamp(key, (Date) data);
			else if (data instanceof Integer)
				query.setInteger(key, (Integer) data);
			else if (data instanceof Long)
				query.setLong(key, (Long) data);
			else if (data instanceof Float)
				query.setFloat(key, (Float) data);
			else if (data instanceof Double)
				query.setDouble(key, (Double) data);
			else if (data instanceof Character)
				query.setCharacter(key, (Character) data);
			else
				query.setParameter(key, data);
		}
	}

	/**
	 * Example: groups a and b give " group by obj.a, obj.b".
	 */
	private static void appendGroupQuery(StringBuffer buf, Query conds) {
		if (conds == null)
			return;
		List<String> groups = conds.getGroup();
		if (Fenrilia.isEmpty(groups))
			return;
		int i = 0;
		for (String group : groups)
			buf.append(i++ == 0 ? " group by obj." : ", obj.").append(group);
	}

	/**
	 * Orders without a field are skipped, so the first named one opens the clause; e.g. name asc
	 * and age desc give " order by obj.name asc, obj.age desc".
	 */
	private static void appendOrderQuery(StringBuffer buf, Query conds) {
		if (conds == null)
			return;
		List<Order> orders = conds.getOrder();
		if (Fenrilia.isEmpty(orders))
			return;
		int i = 0;
		for (Order order : orders) {
			if (Fenrilia.isEmpty(order.getField()))
				continue;
			buf.append(i++ == 0 ? " order by obj." : ", obj.")
					.append(order.getField())
					.append(order.isAsc() ? " asc" : " desc");
		}
	}

	/**
	 * Returns the stored copy of obj, or null when it has no id field, its id is null, or no row
	 * has that id; callers treat null as a new object.
	 */
	private BaseObject getOld(BaseObject obj) throws Exception {
		Field idField = IdGenerator.getIdField(obj.getClass());
		if (idField == null)
			return null;

		if (!idField.isAccessible())
			idField.setAccessible(true);

		Serializable id = (Serializable) idField.get(obj);

		if (id == null)
			return null;

		BaseObject oldObj = getHibernateTemplate().get(
				obj.getClass(), id);
		// the stored object is only read: evict it so that obj can be saved in its place
		if (oldObj != null && oldObj != obj)
			getHibernateTemplate().evict(oldObj);

		// The loaded copy counts only when its id equals the one asked for. If obj is itself the
		// session's instance it is returned as its own stored copy.
		if (oldObj != null && Fenrilia.isEqual(id, idField.get(oldObj)))
			return oldObj;

		return null;
	}

	/**
	 * One Date is used for all fields, so on first save the creation and modification dates are
	 * identical.
	 */
	private void populate(String user, BaseObject obj, BaseObject old)
			throws Exception {
		populate(user, obj, old, obj.getClass(), new Date());
	}

	/**
	 * Walks up from clazz looking for a field named "_parent" and stops at BaseObject, so clazz
	 * must be BaseObject or a subclass.
	 */
	private static Field getParentField(Class<?> clazz) {
		if (clazz == BaseObject.class)
			return null;
		Field[] fields = clazz.getDeclaredFields();
		if (!Fenrilia.isEmpty(fields))
			for (Field field : fields)
				if (field.getName().equals("_parent"))
					return field;
		return getParentField(clazz.getSuperclass());
	}

	/**
	 * Returns the first field, subclass before superclass, other than _parent whose type or
	 * collection element type is exactly type; a field typed as a supertype of the child does not
	 * match.
	 */
	private static Field getField(Class<?> clazz, Class<?> type) {
		if (clazz == BaseObject.class)
			return null;
		Field[] fields = clazz.getDeclaredFields();
		if (!Fenrilia.isEmpty(fields))
			for (Field field : fields)
				if (!field.getName().equals("_parent")
						&& toGenericType(field) == type)
					return field;
		return getField(clazz.getSuperclass(), type);
	}

	/**
	 * Keeps the parent's reference to the child in step with the child's _parent: linked adds the
	 * child, otherwise it is removed. Set fields are left alone. Each change calls update on the
	 * parent, which runs populate on it in turn.
	 */
	@SuppressWarnings("unchecked")
	private void populateParent(String user, BaseObject parent, BaseObject child,
			boolean linked) throws Exception {
		Field field = getField(parent.getClass(), child.getClass());
		if (field == null || Set.class.isAssignableFrom(field.getType()))
			return;
		if (!field.isAccessible())
			field.setAccessible(true);

		if (List.class.isAssignableFrom(field.getType())) {
			List<BaseObject> children = (List<BaseObject>) field.get(parent);
			if (!linked) {
				// indexOf uses equals, so the entry removed may be a different instance equal to
				// child.
				int i = children == null ? -1 : children.indexOf(child);
				if (i == -1)
					return;
				// the stored child read with the list is evicted so that child can be saved in its place
				getHibernateTemplate().evict(children.remove(i));
				update(user, parent, null);
				return;
			}
			if (children == null) {
				children = new ArrayList<BaseObject>();
				field.set(parent, children);
			} else if (children.contains(child))
				return;
			// IdGenerator.populateId is called on the child before it joins the list, and the
			// parent is then updated.
			IdGenerator.populateId(child);
			children.add(child);
			update(user, parent, null);
		} else if (field.getType().isAssignableFrom(child.getClass())) {
			BaseObject pChild = (BaseObject) field.get(parent);
			// Nothing to do when linking a child already held, or when unlinking from a parent
			// that holds a different child.
			if (child.equals(pChild) == linked)
				return;

			// The replaced child's own _parent is cleared so both sides agree.
			if (pChild != null) {
				Field pField = getParentField(pChild.getClass());
				if (pField != null) {
					if (!pField.isAccessible())
						pField.setAccessible(true);
					pField.set(pChild, null);
				}
			}

			IdGenerator.populateId(child);
			field.set(parent, linked ? child : null);
			update(user, parent, null);
		}
	}

	/**
	 * Walks from BaseObject down to clazz. A set _parent links obj into that parent; a _parent
	 * cleared since the stored copy unlinks obj from the old parent. Other fields whose
	 * MdlAttribute, MdlElement, MdlText or MdlField type is creator, creationDate, modifier or
	 * modificationDate get user or date; all four annotations are handled the same way.
	 */
	private void populate(String user, BaseObject obj, BaseObject old,
			Class<?> clazz, Date date) throws Exception {
		if (clazz == null || clazz == BaseObject.class)
			return;
		populate(user, obj, old, clazz.getSuperclass(), date);

		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equals("_parent")) {
				if (!field.isAccessible())
					field.setAccessible(true);
				Object parent = field.get(obj);
				if (parent == null) {
					if (old != null) {
						Object oldParent = field.get(old);
						if (oldParent != null)
							populateParent(user, (BaseObject) oldParent, obj, false);
					}
				} else
					populateParent(user, (BaseObject) parent, obj, true);
			} else {
				Annotation[] anns = field.getAnnotations();
				if (Fenrilia.isEmpty(anns))
					continue;
				for (Annotation ann : anns) {
					if (ann instanceof MdlAttribute) {
						MdlAttribute fAnn = (MdlAttribute) ann;
						if (fAnn.type().equals("creator"))
							populateCreator(obj, field, user, old);
						else if (fAnn.type().equals("creationDate"))
							populateCreationDate(obj, field, date, old);
						else if (fAnn.type().equals("modifier"))
							populateModifier(obj, field, user);
						else if (fAnn.type().equals("modificationDate"))
							populateModificationDate(obj, field, date);
					} else if (ann instanceof MdlElement) {
						MdlElement fAnn = (MdlElement) ann;
						if (fAnn.type().equals("creator"))
							populateCreator(obj, field, user, old);
						else if (fAnn.type().equals("creationDate"))
							populateCreationDate(obj, field, date, old);
						else if (fAnn.type().equals("modifier"))
							populateModifier(obj, field, user);
						else if (fAnn.type().equals("modificationDate"))
							populateModificationDate(obj, field, date);
					} else if (ann instanceof MdlText) {
						MdlText fAnn = (MdlText) ann;
						if (fAnn.type().equals("creator"))
							populateCreator(obj, field, user, old);
						else if (fAnn.type().equals("creationDate"))
							populateCreationDate(obj, field, date, old);
						else if (fAnn.type().equals("modifier"))
							populateModifier(obj, field, user);
						else if (fAnn.type().equals("modificationDate"))
							populateModificationDate(obj, field, date);
					} else if (ann instanceof MdlField) {
						MdlField fAnn = (MdlField) ann;
						if (fAnn.type().equals("creator"))
							populateCreator(obj, field, user, old);
						else if (fAnn.type().equals("creationDate"))
							populateCreationDate(obj, field, date, old);
						else if (fAnn.type().equals("modifier"))
							populateModifier(obj, field, user);
						else if (fAnn.type().equals("modificationDate"))
							populateModificationDate(obj, field, date);
					}
				}
			}
		}
	}

	/**
	 * The field must accept a String, or Field.set throws IllegalArgumentException.
	 */
	private static void populateCreator(BaseObject obj, Field field,
			String user, BaseObject old) throws Exception {
		if (!field.isAccessible())
			field.setAccessible(true);

		// 1) set new user data when save a new object
		// 2) keep the stored creator when the object already exists
		if (old == null)
			field.set(obj, user);
		else
			field.set(obj, field.get(old));
	}

	/**
	 * The field must accept a java.util.Date.
	 */
	private static void populateCreationDate(BaseObject obj, Field field,
			Date date, BaseObject old) throws Exception {
		if (!field.isAccessible())
			field.setAccessible(true);

		// 1) set new date when save a new object
		// 2) keep the stored creation date when the object already exists
		if (old == null)
			field.set(obj, date);
		else
			field.set(obj, field.get(old));
	}

	/**
	 * Unlike the creator, this is set to user on every save, including the first.
	 */
	private static void populateModifier(BaseObject obj, Field field,
			String user) throws Exception {
		if (!field.isAccessible())
			field.setAccessible(true);

		// alway set modifier table column.
		field.set(obj, user);
	}

	/**
	 * Always overwritten with the shared date of this save.
	 */
	private static void populateModificationDate(BaseObject obj, Field field,
			Date date) throws Exception {
		if (!field.isAccessible())
			field.setAccessible(true);

		field.set(obj, date);
	}

	/**
	 * Characters that may end a ":name" placeholder: for key "id", ":id)" or a trailing ":id"
	 * matches, ":idx" does not.
	 */
	private static final List<Character> EMPTY_CHAR_LIST = Fenrilia
			.toList(new Character[] { ' ', ')', ',', '\r', '\n', '\t' });

	/**
	 * Binds only keys found as whole placeholder names, so extra map entries such as pageSize and
	 * pageNo are not bound. Paging comes from those two entries, and rows are then reshaped by the
	 * field names parsed from the select clause.
	 */
	@SuppressWarnings("unchecked")
	private static List<?> executeQuery(org.hibernate.Query query,
			QueryParameters parameters, Class<?> resultModel,
			List<String> fieldList) throws Exception {
		Map<String, Object> paramMap = parameters == null ? null : parameters
				.getParameterMap();
		if (!Fenrilia.isEmpty(paramMap)) {
			String queryStr = query.getQueryString();
			for (String key : paramMap.keySet()) {
				String nextStr = queryStr;
				boolean found = false;
				while (true) {
					int i = nextStr.indexOf(new StringBuffer(":").append(key)
							.toString());
					if (i == -1)
						break;
					// Position just past ":key"; a placeholder at the very end of the query counts
					// as found, otherwise the search goes on in the rest of the text.
					int length = i + 1 + key.length();
					if (nextStr.length() <= length) {
						found = true;
						break;
					}

					nextStr = nextStr.substring(length);
					char nextChar = nextStr.charAt(0);
					if (EMPTY_CHAR_LIST.contains(nextChar)) {
						found = true;
						break;
					}
				}
				if (!found)
					continue;

				Object val = paramMap.get(key);
				if (val instanceof String)
					query.setString(key, (String) val);
				else if (val instanceof Boolean)
					query.setBoolean(key, (Boolean) val);
				else if (val instanceof Date)
					query.setTimestamp(key, (Date) val);
				else if (val instanceof Integer)
					query.setInteger(key, (Integer) val);
				else if (val instanceof Long)
					query.setLong(key, (Long) val);
				else if (val instanceof Float)
					query.setFloat(key, (Float) val);
				else if (val instanceof Double)
					query.setDouble(key, (Double) val);
				else if (val instanceof Character)
					query.setCharacter(key, (Character) val);
				else
					query.setParameter(key, val);
			}
			// Both keys are needed; a pageSize that is missing or not a number becomes -1, which
			// leaves the query unpaged.
			if (paramMap.containsKey("pageSize")
					&& paramMap.containsKey("pageNo"))
				populatePagination(query, Fenrilia.toInteger(
						paramMap.get("pageSize"), -1), Fenrilia.toInteger(
						paramMap.get("pageNo"), 0));
		}

		List<?> list = query.list();
		// Queries without a parsed select list, such as "from X", return Hibernate's rows
		// unchanged.
		if (Fenrilia.isEmpty(fieldList) || Fenrilia.isEmpty(list))
			return list;

		boolean singleField = fieldList.size() == 1;
		// A single selected entity, as in "select obj from X obj", is already the wanted result.
		if (singleField && list.get(0) instanceof BaseObject)
			return list;

		String firstFieldName = fieldList.get(0);

		// Without a result class each row becomes a TransferObject keyed by parsed names: "select
		// obj.name, count(obj.id) ..." gives keys name and id, so row [a, 3] sets name=a and id=3.
		if (resultModel == null) {
			List<TransferObject> resList = new ArrayList<TransferObject>(
					list.size());
			for (Object values : list) {
				TransferObject res = new TransferObject();
				if (singleField)
					res.setParameter(firstFieldName, values);
				else {
					int i = 0;
					Object[] fieldObjs = (Object[]) values;
					for (String field : fieldList)
						res.setParameter(field, fieldObjs[i++]);
				}
				resList.add(res);
			}

			return resList;
		}

		// A single column already of the result class needs no copying.
		if (singleField && resultModel.isAssignableFrom(list.get(0).getClass()))
			return list;

		List<Object> resList = new ArrayList<Object>(list.size());
		// If resultModel has no field with the single parsed name, an empty list is returned.
		Field firstField = singleField ? Fenrilia.getField(resultModel,
				firstFieldName) : null;
		for (Object values : list) {
			Object res = resultModel.newInstance();
			if (singleField) {
				if (firstField == null)
					return resList;
				firstField.set(res, values);
			} else {
				int i = 0;
				Object[] fieldObjs = (Object[]) values;
				for (String fieldName : fieldList)
					Fenrilia.setValue(res, fieldName, fieldObjs[i++]);
			}
			resList.add(res);
		}
		return resList;
	}

	/**
	 * Takes the text between the first "select" and the first "from", splits it on commas and
	 * keeps each part's text after the last blank, tab or dot with ")" removed. Example: "select
	 * obj.name as n, obj.age from" gives n and age. Returns null when there is no select before
	 * from.
	 */
	private List<String> toQueryFieldList(String query) {
		String lcQuery = query.toLowerCase();
		int selectIndex = lcQuery.indexOf("select");
		int fromIndex = lcQuery.indexOf("from");
		if (selectIndex == -1 || selectIndex > fromIndex)
			return null;
		List<String> fieldList = new ArrayList<String>();
		String fieldsStr = query.substring(selectIndex + 6, fromIndex);
		String[] fields = StringUtils.tokenizeToStringArray(fieldsStr, ",");
		for (String field : fields) {
			field = getLastString(field, " ");
			field = getLastString(field, "\t");
			field = getLastString(field, "\r\n");
			field = getLastString(field, ".");
			field = StringUtils.replace(field, ")", "");
			fieldList.add(field);
		}
		return fieldList;
	}

	protected List<?> executeQuery(org.hibernate.Query query,
			QueryParameters parameters, Class<?> resultClass) throws Exception {
		// The select list is parsed from the query text itself, so aliases and property names
		// decide the result keys.
		List<String> fieldList = toQueryFieldList(query.getQueryString());
		return executeQuery(query, parameters, resultClass, fieldList);
	}

	/**
	 * getCurrentSession needs a session bound to the current context, normally an open
	 * transaction.
	 */
	public List<?> executeHqlQuery(String hql, QueryParameters parameters,
			Class<?> resultClass) throws Exception {
		org.hibernate.Query query = getSessionFactory().getCurrentSession()
				.createQuery(hql);
		return executeQuery(query, parameters, resultClass);
	}

	/**
	 * Native SQL takes the same path, so result keys come from the SQL select list and rows are
	 * column values.
	 */
	@Override
	public List<?> executeSqlQuery(String sql, QueryParameters parameters, Class<?> resultClass)
			throws Exception {
		SQLQuery query = getSessionFactory().getCurrentSession()
				.createSQLQuery(sql);
		return executeQuery(query, parameters, resultClass);
	}

	/**
	 * Example: ("obj.name", ".") gives "name"; a string without the delimiter is returned whole.
	 */
	private static String getLastString(String str, String deli) {
		if (str.indexOf(deli) == -1)
			return str;
		return str.substring(str.lastIndexOf(deli) + 1);
	}

	/**
	 * Implements IDao deletion; delete by id ends here too. Returns the same object, or null for
	 * null input.
	 */
	@Override
	public <T> T delete(T obj) throws Exception {
		if (obj == null)
			return null;
		// Lists not read yet can't be read once the object is deleted, and callers answer it whole
		for (Field field : Fenrilia.getFields(obj.getClass()))
			if (Collection.class.isAssignableFrom(field.getType()))
				Hibernate.initialize(field.get(obj));
		getHibernateTemplate().delete(obj);
		return obj;
	}
}
