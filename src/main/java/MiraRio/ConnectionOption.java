package MiraRio;

/**
 * Options of the statement engine, read from the connection properties of the same name, else from GlobalConfig.
 */
public enum ConnectionOption {
    RebuildSPIntoCall, RebuildExecIntoCall, UseStoredProcedureIdentifiers, CreateSchemaProcedures, AllowQueryPassThroughForSP
}
