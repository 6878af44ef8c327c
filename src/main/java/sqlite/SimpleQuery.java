/*
 * Holds an SQL string and an optional argument array, and binds the arguments to an SqlProgram by
 * Java type when bindTo is called. bindAll walks the array in order and maps each value to one of
 * the program's five bind methods; a null array binds nothing.
 */
package sqlite;

/**
 * A query with optional arguments to bind.
 */
public final class SimpleQuery implements SqlQuery {
    private final String sql;
    private final Object[] bindArgs;

    /**
     * @param sql the sql string with placeholders to bind the arguments to.
     * @param bindArgs the arguments to bind. Currently, allowed value types are: <code>null</code>, <code>byte[]</code>,
     *                 <code>float</code>, <code>double</code>, <code>long</code>,
     *                 <code>int</code>, <code>short</code>, <code>byte</code>, string, and boolean
     */
    public SimpleQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public SimpleQuery(String sql) {
        this(sql, null);
    }

    private static void bindArg(SqlProgram program, int index, Object bindArg) {
        if (bindArg == null) {
            program.bindNull(index);
        } else if (bindArg instanceof byte[]) {
            program.bindBlob(index, (byte[]) bindArg);
        } else if (bindArg instanceof Float) {
            // Float widens to double, so 0.1f binds as 0.10000000149011612 rather than 0.1.
            program.bindDouble(index, (Float) bindArg);
        } else if (bindArg instanceof Double) {
            program.bindDouble(index, (Double) bindArg);
        } else if (bindArg instanceof Long) {
            program.bindLong(index, (Long) bindArg);
        } else if (bindArg instanceof Integer) {
            // Integer, Short and Byte all widen to long, so every integral type shares the one
            // long binding.
            program.bindLong(index, (Integer) bindArg);
        } else if (bindArg instanceof Short) {
            program.bindLong(index, (Short) bindArg);
        } else if (bindArg instanceof Byte) {
            program.bindLong(index, (Byte) bindArg);
        } else if (bindArg instanceof String) {
            program.bindString(index, (String) bindArg);
        } else if (bindArg instanceof Boolean) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            program.bindLong(index, (Boolean) bindArg ? 1L : 0L);
        } else {
            // Any other type, such as a Character or BigDecimal, throws here, after the earlier
            // arguments in the array have already been bound.
            throw new IllegalArgumentException("Cannot bind " + bindArg + " at index " + index
                                                       + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(SqlProgram program, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        final int count = bindArgs.length;
        for (int i = 0; i < count; i++) {
            final Object arg = bindArgs[i];
            // SQLite parameter indexes start at 1, so array element 0 binds to index 1 and element
            // 2 to index 3.
            bindArg(program, i + 1, arg);
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram program) {
        bindAll(program, bindArgs);
    }
}
