/*
 * Uploads a user's photo through the Graph API. The base URL follows the connection's
 * AzureEnvironment (GLOBAL when unset), the photo bytes come from one of three inputs, and the
 * request goes out as a PUT carrying the connection's OAuthAccessToken as a bearer token. When
 * send returns, the session gets Status=Success and is committed; an exception from send skips
 * both.
 */
package MiraRio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * UpdateUserPhoto: PUT v1.0/users/{UserId}/photo/$value (me/... without UserId) with the photo from LocalFile, the ContentStream stream or Content (base64).
 */
public class UpdateUserPhotoProcedure implements Command {
    @Override
    public void execute(DatabaseSession session) throws DataSourceException {
        Connection2 conn = (Connection2) session.getObject("connection");
        String environment = ConfigUtil.defaultIfEmpty(conn.getProperty("AzureEnvironment"), "GLOBAL");
        String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";

        String userId = session.getProperty("UserId");
        String content = session.getProperty("Content");
        String localFile = session.getProperty("LocalFile");
        InputStream contentStream = (InputStream) session.getObject("stream:ContentStream");
        String token = conn.getProperty("OAuthAccessToken");

        byte[] photo;
        try {
            // The inputs are tried in a fixed order: LocalFile first, then ContentStream, then
            // base64 Content. Only LocalFile needs the diskio permission.
            if (!ConfigUtil.isNullOrEmpty(localFile)) {
                conn.requirePermission("diskio", "UpdateUserPhoto");
                photo = Files.readAllBytes(Paths.get(localFile));
            } else if (contentStream != null) {
                photo = contentStream.readAllBytes();
            } else if (!ConfigUtil.isNullOrEmpty(content)) {
                // Malformed base64 makes the decoder throw IllegalArgumentException, which the
                // IOException handler below does not catch.
                photo = Base64.getDecoder().decode(content);
            } else {
                throw ErrorFactory.create("One of {0}, {1} or {2} is required.", "Content", "LocalFile", "ContentStream");
            }
        } catch (IOException ex) {
            throw new DataSourceException("file", ConfigUtil.getMessage(ex), ex);
        }

        HttpRequest request = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));
        request.setContentType("image/jpeg");
        request.setAccept("application/json");
        request.setAuthorization("Bearer " + token);
        // Without UserId the URL is .../v1.0/me/photo/$value; with UserId u1 it is
        // .../v1.0/users/u1/photo/$value, and the id is URL-encoded.
        request.setUrl((ConfigUtil.isNullOrEmpty(userId) ? baseUrl + "me" : baseUrl + "users/" + ConfigUtil.urlEncode(userId)) + "/photo/$value");

        HttpClient client = new HttpClient(request, false);
        client.setBody(photo);
        try {
            client.send("PUT");
        } finally {
            client.close();
        }

        session.putString("Status", "Success");
        session.commit();
    }

    @Override
    public String getDescription() {
        return "";
    }
}
