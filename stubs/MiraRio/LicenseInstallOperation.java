package MiraRio;

/**
 * The op coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): stand-in for the licence server,
 * which can't be had. It always refuses; no licence is ever installed or accepted.
 */
public class LicenseInstallOperation implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        throw new DataSourceException("coreInstallLicense", "No licence server can be reached: the licence can't be installed.");
    }

    @Override
    public String getDescription() {
        return "Installs a licence (always refused: no licence server can be had).";
    }
}
