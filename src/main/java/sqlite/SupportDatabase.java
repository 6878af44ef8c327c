/*
 * Declares a closeable database handle that groups transaction control, direct and argument-bound
 * SQL execution, compiled statements and cursor queries over SqlQuery objects, plus read-only
 * facts such as its path and open state.
 */
package sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    SqlStatement compileStatement(String sql);

    Cursor query(SqlQuery query);

    Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

    /**
     * Runs the provided SQL and returns a cursor over the result set.
     */
    Cursor rawQuery(String sql);

    String getPath();

    boolean isWriteAheadLoggingEnabled();

    List getAttachedDbs();

    boolean isOpen();
}
