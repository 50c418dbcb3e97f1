/*
 * Checks JSON paths written by JsonBuilder and read by JsonResultParser, and Graph access through
 * AzureEnvironments and HttpClient. AzureEnvironments resolves the base URL from an environment
 * name or the azuread.graphurl property. HttpClient turns error statuses from GraphStandIn into
 * DataSourceException carrying the service's code and message.
 */
package MiraRio;

import static org.junit.Assert.*;

import org.junit.Test;

public class GraphAccessTest {
    @Test
    public void jsonPathsBuildAndRead() throws Exception {
        JsonBuilder b = new JsonBuilder();
        // The path root /json is the document itself, and a STRING value has its quote escaped.
        // Writing [1] into a new array fills [0] with null, and an OBJECT value is parsed and
        // written back compactly.
        b.put("/json/@odata.id", "https://x/v1.0/users/a\"b", PropertyType.STRING);
        b.put("/json/addLicenses", "[]", PropertyType.ARRAY);
        b.put("/json/addLicenses[0]/disabledPlans[1]", "p2", PropertyType.STRING);
        b.put("/json/addLicenses[0]/skuId", "s1", PropertyType.STRING);
        b.put("/json/scheduleInfo", "{\"expiration\": {\"type\": \"noExpiration\"}, \"n\": 2}", PropertyType.OBJECT);
        String json = b.toString();
        assertEquals("{\"@odata.id\":\"https://x/v1.0/users/a\\\"b\",\"addLicenses\":[{\"disabledPlans\":[null,\"p2\"],\"skuId\":\"s1\"}],"
                + "\"scheduleInfo\":{\"expiration\":{\"type\":\"noExpiration\"},\"n\":2}}", json);
        assertEquals("p2", JsonResultParser.getValue(json, "/json/addLicenses[0]/disabledPlans[1]"));
        assertEquals("{\"type\":\"noExpiration\"}", JsonResultParser.getValue(json, "/json/scheduleInfo/expiration"));
        // A path through a missing member reads as null, and malformed OBJECT text throws
        // DataSourceException.
        assertNull(JsonResultParser.getValue(json, "/json/missing/x"));
        try {
            b.put("/json/bad", "{\"a\":", PropertyType.OBJECT);
            fail("malformed JSON is refused");
        } catch (DataSourceException expected) {
        }
    }

    @Test
    public void graphRootComesFromThePropertyAndErrorsCarryTheServicesMessage() throws Exception {
        // A named environment maps to a fixed URL, and an unknown name throws.
        assertEquals("https://graph.microsoft.com/", AzureEnvironments.getGraphBaseUrl("GLOBAL"));
        try {
            AzureEnvironments.getGraphBaseUrl("MARS");
            fail("unknown environment");
        } catch (DataSourceException expected) {
        }
        String url = GraphStandIn.start(0);
        // With the property set, a null environment resolves to it. The finally block clears the
        // property and stops the server so other tests see the default.
        System.setProperty("azuread.graphurl", url);
        try {
            assertEquals(url, AzureEnvironments.getGraphBaseUrl(null));
            // A bad token gives 401 with the service's error code prefixed to its text; a valid
            // token on an unknown group gives 404.
            for (String token : new String[] {"wrong", GraphStandIn.adminToken}) {
                HttpRequest request = new HttpRequest(null, null);
                request.setAuthorization("Bearer " + token);
                request.setUrl(url + "v1.0/groups/nope/owners");
                try {
                    new HttpClient(request).send();
                    fail("error status");
                } catch (DataSourceException ex) {
                    assertEquals(token.equals("wrong") ? "401" : "404", ex.getCode());
                    assertTrue(ex.getMessage(), ex.getMessage().startsWith(token.equals("wrong") ? "InvalidAuthenticationToken: Access token validation failure" : "Request_ResourceNotFound: Resource 'nope' does not exist"));
                }
            }
        } finally {
            System.clearProperty("azuread.graphurl");
            GraphStandIn.stop();
        }
    }
}
