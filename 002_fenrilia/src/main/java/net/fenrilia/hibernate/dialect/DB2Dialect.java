/*
 * Adjusts DB2 type names from the Hibernate parent dialect, forcing lengths outside 1 to 99999 to
 * 1024 and adding a size unit inside a CLOB's parentheses.
 */
package net.fenrilia.hibernate.dialect;

import java.sql.Types;

import org.hibernate.HibernateException;

public class DB2Dialect extends org.hibernate.dialect.DB2Dialect {

	@Override
	public String getTypeName(int code, int length, int precision, int scale) throws HibernateException {
		if (length < 1 || length > 99999) {
			length = 1024;
		}

		String result = super.getTypeName(code,  length,  precision,  scale);

		if (code == Types.CLOB) {
			StringBuffer buffer = new StringBuffer(8);
			buffer.append(result.substring(0, result.indexOf(")")));

			// Scale picks the unit: 0 none, 1 K, 3 G, 2 or any other value M; so "clob(1024)" with
			// scale 2 becomes "clob(1024 M )".
			switch(scale) {
				case 0:
					buffer.append(" ");
					break;
				case 1:
					buffer.append(" K ");
					break;
				case 2:
					buffer.append(" M ");
					break;
				case 3:
					buffer.append(" G ");
					break;
				default:
					buffer.append(" M ");
					break;
			}

			buffer.append(")");

			result = buffer.toString();
		}

		return result;
	}
}
