/*
 * Registers a phone authentication method for a user through Microsoft Graph. It reads UserID,
 * PhoneNumber and PhoneType from the session and POSTs phoneNumber and phoneType as JSON to
 * users/{UserID}/authentication/phoneMethods under the environment's Graph base URL (GLOBAL when
 * unset). The connection's OAuth access token is sent as a bearer token.
 */
package MiraRio;

public class PhoneAuthMethodCreator implements Command {
   public PhoneAuthMethodCreator() {
   }

   @Override
   public void execute(DatabaseSession context) throws DataSourceException {
      Connection2 connection = (Connection2)context.getObject("connection");
      String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
      String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";
      String userId = context.getProperty("UserID");
      String phoneNumber = context.getProperty("PhoneNumber");
      String phoneType = context.getProperty("PhoneType");
      String accessToken = connection.getProperty("OAuthAccessToken");
      HttpRequest request = new HttpRequest(context.getRoot(), RequestUtils.getLogger(context));
      request.setAccept("application/json");
      request.setContentType("application/json");
      request.setAuthorization("Bearer " + accessToken);
      String url = baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/authentication/phoneMethods";
      JsonBuilder body = new JsonBuilder();
      body.put("/json/phoneNumber", phoneNumber, PropertyType.STRING);
      body.put("/json/phoneType", phoneType, PropertyType.STRING);
      request.setUrl(url);
      HttpClient client = new HttpClient(request, false);
      client.setBody(body.toString());

      try {
         client.send("POST");
      } finally {
         client.close();
      }

      // This is reached only when send returns normally, so a failed POST closes the client and
      // writes no Success row.
      context.putString("Success", "True");
      context.commit();
   }

   @Override
   public String getDescription() {
      return "";
   }
}
