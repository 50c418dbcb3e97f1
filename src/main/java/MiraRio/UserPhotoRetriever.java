/*
 * Downloads a user's profile photo from the Graph API of the connection's configured Azure
 * environment, which defaults to GLOBAL. The user id and photo size choose one of four URLs. The
 * bytes go to a file, which needs diskio permission, to a caller-supplied stream, or into FileData
 * as base64 or string text. Status is then set to Success and the session is committed.
 */
package MiraRio;

import java.io.OutputStream;

public class UserPhotoRetriever implements Command
{
	public String description = "";
	
	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public void execute(DatabaseSession session) throws DataSourceException
	{
		Connection2 connection = (Connection2) session.getObject("connection");
		String azureEnvironment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String rootUrl = AzureEnvironments.getGraphBaseUrl(azureEnvironment) + "v1.0/";
		
		OutputStream outStream = (OutputStream)session.getObject("stream:FileStream");
		String fileLocation = session.getProperty("FileLocation");
		String userId = session.getProperty("UserId");		
		String photoSize = session.getProperty("PhotoSize");
		
		String accessToken = connection.getProperty("OAuthAccessToken");
		
		// Compared ignoring case; this only affects the FileData case.
		boolean isBase64 = ConfigUtil.equalsIgnoreCase("BASE64", session.getProperty("encoding"));
		// 0: write to file, 1: write to stream, 2: return as value
		int ioType;
		// A file location takes precedence over a supplied stream, and the permission check runs
		// before any request is sent.
		if (!ConfigUtil.isNullOrEmpty(fileLocation)) {
			connection.requirePermission("diskio", "RetrieveUserPhoto");
			ioType = 0;
		} else if (outStream != null) {
			ioType = 1;
		} else {
			ioType = 2;
		}
		
		HttpRequest req = new HttpRequest(session.getRoot(), RequestUtils.getLogger(session));		
		req.setAccept("image/jpg");
		req.setAuthorization("Bearer " + accessToken);
								
        String url;
        // Ids and sizes are URL-encoded; for example, no user id and size "48x48" give rootUrl +
        // "me/photos/48x48/$value".
        if (ConfigUtil.isNullOrEmpty(userId))
        {
            if (ConfigUtil.isNullOrEmpty(photoSize)) {
                url = rootUrl + "me/photo/$value";
            } else {
                url = rootUrl + "me/photos/" + ConfigUtil.urlEncode(photoSize) + "/$value";
            }
        }
        else if (ConfigUtil.isNullOrEmpty(photoSize)) {
            url = rootUrl + "users/" + ConfigUtil.urlEncode(userId) + "/photo/$value";
        } else {
            url = rootUrl + "users/" + ConfigUtil.urlEncode(userId) + "/photos/" + ConfigUtil.urlEncode(photoSize) + "/$value";
        }
        
        req.setUrl(url);     
        
        if (ioType == 1) {
        	// In stream mode the response goes to the supplied stream, and the handler's bytes are
        	// not read afterwards.
        	req.setOutputStream(outStream);
        }   
     
        
        ByteResponseHandler httpResult = new ByteResponseHandler();
        HttpClient client = new HttpClient(req);
		client.setResponseHandler(httpResult);
		client.send();
		
		// Only the file and value modes read the buffered response bytes.
		if (ioType == 0 || ioType == 2) {
			byte[] data = httpResult.getBytes();
			
	        if (ioType == 0)
	        	FileSaver.save(session, data, fileLocation, 2);
	        else
	        	session.putString("FileData", isBase64 ? ConfigUtil.base64Encode(data) : ConfigUtil.bytesToString(data));
		}
		// Reached only if the send did not throw; Success is written in every output mode before
		// the commit.
		session.putString("Status", "Success");
		session.commit();
	}
}
