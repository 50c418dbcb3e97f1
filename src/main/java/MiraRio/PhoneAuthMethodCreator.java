package MiraRio;

public class PhoneAuthMethodCreator implements ConnectorProcedure {
   public PhoneAuthMethodCreator() {
   }

   @Override
   public void execute(ConnectorContext context) throws ConnectorException {
      ConnectionSettings settings = (ConnectionSettings)context.getObject("connection");
      String environment = OAuthUtils.defaultIfEmpty(settings.get("AzureEnvironment"), "GLOBAL");
      String baseUrl = EnvironmentUrls.getGraphBaseUrl(environment) + "v1.0/";
      String userId = context.getString("UserID");
      String phoneNumber = context.getString("PhoneNumber");
      String phoneType = context.getString("PhoneType");
      String accessToken = settings.get("OAuthAccessToken");
      HttpConnection connection = new HttpConnection(context.getSession(), RequestUtils.getHttpSettings(context));
      connection.setAccept("application/json");
      connection.setContentType("application/json");
      connection.setAuthorization("Bearer " + accessToken);
      String url = baseUrl + "users/" + OAuthUtils.urlEncode(userId) + "/authentication/phoneMethods";
      JsonWriter body = new JsonWriter();
      body.put("/json/phoneNumber", phoneNumber, PropertyType.STRING);
      body.put("/json/phoneType", phoneType, PropertyType.STRING);
      connection.setUrl(url);
      HttpConnection2 request = new HttpConnection2(connection, false);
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
