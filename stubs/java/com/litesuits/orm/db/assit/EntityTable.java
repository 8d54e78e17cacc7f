// Part of the LiteOrm stand-in: how a class maps to a table. Table name from @Table (else the simple
// class name); every non-static, non-transient, non-@Ignore field of the class and its superclasses
// is a column named by @Column (else the field name). int/long/boolean and Date are stored as
// INTEGER (boolean 1/0, Date in millis), double/float as REAL, String as TEXT, any other object as
// TEXT in fastjson form.
package com.litesuits.orm.db.assit;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EntityTable {
    private static final Map<Class<?>, EntityTable> sCache = new HashMap<>();

    private final Class<?> claxx;
    public final String name;
    /** Column name -> field, superclass columns first. */
    private final Map<String, Field> columns;
    /** Null when the class has no @PrimaryKey field. */
    public final String primaryKey;

    private EntityTable(Class<?> claxx) {
        this.claxx = claxx;
        Table table = claxx.getAnnotation(Table.class);
        this.name = table != null ? table.value() : claxx.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Map<String, Field> map = new LinkedHashMap<>();
        String pk = null;
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                String columnName = column != null ? column.value() : field.getName();
                field.setAccessible(true);
                map.put(columnName, field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    pk = columnName;
                }
            }
        }
        this.columns = map;
        this.primaryKey = pk;
    }

    public static EntityTable get(Class<?> claxx) {
        synchronized (sCache) {
            EntityTable table = sCache.get(claxx);
            if (table == null) {
                table = new EntityTable(claxx);
                sCache.put(claxx, table);
            }
            return table;
        }
    }

    public String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
            // The AssignType given to @PrimaryKey is ignored in this stub: the key is a plain
            // PRIMARY KEY, and save never writes a generated id back into the field. LiteOrm
            // instead treats an AUTO_INCREMENT key as generated and fills it in on save.
            if (entry.getKey().equals(primaryKey)) {
                sb.append(" PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    public Object getPrimaryKeyValue(Object entity) {
        try {
            return columns.get(primaryKey).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                putValue(values, entry.getKey(), entry.getValue().get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else {
            values.put(column, JSON.toJSONString(value));
        }
    }

    /**
     * Makes an instance from the cursor's current row; columns the cursor lacks keep their defaults.
     */
    public Object fromCursor(Cursor cursor) throws Exception {
        Constructor<?> constructor = claxx.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index < 0) {
                continue;
            }
            Field field = entry.getValue();
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
                continue;
            }
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == int.class) {
                value = cursor.getInt(index);
            } else if (type == long.class) {
                value = cursor.getLong(index);
            } else if (type == boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class) {
                value = cursor.getFloat(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else {
                value = JSON.parseObject(cursor.getString(index), field.getGenericType());
            }
            field.set(entity, value);
        }
        return entity;
    }

    /**
     * A value as a selection argument: booleans as 1/0, dates in millis, the rest as text.
     */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
