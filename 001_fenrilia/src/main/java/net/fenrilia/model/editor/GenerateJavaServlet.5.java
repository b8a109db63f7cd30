package net.fenrilia.model.editor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrilia.Fenrilia;
import net.fenrilia.generator.AbstractGenerateJavaServlet;
import net.fenrilia.model.BaseObject;
import net.fenrilia.model.MdlImplementation;
import net.fenrilia.model.MdlPackage;
import net.fenrilia.model.annotation.MdlAttribute;
import net.fenrilia.model.annotation.MdlClass;
import net.fenrilia.model.annotation.MdlElement;
import net.fenrilia.model.annotation.MdlField;
import net.fenrilia.model.annotation.MdlText;
import net.fenrilia.util.ListMap;
import org.springframework.util.StringUtils;

@SuppressWarnings({"serial", "unchecked"})
public class GenerateJavaServlet extends AbstractGenerateJavaServlet {
	
	private static final String CN_FENRILIA = Fenrilia.class.getName();
	private static final String CN_BOOLEAN = Boolean.class.getName();
	private static final String CN_DATE = Date.class.getName();
	private static final String CN_STRING = String.class.getName();
	private static final String CN_LIST = List.class.getName();
	private static final String CN_ARRAYLIST = ArrayList.class.getName();
	private static final String CN_SET = Set.class.getName();
	private static final String CN_HASHSET = HashSet.class.getName();
	private static final String CN_LONG = Long.class.getName();
	private static final String CN_INTEGER = Integer.class.getName();
	private static final String CN_FLOAT = Float.class.getName();
	private static final String CN_DOUBLE = Double.class.getName();
	private static final String CN_BASEOBJECT = BaseObject.class.getName();
	
	private static final String AN_MDLCLASS = MdlClass.class.getName();
	private static final String AN_MDLATTRIBUTE = MdlAttribute.class.getName();
	private static final String AN_MDLELEMENT = MdlElement.class.getName();
	private static final String AN_MDLTEXT = MdlText.class.getName();
	private static final String AN_MDLFIELD = MdlField.class.getName();
	
	private static void appendInterceptor(StringBuffer buf, String prefix, String objName, String suffix, String paramsClassName, 
									MdlImplementation impl, Map<String, String> importMap) {
		
		prefix = (prefix == null ? "" : prefix);
		suffix = (suffix == null ? "" : suffix);

		// With no implementation source the whole generated method is prefixed with "//", so the
		// output still compiles as a commented-out stub.
		String ann = (impl == null || Fenrilia.isEmpty(impl.getSource()) ? "//" : "");
		paramsClassName = addImportClassName(importMap, paramsClassName);
		
		buf.append("\r\n").append(ann).append("\tpublic void ").append(prefix).append(objName).append(suffix);
		buf.append("(").append(paramsClassName).append(" params) throws Exception {\r\n");
		
		appendImplementation(buf, ann, impl, importMap, false);
		
		buf.append("\r\n").append(ann).append("\t}");
	}

	
	// Imports the implementation declares are registered even when the source is empty, so they
	// can still appear in the class's import list.
	private static void appendImplementation(StringBuffer buf, String ann, MdlImplementation impl,
									Map<String, String> importMap, boolean hasReturn) {
		
		ann = (ann == null ? "" : ann);
		String source = null;
		if (impl != null) {
			List<String> imports = impl.getImports();
			source = impl.getSource();
			if (!Fenrilia.isEmpty(imports)) {
				for (String ipt : imports) {
					addImportClassName(importMap, ipt);
				}
			}
		}
		if (!Fenrilia.isEmpty(source)) {
			buf.append(toSource(source, "\t\t", ann));
		} else {
			buf.append(ann).append("\t\t// TODO");
			// Value-returning stubs get "return null;" so that the uncommented skeleton compiles.
			if (hasReturn) {
				buf.append("\r\n").append(ann).append("\t\treturn null;");
			}
		}
	}
	

	private void generateModels(MdlPackage pkg, String path, String javaPath, 
			Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap, 
			Map<String, Object> options, Map<String, String> childParentMap, 
			Map<String, Map<String, String>> classFieldColumnMap,
			Map<String, String> classExtendsMap) throws Exception {
		
		if (Fenrilia.isEmpty(pkg.getClasses())) {
			return;
		}
		String pkgPath = toPackagePath(path, javaPath, pkg.getName());
		
		// generate model java source
		for (net.fenrilia.model.MdlClass clazz : pkg.getClasses()) {
			
			if (!clazz.getModelEnabled()) {
				continue;
			}
			// Set when at least one class in the package is generated, so later steps can tell
			// that models exist.
			options.put("modelEnabled", true);
			
			String source = generateModel(clazz, pkg, classInfoMap, pkgMap, childParentMap, classFieldColumnMap, classExtendsMap);
			
			// Source is generated even without javaSource, since generateModel also fills the
			// class, column and extends maps that are shared.
			if (getBoolean(options, "javaSource")) {
				String srcPath = new StringBuffer(pkgPath)
						.append("/").append(getPrefix(pkg)).append(toValidName(clazz.getName())).append(".java").toString();
				
				Fenrilia.writeFileString(srcPath, source, true);
			}
		}
	}
	
	private static void populateField(FieldInfo field, StringBuffer fieldsBuf, 
									StringBuffer methodsBuf, Map<String, String> importMap) {
		
		String name = field.getName();
		String type = field.getType();
		
		type = addImportClassName(importMap, type);
		
		String generic = field.getGeneric();
		if (!Fenrilia.isEmpty(generic)) {
			generic = addImportClassName(importMap, generic);
			type = new StringBuffer(type).append("<").append(generic).append(">").toString();
		}
		
		String getter = field.getGetter();
		String setter = field.getSetter();
		String adder = field.getAdder();
		String remover = field.getRemover();
		
		//-- fields
		fieldsBuf.append("\r\n\tprivate ").append(type).append(" ").append(name).append(";");
		
		//-- getter
		if (!Fenrilia.isEmpty(getter)) {
			methodsBuf.append("\r\n\tpublic ").append(type).append(" ").append(getter).append("() {");
			methodsBuf.append("\r\n\t\treturn ").append(name).append(";");
			methodsBuf.append("\r\n\t}");
		}
		
		//-- setter
		if (!Fenrilia.isEmpty(setter)) {
			methodsBuf.append("\r\n\tpublic void ").append(setter).append("(").append(type).append(" ").append(name).append(") {");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(" = ").append(name).append(";");
			methodsBuf.append("\r\n\t}");
		}
		
		// Adders and removers are emitted only for generic, that is collection, fields.
		if (Fenrilia.isEmpty(generic)) return;
		
		// Without a singular, the parameter falls back to the field name, and it then shadows the
		// field inside the generated method.
		String singular = Fenrilia.toString(field.getSingular(), name);
		
		//-- adder
		if (!Fenrilia.isEmpty(adder)) {
			methodsBuf.append("\r\n\tpublic void ").append(adder).append("(").append(generic).append(" ").append(singular).append(") {");
			methodsBuf.append("\r\n\t\tif (this.").append(name).append(" == null)");
			methodsBuf.append("\r\n\t\t\tthis.").append(name).append(" = new ")
					.append(type.indexOf("Set") == -1 ? addImportClassName(importMap, CN_ARRAYLIST) : addImportClassName(importMap, CN_HASHSET))
					.append("<").append(generic).append(">();");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(".add(").append(singular).append(");");
			methodsBuf.append("\r\n\t}");
		}
		//-- remover
		if (!Fenrilia.isEmpty(remover)) {
			methodsBuf.append("\r\n\tpublic void ").append(remover).append("(").append(generic).append(" ").append(singular).append(") {");
			// The generated remover does nothing when the collection is null or lacks the element.
			methodsBuf.append("\r\n\t\tif (this.").append(name).append(" == null || !this.").append(name).append(".contains(").append(singular).append("))");
			methodsBuf.append("\r\n\t\t\treturn;");
			methodsBuf.append("\r\n\t\tthis.").append(name).append(".remove(").append(singular).append(");");
			methodsBuf.append("\r\n\t}");
		}
	}	
	
	private static String generateModel(net.fenrilia.model.MdlClass clazz, MdlPackage pkg, 
			Map<String, ClassInfo> classInfoMap, Map<String, MdlPackage> pkgMap,
			Map<String, String> childParentMap, 
			Map<String, Map<String, String>> classFieldColumnMap, 
			Map<String, String> classExtendsMap) throws Exception {
		
		ClassInfo classInfo = new ClassInfo();
		classInfo.setClazz(clazz);
		
		Map<String, String> importMap = new ListMap<String, String>();
		StringBuffer classBuf = new StringBuffer();
		StringBuffer fieldsBuf = new StringBuffer();
		StringBuffer constrBuf = new StringBuffer();
		StringBuffer methodsBuf = new StringBuffer();
		
		String pkgName = pkg.getName();
		classInfo.setPkg(pkgName);
		
		String extendz = toJavaType(Fenrilia.isEmpty(clazz.getExtends()) ? CN_BASEOBJECT : clazz.getExtends(), pkgMap);
		classInfo.setExtendz(extendz);
		
		extendz = addImportClassName(importMap, extendz);
		
		String prefix = getPrefix(pkg);
		String lowerPrefix = Fenrilia.isEmpty(prefix) ? "" : Fenrilia.toLowerCase(prefix, 0);

		String modelSimpleName = clazz.getName();
		String modelClassName = new StringBuffer(pkgName).append(".").append(modelSimpleName).toString();
		// Registered before the fields are read, so every field below can add its DB column to
		// this class's entry.
		classFieldColumnMap.put(modelClassName, new HashMap<String, String>());
		if (!Fenrilia.isEmpty(clazz.getExtends())) {
			classExtendsMap.put(modelClassName, clazz.getExtends());
		}
		
		String simpleName = toValidName(modelSimpleName);
		String dtd = clazz.getDtd();
		
		// The name attribute is written only when the Java class name differs from the model name,
		// either by sanitising or by a package prefix.
		boolean hasName = !simpleName.equals(modelSimpleName);
		boolean hasPrefix = !Fenrilia.isEmpty(prefix);
		boolean hasDtd = !Fenrilia.isEmpty(dtd);
		
		simpleName = new StringBuffer(prefix).append(simpleName).toString();
		classInfo.setName(simpleName);

		classBuf.append("@").append(addImportClassName(importMap, AN_MDLCLASS));
		if (hasName || hasPrefix || hasDtd) {
			classBuf.append("(");
			int annIndex = 0;
			if (hasName || hasPrefix) 
				classBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(modelSimpleName).append("\"");
			if (hasDtd) 
				classBuf.append(annIndex++ > 0 ? ", " : "").append("dtd = \"").append(StringUtils.replace(dtd, "\"", "\\\"")).append("\"");
			classBuf.append(")");
		}
		classBuf.append("\r\n").append("@SuppressWarnings(\"serial\")");
		classBuf.append("\r\n").append("public class ").append(simpleName);
		classBuf.append(" extends ").append(extendz);

		// A class listed as a child gets a _parent field typed as the prefixed parent class in the
		// same package.
		String parentSimpleName = (childParentMap.containsKey(modelClassName) ? 
				new StringBuffer(prefix).append(toValidName(childParentMap.get(modelClassName))).toString() : null);
		
		if (parentSimpleName != null) {
			FieldInfo parent = new FieldInfo();
			parent.setName("_parent");
			parent.setGetter("get_parent");
			parent.setSetter("set_parent");
			parent.setType(new StringBuffer(pkgName).append(".").append(parentSimpleName).toString());
			
			fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLFIELD));
			fieldsBuf.append("(type = \"").append(parent.getType()).append("\")");
			
			populateField(parent, fieldsBuf, methodsBuf, importMap);
			classInfo.setParent(parent);
		}
		
		//-- fields
		List<net.fenrilia.model.MdlField> fields = clazz.getFields();
		if (!Fenrilia.isEmpty(fields)) {
			for (net.fenrilia.model.MdlField field : fields) {
				
				String name = field.getName();
				
				classFieldColumnMap.get(modelClassName).put(name, toDbColumnName(lowerPrefix, field));

				String singular = null;
				
				String type = toJavaType(field.getType(), pkgMap);
				String fieldName = toFieldName(name);
				
				boolean collection = "*".equals(field.getMultiplicity());
				String plural = collection ? toPlural(field) : null;
				
				String defaultValue = field.getDefaultValue();
				
				if (!collection && !Fenrilia.isEmpty(defaultValue)) {
					// The constructor is opened lazily by the first non-collection field with a
					// default value; it stays empty if no field has one.
					if (constrBuf.length() == 0) {
						constrBuf.append("\r\n").append("\tpublic ").append(simpleName).append("() {\r\n\t\tsuper();");
					}
					if (CN_STRING.equals(type)) {
						// Backslashes are masked first so the line-break replacements below cannot
						// match inside escape sequences, then restored once splitting is done.
						String tmp = StringUtils.replace(defaultValue, "\\", "<rep:\\>");
						if (tmp.indexOf("\r") == -1 && tmp.indexOf("\n") == -1) {
							// A single-line default is emitted verbatim inside quotes, so a quote
							// in it is not escaped here.
							constrBuf.append("\r\n\t\t").append(fieldName).append(" = \"").append(defaultValue).append("\";");
						} else {
							tmp = StringUtils.replace(tmp, "\r\n", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "\r", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "\n", "<rep:rn>");
							tmp = StringUtils.replace(tmp, "<rep:\\>", "\\");
							
							String[] values = tmp.split("<rep:rn>");
							
							// The _buf local is declared only once per constructor; a second
							// multi-line default reuses it, since redeclaring it would not
							// compile.
							if (constrBuf.indexOf("StringBuffer _buf = ") == -1) {
								constrBuf.append("\r\n\t\tStringBuffer _buf = new StringBuffer();");
							} else {
								constrBuf.append("\r\n\t\t_buf = new StringBuffer();");
							}
							int i = 0;
							for (String value : values) {
								// Each line after the first gets a CRLF in front, so "a\nb"
								// becomes _buf.append("a"); _buf.append("\r\na"); which turns any
								// line ending in the model into CRLF.
								constrBuf.append("\r\n\t\t_buf.append(\"").append(i++ == 0 ? "" : "\\r\\n").append(value).append("\");");
							}
							constrBuf.append("\r\n\t\t").append(fieldName).append(" = _buf.toString();");
						}	
					} else if (CN_BOOLEAN.equals(type)) {
						String fenrilia = addImportClassName(importMap, CN_FENRILIA);
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = ").append(fenrilia).append(".toBoolean(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_DATE.equals(type)) {
						String fenrilia = addImportClassName(importMap, CN_FENRILIA);
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = ").append(fenrilia).append(".toDate(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_INTEGER.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Integer.parseInt(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_LONG.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Long.parseLong(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_FLOAT.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Float.parseFloat(\"").append(defaultValue.trim()).append("\");");
					} else if (CN_DOUBLE.equals(type)) {
						constrBuf.append("\r\n\t\t").append(fieldName).append(" = Double.parseDouble(\"").append(defaultValue.trim()).append("\");");
					}
				}

				int annIndex = 0;
				
				if (fieldsBuf.length() > 0) {
					fieldsBuf.append("\r\n");
				}
				if (field instanceof net.fenrilia.model.MdlAttribute) {
					fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLATTRIBUTE));
					fieldsBuf.append("(");
					if (!name.equals(fieldName))
						fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
				} else if (field instanceof net.fenrilia.model.MdlText) {
					fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLTEXT));
					fieldsBuf.append("(");
				} else {
					if (field instanceof net.fenrilia.model.MdlElement) {
						fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLELEMENT));
					} else {
						fieldsBuf.append("\t@").append(addImportClassName(importMap, AN_MDLFIELD));
					}
					fieldsBuf.append("(");
					if (collection) {
						// A plural of "none" keeps the singular name on the collection itself, so
						// no singular attribute is written and the adder and remover use the field
						// name.
						if (plural.equals("none")) {
							if (!name.equals(fieldName)) {
								fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
							}
						} else {
							// With a real plural, the field and annotation name take the plural
							// form, and the original name becomes the singular used by the adder
							// and remover.
							fieldName = toFieldName(plural);
							singular = name;
							name = plural;
							if (!fieldName.equals(name)) {
								fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
							}
							fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("singular = \"").append(singular).append("\"");
						}
						fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("generic = \"").append(type).append("\"");
					} else {
						if (!name.equals(fieldName)) {
							fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("name = \"").append(name).append("\"");
						}
					}
				}
				
				if (!Fenrilia.isEmpty(field.getColumn())) {
					fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("column = \"").append(field.getColumn()).append("\"");
				}
				// The type attribute always closes the annotation, so every field annotation ends
				// up balanced even when nothing came before it; a missing type is recorded as
				// "string".
				fieldsBuf.append(annIndex++ > 0 ? ", " : "").append("type = \"").append(Fenrilia.toString(field.getType(), "string")).append("\")");
				
				// From here on name holds the capitalised accessor stem; the original model name
				// is read again through field.getName().
				name = toGetterSetterUpperName(name);
				
				FieldInfo fieldInfo = new FieldInfo();
				fieldInfo.setName(fieldName);
				fieldInfo.setField(field);
				
				fieldInfo.setGetter(new StringBuffer("get").append(name).toString());
				fieldInfo.setSetter(new StringBuffer("set").append(name).toString());
				
				if (collection) {
					// A collection with an orderBy becomes a Set, otherwise a List; populateField
					// then picks HashSet or ArrayList by looking for "Set" in the type.
					fieldInfo.setType(Fenrilia.isEmpty(field.getOrderBy()) ? CN_LIST : CN_SET);
					fieldInfo.setGeneric(type);
					fieldInfo.setSingular(toFieldName(singular));
					
					name = singular == null ? name : toGetterSetterUpperName(singular);
					fieldInfo.setAdder(new StringBuffer("add").append(name).toString());
					fieldInfo.setRemover(new StringBuffer("remove").append(name).toString());
				} else {
					fieldInfo.setType(type);
				}
				populateField(fieldInfo, fieldsBuf, methodsBuf, importMap);
				
				classInfo.setFieldInfo(field.getName(), fieldInfo);
				
				String modelType = field.getType();
				if (!Fenrilia.isEmpty(modelType) && !modelType.equals("string")) {
					// Any model type starting with "id" marks the identifier field; if several
					// fields match, the last one wins.
					if (modelType.startsWith("id")) {
						classInfo.setId(fieldInfo);
					} else if (modelType.equals("creator")) {
						classInfo.setCreator(fieldInfo);
					} else if (modelType.equals("creationDate")) {
						classInfo.setCreated(fieldInfo);
					} else if (modelType.equals("modifier")) {
						classInfo.setModifier(fieldInfo);
					} else if (modelType.equals("modificationDate")) {
						classInfo.setModified(fieldInfo);
					}
				}
			}
			// The constructor goes in front of the accessors; constrBuf is reused as the method
			// buffer, so it must not be appended to after this point.
			if (constrBuf.length() > 0) {
				constrBuf.append("\r\n\t}\r\n");
				methodsBuf = constrBuf.append(methodsBuf);
			}
			
			if (!Fenrilia.isEmpty(clazz.getTitleField())) {
				// The title field is looked up by model name, so it must name a field of this
				// class; otherwise getFieldInfo decides the result.
				classInfo.setTitle(classInfo.getFieldInfo(clazz.getTitleField()));
			}
		}
		
		classInfoMap.put(new StringBuffer(classInfo.getPkg()).append(".").append(classInfo.getName()).toString(), classInfo);
		
		// The import map is a ListMap, so the imports come out in first-use order, making output
		// stable across runs.
		return toClassSource(pkgName, ((ListMap) importMap).valueList(), classBuf, fieldsBuf, methodsBuf);
	}
	
	private static String addImportClassName(Map<String, String> importClassMap, String className) {
		
		className = toValidName(className);

		String simpleName = toSimpleName(className);
		
		// A simple name already mapped to a different class comes back fully qualified, so two
		// classes sharing a simple name never collide in generated code.
		if (!importClassMap.containsKey(simpleName)) {
			// java.lang classes resolve without an import, so they are never added to the map, and
			// a later class with the same simple name can still take the slot.
			if (!className.startsWith("java.lang.")) 
				importClassMap.put(simpleName, className);
		} else {
			if (!importClassMap.get(simpleName).equals(className)) {
				return className;
			}
		}
		return simpleName;
	}
	
	private static String toObjName(String modelClassName) {
		return toValidName(toSimpleName(modelClassName));
	}
	
	private static String toDbColumnName(String prefix, net.fenrilia.model.MdlField field) {
		// An explicit column wins; otherwise the column is built from the lowercased package
		// prefix and the field's accessor name.
		return Fenrilia.isEmpty(field.getColumn()) ? toId(prefix, toGetterSetterName(field.getName())) : field.getColumn();
	}
}
