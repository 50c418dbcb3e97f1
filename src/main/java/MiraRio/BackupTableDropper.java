package MiraRio;

/**
 * Base class of the drop-backup-table task.
 */
abstract class BackupTableDropper
{
    protected Logger2 logger;
    protected int flags;
    protected Table table;
    protected Database database;
    private boolean verbose;

    public BackupTableDropper(Database db, boolean verbose, Logger2 logger)
    {
        database = db;
        this.logger = logger;
        this.verbose = verbose;
        // Flags start at 1, so dropBackupTable does nothing until bit 2 is set.
        this.flags = 1;
    }

    public abstract void execute(final Table desired, final CursorSettings cursorSettings) throws Exception;

    public abstract void execute(final Table desired) throws Exception;

    /**
     * Failures are logged at level 2 and swallowed. On failure, flags keeps bit 2, so a later call
     * tries again; success resets flags to 1.
     */
    public void dropBackupTable(final Table primary)
    {
        if (!hasFlag(2))
        {
            return;
        }

        // The table field holds the backup table from this point on, even if the drop fails.
        table = backupTableFor(primary);

        try
        {
            // The table is dropped inside its own transaction; the previous auto-commit mode is restored afterwards.
            boolean autoCommit = database.getAutoCommit(); // Get current auto-commit mode
            try
            {
                TransactionHelper.begin(database, true, verbose, logger); // Start a transaction
                TransactionHelper.dropTable(database, table); // Delete the table
                TransactionHelper.commit(database, true, verbose, logger); // Commit it
            }
            catch(Exception ex)
            {
                // Rolls back, then rethrows so that the outer catch logs the failure.
                TransactionHelper.rollback(database, true, verbose, logger, ex); // Rollback the active transaction
                throw ex;
            }
            finally
            {
                // Runs after both commit and rollback, so the caller's auto-commit mode survives a
                // failed drop.
                TransactionHelper.setAutoCommit(database, autoCommit); // Return it back to normal
            }

            flags = 1;
        }
        catch (Exception ex)
        {
            if (logger != null)
            {
                logger.log(
                        2,
                        LogCategory.SQL.forProvider(database.getProviderName()),
                        "Unable to drop the backup table of '{0}'. Error: {1}",
                        primary.getFullName(),
                        ConfigUtil.getMessage(ex)
                );
            }
        }
    }

    public boolean hasFlag(final int flag)
    {
        // True when any bit of flag is set in flags; with the initial flags of 1, hasFlag(2) is
        // false.
        return (flag & flags) > 0;
    }

    protected static Table backupTableFor(final Table primary)
    {
        // The backup table has the same catalog and schema as the primary.
        final String backupName = primary.getName() + "_cdata_backup_table_";
        // For example, primary "orders" gives "orders_cdata_backup_table_".
        return Table.of(primary.getCatalog(), primary.getSchema(), backupName).build();
    }

}
