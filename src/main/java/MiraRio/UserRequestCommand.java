package MiraRio;

/**
 * GETs one user (the input's url, urlType and httpmethod, or its directurl) and pushes it as a row; a user that does
 * not exist gives "User not found".
 */
public class UserRequestCommand implements Command {
    public void execute(DatabaseSession session) throws DataSourceException {
        ODataConnector odata = new ODataConnector(session);
        odata.setVersion(session.getProperty("odataversion"));
        odata.setFormat(session.getProperty("format"));
        try {
            odata.execute(session.getProperty("url"), session.getProperty("urlType"), session.getProperty("httpmethod"));
        } catch (DataSourceException e) {
            throw ExceptionUtils.isNotFound(e) ? ErrorFactory.create("User not found: {0}", ConfigUtil.getMessage(e)) : e;
        }
    }

    public String getDescription() {
        return "Gets a user.";
    }
}
