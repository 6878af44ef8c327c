/*
 * Declares closeable SQL programs whose parameters are bound by index, one method per value type.
 */
package sqlite;

import java.io.Closeable;

public interface SqlProgram extends Closeable {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindBlob(int index, byte[] value);

    void bindString(int index, String value);
}
