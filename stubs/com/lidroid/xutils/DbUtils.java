// Stand-in for xUtils 2 (com.lidroid.xutils, not served by Maven Central): an object store on Android's SQLite.
// Tables are made from entity classes (see db.table.TableInfo for the mapping); every value is bound as a
// parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saving creates the entity's table when it is missing; updates and deletes on a missing table do
 * nothing, and queries on it give null (count gives 0). An int/long key holding 0 or null gets the
 * id SQLite assigns. With configAllowTransaction(true) each call runs in one transaction.
 */
public class DbUtils {
    /** One instance per database file. */
    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean debug = false;
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the app's private database of that name. */
    public static DbUtils create(Context context, String dbName) {
        // xUtils 2 opens a database created this way at its default version 1 and runs its upgrade
        // step. This stub leaves the file's stored version as it is.
        return open(context.getDatabasePath(dbName));
    }

    /**
     * Opens (or creates) the app's private database of that name at the given version. When the
     * file is at another, non-zero version the listener upgrades it first; a new file just takes
     * the version.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        DbUtils dbUtils = create(context, dbName);
        dbUtils.upgrade(dbVersion, dbUpgradeListener);
        return dbUtils;
    }

    /** Opens (or creates) the database file dbName in the directory dbDir. */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        return open(new File(dbDir, dbName));
    }

    private static synchronized DbUtils open(File file) {
        String path = file.getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    private synchronized void upgrade(int newVersion, DbUpgradeListener dbUpgradeListener) {
        int oldVersion = database.getVersion();
        if (oldVersion != newVersion) {
            // When no listener is given, xUtils 2 drops all tables of a database at another
            // non-zero version before setting the new version. This stub keeps the old tables and
            // their rows and only records the new version.
            if (oldVersion != 0 && dbUpgradeListener != null) {
                dbUpgradeListener.onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(TableInfo.get(entityType).getCreateTableSql());
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                "table", TableInfo.get(entityType).getTableName()));
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- saving

    /** Inserts the entity as a new row. */
    public void save(Object entity) throws DbException {
        beginTransaction();
        try {
            insert(entity, "INSERT", true);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, "INSERT", true);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Inserts the entity and puts the id SQLite gave the row into its autoincrement key.
     *
     * @return true when the new id was set on the entity
     */
    public boolean saveBindingId(Object entity) throws DbException {
        beginTransaction();
        try {
            boolean bound = saveBindingIdWithoutTransaction(entity);
            setTransactionSuccessful();
            return bound;
        } finally {
            endTransaction();
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                saveBindingIdWithoutTransaction(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * An entity whose key holds a value replaces the row with that key (or is inserted with it);
     * one whose autoincrement key is 0/null is inserted and gets its new id.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        beginTransaction();
        try {
            saveOrUpdateWithoutTransaction(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdateWithoutTransaction(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private boolean saveBindingIdWithoutTransaction(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        // The row gets a new id from SQLite, also when the entity was saved before.
        long rowId = insert(entity, "INSERT", !table.isAutoIncrement());
        // For an entity whose key is not autoincrement, the row is still inserted, but false is
        // returned. xUtils 2 returns true in that case and gives false only when the new id cannot
        // be read.
        if (!table.isAutoIncrement() || rowId == -1) {
            return false;
        }
        table.setAutoIncrementId(entity, rowId);
        return true;
    }

    private void saveOrUpdateWithoutTransaction(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        if (table.isAutoIncrement() && table.getIdValue(entity) == null) {
            saveBindingIdWithoutTransaction(entity);
        } else {
            insert(entity, "INSERT OR REPLACE", true);
        }
    }

    /** Runs "verb INTO table (...) VALUES (...)" for the entity (its key too if withId) and returns the new row id. */
    private long insert(Object entity, String verb, boolean withId) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        Map<String, Object> values = table.getColumnValues(entity, withId);
        StringBuilder sql = new StringBuilder(verb).append(" INTO \"").append(table.getTableName()).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            if (marks.length() > 0) {
                sql.append(',');
                marks.append(',');
            }
            sql.append('"').append(column).append('"');
            marks.append('?');
        }
        if (values.isEmpty()) {
            sql.setLength(sql.length() - 2);
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(") VALUES (").append(marks).append(')');
        }
        debugSql(sql.toString());
        try {
            SQLiteStatement statement = database.compileStatement(sql.toString());
            try {
                bindAll(statement, values.values().toArray());
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException | IllegalArgumentException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- updating

    /**
     * Writes the entity's columns (all, or only the named ones) to the row with its key.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        beginTransaction();
        try {
            updateWithoutTransaction(entity, updateColumnNames);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                updateWithoutTransaction(entity, updateColumnNames);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private void updateWithoutTransaction(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        TableInfo table = TableInfo.get(entity.getClass());
        Object id = idOf(table, entity);
        Map<String, Object> values = table.getColumnValues(entity, false);
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            Map<String, Object> chosen = new HashMap<String, Object>();
            for (String column : updateColumnNames) {
                if (values.containsKey(column)) {
                    chosen.put(column, values.get(column));
                }
            }
            values = chosen;
        }
        if (values.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.getTableName()).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (!args.isEmpty()) {
                sql.append(", ");
            }
            sql.append('"').append(value.getKey()).append("\" = ?");
            args.add(value.getValue());
        }
        sql.append(" WHERE \"").append(table.getIdColumnName()).append("\" = ?");
        args.add(id);
        execNonQuery(new SqlInfo(sql.toString(), args.toArray()));
    }

    // ---------------------------------------------------------------- deleting

    /** Deletes the entity's row (found by its key). */
    public void delete(Object entity) throws DbException {
        beginTransaction();
        try {
            deleteWithoutTransaction(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                deleteWithoutTransaction(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Deletes every row of the entity's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** Deletes the rows the condition matches (all rows for a null condition). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        String sql = "DELETE FROM \"" + TableInfo.get(entityType).getTableName() + "\"";
        SqlInfo where = whereSqlInfo(whereBuilder);
        execNonQuery(new SqlInfo(sql + where.getSql(), where.getBindArgs()));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        TableInfo table = TableInfo.get(entityType);
        execNonQuery(new SqlInfo("DELETE FROM \"" + table.getTableName() + "\" WHERE \"" + idColumn(table) + "\" = ?",
                TableInfo.toDbValue(idValue)));
    }

    private void deleteWithoutTransaction(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        execNonQuery(new SqlInfo("DELETE FROM \"" + table.getTableName() + "\" WHERE \"" + idColumn(table) + "\" = ?",
                idOf(table, entity)));
    }

    /** " WHERE ..." with its values, or an empty clause. */
    private static SqlInfo whereSqlInfo(WhereBuilder whereBuilder) {
        if (whereBuilder == null) {
            return new SqlInfo("");
        }
        SqlInfo where = whereBuilder.toSqlInfo();
        if (where.getSql().length() == 0) {
            return where;
        }
        return new SqlInfo(" WHERE " + where.getSql(), where.getBindArgs());
    }

    private static String idColumn(TableInfo table) throws DbException {
        if (table.getIdColumnName() == null) {
            throw new DbException(table.getEntityType().getName() + " has no id column");
        }
        return table.getIdColumnName();
    }

    private static Object idOf(TableInfo table, Object entity) throws DbException {
        idColumn(table);
        Object id = table.getIdValue(entity);
        if (id == null) {
            throw new DbException("the id of " + entity.getClass().getName() + " is not set");
        }
        return id;
    }

    // ---------------------------------------------------------------- queries

    @SuppressWarnings("unchecked")
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        TableInfo table = TableInfo.get(entityType);
        List<T> found = (List<T>) findEntities(table, new SqlInfo("SELECT * FROM \"" + table.getTableName()
                + "\" WHERE \"" + idColumn(table) + "\" = ? LIMIT 1", TableInfo.toDbValue(idValue)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first row the selector finds (the selector is limited to one row). */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        selector.limit(1);
        List<Object> found = findEntities(TableInfo.get(selector.getEntityType()), selector.toSqlInfo());
        return found.isEmpty() ? null : (T) found.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return (List<T>) findEntities(TableInfo.get(selector.getEntityType()), selector.toSqlInfo());
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        DbModel model = findDbModelFirst(selector.select("COUNT(*) AS count"));
        return model == null ? 0 : model.getLong("count");
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> models = findDbModelAll(sqlInfo);
        return models.isEmpty() ? null : models.get(0);
    }

    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return findDbModelFirst(selector.toSqlInfo());
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> models = new ArrayList<DbModel>();
        Cursor cursor = execQuery(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                models.add(DbModel.fromCursor(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return models;
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return findDbModelAll(selector.toSqlInfo());
    }

    private List<Object> findEntities(TableInfo table, SqlInfo sqlInfo) throws DbException {
        List<Object> entities = new ArrayList<Object>();
        Cursor cursor = execQuery(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                entities.add(table.newEntity(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return entities;
    }

    // ---------------------------------------------------------------- raw SQL

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.toString());
        try {
            Object[] args = sqlInfo.getBindArgs();
            for (int i = 0; i < args.length; i++) {
                args[i] = TableInfo.toDbValue(args[i]);
            }
            if (args.length == 0) {
                database.execSQL(sqlInfo.getSql());
            } else {
                database.execSQL(sqlInfo.getSql(), args);
            }
        } catch (SQLException | IllegalArgumentException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    /** The caller closes the cursor. The values are bound with their own types (not as text). */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.toString());
        final Object[] args = sqlInfo.getBindArgs();
        try {
            // xUtils 2 passes the values to rawQuery as a String array. Here each value is
            // converted by TableInfo.toDbValue and bound through bindAll, so a Long stays an
            // integer and a byte[] a blob.
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                        SQLiteQuery query) {
                    bindAll(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (SQLException | IllegalArgumentException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    private static void bindAll(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = TableInfo.toDbValue(args[i]);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    // ---------------------------------------------------------------- transactions

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            LogUtils.d(sql);
        }
    }
}
