/* Replacement of afinal's FinalDb (net.tsz.afinal): a small bean-to-table mapper on Android SQLite. A bean class maps
 * to the table its @Table names, one column per field (static and @Transient fields left out), the @Id field as the
 * primary key. Tables are made on first use, values go in as parameters, and a where clause given by the caller is
 * run as given. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final String DEFAULT_DB_NAME = "afinal.db";
    /** One open database per file, as each create call with the same name means the same database. */
    private static final Map<String, FinalDb> INSTANCES = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<>();

    private FinalDb(Context context, String dbName) {
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static FinalDb create(Context context) {
        return create(context, DEFAULT_DB_NAME);
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = appContext.getDatabasePath(dbName).getAbsolutePath();
        FinalDb finalDb = INSTANCES.get(path);
        if (finalDb == null || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(appContext, dbName);
            INSTANCES.put(path, finalDb);
        }
        return finalDb;
    }

    public synchronized void save(Object entity) {
        TableInfo table = tableOf(entity.getClass());
        ContentValues values = new ContentValues();
        // The key field is written like any other column, so an int key goes in with its field
        // value (0 on a new bean) and is never filled in on the bean; afinal's FinalDb leaves an
        // Integer key out and lets SQLite assign it.
        for (Field field : table.fields) {
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String column = table.column(field);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                // Any other value, a Date included, is stored as its toString text, and read hands
                // such a column back only as a String; afinal's FinalDb writes and parses dates in
                // a fixed date-time text format.
                values.put(column, String.valueOf(value));
            }
        }
        db.insert(quote(table.name), null, values);
    }

    /** The row whose key equals id, or null. */
    public synchronized <T> T findById(Object id, Class<T> clazz) {
        if (id == null) {
            return null;
        }
        TableInfo table = tableOf(clazz);
        List<T> rows = read(clazz, table, db.rawQuery("SELECT * FROM " + quote(table.name) + " WHERE "
                + quote(table.idColumn) + "=?", new String[]{String.valueOf(id)}));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row matching the where clause, which is run as given; an empty list when none. */
    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        TableInfo table = tableOf(clazz);
        String sql = "SELECT * FROM " + quote(table.name);
        if (strWhere != null && strWhere.trim().length() > 0) {
            sql += " WHERE " + strWhere;
        }
        return read(clazz, table, db.rawQuery(sql, null));
    }

    public synchronized void deleteById(Class<?> clazz, Object id) {
        TableInfo table = tableOf(clazz);
        db.delete(quote(table.name), quote(table.idColumn) + "=?", new String[]{String.valueOf(id)});
    }

    private <T> List<T> read(Class<T> clazz, TableInfo table, Cursor cursor) {
        List<T> rows = new ArrayList<>();
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.fields) {
                    int index = cursor.getColumnIndex(table.column(field));
                    if (index >= 0) {
                        field.set(entity, columnValue(cursor, index, field.getType()));
                    }
                }
                rows.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + clazz.getName() + " from its table", e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object columnValue(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? false : null) : cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? 0 : null) : cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type == long.class ? 0L : null) : cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0f : null) : cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0d : null) : cursor.getDouble(index);
        }
        return isNull ? null : cursor.getString(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The table of a bean class, made in this database on first use. */
    private TableInfo tableOf(Class<?> clazz) {
        TableInfo table = new TableInfo(clazz);
        if (!createdTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            for (int i = 0; i < table.fields.size(); i++) {
                Field field = table.fields.get(i);
                sql.append(i == 0 ? "" : ", ").append(quote(table.column(field))).append(' ').append(sqlType(field.getType()));
                if (field == table.idField) {
                    sql.append(" PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(table.name);
        }
        return table;
    }

    private static final class TableInfo {
        final String name;
        final List<Field> fields = new ArrayList<>();
        Field idField;
        String idColumn;

        TableInfo(Class<?> clazz) {
            Table tableAnnotation = clazz.getAnnotation(Table.class);
            name = tableAnnotation != null ? tableAnnotation.name() : clazz.getName().replace('.', '_');
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)
                        || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                Id id = field.getAnnotation(Id.class);
                if (id != null) {
                    idField = field;
                    idColumn = id.column().length() > 0 ? id.column() : field.getName();
                }
            }
            // A bean without @Id is rejected here, whereas afinal's FinalDb first falls back to a
            // field named _id or id as the key.
            if (idField == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
            }
        }

        String column(Field field) {
            return field == idField ? idColumn : field.getName();
        }
    }
}
