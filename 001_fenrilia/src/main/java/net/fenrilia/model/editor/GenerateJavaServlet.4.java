package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.fenrilia.Fenrilia;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.hibernate.HbnClass;
import net.fenrilia.hibernate.HbnCollection;
import net.fenrilia.hibernate.HbnElement;
import net.fenrilia.hibernate.HbnGenerator;
import net.fenrilia.hibernate.HbnId;
import net.fenrilia.hibernate.HbnKey;
import net.fenrilia.hibernate.HbnList;
import net.fenrilia.hibernate.HbnList_index;
import net.fenrilia.hibernate.HbnMany_to_one;
import net.fenrilia.hibernate.HbnOne_to_many;
import net.fenrilia.hibernate.HbnProperty;
import net.fenrilia.hibernate.HbnSet;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.MyObject;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.util.IdGenerator;
import net.fenrilia.spring.SprBean;
import net.fenrilia.spring.SprBeans;
import net.fenrilia.spring.SprList;
import net.fenrilia.spring.SprProperty;
import net.fenrilia.util.ListMap;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.util.StringUtils;

public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
    private static final String CN_BASEOBJECT = BaseObject.class.getName();
    private static final String CN_MYOBJECT = MyObject.class.getName();
    private static final String CN_PROXYFACTORYBEAN = ProxyFactoryBean.class.getName();
    private static final String CN_IDGENERATOR = IdGenerator.class.getName();

    private static net.fenrilia.model.MdlClass myobject = null;

    private static void populateObjField(StringBuffer buf, FieldInfo fieldInfo, ClassInfo classInfo, Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap) {
        String name = toParameter(fieldInfo.getName());

        net.fenrilia.model.MdlField field = fieldInfo.getField();

        String fieldType = Fenrilia.toString(field.getType(), "string");

        buf.append("\r\n\t\t\t<tr>");
        buf.append("\r\n\t\t\t\t<td class=\"label\">").append(fieldInfo.getName()).append("</td>");
        buf.append("\r\n\t\t\t\t<td class=\"value\">");
        if (fieldType.equals("string") || fieldType.equals("text")) {
            String value = toHtmlText(new StringBuffer("Fenrilia.toNotNull(obj.").append(fieldInfo.getGetter()).append("())").toString());

            if (fieldType.equals("text")) {
                buf.append("\r\n\t\t\t\t\t<textarea name=\"").append(name).append("\" class=\"textArea\"><%=").append(value).append("%></textarea>");
            } else if (field.getLength() != null && field.getLength() > 100L) {
                buf.append("\r\n\t\t\t\t\t<textarea name=\"").append(name).append("\" class=\"textInputLong\"><%=").append(value).append("%></textarea>");
            } else {
                buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
            }
        } else if (fieldType.startsWith("id")) {
            // Every id-type field is rendered as the fixed parameter "id" bound to the page's id
            // variable, not to the field's own getter.
            buf.append("\r\n\t\t\t\t\t<input name=\"id\" class=\"textInput\" value=\"<%=").append(toHtmlText("String.valueOf(Fenrilia.toNotNull(id))")).append("%>\"/>");
        } else if (fieldType.equals("creator") || fieldType.equals("modifier")) {
            buf.append("\r\n\t\t\t\t\t<%=").append(toHtmlText(new StringBuffer("Fenrilia.toNotNull(obj.").append(fieldInfo.getGetter()).append("())").toString())).append("%>");
        } else if (fieldType.equals("date") || fieldType.equals("creationDate") || fieldType.equals("modificationDate")) {
            String value = new StringBuffer().append("Fenrilia.toNotNull(Fenrilia.toXsdDateTimeString(obj.").append(fieldInfo.getGetter()).append("()))").toString();

            if (fieldType.equals("date")) {
                buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
            } else {
                buf.append("\r\n\t\t\t\t\t<%=").append(value).append("%>");
            }
        } else if (fieldType.equals("boolean") || fieldType.equals("int") || fieldType.equals("long") || fieldType.equals("float") || fieldType.equals("double")) {
            // Null numbers and booleans are shown as an empty string instead of "null".
            String value = new StringBuffer().append("obj.").append(fieldInfo.getGetter()).append("() == null? \"\" : obj.").append(fieldInfo.getGetter()).append("().toString()").toString();
            buf.append("\r\n\t\t\t\t\t<input name=\"").append(name).append("\" class=\"textInput\" value=\"<%=").append(value).append("%>\"/>");
        } else if (fieldType.indexOf(".") != -1 && classInfoMap.containsKey(fieldType)) {
            ClassInfo fClassInfo = classInfoMap.get(fieldType);
            // The referenced class must be populated before its id and title are read, because it
            // may inherit them from its parent.
            populate(fClassInfo, classInfoMap);

            FieldInfo fId = fClassInfo.getId();
            FieldInfo fTitle = fClassInfo.getTitle();

            buf.append("\r\n\t\t\t\t\t<%if (obj.").append(fieldInfo.getGetter()).append("() != null) {%>");
            // A referenced class with no id or title produces only an empty null check and the
            // disabled button, with no link.
            if (fId != null && fTitle != null) {
                String idValue = new StringBuffer("String.valueOf(obj.").append(fieldInfo.getGetter()).append("().").append(fId.getGetter()).append("())").toString();
                String titleValue = new StringBuffer("Fenrilia.toString(obj.").append(fieldInfo.getGetter()).append("().").append(fTitle.getGetter()).append("(), obj.").append(fieldInfo.getGetter()).append("().").append(fId.getGetter()).append("().toString())").toString();
                // The id is escaped for JavaScript first and for HTML second, because the browser
                // decodes the attribute's HTML entities before it runs the onclick code.
                buf.append("\r\n\t\t\t\t\t<a class=\"valueRef\" onclick=\"Admin.getObj('").append(toLowerGroupPrefix(pkgMap, fClassInfo.getPkg())).append("', '").append(Fenrilia.toLowerCase(fClassInfo.getClazz().getName(), 0)).append("', '<%=").append(toHtmlText(toJsText(idValue))).append("%>')\">");
                buf.append("\r\n\t\t\t\t\t\t<%=").append(toHtmlText(titleValue)).append("%>");
                buf.append("\r\n\t\t\t\t\t</a>");
            }
            buf.append("\r\n\t\t\t\t\t<%}%>");

            buf.append("\r\n\t\t\t\t\t<input type=\"button\" class=\"valueRefButton\" value=\"ref...\" disabled=\"disabled\"/>");
        }
        buf.append("\r\n\t\t\t\t</td>");
        buf.append("\r\n\t\t\t</tr>");
    }

    // Wraps a JSP string expression so that its value is written as HTML text.
    private static String toHtmlText(String expr) {
        // The replacements run innermost first, so "&" is escaped before the entities that the
        // later steps introduce; escaping "&" later would turn "&lt;" into "&amp;lt;". For
        // example, a&<" becomes a&amp;&lt;&quot;.
        return new StringBuffer("StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(").append(expr).append(", \"&\", \"&amp;\"), \"<\", \"&lt;\"), \">\", \"&gt;\"), \"\\\"\", \"&quot;\"), \"'\", \"&#39;\")").toString();
    }

    // Wraps a JSP string expression so that its value can stand inside a single-quoted JavaScript string.
    private static String toJsText(String expr) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. For example, a'b\ becomes a\'b\\.
        return new StringBuffer("StringUtils.replace(StringUtils.replace(").append(expr).append(", \"\\\\\", \"\\\\\\\\\"), \"'\", \"\\\\'\")").toString();
    }

    // Prefixes field names that clash with the request parameters of the admin pages.
    private static String toParameter(String name) {
        // Renamed fields keep their label but are posted under "_" + name, so they do not
        // overwrite the page's own parameters. For example, a field "type" is posted as "_type".
        if (name.equals("method") || name.equals("menu") || name.equals("submenu") || name.equals("formId") || name.equals("_parentId") || name.equals("id") || name.equals("type") || name.equals("conds") || name.equals("pageNo") || name.equals("pageSize")) {
            return "_" + name;
        }
        return name;
    }

    private static void populate(ClassInfo classInfo, Map<String, ClassInfo> classInfoMap) {
        // Populating a class a second time returns at once, so repeated calls from field rendering
        // do not copy the parent's fields again.
        if (classInfo == null || classInfo.isPopulated()) {
            return;
        }

        String extendz = classInfo.getExtendz();
        if (!Fenrilia.isEmpty(extendz) && classInfoMap.containsKey(extendz)) {
            ClassInfo parent = classInfoMap.get(extendz);
            if (!parent.isPopulated()) {
                populate(parent, classInfoMap);
            }

            if (classInfo.getId() == null) {
                classInfo.setId(parent.getId());
            }
            if (classInfo.getTitle() == null) {
                classInfo.setTitle(parent.getTitle());
            }
            if (classInfo.getCreator() == null) {
                classInfo.setCreator(parent.getCreator());
            }
            if (classInfo.getCreated() == null) {
                classInfo.setCreated(parent.getCreated());
            }
            if (classInfo.getModifier() == null) {
                classInfo.setModifier(parent.getModifier());
            }
            if (classInfo.getModified() == null) {
                classInfo.setModified(parent.getModified());
            }

            // Parent fields are inserted at position 0, so inherited fields come before the
            // class's own fields in the generated page.
            classInfo.getFieldInfoMap().putAll(parent.getFieldInfoMap(), 0);

            // The populated flag is set only after the parent's values are copied, and the parent
            // is populated first. A grandparent's id, title, audit fields and field map therefore
            // reach the child through the parent.
            classInfo.setPopulated(true);
        } else {
            classInfo.setPopulated(true);
        }
    }

    private static String generateJsp(ListMap<String, String> importMap, String src) {
        StringBuffer buf = new StringBuffer("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>");

        List<String> importClasses = importMap.valueList();
        // The TreeSet sorts the imports and removes duplicates, so classes imported under several
        // keys appear only once.
        SortedSet<String> importClassSet = new TreeSet<String>(importClasses);

        if (!Fenrilia.isEmpty(importClassSet)) {
            for (String importClass : importClassSet) {
                buf.append("\r\n<%@page import=\"").append(importClass).append("\"%>");
            }
        }

        buf.append("\r\n<%@include file=\"/admin/common/include/default4Html.jsp\"%>");

        if (!Fenrilia.isEmpty(src)) {
            buf.append("\r\n").append(src);
        }
        return buf.toString();
    }

    private static void appendHibernateProperties(String parent, HbnClass hbClass, String pkgName, String lowerPrefix, String className, String tableName, net.fenrilia.model.MdlClass clazz, Map<String, MdlPackage> pkgMap, Map<String, Integer> indexMap, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) {
        if (!Fenrilia.isEmpty(clazz.getExtends())) {
            String exts = clazz.getExtends();
            if (exts.equals(CN_BASEOBJECT)) {
                // do nothing
            } else if (exts.equals("MyObject") || exts.equals(CN_MYOBJECT)) {
                // A class extending MyObject takes the properties of the static myobject model.
                // That model must be set before generation runs, or this call fails on a null
                // class.
                appendHibernateProperties(null, hbClass, pkgName, lowerPrefix, className, tableName, myobject, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
            } else {
                String extsPkgName = toPackageName(exts);

                if (pkgMap.containsKey(extsPkgName)) {
                    String extSimpleName = toSimpleName(exts);

                    MdlPackage extsPkg = pkgMap.get(extsPkgName);

                    List<net.fenrilia.model.MdlClass> extClasses = extsPkg.getClasses();
                    if (!Fenrilia.isEmpty(extClasses)) {
                        for (net.fenrilia.model.MdlClass extClass : extClasses) {
                            if (extClass.getName().equals(extSimpleName)) {
                                // Inherited properties are added with a null parent, so only the
                                // class being generated gets the "_parent" relation. They are
                                // appended before its own fields and share the same index and key
                                // counters.
                                appendHibernateProperties(null, hbClass, pkgName, lowerPrefix, className, tableName, extClass, pkgMap, indexMap, classFieldColumnMap, classExtendsMap);
                                break;
                            }
                        }
                    }
                }
            }
        }

        List<net.fenrilia.model.MdlField> fields = clazz.getFields();
        if (Fenrilia.isEmpty(fields)) {
            return;
        }

        List<net.fenrilia.model.MdlField> cols = null;

        String ixPrefix = new StringBuffer("Ix").append(tableName).toString();
        // The index and foreign-key counters are read from indexMap and written back at the end.
        // Names stay unique across the recursive calls for one table, for example IxOrder0 and
        // IxOrder1, then FkOrder0 and FkOrder1.
        int ixIndex = indexMap.containsKey("ixIndex") ? indexMap.get("ixIndex") : 0;

        String fkPrefix = new StringBuffer("Fk").append(tableName).toString();
        int fkIndex = indexMap.containsKey("fkIndex") ? indexMap.get("fkIndex") : 0;

        for (net.fenrilia.model.MdlField field : fields) {
            // A column value of "disabled" leaves the field out of the mapping entirely.
            if ("disabled".equals(field.getColumn())) {
                continue;
            }

            String type = Fenrilia.toString(field.getType(), "string");
            if (type.equals("MyObject")) {
                type = CN_MYOBJECT;
            }

            String multi = field.getMultiplicity();
            // Multi-valued fields are collected and mapped after the scalar fields and the parent
            // relation. Id fields are never treated as collections, even with multiplicity "*".
            if (!type.startsWith("id") && "*".equals(multi)) {
                if (cols == null) {
                    cols = new ArrayList<net.fenrilia.model.MdlField>();
                }
                cols.add(field);
            } else {
                String fieldName = toGetterSetterName(field.getName());

                String columnName = toDbColumnName(lowerPrefix, field);
                // The computed column name is written back into the model field, so later reads of
                // getColumn() see the database name.
                field.setColumn(columnName);

                // A dotted type names another class and is mapped as many-to-one. Plain reference
                // fields use cascade "none"; owned ones use "all".
                if (type.indexOf(".") != -1) {
                    HbnMany_to_one manyToOne = new HbnMany_to_one();
                    manyToOne.setName(fieldName);

                    if (!fieldName.equals(columnName)) {
                        manyToOne.setColumn(columnName);
                    }
                    manyToOne.setForeign_key(new StringBuffer(fkPrefix).append(fkIndex++).toString());
                    manyToOne.setNot_found("ignore");

                    String cascade = Fenrilia.toBoolean(field.getReference()) ? "none" : "all";
                    manyToOne.setCascade(cascade);

                    hbClass.addMany_to_one(manyToOne);
                } else {
                    HbnProperty prop = null;

                    if (type.startsWith("id")) {
                        HbnId id = new HbnId();
                        prop = id;

                        HbnGenerator idGen = new HbnGenerator();
                        if (type.equals("id")) {
                            idGen.setClazz(CN_IDGENERATOR);
                            // String ids come from IdGenerator, and the "undefined" unsaved value
                            // leaves Hibernate to decide whether an entity is new. Numeric ids use
                            // database identity columns.
                            id.setUnsaved_value("undefined");

                            prop.setType("string");
                            // String lengths default to 50 when the field declares none.
                            prop.setLength(Fenrilia.toString(field.getLength() == null ? null : field.getLength().toString(), "50"));
                        } else if (type.equals("idInt")) {
                            idGen.setClazz("identity");

                            prop.setType("int");
                        } else if (type.equals("idLong")) {
                            idGen.setClazz("identity");

                            prop.setType("long");
                        }
                        id.setGenerator(idGen);

                        hbClass.setId(id);
                    } else {
                        prop = new HbnProperty();

                        if (type.equals("string") || type.equals("creator") || type.equals("modifier")) {
                            prop.setType("string");
                            prop.setLength(Fenrilia.toString(field.getLength() == null ? null : field.getLength().toString(), "50"));
                        } else if (type.equals("date") || type.equals("creationDate") || type.equals("modificationDate")) {
                            prop.setType("timestamp");
                        } else {
                            prop.setType(type);
                        }

                        // Text fields never get an index. The value "enabled" generates a numbered
                        // name, and any other value is used as the index name itself.
                        if (!type.equals("text") && !Fenrilia.isEmpty(field.getIndex())) {
                            String index = field.getIndex();
                            prop.setIndex(index.equals("enabled") ? new StringBuffer(ixPrefix).append(ixIndex++).toString() : index);
                        }

                        hbClass.addProperty(prop);
                    }
                    // The name and column are set after the branch, so they apply both to an id
                    // and to an ordinary property.
                    prop.setName(fieldName);

                    if (!fieldName.equals(columnName)) {
                        prop.setColumn(columnName);
                    }
                }
            }
        }

        if (!Fenrilia.isEmpty(parent)) {
            HbnMany_to_one parentRel = new HbnMany_to_one();
            parentRel.setName("_parent");
            parentRel.setColumn(toId(lowerPrefix, "_parentId"));
            parentRel.setForeign_key(new StringBuffer("Fk").append(hbClass.getName()).append("PId").toString());
            parentRel.setClazz(parent);
            parentRel.setCascade("none");
            parentRel.setNot_found("ignore");

            hbClass.addMany_to_one(parentRel);
        }

        if (cols != null) {
            String listIndexName = toId(lowerPrefix, "listIndex");

            for (net.fenrilia.model.MdlField field : cols) {
                String type = Fenrilia.toString(field.getType(), "string");
                if (type.equals("MyObject")) {
                    type = CN_MYOBJECT;
                }

                HbnCollection col = null;

                // Fields without an order-by become lists with an index column; fields with one
                // become sets ordered by that clause.
                if (Fenrilia.isEmpty(field.getOrderBy())) {
                    HbnList list = new HbnList();

                    HbnList_index listIndex = new HbnList_index();
                    // A list of the class's own type gets a list-index column ending in "Self", so
                    // it does not share the index column used for the class's other lists.
                    listIndex.setColumn(type.equals(className) ? listIndexName + "Self" : listIndexName);
                    list.setList_index(listIndex);

                    hbClass.addList(list);

                    col = list;
                } else {
                    HbnSet set = new HbnSet();

                    String orderBy = field.getOrderBy();
                    String[] commaTokens = StringUtils.tokenizeToStringArray(orderBy, ",");

                    StringBuffer orderByBuf = new StringBuffer();
                    int i = 0;
                    for (String commaToken : commaTokens) {
                        if (i++ != 0) {
                            orderByBuf.append(", ");
                        }

                        String[] tokens = StringUtils.tokenizeToStringArray(commaToken, " ");
                        // Each order-by term is "field [direction]". The field is translated to
                        // its column through the element class and its ancestors, and the
                        // direction is kept as written. For example, "name desc, id" becomes
                        // "<col> desc, <col>".
                        orderByBuf.append(toFieldName(type, tokens[0], classFieldColumnMap, classExtendsMap));
                        if (tokens.length > 1) {
                            orderByBuf.append(" ").append(tokens[1]);
                        }
                    }
                    set.setOrder_by(orderByBuf.toString());

                    hbClass.addSet(set);

                    col = set;
                }

                String fieldName = toGetterSetterName(field.getName());
                String pluralFieldName = toFieldName(toPlural(field));
                // The plural name is used unless it is empty or "none"; otherwise the singular
                // field name is kept.
                col.setName(!Fenrilia.isEmpty(pluralFieldName) && !pluralFieldName.equals("none") ? pluralFieldName : fieldName);

                HbnKey key = new HbnKey();
                key.setColumn(new StringBuffer(lowerPrefix).append("_parentId").toString());
                key.setForeign_key(new StringBuffer(fkPrefix).append(fkIndex++).toString());
                col.setKey(key);

                col.setCascade("all");

                // Simple element types are stored in their own table, named from the table name
                // plus the column or field name. Class types map as one-to-many instead.
                if (type.indexOf(".") == -1) {
                    col.setTable(new StringBuffer(tableName).append(Fenrilia.isEmpty(field.getColumn()) ? fieldName : field.getColumn()).toString());

                    HbnElement elem = new HbnElement();
                    elem.setName(fieldName);

                    String columnName = toDbColumnName(lowerPrefix, field);
                    if (!fieldName.equals(columnName)) {
                        elem.setColumn(columnName);
                    }

                    if (col instanceof HbnList) {
                        ((HbnList) col).setElement(elem);
                    } else if (col instanceof HbnSet) {
                        ((HbnSet) col).setElement(elem);
                    }
                } else {
                    HbnOne_to_many oneToMany = new HbnOne_to_many();
                    type = toJavaType(type, pkgMap);
                    // Types in the same package are written by simple name.
                    if (pkgName.equals(toPackageName(type))) {
                        type = toSimpleName(type);
                    }
                    oneToMany.setClazz(type);
                    oneToMany.setNot_found("ignore");

                    if (col instanceof HbnList) {
                        ((HbnList) col).setOne_to_many(oneToMany);
                    } else if (col instanceof HbnSet) {
                        ((HbnSet) col).setOne_to_many(oneToMany);
                    }
                }
            }
        }

        indexMap.put("ixIndex", ixIndex);
        indexMap.put("fkIndex", fkIndex);
    }

    private static String toFieldName(String type, String name, Map<String, Map<String, String>> classFieldColumnMap, Map<String, String> classExtendsMap) {
        if (Fenrilia.isEmpty(type) || !classFieldColumnMap.containsKey(type)) {
            return name;
        }

        Map<String, String> fieldColumnMap = classFieldColumnMap.get(type);
        if (fieldColumnMap.containsKey(name)) {
            return fieldColumnMap.get(name);
        }

        // An unknown field is looked up through the class's ancestors in classExtendsMap. If none
        // defines it, the name is returned unchanged.
        return classExtendsMap.containsKey(type) ? toFieldName(classExtendsMap.get(type), name, classFieldColumnMap, classExtendsMap) : name;
    }

    private void appendManagerBean(SprBeans beans, String prefix, String pkgName, String managerName, String interceptorName, String extInterceptorBeanId, Map<String, Object> options) {
        String id = Fenrilia.toLowerCase(managerName, 0);
        String targetId = new StringBuffer(id).append("Target").toString();
        String advId = new StringBuffer(id).append("Interceptor").toString();

        SprBean bean = new SprBean();
        bean.setId(id);
        bean.setClazz(CN_PROXYFACTORYBEAN);

        SprProperty targetProp = new SprProperty();
        targetProp.setName("target");
        targetProp.setRef(targetId);

        bean.addProperty(targetProp);

        SprProperty advNamesProp = new SprProperty();
        advNamesProp.setName("interceptorNames");

        SprList advList = new SprList();
        advList.addValue(toId(prefix, "loggingInterceptor"));
        advList.addValue(toId(prefix, "transactionInterceptor"));

        if (!Fenrilia.isEmpty(extInterceptorBeanId)) {
            advList.addValue(extInterceptorBeanId);
        }

        // Interceptors run in list order: logging, then transaction, then the optional extension,
        // and finally the generated interceptor when aopEnabled is set.
        if (getBoolean(options, "aopEnabled")) {
            advList.addValue(advId);
        }
        advNamesProp.setList(advList);

        bean.addProperty(advNamesProp);

        SprBean targetBean = new SprBean();
        targetBean.setClazz(new StringBuffer(pkgName).append(".impl.").append(managerName).toString());
        targetBean.setId(targetId);

        SprProperty sfProp = new SprProperty();
        sfProp.setName("sessionFactory");
        sfProp.setRef(toId(prefix, "sessionFactory"));

        targetBean.addProperty(sfProp);

        SprBean advBean = null;
        if (getBoolean(options, "aopEnabled")) {
            advBean = new SprBean();
            advBean.setId(advId);
            advBean.setClazz(new StringBuffer(pkgName).append(".impl.").append(interceptorName).toString());
        }

        // The proxy bean is added before its target and its interceptor bean; the target is named
        // id + "Target" and the proxy points to it by reference.
        beans.addBean(bean);
        beans.addBean(targetBean);
        if (getBoolean(options, "aopEnabled")) {
            beans.addBean(advBean);
        }
    }
}
