// Stand-in for LitePal's DataSupport (org.litepal.crud.DataSupport): the base class of the app's
// model classes, with the static queries and instance save/delete the app calls, over the
// platform's SQLite (android.database.sqlite). One table per model class, named after the class's
// simple name lower-cased; one column per declared non-static, non-transient field of type
// String/int/long/boolean/float/double (or boxed), named after the field lower-cased; plus
// "id" INTEGER PRIMARY KEY AUTOINCREMENT. Booleans are stored as 0/1.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {

	/** Tables already created/checked in the database named by checkedDb. */
	private static final Set<String> checkedTables = new HashSet<String>();
	private static SQLiteDatabase checkedDb;

	public DataSupport() {
	}

	// ---------------------------------------------------------------- static queries

	/**
	 * conditions[0] is the where clause with "?" placeholders, the rest are its arguments.
	 */
	public static ClusterQuery where(String... conditions) {
		ClusterQuery query = new ClusterQuery();
		query.mConditions = conditions;
		return query;
	}

	public static ClusterQuery order(String column) {
		ClusterQuery query = new ClusterQuery();
		query.mOrderBy = column;
		return query;
	}

	/**
	 * The row with this id, or null when there is none.
	 */
	public static <T> T find(Class<T> modelClass, long id) {
		List<T> list = query(modelClass, new String[] { "id = ?", String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * All rows when no id is given, else the rows with these ids.
	 */
	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		if (ids == null || ids.length == 0) {
			return query(modelClass, null, null);
		}
		StringBuilder where = new StringBuilder("id in (");
		String[] conditions = new String[ids.length + 1];
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			conditions[i + 1] = String.valueOf(ids[i]);
		}
		where.append(")");
		conditions[0] = where.toString();
		return query(modelClass, conditions, null);
	}

	/**
	 * Updates the columns named by the keys of values in the row with this id.
	 * Returns the number of rows changed.
	 */
	public static int update(Class<?> modelClass, ContentValues values, long id) {
		if (values == null || values.size() == 0) {
			return 0;
		}
		String table = tableFor(modelClass);
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		boolean first = true;
		for (String key : values.keySet()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(key.toLowerCase())).append(" = ?");
			args.add(values.get(key));
		}
		sql.append(" WHERE id = ?");
		args.add(id);
		return executeUpdateDelete(sql.toString(), args);
	}

	/**
	 * Deletes the row with this id. Returns the number of rows deleted.
	 */
	public static int delete(Class<?> modelClass, long id) {
		String table = tableFor(modelClass);
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		return executeUpdateDelete("DELETE FROM " + quote(table) + " WHERE id = ?", args);
	}

	/**
	 * conditions[0] is the where clause, the rest its arguments; no conditions deletes every row.
	 * Returns the number of rows deleted.
	 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		String table = tableFor(modelClass);
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(table));
		List<Object> args = new ArrayList<Object>();
		if (conditions != null && conditions.length > 0 && conditions[0] != null) {
			sql.append(" WHERE ").append(conditions[0]);
			for (int i = 1; i < conditions.length; i++) {
				args.add(conditions[i]);
			}
		}
		return executeUpdateDelete(sql.toString(), args);
	}

	// ---------------------------------------------------------------- instance methods

	/**
	 * Inserts this object as a new row and sets its id field to the new row's id; when the id
	 * field already holds the id (> 0) of an existing row, that row is updated instead.
	 * Returns false when the database refused the write.
	 */
	public synchronized boolean save() {
		try {
			Class<?> modelClass = getClass();
			String table = tableFor(modelClass);
			Map<String, Field> columns = columnsOf(modelClass);
			Field idField = idFieldOf(modelClass);
			long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();

			List<String> names = new ArrayList<String>(columns.keySet());
			List<Object> args = new ArrayList<Object>();
			for (String name : names) {
				args.add(columns.get(name).get(this));
			}

			if (id > 0 && exists(table, id)) {
				StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table)).append(" SET ");
				for (int i = 0; i < names.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(quote(names.get(i))).append(" = ?");
				}
				sql.append(" WHERE id = ?");
				args.add(id);
				executeUpdateDelete(sql.toString(), args);
				return true;
			}

			StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table));
			if (names.isEmpty()) {
				sql.append(" DEFAULT VALUES");
			} else {
				StringBuilder marks = new StringBuilder();
				sql.append(" (");
				for (int i = 0; i < names.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(quote(names.get(i)));
					marks.append(i == 0 ? "?" : ", ?");
				}
				sql.append(") VALUES (").append(marks).append(")");
			}
			SQLiteStatement statement = database().compileStatement(sql.toString());
			try {
				bind(statement, args);
				long newId = statement.executeInsert();
				if (newId == -1) {
					return false;
				}
				if (idField != null) {
					if (idField.getType() == long.class || idField.getType() == Long.class) {
						idField.set(this, newId);
					} else {
						idField.set(this, (int) newId);
					}
				}
			} finally {
				statement.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes this object's row (by its id field). Returns the number of rows deleted; 0 when the
	 * object was never saved.
	 */
	public synchronized int delete() {
		try {
			Field idField = idFieldOf(getClass());
			long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
			if (id <= 0) {
				return 0;
			}
			return delete(getClass(), id);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- mapping (package use)

	static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy) {
		String table = tableFor(modelClass);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
		String[] args = null;
		if (conditions != null && conditions.length > 0 && conditions[0] != null) {
			sql.append(" WHERE ").append(conditions[0]);
			args = new String[conditions.length - 1];
			System.arraycopy(conditions, 1, args, 0, args.length);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = database().rawQuery(sql.toString(), args);
		try {
			Map<String, Field> columns = columnsOf(modelClass);
			Field idField = idFieldOf(modelClass);
			while (cursor.moveToNext()) {
				T item = newInstance(modelClass);
				if (idField != null) {
					setField(item, idField, cursor, cursor.getColumnIndex("id"));
				}
				for (Map.Entry<String, Field> entry : columns.entrySet()) {
					setField(item, entry.getValue(), cursor, cursor.getColumnIndex(entry.getKey()));
				}
				result.add(item);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static SQLiteDatabase database() {
		return LitePal.getDatabase();
	}

	/**
	 * The table name of a model class; creates the table on first use (and adds any column that
	 * an existing table lacks).
	 */
	private static String tableFor(Class<?> modelClass) {
		String table = modelClass.getSimpleName().toLowerCase();
		SQLiteDatabase db = database();
		synchronized (checkedTables) {
			if (checkedDb != db) {
				checkedTables.clear();
				checkedDb = db;
			}
			if (checkedTables.contains(table)) {
				return table;
			}
			Map<String, Field> columns = columnsOf(modelClass);
			StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Map.Entry<String, Field> entry : columns.entrySet()) {
				create.append(", ").append(quote(entry.getKey())).append(' ')
						.append(sqlType(entry.getValue().getType()));
			}
			create.append(")");
			db.execSQL(create.toString());

			Set<String> existing = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
			try {
				int nameIndex = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(nameIndex).toLowerCase());
				}
			} finally {
				cursor.close();
			}
			for (Map.Entry<String, Field> entry : columns.entrySet()) {
				if (!existing.contains(entry.getKey())) {
					db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(entry.getKey()) + " "
							+ sqlType(entry.getValue().getType()));
				}
			}
			checkedTables.add(table);
		}
		return table;
	}

	/**
	 * Column name (lower-cased field name) to field, for the mapped fields of the class and of its
	 * superclasses below DataSupport; the id field is left out (it is the primary key).
	 */
	private static Map<String, Field> columnsOf(Class<?> modelClass) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				String name = field.getName().toLowerCase();
				if (name.equals("id") || columns.containsKey(name)) {
					continue;
				}
				field.setAccessible(true);
				columns.put(name, field);
			}
		}
		return columns;
	}

	/**
	 * The int or long field named "id" (any case), or null.
	 */
	private static Field idFieldOf(Class<?> modelClass) {
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Class<?> type = field.getType();
				if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase("id")
						&& (type == int.class || type == long.class || type == Integer.class || type == Long.class)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static <T> T newInstance(Class<T> modelClass) {
		try {
			java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + modelClass.getName() + " (needs a no-arg constructor)", e);
		}
	}

	private static void setField(Object target, Field field, Cursor cursor, int index) {
		if (index < 0) {
			return;
		}
		Class<?> type = field.getType();
		try {
			if (cursor.isNull(index)) {
				if (!type.isPrimitive()) {
					field.set(target, null);
				}
				return;
			}
			if (type == String.class) {
				field.set(target, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(target, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(target, cursor.getLong(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(target, cursor.getInt(index) != 0);
			} else if (type == float.class || type == Float.class) {
				field.set(target, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(target, cursor.getDouble(index));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean exists(String table, long id) {
		Cursor cursor = database().rawQuery("SELECT id FROM " + quote(table) + " WHERE id = ?",
				new String[] { String.valueOf(id) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static int executeUpdateDelete(String sql, List<Object> args) {
		SQLiteStatement statement = database().compileStatement(sql);
		try {
			bind(statement, args);
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private static void bind(SQLiteStatement statement, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			int index = i + 1;
			if (value == null) {
				statement.bindNull(index);
			} else if (value instanceof Boolean) {
				statement.bindLong(index, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				statement.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(index, ((Number) value).longValue());
			} else if (value instanceof byte[]) {
				statement.bindBlob(index, (byte[]) value);
			} else {
				statement.bindString(index, value.toString());
			}
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
