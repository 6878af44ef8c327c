/*
 * Splits a query into its SQL text and a step that binds its arguments.
 */
package sqlite;

/**
 * A query's SQL text and the arguments it binds to a compiled program.
 */
public interface SqlQuery {

    String getSql();

    void bindTo(SqlProgram program);
}
