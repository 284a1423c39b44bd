/*
 * Stand-in for the vendor ORM (not served anywhere), on Android's SQLite: a class annotated @Table
 * is a table, its @Column fields the columns, its @PrimaryKey the key (numbered by the table when
 * @Cascade says AUTO_INCREMENT); save replaces a row with the same key.
 */
package com.ju.lib.db.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ju.lib.db.orm.config.DatabaseConfig;
import com.ju.lib.db.orm.enums.CascadeType;
import com.ju.lib.db.orm.query.QueryBuilder;
import com.ju.lib.db.orm.query.WhereBuilder;
import com.ju.lib.orm.annotation.Cascade;
import com.ju.lib.orm.annotation.Column;
import com.ju.lib.orm.annotation.PrimaryKey;
import com.ju.lib.orm.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class OrmDatabase {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private OrmDatabase(DatabaseConfig config) {
        db = new SQLiteOpenHelper(config.context, config.name, null, config.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static OrmDatabase newInstance(DatabaseConfig config) {
        return new OrmDatabase(config);
    }

    public synchronized long save(Object bean) {
        ContentValues values = new ContentValues();
        Field numbered = null;
        try {
            for (Field field : columns(bean.getClass())) {
                Object value = field.get(bean);
                if (isNumbered(field) && ((Number) value).longValue() == 0) {
                    numbered = field;
                } else if (value instanceof byte[]) {
                    values.put(name(field), (byte[]) value);
                } else if (value != null) {
                    values.put(name(field), value.toString());
                }
            }
            long id = db.insertWithOnConflict(table(bean.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (numbered != null && id > 0) {
                numbered.setLong(bean, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int deleteAll(Collection<?> beans) {
        int deleted = 0;
        try {
            for (Object bean : beans) {
                Field key = key(bean.getClass());
                deleted += db.delete(table(bean.getClass()), name(key) + "=?", new String[]{String.valueOf(key.get(bean))});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return deleted;
    }

    public synchronized int delete(WhereBuilder where) {
        return db.delete(table(where.type), where.clause(), where.args());
    }

    public synchronized long queryCount(QueryBuilder<?> query) {
        return DatabaseUtils.queryNumEntries(db, table(query.where.type), query.where.clause(), query.where.args());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> query(QueryBuilder<T> query) {
        Class<T> type = (Class<T>) query.where.type;
        List<T> beans = new ArrayList<>();
        try (Cursor cursor = db.query(table(type), null, query.where.clause(), query.where.args(), null, null, null, query.limit)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T bean = constructor.newInstance();
                for (Field field : columns(type)) {
                    int column = cursor.getColumnIndexOrThrow(name(field));
                    Class<?> kind = field.getType();
                    if (cursor.isNull(column)) {
                        continue;
                    } else if (kind == long.class || kind == Long.class) {
                        field.set(bean, cursor.getLong(column));
                    } else if (kind == int.class || kind == Integer.class) {
                        field.set(bean, cursor.getInt(column));
                    } else if (kind == byte[].class) {
                        field.set(bean, cursor.getBlob(column));
                    } else {
                        field.set(bean, cursor.getString(column));
                    }
                }
                beans.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return beans;
    }

    /** The table of the class, created the first time it is used */
    private String table(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
            for (Field field : columns(type)) {
                Class<?> kind = field.getType();
                sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ").append(name(field)).append(
                        kind == byte[].class ? " BLOB" : kind == String.class ? " TEXT" : " INTEGER");
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(isNumbered(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static Field key(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("no @PrimaryKey in " + type);
    }

    private static String name(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static boolean isNumbered(Field field) {
        Cascade cascade = field.getAnnotation(Cascade.class);
        return field.isAnnotationPresent(PrimaryKey.class) && cascade != null
                && cascade.cascadeType() == CascadeType.AUTO_INCREMENT;
    }
}
