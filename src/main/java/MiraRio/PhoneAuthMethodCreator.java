package MiraRio;

public class PhoneAuthMethodCreator implements Command {
   public PhoneAuthMethodCreator() {
   }

   @Override
   public void execute(DatabaseSession context) throws DataSourceException {
      Connection2 settings = (Connection2)context.getObject("connection");
      String environment = ConfigUtil.defaultIfEmpty(settings.getProperty("AzureEnvironment"), "GLOBAL");
      String baseUrl = AzureEnvironments.getGraphBaseUrl(environment) + "v1.0/";
      String userId = context.getProperty("UserID");
      String phoneNumber = context.getProperty("PhoneNumber");
      String phoneType = context.getProperty("PhoneType");
      String accessToken = settings.getProperty("OAuthAccessToken");
      HttpRequest connection = new HttpRequest(context.getRoot(), RequestUtils.getConnectionOptions(context));
      connection.setAccept("application/json");
      connection.setContentType("application/json");
      connection.setAuthorization("Bearer " + accessToken);
      String url = baseUrl + "users/" + ConfigUtil.urlEncode(userId) + "/authentication/phoneMethods";
      JsonBuilder body = new JsonBuilder();
      body.put("/json/phoneNumber", phoneNumber, PropertyType.STRING);
      body.put("/json/phoneType", phoneType, PropertyType.STRING);
      connection.setUrl(url);
      HttpClient request = new HttpClient(connection, false);
      request.setBody(body.toString());

      try {
         request.send("POST");
      } finally {
         request.close();
      }

      context.putString("Success", "True");
      context.commit();
   }

   @Override
   public String getDescription() {
      return "";
   }
}
