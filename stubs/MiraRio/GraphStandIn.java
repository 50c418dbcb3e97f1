package MiraRio;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Microsoft Graph (not part of the driver; built with it from stubs/): a small HTTP server on 127.0.0.1
 * that keeps a directory in memory (users, groups with owners and members, managers, devices with registered owners and users,
 * directory roles and their members, administrative units and their members, contacts, domains, service principals and
 * app role assignments, authentication methods, per-user MFA, role definitions, assignments and eligibility, audit and
 * sign-in logs, risk data, subscriptions, profile card properties, photos, passwords, invitations), seeded from
 * stubs/graph-seed.json. It serves the /v1.0 endpoints (and the /beta MFA one) that the driver's procedures call, makes
 * the real change on its data, and answers with Graph-shaped JSON and errors ({"error":{"code","message"}}; 401 for a
 * token it did not issue, 404 Request_ResourceNotFound for unknown ids, 400 for an unknown path).
 * Fields whose names start with "_" are its own bookkeeping and are never served as properties: a user's "_manager",
 * "_password", "_photo", "_requirements" (MFA) and "_phoneMethods", "_emailMethods", ... (one list per kind of
 * authentication method), a group's or role's or administrative unit's "_owners"/"_members", a device's
 * "_registeredOwners"/"_registeredUsers" (ids of directory objects), a risky user's "_history".
 * For SELECT queries it serves the OData reads: GET /v1.0/$metadata (the CSDL of stubs/graph-metadata.xml, beside the
 * seed file; no token needed) and the collections: users, groups, devices, domains, applications, organization,
 * directory/onPremisesSynchronization; the plain ones of COLLECTIONS (directoryRoleTemplates, contracts, contacts,
 * directoryRoles, subscribedSkus, admin/people/profileCardProperties, roleManagement/directory/roleDefinitions,
 * roleAssignments and roleEligibilitySchedules, directory/administrativeUnits, deviceLocalCredentials and subscriptions,
 * auditLogs/directoryAudits and signIns, identityProtection/riskDetections, riskyUsers, servicePrincipalRiskDetections
 * and riskyServicePrincipals; their paths in any case); the lists of directory objects, each item with its
 * "@odata.type": groups|directoryRoles|directory/administrativeUnits/{id}/members (and /owners),
 * devices/{id}/registeredOwners and registeredUsers, users/{id}/memberOf (the groups, roles and units holding the user
 * in _members; also me/memberOf), users/{id}/directReports (the users whose _manager is id); and
 * users|groups/{id}/appRoleAssignments (those with that principalId), users/{id}/authentication/{kind}Methods and
 * identityProtection/riskyUsers/{id}/history. OData keys in the path (devices('d1')/...) are read as devices/d1/....
 * Each collection is also served as .../$count (text/plain). They take $filter (eq ne lt le gt ge, startswith, and, or,
 * not, parentheses; 400 "Invalid filter clause: ..." otherwise), $select, $orderby, $top, $count=true, $expand=manager
 * (users) and $skiptoken, worked out on the data; pages hold min($top, PAGE) rows, with an @odata.nextLink while rows
 * remain; $count needs the header ConsistencyLevel: eventual. Single objects (with @odata.context, honouring $select):
 * an item of a plain collection by id (e.g. directory/deviceLocalCredentials/{id}, whose credentials, as in Graph, are
 * served only when $select names them) and users/{id}/manager (404 when the user has none); an unknown parent id in a
 * path gives 404. Writes: POST users|groups|devices|applications|domains creates the object (a new id; a domain's id is
 * the body's) and answers 201 with it, PATCH .../{id} changes the given properties, DELETE .../{id} removes it (a user
 * or group into directory/deletedItems/microsoft.graph.user|group, read like a collection); id, createdDateTime and
 * deletedDateTime are read only (400). Every request is logged in requests ("METHOD path?query").
 * It is also the login server (/{tenant}/oauth2/v2.0/authorize and /token): authorize redirects to redirect_uri with
 * a code (for the seeded admin, the signed-in user) bound to the client, redirect URI and PKCE challenge; token issues
 * tokens that the Graph endpoints accept, for the grants authorization_code (checking the code_verifier),
 * client_credentials (a seeded application with a _secret, scope .../.default), refresh_token and password, with
 * OAuth errors as {"error","error_description"} (HTTP 400). The seeded applications are its registered clients.
 * Tests: GraphStandIn.start(0) returns the base URL (set it as -Dazuread.graphurl and -Dazuread.loginurl);
 * adminToken is the token of the seeded admin. Command line: java MiraRio.GraphStandIn [port] [seed file]; it prints the URL and the token.
 */
public class GraphStandIn {
    public static Map<String, Map<String, Map<String, Object>>> db;
    public static final Map<String, String> tokens = new HashMap<String, String>();
    public static String adminToken;
    /** Every request as "METHOD path?query" (raw, as received); cleared by start(). */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Rows per page of a collection read (a $top below it makes pages smaller). */
    static final int PAGE = 4;
    private static String metadata;
    private static HttpServer server;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String PASSWORD_METHOD = "28c10230-6103-485e-b985-444c60001490";
    private static final Map<String, String> PHONE_IDS = Map.of("mobile", "3179e48a-750b-4051-897c-87b9720928f7",
            "alternateMobile", "b6332ec1-7057-4abe-9331-3d72feddfe41", "office", "e37fc753-ff3b-4958-9484-eaa9425c82bc");

    static class GraphError extends Exception {
        final int status;
        final String code;

        GraphError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    record Req(Matcher m, Map<String, Object> body, byte[] raw, String query, HttpExchange x) {
        String g(int i) {
            return m.group(i);
        }
    }

    interface Action {
        Object run(Req r) throws GraphError;
    }

    record Route(String method, Pattern pattern, int status, Action action) {
    }

    /** A reply that is not JSON. */
    record Text(String type, String text) {
    }

    private static final List<Route> routes = new ArrayList<Route>();
    /** The kinds of directory object (collections), in the order object(id) looks an id up. */
    static final List<String> KINDS = List.of("users", "groups", "servicePrincipals", "directoryRoles", "devices", "contacts", "administrativeUnits");
    /** The plain collections read with the query options: path (matched in any case, as Graph does) -> the seed list holding them. */
    static final Map<String, String> COLLECTIONS = new LinkedHashMap<String, String>();
    /** Each user's authentication methods of a kind are the list "_" + kind (e.g. "_phoneMethods") on the user. */
    static final String METHODS = "((?:phone|password|email|fido2|microsoftAuthenticator|platformCredential|softwareOath|temporaryAccessPass|windowsHelloForBusiness)Methods)";
    /** Properties served only when $select names them (Graph's deviceLocalCredentialInfo credentials). */
    static final Set<String> ON_REQUEST = Set.of("credentials");

    private static void on(String method, String path, int status, Action action) {
        String prefix = path.startsWith("beta/") ? "/" : "/v1\\.0/";
        routes.add(new Route(method, Pattern.compile(prefix + path.replace("$", "\\$")), status, action));
    }

    static {
        for (String path : List.of("directoryRoleTemplates", "contracts", "contacts", "directoryRoles", "subscribedSkus", "admin/people/profileCardProperties",
                "roleManagement/directory/roleDefinitions", "roleManagement/directory/roleAssignments", "roleManagement/directory/roleEligibilitySchedules",
                "directory/administrativeUnits", "directory/deviceLocalCredentials", "directory/subscriptions", "auditLogs/directoryAudits", "auditLogs/signIns",
                "identityProtection/riskDetections", "identityProtection/riskyUsers", "identityProtection/servicePrincipalRiskDetections",
                "identityProtection/riskyServicePrincipals")) {
            COLLECTIONS.put(path, path.equals("directory/subscriptions") ? "companySubscriptions" : path.substring(path.lastIndexOf('/') + 1));
        }
        String id = "([^/]+)";
        String plain = "(?i:(" + String.join("|", COLLECTIONS.keySet()) + "))";
        // OData reads (before the routes below that would take $count for an id)
        on("GET", "$metadata", 200, r -> new Text("application/xml", metadata));
        on("GET", "(users|groups|devices|domains|applications|organization|directory/onPremisesSynchronization)(/$count)?", 200,
                r -> read(r, r.g(1), coll(r.g(1).replace("directory/", "")).values(), false, r.g(2) != null));
        on("GET", plain + "(/$count)?", 200, r -> read(r, key(COLLECTIONS, r.g(1)), coll(COLLECTIONS.get(key(COLLECTIONS, r.g(1)))).values(), false, r.g(2) != null));
        on("GET", plain + "/" + id, 200, r -> single(r, key(COLLECTIONS, r.g(1)), get(COLLECTIONS.get(key(COLLECTIONS, r.g(1))), r.g(2)), false));
        // directory objects in lists (each with its @odata.type): members, owners, registered owners and users, memberOf, direct reports
        on("GET", "(groups|directoryRoles|directory/administrativeUnits)/" + id + "/(owners|members)(/$count)?", 200,
                r -> read(r, "directoryObjects", objects(list(get(r.g(1).replace("directory/", ""), r.g(2)), "_" + r.g(3))), true, r.g(4) != null));
        on("GET", "devices/" + id + "/(registeredOwners|registeredUsers)(/$count)?", 200,
                r -> read(r, "directoryObjects", objects(list(get("devices", r.g(1)), "_" + r.g(2))), true, r.g(3) != null));
        on("GET", "users/" + id + "/memberOf(/$count)?", 200, r -> {
            get("users", r.g(1));
            List<Map<String, Object>> holders = new ArrayList<Map<String, Object>>();
            for (String kind : List.of("groups", "directoryRoles", "administrativeUnits")) {
                coll(kind).values().stream().filter(h -> list(h, "_members").contains(r.g(1))).forEach(holders::add);
            }
            return read(r, "directoryObjects", holders, true, r.g(2) != null);
        });
        on("GET", "users/" + id + "/directReports(/$count)?", 200, r -> {
            get("users", r.g(1));
            return read(r, "directoryObjects", coll("users").values().stream().filter(u -> r.g(1).equals(u.get("_manager"))).toList(), true, r.g(2) != null);
        });
        on("GET", "users/" + id + "/manager", 200, r -> {
            Object manager = get("users", r.g(1)).get("_manager");
            if (manager == null) {
                throw notFound("manager");
            }
            return single(r, "directoryObjects", object((String) manager), true);
        });
        // other lists held by an object: app role assignments (by principalId), authentication methods, risky user history
        on("GET", "(users|groups)/" + id + "/appRoleAssignments(/$count)?", 200, r -> {
            get(r.g(1), r.g(2));
            return read(r, r.g(1) + "('" + r.g(2) + "')/appRoleAssignments",
                    coll("appRoleAssignments").values().stream().filter(a -> r.g(2).equals(a.get("principalId"))).toList(), false, r.g(3) != null);
        });
        on("GET", "users/" + id + "/authentication/" + METHODS + "(/$count)?", 200,
                r -> read(r, "users('" + r.g(1) + "')/authentication/" + r.g(2), entries(get("users", r.g(1)), "_" + r.g(2)), false, r.g(3) != null));
        on("GET", "identityProtection/riskyUsers/" + id + "/history(/$count)?", 200,
                r -> read(r, "identityProtection/riskyUsers('" + r.g(1) + "')/history", entries(get("riskyUsers", r.g(1)), "_history"), false, r.g(2) != null));
        // group and directory role owners and members
        on("POST", "(groups|directoryRoles)/" + id + "/(owners|members)/$ref", 204, r -> {
            List<Object> refs = list(get(r.g(1), r.g(2)), "_" + r.g(3));
            String ref = refId(r.body);
            if (refs.contains(ref)) {
                throw new GraphError(400, "Request_BadRequest", "One or more added object references already exist for the following modified properties: '" + r.g(3) + "'.");
            }
            refs.add(ref);
            return null;
        });
        on("DELETE", "(groups|directoryRoles)/" + id + "/(owners|members)/" + id + "/$ref", 204, r -> {
            if (!list(get(r.g(1), r.g(2)), "_" + r.g(3)).remove(r.g(4))) {
                throw notFound(r.g(4));
            }
            return null;
        });
        // managers
        on("PUT", "users/" + id + "/manager/$ref", 204, r -> {
            get("users", r.g(1)).put("_manager", refId(r.body));
            return null;
        });
        on("DELETE", "users/" + id + "/manager/$ref", 204, r -> {
            if (get("users", r.g(1)).remove("_manager") == null) {
                throw notFound("manager");
            }
            return null;
        });
        on("GET", "users/" + id, 200, r -> {
            Matcher levels = Pattern.compile("manager\\(\\$levels=(\\w+)\\)").matcher(r.query);
            if (!levels.find()) {
                // single() ignores $expand, so a plain $expand=manager on one user adds nothing
                // here, while Graph embeds the manager in the user.
                return single(r, "users", get("users", r.g(1)), false);
            }
            // Here $levels=max is taken as 100 levels, the reply has no @odata.context, and no
            // ConsistencyLevel header is needed; Graph walks the whole manager chain for max and
            // asks for ConsistencyLevel: eventual with $count=true when $levels is used.
            return withManagers(get("users", r.g(1)), levels.group(1).equals("max") ? 100 : Integer.parseInt(levels.group(1)));
        });
        // licenses
        on("POST", "users/" + id + "/assignLicense", 200, r -> {
            Map<String, Object> user = get("users", r.g(1));
            List<Object> licenses = list(user, "assignedLicenses");
            for (Object sku : (List<?>) r.body.get("removeLicenses")) {
                if (!licenses.removeIf(l -> sku.equals(((Map<?, ?>) l).get("skuId")))) {
                    throw new GraphError(400, "Request_BadRequest", "User does not have a corresponding license.");
                }
            }
            for (Object add : (List<?>) r.body.get("addLicenses")) {
                Object sku = ((Map<?, ?>) add).get("skuId");
                if (!coll("subscribedSkus").containsKey(String.valueOf(sku))) {
                    throw new GraphError(400, "Request_BadRequest", "License " + sku + " does not correspond to a valid company License.");
                }
                licenses.removeIf(l -> sku.equals(((Map<?, ?>) l).get("skuId")));
                licenses.add(add);
            }
            return view(user);
        });
        // phone authentication methods
        on("POST", "users/" + id + "/authentication/phoneMethods", 201, r -> {
            List<Object> methods = list(get("users", r.g(1)), "_phoneMethods");
            String methodId = PHONE_IDS.get(String.valueOf(r.body.get("phoneType")));
            if (methodId == null || find(methods, methodId) != null) {
                throw new GraphError(400, "badRequest", "Invalid or existing phoneType: " + r.body.get("phoneType"));
            }
            Map<String, Object> method = new LinkedHashMap<String, Object>(r.body);
            method.put("id", methodId);
            methods.add(method);
            return method;
        });
        on("PATCH", "users/" + id + "/authentication/phoneMethods/" + id, 204, r -> {
            phone(r).putAll(r.body);
            return null;
        });
        on("DELETE", "users/" + id + "/authentication/phoneMethods/" + id, 204, r -> {
            list(get("users", r.g(1)), "_phoneMethods").remove(phone(r));
            return null;
        });
        // per-user MFA (beta)
        on("PATCH", "beta/users/" + id + "/authentication/requirements", 204, r -> {
            requirements(r).putAll(r.body);
            return null;
        });
        on("GET", "beta/users/" + id + "/authentication/requirements", 200, GraphStandIn::requirements);
        // photos
        on("GET", "users/" + id + "/(?:photo|photos/(?:48|64|96|120|240|360|432|504|648)x\\d+)/$value", 200, r -> {
            Object photo = get("users", r.g(1)).get("_photo");
            if (photo == null) {
                throw new GraphError(404, "ImageNotFound", "Exception of type 'Microsoft.Fast.Profile.Core.Exception.ImageNotFoundException' was thrown.");
            }
            return Base64.getDecoder().decode((String) photo);
        });
        on("PUT", "users/" + id + "/photo/$value", 204, r -> {
            get("users", r.g(1)).put("_photo", Base64.getEncoder().encodeToString(r.raw));
            return null;
        });
        on("DELETE", "users/" + id + "/photo/$value", 204, r -> {
            if (get("users", r.g(1)).remove("_photo") == null) {
                throw new GraphError(404, "ImageNotFound", "The photo wasn't found.");
            }
            return null;
        });
        // privileged role eligibility
        on("POST", "roleManagement/directory/roleEligibilityScheduleRequests", 201, r -> {
            String principal = (String) r.body.get("principalId");
            String role = (String) r.body.get("roleDefinitionId");
            object(principal);
            get("roleDefinitions", role);
            Map<String, Map<String, Object>> schedules = coll("roleEligibilitySchedules");
            Map<String, Object> existing = null;
            for (Map<String, Object> s : schedules.values()) {
                existing = principal.equals(s.get("principalId")) && role.equals(s.get("roleDefinitionId")) ? s : existing;
            }
            // Only adminAssign and adminRemove are accepted here, and the schedule takes effect at
            // once whatever scheduleInfo says; Graph also takes actions such as adminUpdate,
            // adminExtend, adminRenew and selfActivate.
            if ("adminAssign".equals(r.body.get("action"))) {
                if (existing != null) {
                    throw new GraphError(400, "RoleAssignmentExists", "The Role assignment already exists.");
                }
                Map<String, Object> schedule = created("roleEligibilitySchedules", Map.of("principalId", principal, "roleDefinitionId", role,
                        "directoryScopeId", r.body.get("directoryScopeId"), "scheduleInfo", r.body.get("scheduleInfo"), "memberType", "Direct"));
                schedules.put((String) schedule.get("id"), schedule);
            } else if ("adminRemove".equals(r.body.get("action"))) {
                if (existing == null) {
                    throw new GraphError(400, "RoleAssignmentDoesNotExist", "The Role assignment does not exist.");
                }
                schedules.remove(existing.get("id"));
            } else {
                throw new GraphError(400, "InvalidAction", "Invalid action: " + r.body.get("action"));
            }
            Map<String, Object> request = created("roleEligibilityScheduleRequests", r.body);
            request.put("status", "Provisioned");
            return request;
        });
        // directory role activation
        on("POST", "directoryRoles", 201, r -> {
            Map<String, Object> template = get("directoryRoleTemplates", (String) r.body.get("roleTemplateId"));
            for (Map<String, Object> role : coll("directoryRoles").values()) {
                if (template.get("id").equals(role.get("roleTemplateId"))) {
                    throw new GraphError(400, "Request_BadRequest", "A conflicting object with one or more of the specified property values is present in the directory.");
                }
            }
            return view(created("directoryRoles", Map.of("roleTemplateId", template.get("id"), "displayName", template.get("displayName"),
                    "description", template.get("description"), "_members", new ArrayList<Object>())));
        });
        // domains
        on("POST", "domains/" + id + "/verify", 200, r -> {
            get("domains", r.g(1)).put("isVerified", true);
            // Verification always succeeds here, without the DNS record check that Graph makes
            // before it sets isVerified.
            return view(get("domains", r.g(1)));
        });
        on("POST", "domains/" + id + "/promote", 200, r -> {
            Map<String, Object> domain = get("domains", r.g(1));
            if (!Boolean.TRUE.equals(domain.get("isVerified")) || Boolean.TRUE.equals(domain.get("isRoot")) || !coll("domains").containsKey(r.g(1).substring(r.g(1).indexOf('.') + 1))) {
                throw new GraphError(400, "Request_BadRequest", "Only a verified subdomain can be promoted to a root domain.");
            }
            domain.put("isRoot", true);
            return Map.of("value", true);
        });
        // app role assignments
        on("POST", "(users|groups)/" + id + "/appRoleAssignments", 201, r -> {
            get(r.g(1), r.g(2));
            Map<String, Object> resource = get("servicePrincipals", String.valueOf(r.body.get("resourceId")));
            if (!r.g(2).equals(r.body.get("principalId")) || find((List<?>) resource.get("appRoles"), String.valueOf(r.body.get("appRoleId"))) == null) {
                throw new GraphError(400, "Request_BadRequest", "Permission being assigned was not found on application '" + resource.get("id") + "'.");
            }
            Map<String, Object> assignment = created("appRoleAssignments", r.body);
            assignment.put("principalType", r.g(1).equals("users") ? "User" : "Group");
            assignment.put("principalDisplayName", get(r.g(1), r.g(2)).get("displayName"));
            assignment.put("resourceDisplayName", resource.get("displayName"));
            assignment.put("createdDateTime", java.time.Instant.now().toString());
            return assignment;
        });
        on("DELETE", "(users|groups)/" + id + "/appRoleAssignments/" + id, 204, r -> {
            Map<String, Object> assignment = get("appRoleAssignments", r.g(3));
            if (!r.g(2).equals(assignment.get("principalId"))) {
                throw notFound(r.g(3));
            }
            coll("appRoleAssignments").remove(r.g(3));
            return null;
        });
        // memberships
        on("POST", "users/" + id + "/checkMemberObjects", 200, r -> {
            get("users", r.g(1));
            // Only direct _members entries of groups and directory roles count here; Graph's
            // checkMemberObjects also reports groups that the user belongs to through nested
            // groups.
            List<Object> member = new ArrayList<Object>();
            for (Object candidate : (List<?>) r.body.get("ids")) {
                for (String kind : new String[] {"groups", "directoryRoles"}) {
                    Map<String, Object> holder = coll(kind).get(String.valueOf(candidate));
                    if (holder != null && list(holder, "_members").contains(r.g(1))) {
                        member.add(candidate);
                    }
                }
            }
            return Map.of("value", member);
        });
        // passwords
        on("POST", "users/" + id + "/authentication/methods/" + PASSWORD_METHOD + "/resetPassword", 202, r -> {
            Object given = r.body.get("newPassword");
            String password = given != null ? (String) given : "Gen-" + UUID.randomUUID().toString().substring(0, 8) + "!";
            get("users", r.g(1)).put("_password", password);
            Map<String, Object> response = new HashMap<String, Object>();
            response.put("newPassword", given != null ? null : password);
            return response;
        });
        on("POST", "users/" + id + "/changePassword", 204, r -> {
            Map<String, Object> user = get("users", r.g(1));
            if (!String.valueOf(user.get("_password")).equals(r.body.get("currentPassword"))) {
                throw new GraphError(400, "Request_BadRequest", "The current password is incorrect.");
            }
            user.put("_password", r.body.get("newPassword"));
            return null;
        });
        // invitations
        on("POST", "invitations", 201, r -> {
            String email = (String) r.body.get("invitedUserEmailAddress");
            // The guest is created at once, with a userPrincipalName under a fixed domain; Graph
            // builds a guest's userPrincipalName under the tenant's initial domain.
            Map<String, Object> guest = created("users", Map.of("displayName", email, "mail", email, "userType", "Guest",
                    "userPrincipalName", email.replace('@', '_') + "#EXT#@contoso.example", "assignedLicenses", new ArrayList<Object>()));
            Map<String, Object> invitation = created("invitations", r.body);
            invitation.put("inviteRedeemUrl", "https://invitations.example/redeem?id=" + invitation.get("id"));
            invitation.put("status", "PendingAcceptance");
            invitation.put("invitedUser", Map.of("id", guest.get("id")));
            return invitation;
        });
        // profile card properties
        on("POST", "admin/people/profileCardProperties", 201, r -> {
            String name = String.valueOf(r.body.get("directoryPropertyName"));
            if (coll("profileCardProperties").containsKey(name)) {
                throw new GraphError(409, "Conflict", "A profile card property for '" + name + "' already exists.");
            }
            Map<String, Object> property = new LinkedHashMap<String, Object>(r.body);
            property.put("id", name);
            coll("profileCardProperties").put(name, property);
            return property;
        });
        on("DELETE", "admin/people/profileCardProperties/" + id, 204, r -> {
            get("profileCardProperties", r.g(1));
            coll("profileCardProperties").remove(r.g(1));
            return null;
        });
        // writes on the base tables; a deleted user or group is kept in directory/deletedItems
        String tables = "(users|groups|devices|applications|domains)";
        on("POST", tables, 201, r -> {
            if (r.g(1).equals("domains") && (r.body.get("id") == null || coll("domains").containsKey(r.body.get("id")))) {
                throw new GraphError(400, "Request_BadRequest", "The domain name is missing or already exists.");
            }
            Map<String, Object> entity = new LinkedHashMap<String, Object>(Map.of("id", UUID.randomUUID().toString(), "createdDateTime", java.time.Instant.now().toString()));
            // No required property is checked here, so a user is created without displayName,
            // mailNickname, userPrincipalName, accountEnabled or passwordProfile; Graph answers
            // 400 when one of them is missing.
            change(entity, r.body, !r.g(1).equals("domains"));
            coll(r.g(1)).put((String) entity.get("id"), entity);
            return view(entity);
        });
        on("PATCH", tables + "/" + id, 204, r -> {
            // Any property name is stored as given here; Graph rejects with 400 a property that
            // its type does not define.
            change(get(r.g(1), r.g(2)), r.body, true);
            return null;
        });
        on("DELETE", tables + "/" + id, 204, r -> {
            Map<String, Object> entity = get(r.g(1), r.g(2));
            coll(r.g(1)).remove(r.g(2));
            // Only users and groups are kept as deleted items here, so a deleted application is
            // removed for good; Graph also keeps a deleted application restorable.
            if (r.g(1).equals("users") || r.g(1).equals("groups")) {
                entity.put("deletedDateTime", java.time.Instant.now().toString());
                coll("deleted" + r.g(1)).put(r.g(2), entity);
            }
            return null;
        });
        on("GET", "directory/deletedItems/microsoft\\.graph\\.(user|group)(/$count)?", 200,
                r -> read(r, "directoryObjects", coll("deleted" + r.g(1) + "s").values(), false, r.g(2) != null));
        // plain reads of what it holds
        on("GET", "(\\w+)/" + id, 200, r -> view(get(r.g(1), r.g(2))));
        on("GET", "(\\w+)", 200, r -> values(new ArrayList<Object>(coll(r.g(1)).keySet()), r.g(1)));
    }

    // ---- the directory
    static Map<String, Map<String, Object>> coll(String name) {
        return db.computeIfAbsent(name, k -> new LinkedHashMap<String, Map<String, Object>>());
    }

    static Map<String, Object> get(String collection, String id) throws GraphError {
        Map<String, Object> entity = coll(collection).get(id);
        if (entity == null) {
            throw notFound(id);
        }
        return entity;
    }

    /** A directory object by id: a user, group, service principal, directory role, device, contact or administrative unit. */
    static Map<String, Object> object(String id) throws GraphError {
        for (String kind : KINDS) {
            if (coll(kind).containsKey(id)) {
                return coll(kind).get(id);
            }
        }
        throw notFound(id);
    }

    /** The directory objects of the ids, in their order. */
    static List<Map<String, Object>> objects(List<Object> ids) throws GraphError {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Object id : ids) {
            found.add(object((String) id));
        }
        return found;
    }

    /** The Graph type of a directory object ("#microsoft.graph.user", ...); null for another entity. */
    static String typeOf(Map<String, Object> entity) {
        for (String kind : KINDS) {
            if (coll(kind).get(entity.get("id")) == entity) {
                return "#microsoft.graph." + (kind.equals("contacts") ? "orgContact" : kind.substring(0, kind.length() - 1));
            }
        }
        return null;
    }

    static GraphError notFound(String id) {
        return new GraphError(404, "Request_ResourceNotFound", "Resource '" + id + "' does not exist or one of its queried reference-property objects are not present.");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> entity, String name) {
        return (List<Object>) entity.computeIfAbsent(name, k -> new ArrayList<Object>());
    }

    /** The list of entities an entity keeps under name (e.g. a user's "_emailMethods"). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> entries(Map<String, Object> entity, String name) {
        return (List<Map<String, Object>>) (List<?>) list(entity, name);
    }

    static Map<String, Object> find(List<?> items, String id) {
        for (Object item : items) {
            if (id.equals(((Map<?, ?>) item).get("id"))) {
                return (Map<String, Object>) item;
            }
        }
        return null;
    }

    static Map<String, Object> created(String collection, Map<String, Object> fields) {
        Map<String, Object> entity = new LinkedHashMap<String, Object>();
        entity.put("id", UUID.randomUUID().toString());
        entity.putAll(fields);
        coll(collection).put((String) entity.get("id"), entity);
        return entity;
    }

    /** Gives the entity the body's properties (a password into _password); createdDateTime, deletedDateTime and, when readOnlyId, id are read only. */
    @SuppressWarnings("unchecked")
    static void change(Map<String, Object> entity, Map<String, Object> body, boolean readOnlyId) throws GraphError {
        for (Map.Entry<String, Object> p : (body == null ? Map.<String, Object>of() : body).entrySet()) {
            if ((readOnlyId && p.getKey().equals("id")) || p.getKey().equals("createdDateTime") || p.getKey().equals("deletedDateTime")) {
                throw new GraphError(400, "Request_BadRequest", "Property '" + p.getKey() + "' is read-only and cannot be set.");
            }
            Object value = p.getValue();
            if (p.getKey().equals("passwordProfile") && value instanceof Map) {
                value = new LinkedHashMap<String, Object>((Map<String, Object>) value);
                entity.put("_password", ((Map<String, Object>) value).remove("password"));
            }
            entity.put(p.getKey(), value);
        }
    }

    /** The id at the end of an "@odata.id" reference; the object must exist. */
    static String refId(Map<String, Object> body) throws GraphError {
        String ref = body == null ? null : (String) body.get("@odata.id");
        if (ref == null) {
            throw new GraphError(400, "Request_BadRequest", "The request body must hold an '@odata.id' reference.");
        }
        return (String) object(ref.substring(ref.lastIndexOf('/') + 1)).get("id");
    }

    static Map<String, Object> phone(Req r) throws GraphError {
        Map<String, Object> method = find(list(get("users", r.g(1)), "_phoneMethods"), r.g(2));
        if (method == null) {
            throw notFound(r.g(2));
        }
        return method;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> requirements(Req r) throws GraphError {
        return (Map<String, Object>) get("users", r.g(1)).computeIfAbsent("_requirements", k -> new LinkedHashMap<String, Object>(Map.of("perUserMfaState", "disabled")));
    }

    /** An entity as served: without the "_" bookkeeping fields. */
    static Map<String, Object> view(Map<String, Object> entity) {
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        entity.forEach((k, v) -> {
            if (!k.startsWith("_")) {
                view.put(k, v);
            }
        });
        return view;
    }

    static Map<String, Object> withManagers(Map<String, Object> user, int levels) throws GraphError {
        Map<String, Object> view = view(user);
        if (levels > 0 && user.get("_manager") != null) {
            view.put("manager", withManagers(object((String) user.get("_manager")), levels - 1));
        }
        return view;
    }

    static Map<String, Object> values(List<Object> ids, String collection) throws GraphError {
        List<Object> found = new ArrayList<Object>();
        for (Object id : ids) {
            found.add(view(get(collection, (String) id)));
        }
        return Map.of("value", found);
    }

    // ---- OData reads
    /** A collection read: its entities filtered, ordered, paged, selected and expanded as the query options say. */
    static Object read(Req r, String context, Collection<Map<String, Object>> entities, boolean typed, boolean countOnly) throws GraphError {
        String rawQuery = r.x.getRequestURI().getRawQuery();
        Map<String, String> o = options(r);
        boolean count = "true".equalsIgnoreCase(o.get("$count"));
        if ((countOnly || count) && !"eventual".equalsIgnoreCase(r.x.getRequestHeaders().getFirst("ConsistencyLevel"))) {
            throw new GraphError(400, "Request_BadRequest", "$count is not currently supported.");
        }
        // Filter knows only eq, ne, lt, le, gt, ge, startswith, and, or and not; Graph also
        // accepts in, endswith and any() lambdas. On directory objects Graph needs
        // ConsistencyLevel: eventual with $count=true for ne and not, which is not required here.
        Predicate<Map<String, Object>> filter = o.containsKey("$filter") ? Filter.parse(o.get("$filter")) : e -> true;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(entities.stream().filter(e -> filter.test(view(e))).toList());
        if (countOnly) {
            return new Text("text/plain", String.valueOf(rows.size()));
        }
        if (o.containsKey("$orderby")) {
            rows.sort(order(o.get("$orderby")));
        }
        String expand = o.get("$expand");
        // Only $expand=manager on the users collection is accepted here, and any other expansion
        // gives 400; Graph also expands other navigation properties, such as memberOf on users.
        if (expand != null && !(expand.equalsIgnoreCase("manager") && context.equals("users"))) {
            throw new GraphError(400, "BadRequest", "Parsing OData Select and Expand failed: could not expand '" + expand + "' on " + context + ".");
        }
        int size = o.containsKey("$top") ? number(o.get("$top"), "$top") : PAGE;
        // $skiptoken is read here as a plain row offset, which the nextLink carries as a number;
        // Graph's skip tokens are opaque strings that only its own nextLink supplies.
        int skip = o.containsKey("$skiptoken") ? number(o.get("$skiptoken"), "$skiptoken") : 0;
        if (size < 1 || skip < 0) {
            throw new GraphError(400, "BadRequest", "Invalid page size or skip token: $top must be between 1 and 999 inclusive.");
        }
        // A $top above 4 still gives pages of 4 rows here, and no upper limit is checked; Graph
        // returns up to $top rows per page and rejects a $top above 999.
        size = Math.min(size, PAGE);
        List<Object> page = new ArrayList<Object>();
        for (Map<String, Object> entity : rows.subList(Math.min(skip, rows.size()), Math.min(skip + size, rows.size()))) {
            Map<String, Object> item = item(entity, o, typed);
            if (expand != null && entity.get("_manager") != null) {
                Map<String, Object> manager = new LinkedHashMap<String, Object>(Map.of("@odata.type", "#microsoft.graph.user"));
                manager.putAll(view(object((String) entity.get("_manager"))));
                item.put("manager", manager);
            }
            page.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String base = base(r);
        reply.put("@odata.context", base + "v1.0/$metadata#" + context);
        if (count) {
            reply.put("@odata.count", rows.size());
        }
        if (skip + size < rows.size()) {
            StringBuilder link = new StringBuilder(base + r.x.getRequestURI().getRawPath().substring(1) + "?");
            for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                if (!pair.isEmpty() && !URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8).equalsIgnoreCase("$skiptoken")) {
                    link.append(pair).append('&');
                }
            }
            reply.put("@odata.nextLink", link.append("$skiptoken=").append(skip + size).toString());
        }
        reply.put("value", page);
        return reply;
    }

    /** A single object: its @odata.context, then the entity as item() serves it for the query options ($select). */
    static Map<String, Object> single(Req r, String context, Map<String, Object> entity, boolean typed) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("@odata.context", base(r) + "v1.0/$metadata#" + context + "/$entity");
        reply.putAll(item(entity, options(r), typed));
        return reply;
    }

    /**
     * An entity as served for the query options o: its "@odata.type" when typed, then its properties, or id and those
     * $select names; ON_REQUEST properties only when $select names them (a $select of only such adds them to the rest).
     */
    static Map<String, Object> item(Map<String, Object> entity, Map<String, String> o, boolean typed) {
        Map<String, Object> view = view(entity), item = new LinkedHashMap<String, Object>();
        if (typed) {
            item.put("@odata.type", typeOf(entity));
        }
        List<String> select = o.containsKey("$select") ? List.of(o.get("$select").trim().split("\\s*,\\s*")) : List.of();
        if (select.stream().allMatch(name -> ON_REQUEST.contains(name.toLowerCase()))) {
            view.forEach((k, v) -> {
                if (!ON_REQUEST.contains(k.toLowerCase())) {
                    item.put(k, v);
                }
            });
        } else {
            item.put("id", view.get("id"));
        }
        for (String name : select) {
            // A $select name that matches no property is served as that name with a null value
            // here; Graph answers 400 for a property that the type does not define.
            item.put(key(view, name), view.get(key(view, name)));
        }
        return item;
    }

    /** The query options of the request (names in any case). */
    static Map<String, String> options(Req r) {
        Map<String, String> o = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        o.putAll(form(r.x.getRequestURI().getRawQuery()));
        return o;
    }

    static String base(Req r) {
        return "http://127.0.0.1:" + r.x.getLocalAddress().getPort() + "/";
    }

    static int number(String value, String option) throws GraphError {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new GraphError(400, "BadRequest", "Invalid value '" + value + "' for " + option + ".");
        }
    }

    /** The key of a map that equals name but for case (name itself when there is none). */
    static String key(Map<?, ?> map, String name) {
        for (Object k : map.keySet()) {
            if (((String) k).equalsIgnoreCase(name)) {
                return (String) k;
            }
        }
        return name;
    }

    /** The value at a property path (prop or complex/sub), names in any case; null when absent. */
    static Object prop(Object entity, String path) {
        for (String name : path.split("/")) {
            entity = entity instanceof Map<?, ?> map ? map.get(key(map, name)) : null;
        }
        return entity;
    }

    /** Compares two values of a kind (numbers, booleans, strings ignoring case); 0 for two nulls, null when they don't compare. */
    static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : null;
        } else if (a instanceof Number x && b instanceof Number y) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        } else if (a instanceof Boolean x && b instanceof Boolean y) {
            return x.compareTo(y);
        }
        return a instanceof String x && b instanceof String y ? x.compareToIgnoreCase(y) : null;
    }

    /** $orderby=prop [asc|desc][, ...]; nulls sort first. */
    static Comparator<Map<String, Object>> order(String orderby) throws GraphError {
        Comparator<Map<String, Object>> order = (x, y) -> 0;
        for (String part : orderby.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words.length > 2 || !words[0].matches("[A-Za-z_]\\w*(/[A-Za-z_]\\w*)*") || words.length == 2 && !words[1].matches("(?i)asc|desc")) {
                throw new GraphError(400, "BadRequest", "Invalid $orderby clause: '" + part.trim() + "'.");
            }
            Comparator<Map<String, Object>> by = (x, y) -> {
                Object a = prop(view(x), words[0]), b = prop(view(y), words[0]);
                Integer c = compare(a, b);
                return c != null ? c : a == null ? -1 : b == null ? 1 : String.valueOf(a).compareTo(String.valueOf(b));
            };
            order = order.thenComparing(words.length == 2 && words[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        }
        return order;
    }

    /** A $filter clause read into a test of an entity (recursive descent over its tokens). */
    static final class Filter {
        static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\d{4}-\\d{2}-\\d{2}(?:T[\\d:.]+(?:Z|[+-]\\d{2}:\\d{2})?)?|-?\\d+(?:\\.\\d+)?"
                + "|[A-Za-z_]\\w*(?:/[A-Za-z_]\\w*)*|[(),])\\s*");
        static final List<String> OPERATORS = List.of("eq", "ne", "lt", "le", "gt", "ge");
        final String text;
        final List<String> tokens = new ArrayList<String>();
        int at;

        Filter(String text) {
            this.text = text;
        }

        static Predicate<Map<String, Object>> parse(String text) throws GraphError {
            Filter f = new Filter(text);
            Matcher m = TOKEN.matcher(text);
            for (int end = 0; end < text.length(); end = m.end()) {
                if (!m.region(end, text.length()).lookingAt()) {
                    throw f.invalid("syntax error at position " + end + " in '" + text + "'");
                }
                f.tokens.add(m.group(1));
            }
            Predicate<Map<String, Object>> test = f.or();
            if (f.at < f.tokens.size()) {
                throw f.invalid("unexpected '" + f.tokens.get(f.at) + "' in '" + text + "'");
            }
            return test;
        }

        GraphError invalid(String what) {
            return new GraphError(400, "BadRequest", "Invalid filter clause: " + what + ".");
        }

        boolean accept(String token) {
            boolean found = at < tokens.size() && tokens.get(at).equalsIgnoreCase(token);
            at += found ? 1 : 0;
            return found;
        }

        String next() throws GraphError {
            if (at == tokens.size()) {
                throw invalid("unexpected end of '" + text + "'");
            }
            return tokens.get(at++);
        }

        void expect(String token) throws GraphError {
            if (!accept(token)) {
                throw invalid("expected '" + token + "' " + (at < tokens.size() ? "before '" + tokens.get(at) + "'" : "at the end") + " in '" + text + "'");
            }
        }

        Predicate<Map<String, Object>> or() throws GraphError {
            Predicate<Map<String, Object>> test = and();
            while (accept("or")) {
                test = test.or(and());
            }
            return test;
        }

        Predicate<Map<String, Object>> and() throws GraphError {
            Predicate<Map<String, Object>> test = unary();
            while (accept("and")) {
                test = test.and(unary());
            }
            return test;
        }

        Predicate<Map<String, Object>> unary() throws GraphError {
            if (accept("not")) {
                return unary().negate();
            } else if (accept("(")) {
                Predicate<Map<String, Object>> test = or();
                expect(")");
                return test;
            } else if (accept("startswith")) {
                expect("(");
                Function<Map<String, Object>, Object> value = operand();
                expect(",");
                Function<Map<String, Object>, Object> prefix = operand();
                expect(")");
                return e -> value.apply(e) instanceof String s && prefix.apply(e) instanceof String p && s.toLowerCase().startsWith(p.toLowerCase());
            }
            Function<Map<String, Object>, Object> left = operand();
            String op = next().toLowerCase();
            if (!OPERATORS.contains(op)) {
                throw invalid("'" + op + "' is not a comparison operator in '" + text + "'");
            }
            Function<Map<String, Object>, Object> right = operand();
            return e -> {
                Integer c = compare(left.apply(e), right.apply(e));
                return op.equals("ne") ? c == null || c != 0 : c != null && switch (op) {
                    case "eq" -> c == 0;
                    case "lt" -> c < 0;
                    case "le" -> c <= 0;
                    case "gt" -> c > 0;
                    default -> c >= 0;
                };
            };
        }

        /** A literal ('text', number, date-time, true, false, null) or a property path. */
        Function<Map<String, Object>, Object> operand() throws GraphError {
            String token = next();
            Object literal;
            if (token.startsWith("'")) {
                literal = token.substring(1, token.length() - 1).replace("''", "'");
            } else if (token.matches("\\d{4}-.*")) {
                literal = token;
            } else if (token.matches("-?\\d.*")) {
                literal = new BigDecimal(token);
            } else if (token.matches("(?i)true|false")) {
                literal = Boolean.valueOf(token.toLowerCase());
            } else if (token.equalsIgnoreCase("null")) {
                return e -> null;
            } else if (token.matches("[A-Za-z_].*") && !OPERATORS.contains(token.toLowerCase()) && !token.matches("(?i)and|or|not")) {
                if (at < tokens.size() && tokens.get(at).equals("(")) {
                    throw invalid("unknown function '" + token + "' in '" + text + "'");
                }
                return e -> prop(e, token);
            } else {
                throw invalid("unexpected '" + token + "' in '" + text + "'");
            }
            return e -> literal;
        }
    }

    // ---- the login server
    static final Map<String, Map<String, String>> codes = new HashMap<String, Map<String, String>>();
    static final Map<String, Map<String, String>> refreshTokens = new HashMap<String, Map<String, String>>();

    private static void login(HttpExchange exchange, String endpoint) throws IOException {
        boolean token = endpoint.equals("token");
        Map<String, String> p = form(token ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        Object result;
        int status = 200;
        try {
            synchronized (GraphStandIn.class) {
                result = token ? token(p) : authorize(p);
            }
        } catch (GraphError e) {
            result = Map.of("error", e.code, "error_description", e.getMessage());
            status = e.status;
        }
        if (result instanceof String) {
            exchange.getResponseHeaders().set("Location", (String) result);
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] out = JSON.writeValueAsBytes(result);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : String.valueOf(text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static Map<String, Object> client(Map<String, String> p) throws GraphError {
        for (Map<String, Object> app : coll("applications").values()) {
            if (app.get("appId").equals(p.get("client_id"))) {
                return app;
            }
        }
        throw new GraphError(400, "invalid_client", "Application with identifier '" + p.get("client_id") + "' was not found in the directory.");
    }

    /** A code for the signed-in user (the seeded admin): the redirect URI with code and state. */
    static String authorize(Map<String, String> p) throws GraphError {
        client(p);
        String redirect = p.get("redirect_uri");
        if (!"code".equals(p.get("response_type")) || redirect == null) {
            throw new GraphError(400, "invalid_request", "The request needs response_type=code and a redirect_uri.");
        }
        String code = UUID.randomUUID().toString();
        Map<String, String> grant = new HashMap<String, String>(p);
        // No sign-in or consent happens here: every code is issued for the seeded admin, and
        // neither redirect_uri nor scope is checked against the application. The Microsoft
        // identity platform signs the user in and rejects a redirect URI that the app has not
        // registered.
        grant.put("user", "admin");
        // A code lives here until it is used or start() clears it; the platform's authorization
        // codes expire after a few minutes.
        codes.put(code, grant);
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (p.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(p.get("state"), StandardCharsets.UTF_8) : "");
    }

    static Map<String, Object> token(Map<String, String> p) throws GraphError {
        Map<String, Object> app = client(p);
        Object secret = app.get("_secret");
        if (secret != null && !secret.equals(p.get("client_secret"))) {
            throw new GraphError(400, "invalid_client", "Invalid client secret provided.");
        }
        String grantType = String.valueOf(p.get("grant_type"));
        Map<String, String> grant = null;
        switch (grantType) {
            case "authorization_code" -> {
                grant = codes.remove(String.valueOf(p.get("code")));
                if (grant == null || !grant.get("client_id").equals(p.get("client_id")) || !grant.get("redirect_uri").equals(p.get("redirect_uri"))) {
                    throw invalidGrant("The authorization code is not known for this client and redirect URI, or was already used.");
                }
                String challenge = grant.get("code_challenge");
                String verifier = String.valueOf(p.get("code_verifier"));
                if (challenge != null && !challenge.equals("S256".equals(grant.get("code_challenge_method")) ? sha256(verifier) : verifier)) {
                    throw invalidGrant("The code_verifier does not match the code_challenge supplied in the authorization request.");
                }
            }
            case "refresh_token" -> {
                grant = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
                if (grant == null || !grant.get("client_id").equals(p.get("client_id"))) {
                    throw invalidGrant("The refresh token is not known or was issued to another client.");
                }
            }
            case "password" -> {
                for (Map<String, Object> user : coll("users").values()) {
                    if (user.get("userPrincipalName").equals(p.get("username")) && user.get("_password") != null && user.get("_password").equals(p.get("password"))) {
                        grant = new HashMap<String, String>(p);
                        grant.put("user", (String) user.get("id"));
                    }
                }
                if (grant == null) {
                    throw invalidGrant("The user name or password is incorrect.");
                }
            }
            case "client_credentials" -> {
                if (secret == null || !String.valueOf(p.get("scope")).matches("\\S+/\\.default")) {
                    throw new GraphError(400, secret == null ? "unauthorized_client" : "invalid_scope", secret == null ? "A public client can't use client credentials."
                            : "The provided value for scope " + p.get("scope") + " is not valid. Client credential flows must have a scope value with /.default suffixed to the resource identifier.");
                }
                grant = new HashMap<String, String>(p);
                grant.put("user", (String) app.get("id"));
            }
            default -> throw new GraphError(400, "unsupported_grant_type", "The grant type " + grantType + " is not supported.");
        }
        // Access tokens here are opaque random strings kept in tokens until start() clears them,
        // so expires_in is never enforced; the platform issues JWT access tokens that expire.
        String token = "standin-" + UUID.randomUUID();
        tokens.put(token, grant.get("user"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>(Map.of("token_type", "Bearer", "expires_in", 3599, "access_token", token));
        if (!grantType.equals("client_credentials")) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, grant);
            reply.put("refresh_token", refresh);
        }
        return reply;
    }

    static GraphError invalidGrant(String description) {
        return new GraphError(400, "invalid_grant", description);
    }

    static String sha256(String text) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the server
    /** Starts the stand-in on 127.0.0.1 (port 0: a free one) with the seed of stubs/; returns its base URL. */
    public static String start(int port) throws IOException {
        return start(port, "stubs/graph-seed.json");
    }

    @SuppressWarnings("unchecked")
    public static synchronized String start(int port, String seedFile) throws IOException {
        stop();
        Map<String, Object> seed = JSON.readValue(Files.readString(Paths.get(seedFile)), Map.class);
        db = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
        seed.forEach((name, items) -> {
            for (Object item : (List<?>) items) {
                coll(name).put((String) ((Map<?, ?>) item).get("id"), (Map<String, Object>) item);
            }
        });
        metadata = Files.readString(Paths.get(seedFile).resolveSibling("graph-metadata.xml"));
        requests.clear();
        tokens.clear();
        codes.clear();
        refreshTokens.clear();
        adminToken = "standin-" + UUID.randomUUID();
        tokens.put(adminToken, "admin");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GraphStandIn::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange) throws IOException {
        String received = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + (received == null ? "" : "?" + received));
        Matcher login = Pattern.compile("/[^/]+/oauth2/v2\\.0/(authorize|token)").matcher(exchange.getRequestURI().getPath());
        if (login.matches()) {
            login(exchange, login.group(1));
            return;
        }
        Object result;
        int status;
        try {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            // Any token in tokens grants every route here, with no scope or role check; Graph
            // answers 403 when the token lacks the permission that an endpoint needs.
            String me = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (me == null && !exchange.getRequestURI().getPath().equals("/v1.0/$metadata")) {
                throw new GraphError(401, "InvalidAuthenticationToken", "Access token validation failure. Invalid audience.");
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = "POST".equals(method) && override != null ? override : method;
            String path = exchange.getRequestURI().getPath().replaceFirst("/$", "");
            // For a client_credentials token, me is the application's id, so a /me path ends in
            // 404 here; Graph rejects /me with an app-only token as a bad request.
            path = path.replaceFirst("^/(v1\\.0|beta)/me(?=/|$)", "/$1/users/" + me);
            path = Pattern.compile("/(\\w+)\\('((?:[^']|'')*)'\\)(?=/|$)").matcher(path) // OData keys: devices('d1')/... is devices/d1/...
                    .replaceAll(k -> "/" + k.group(1) + "/" + Matcher.quoteReplacement(k.group(2).replace("''", "'")));
            Matcher byName = Pattern.compile("/users/([^/]+@[^/]+)").matcher(path);
            if (byName.find()) {
                for (Map<String, Object> user : coll("users").values()) {
                    if (byName.group(1).equalsIgnoreCase((String) user.get("userPrincipalName"))) {
                        path = path.replace(byName.group(), "/users/" + user.get("id"));
                    }
                }
            }
            Matcher byTemplate = Pattern.compile("directoryRoles\\(roleTemplateId='([^']*)'\\)").matcher(path);
            if (byTemplate.find()) {
                String roleId = null;
                for (Map<String, Object> role : coll("directoryRoles").values()) {
                    roleId = byTemplate.group(1).equals(role.get("roleTemplateId")) ? (String) role.get("id") : roleId;
                }
                path = byTemplate.replaceFirst("directoryRoles/" + (roleId == null ? "-" : roleId));
            }
            String query = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> body = raw.length > 0 && type.contains("json") ? JSON.readValue(new String(raw, StandardCharsets.UTF_8), Map.class) : null;
            Route route = null;
            Matcher m = null;
            for (Route candidate : routes) {
                m = candidate.pattern().matcher(path);
                if (candidate.method().equals(method) && m.matches()) {
                    route = candidate;
                    break;
                }
            }
            if (route == null) {
                throw new GraphError(400, "BadRequest", "Resource not found for the segment '" + path.substring(path.lastIndexOf('/') + 1) + "'.");
            }
            synchronized (GraphStandIn.class) {
                result = route.action().run(new Req(m, body, raw, query, exchange));
            }
            status = result == null ? 204 : route.status();
        } catch (GraphError e) {
            // Errors carry only code and message here; Graph's error object also holds an
            // innerError with the request id and date.
            result = Map.of("error", new java.util.TreeMap<String, Object>(Map.of("code", e.code, "message", e.getMessage())));
            status = e.status;
        } catch (RuntimeException e) {
            result = Map.of("error", new java.util.TreeMap<String, Object>(Map.of("code", "BadRequest", "message", "Invalid request: " + e)));
            status = 400;
        }
        byte[] out = result instanceof byte[] ? (byte[]) result : result instanceof Text text ? text.text().getBytes(StandardCharsets.UTF_8)
                : result == null ? new byte[0] : JSON.writeValueAsBytes(result);
        exchange.getResponseHeaders().set("Content-Type", result instanceof byte[] ? "image/jpeg" : result instanceof Text text ? text.type() : "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/graph-seed.json");
        System.out.println("Microsoft Graph stand-in at " + url + "  (run the driver with -Dazuread.graphurl=" + url + " -Dazuread.loginurl=" + url + ")");
        System.out.println("OAuthAccessToken of the seeded admin: " + adminToken);
    }
}
