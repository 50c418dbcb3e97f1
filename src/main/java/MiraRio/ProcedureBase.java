package MiraRio;

/**
 * Base of an op that runs a procedure class: initialize keeps the session's input row as the procedure's options.
 */
public abstract class ProcedureBase {
    protected ResponseRow procedureOptions;

    public void initialize(DatabaseSession session) throws DataSourceException {
        procedureOptions = session.getRoot();
    }
}
