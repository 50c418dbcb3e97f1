/*
 * Sends a list of directory object Ids to Graph's checkMemberObjects for the user UserId, or for
 * the signed-in user when UserId is empty. It returns the Ids Graph reports back as one
 * comma-separated Value next to Success=True. Ids is required and fails before any request when
 * empty.
 */
package MiraRio;

import java.util.List;

/**
 * CheckMemberObjectsForUser: POST v1.0/users/{UserId}/checkMemberObjects (me/... without UserId); Value lists the Ids the user is a member of.
 */
public class CheckMemberObjectsForUserProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String userId = session.getProperty("UserId");
        String ids = session.getProperty("Ids");
        String token = conn.getProperty("OAuthAccessToken");

        if (ConfigUtil.isNullOrEmpty(ids)) {
            throw ErrorFactory.create("Column {0} is required", "Ids");
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        // UserId is URL-encoded as a path segment; an empty UserId targets "me" instead of
        // users/{id}.
        request.setUrl((ConfigUtil.isNullOrEmpty(userId) ? baseUrl + "me" : baseUrl + "users/" + ConfigUtil.urlEncode(userId)) + "/checkMemberObjects");

        JsonBuilder body = new JsonBuilder();
        // ids is declared as an empty array first, then filled by index. Ids is split at commas
        // and each part trimmed, with empty parts kept: "a, b" gives ids[0]="a", ids[1]="b", and
        // "a,,b" puts "" at ids[1].
        body.put("/json/ids", "[]", PropertyType.ARRAY);
        int i = 0;
        for (String id : ConfigUtil.split(ids, true, ",")) {
            body.put("/json/ids[" + i++ + "]", id, PropertyType.STRING);
        }

        HttpClient client = new HttpClient(request, false);
        client.setBody(body.toString());
        String response;
        try {
            // readText returns the response body as text; closing the client in finally releases
            // it even when the request fails.
            response = new HttpExecutor().readText(client, "POST");
        } finally {
            client.close();
        }

        StringBuilder value = new StringBuilder();
        // Joins the /json/value array with commas, putting no comma before the first item:
        // ["x","y"] gives "x,y", and an empty array gives Value "".
        for (Object id : (List<?>) JsonResultParser.find(JsonResultParser.read(response), "/json/value")) {
            value.append(value.length() == 0 ? "" : ",").append(id);
        }
        session.putString("Success", "True");
        session.putString("Value", value.toString());
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
