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
	public void retrieveUserPhoto(DatabaseSession session) throws ConnectorException
	{
		Connection2 connection = (Connection2) session.getObject("connection");
		String azureEnvironment = OAuthUtils.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String rootUrl = AzureEnvironments.getGraphUrl(azureEnvironment) + "v1.0/";
		
		OutputStream outStream = (OutputStream)session.getObject("stream:FileStream");
		String fileLocation = session.getInput("FileLocation");
		String userId = session.getInput("UserId");		
		String photoSize = session.getInput("PhotoSize");
		
		String accessToken = connection.getProperty("OAuthAccessToken");
		
		boolean isBase64 = OAuthUtils.equalsIgnoreCase("BASE64", session.getInput("encoding"));
		// 0: write to file, 1: write to stream, 2: return as value
		int ioType;
		if (!OAuthUtils.isEmpty(fileLocation)) {
			connection.requirePermission("diskio", "RetrieveUserPhoto");
			ioType = 0;
		} else if (outStream != null) {
			ioType = 1;
		} else {
			ioType = 2;
		}
		
		HttpRequest req = new HttpRequest(session.getRequestContext(), SettingsParser.fromSession(session));		
		req.setAccept("image/jpg");
		req.setAuthorization("Bearer " + accessToken);
								
        String url;
        if (OAuthUtils.isEmpty(userId))
        {
            if (OAuthUtils.isEmpty(photoSize)) {
                url = rootUrl + "me/photo/$value";
            } else {
                url = rootUrl + "me/photos/" + OAuthUtils.urlEncode(photoSize) + "/$value";
            }
        }
        else if (OAuthUtils.isEmpty(photoSize)) {
            url = rootUrl + "users/" + OAuthUtils.urlEncode(userId) + "/photo/$value";
        } else {
            url = rootUrl + "users/" + OAuthUtils.urlEncode(userId) + "/photos/" + OAuthUtils.urlEncode(photoSize) + "/$value";
        }
        
        req.setUrl(url);     
        
        if (ioType == 1) {
        	req.setOutputStream(outStream);
        }   
     
        
        ByteResponseHandler httpResult = new ByteResponseHandler();
        HttpClient client = new HttpClient(req);
		client.setHandler(httpResult);
		client.send();
		
		if (ioType == 0 || ioType == 2) {
			byte[] data = httpResult.getBytes();
			
	        if (ioType == 0)
	        	FileSaver.save(session, data, fileLocation, 2);
	        else
	        	session.setOutput("FileData", isBase64 ? OAuthUtils.base64Encode(OAuthUtils.bytesToString(data)) : OAuthUtils.bytesToString(data));
		}
		session.setOutput("Status", "Success");
		session.emitRow();
	}
}
