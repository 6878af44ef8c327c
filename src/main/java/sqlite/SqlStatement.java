/*
 * Adds insert and update/delete execution to a bindable SQL program.
 */
package sqlite;

public interface SqlStatement extends SqlProgram {

    long executeInsert();

    int executeUpdateDelete();
}
