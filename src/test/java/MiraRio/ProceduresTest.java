/*
 * Runs each stored procedure through a JDBC connection signed in with GraphStandIn.adminToken,
 * then checks both the returned row and the change in GraphStandIn.db. The db is read as
 * collection name, then object id, then field map. Startup and shutdown are delegated to
 * SelectTest, so both classes use the same endpoint setup. Procedures are called in three forms:
 * EXEC with named arguments, CALL with positional ones, and the JDBC call escape with ? parameters
 * bound from args.
 */
package MiraRio;

import static MiraRio.GraphStandIn.db;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The 32 procedures through JDBC against the Graph stand-in; each test changes seed objects no other test reads. */
public class ProceduresTest {
    @BeforeClass
    public static void startGraph() throws Exception {
        SelectTest.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        SelectTest.stopGraph();
    }

    /** Runs sql as the seeded admin (with args for its ? markers); its first row, column name -> value. */
    private static Map<String, String> row(String sql, String... args) throws SQLException {
        // A fresh connection is opened per call, and every value is copied into the map before
        // try-with-resources closes it.
        try (Connection c = DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=" + GraphStandIn.adminToken + ";")) {
            // prepareCall takes all three call forms; when args is empty, the statement simply has
            // no markers to bind.
            PreparedStatement s = c.prepareCall(sql);
            for (int i = 0; i < args.length; i++) {
                s.setString(i + 1, args[i]);
            }
            ResultSet rs = s.executeQuery();
            assertTrue(sql, rs.next());
            // LinkedHashMap keeps column order for readable failures, though Map.equals ignores
            // order.
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
            }
            return row;
        }
    }

    /**
     * The comparison holds against a LinkedHashMap row because Map.equals compares entries only,
     * so a row with any extra column fails it.
     */
    private static final Map<String, String> SUCCESS = Map.of("Success", "True");

    @Test
    public void addGroupOwner() throws Exception {
        assertEquals(SUCCESS, row("EXEC AddGroupOwner GroupId='g2', OwnerId='u4'"));
        // The list must be exactly [u4], so g2 had no owners before this call.
        assertEquals(List.of("u4"), db.get("groups").get("g2").get("_owners"));
    }

    @Test
    public void removeGroupOwner() throws Exception {
        // 'admin' is the owner removed and 'g1' the group, whose owner list ends up empty.
        assertEquals(SUCCESS, row("CALL RemoveGroupOwner('admin', 'g1')"));
        assertEquals(List.of(), db.get("groups").get("g1").get("_owners"));
    }

    @Test
    public void assignManager() throws Exception {
        assertEquals(SUCCESS, row("EXEC AssignManager UserId='u4', ObjectName='users', ObjectId='u3'"));
        // The manager is stored as the manager's id in the _manager field.
        assertEquals("u3", db.get("users").get("u4").get("_manager"));
    }

    @Test
    public void removeManager() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveManager UserId='u2'"));
        // Removal leaves _manager null rather than empty.
        assertNull(db.get("users").get("u2").get("_manager"));
    }

    @Test
    public void assignLicense() throws Exception {
        // The disabled plan is stored inside the license entry it was given with.
        assertEquals(SUCCESS, row("EXEC AssignLicense UserID='u4', AddLicenseSkuId='sku-e3', DisabledPlans='plan-teams'"));
        assertEquals(List.of(Map.of("skuId", "sku-e3", "disabledPlans", List.of("plan-teams"))), db.get("users").get("u4").get("assignedLicenses"));
        // This call finds the user by principal name instead of by id. The check on u2 shows that
        // the name belongs to u2, whose license list RemoveLicenses empties.
        assertEquals(SUCCESS, row("EXEC AssignLicense UserPrincipalName='megan@contoso.example', RemoveLicenses='sku-e3'"));
        assertEquals(List.of(), db.get("users").get("u2").get("assignedLicenses"));
    }

    @Test
    public void addPhoneAuthenticationMethod() throws Exception {
        assertEquals(SUCCESS, row("EXEC AddPhoneAuthenticationMethod UserID='u4', PhoneNumber='+1 2065550123', PhoneType='office'"));
        Map<?, ?> method = (Map<?, ?>) ((List<?>) db.get("users").get("u4").get("_phoneMethods")).get(0);
        // The expected id is a fixed value, not one generated per run.
        assertEquals("e37fc753-ff3b-4958-9484-eaa9425c82bc", method.get("id"));
        assertEquals("+1 2065550123", method.get("phoneNumber"));
    }

    @Test
    public void updatePhoneAuthenticationMethod() throws Exception {
        // The ? parameters are user id, method id and new number, in that order.
        assertEquals(SUCCESS, row("{call UpdatePhoneAuthenticationMethod(?, ?, ?)}", "u1", "3179e48a-750b-4051-897c-87b9720928f7", "+1 4255550199"));
        assertEquals("+1 4255550199", ((Map<?, ?>) ((List<?>) db.get("users").get("u1").get("_phoneMethods")).get(0)).get("phoneNumber"));
    }

    @Test
    public void removePhoneAuthenticationMethodOfMe() throws Exception {
        // A mutable list is needed because the procedure removes from this very list, which the
        // isEmpty check then observes.
        List<Object> methods = new ArrayList<Object>(List.of(Map.of("id", "b6332ec1-7057-4abe-9331-3d72feddfe41", "phoneType", "alternateMobile")));
        db.get("users").get("admin").put("_phoneMethods", methods);
        // With no user given, the procedure acts on the signed-in admin.
        assertEquals(SUCCESS, row("EXEC RemovePhoneAuthenticationMethod Id='b6332ec1-7057-4abe-9331-3d72feddfe41'"));
        assertTrue(methods.isEmpty());
    }

    @Test
    public void updateMfaStatus() throws Exception {
        assertEquals(SUCCESS, row("EXEC UpdateMFAStatus UserID='u1', MFAState='enforced'"));
        assertEquals(Map.of("perUserMfaState", "enforced"), db.get("users").get("u1").get("_requirements"));
    }

    @Test
    public void retrieveUserPhoto() throws Exception {
        // The whole row is compared, so the result has exactly the Status and FileData columns.
        assertEquals(Map.of("Status", "Success", "FileData", "/9j/4AAQSkZJRgABAQAAAQABAAD/2Q=="), row("EXEC RetrieveUserPhoto UserId='u1', PhotoSize='48x48'"));
    }

    @Test
    public void addPrivilegedRole() throws Exception {
        // ScheduleInfo is passed as JSON text and stored as a structure whose text form still
        // contains noExpiration.
        assertEquals(SUCCESS, row("EXEC AddPrivilegedRole PrincipalId='u4', RoleDefinitionId='rd-helpdesk', Justification='on call',"
                + " ScheduleInfo='{\"expiration\": {\"type\": \"noExpiration\"}}'"));
        // The new schedule's key is not known in advance, so the entry is found by its principal
        // and role instead.
        assertTrue(db.get("roleEligibilitySchedules").values().stream().anyMatch(s -> s.get("principalId").equals("u4")
                && s.get("roleDefinitionId").equals("rd-helpdesk") && s.get("scheduleInfo").toString().contains("noExpiration")));
    }

    @Test
    public void removePrivilegedRole() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemovePrivilegedRole PrincipalId='u2', RoleDefinitionId='rd-reader'"));
        // The seeded schedule res-u2 is gone after removal.
        assertNull(db.get("roleEligibilitySchedules").get("res-u2"));
    }

    @Test
    public void retrieveManagerChain() throws Exception {
        // Levels='1' limits the chain to one level, so u2 appears in the manager JSON but u3 does
        // not.
        Map<String, String> row = row("EXEC RetrieveManagerChain UserId='u1', Levels='1'");
        assertEquals("u1", row.get("id"));
        assertEquals("Alex Wilber", row.get("displayName"));
        assertTrue(row.get("manager"), row.get("manager").contains("\"id\":\"u2\"") && !row.get("manager").contains("u3"));
    }

    @Test
    public void activateDirectoryRole() throws Exception {
        // Activation creates a role from the template. Its generated id is taken from the row and
        // used to look the role up in the store.
        Map<String, String> row = row("CALL ActivateDirectoryRole('tpl-helpdesk')");
        assertEquals("tpl-helpdesk", row.get("roleTemplateId"));
        assertEquals("Helpdesk Administrator", row.get("displayName"));
        assertEquals("Can reset passwords for non-administrators.", row.get("description"));
        assertEquals("tpl-helpdesk", db.get("directoryRoles").get(row.get("id")).get("roleTemplateId"));
    }

    @Test
    public void addMemberToTheRoleOfATemplate() throws Exception {
        // The role id is passed as null, so the role is found through its template id, tpl-reader,
        // which leads to role-reader.
        assertEquals(SUCCESS, row("{call AddMember(?, ?, ?)}", null, "tpl-reader", "u4"));
        assertTrue(((List<?>) db.get("directoryRoles").get("role-reader").get("_members")).contains("u4"));
    }

    @Test
    public void removeMember() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveMember RoleId='role-reader', UserId='u2'"));
        assertFalse(((List<?>) db.get("directoryRoles").get("role-reader").get("_members")).contains("u2"));
    }

    @Test
    public void verifyDomain() throws Exception {
        assertEquals(SUCCESS, row("EXEC VerifyDomain Id='fabrikam.example'"));
        // isVerified is stored as a Boolean true, not as text.
        assertEquals(true, db.get("domains").get("fabrikam.example").get("isVerified"));
    }

    @Test
    public void promoteDomain() throws Exception {
        assertEquals(SUCCESS, row("EXEC PromoteDomain Id='sales.contoso.example'"));
        assertEquals(true, db.get("domains").get("sales.contoso.example").get("isRoot"));
    }

    @Test
    public void addUserApplicationRoleAssignment() throws Exception {
        assertEquals(SUCCESS, row("EXEC AddUserApplicationRoleAssignment ResourceId='sp1', AppRoleId='ar-payroll-read', UserId='u4'"));
        // The assignment's key is generated. The user form sets principalType to User, while the
        // group form below sets it to Group.
        assertTrue(db.get("appRoleAssignments").values().stream().anyMatch(a -> a.get("principalId").equals("u4")
                && a.get("principalType").equals("User") && a.get("appRoleId").equals("ar-payroll-read")));
    }

    @Test
    public void addGroupApplicationRoleAssignment() throws Exception {
        assertEquals(SUCCESS, row("CALL AddGroupApplicationRoleAssignment('sp1', 'ar-payroll-read', 'g1')"));
        assertTrue(db.get("appRoleAssignments").values().stream().anyMatch(a -> a.get("principalId").equals("g1")
                && a.get("principalType").equals("Group") && a.get("resourceId").equals("sp1")));
    }

    @Test
    public void removeUserApplicationRoleAssignment() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveUserApplicationRoleAssignment AppRoleAssignmentId='ara-u2', UserId='u2'"));
        assertNull(db.get("appRoleAssignments").get("ara-u2"));
    }

    @Test
    public void removeGroupApplicationRoleAssignment() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveGroupApplicationRoleAssignment AppRoleAssignmentId='ara-g2', GroupId='g2'"));
        assertNull(db.get("appRoleAssignments").get("ara-g2"));
    }

    @Test
    public void checkMemberObjectsForUser() throws Exception {
        // Of the three ids checked, only g1 contains u1, so Value lists only g1.
        assertEquals(Map.of("Success", "True", "Value", "g1"), row("EXEC CheckMemberObjectsForUser UserId='u1', Ids='g1,g2,role-reader'"));
    }

    @Test
    public void addGroupMember() throws Exception {
        assertEquals(SUCCESS, row("CALL AddGroupMember('g2', 'u4')"));
        assertTrue(((List<?>) db.get("groups").get("g2").get("_members")).contains("u4"));
    }

    @Test
    public void removeGroupMember() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveGroupMember GroupId='g2', MemberId='u2'"));
        assertFalse(((List<?>) db.get("groups").get("g2").get("_members")).contains("u2"));
    }

    @Test
    public void resetPassword() throws Exception {
        assertEquals("True", row("EXEC ResetPassword UserId='u1', Password='New!pass2'").get("Success"));
        assertEquals("New!pass2", db.get("users").get("u1").get("_password"));
        // Without a Password, the procedure makes one up, returns it as NewPassword and stores
        // that same value.
        String generated = row("EXEC ResetPassword UserId='u3'").get("NewPassword");
        assertEquals(db.get("users").get("u3").get("_password"), generated);
        assertNotNull(generated);
    }

    @Test
    public void changePassword() throws Exception {
        // Acts on the signed-in admin, identified by the connection's token.
        assertEquals(SUCCESS, row("EXEC ChangePassword CurrentPassword='Adm1n!pass', NewPassword='Adm1n!pass2'"));
        assertEquals("Adm1n!pass2", db.get("users").get("admin").get("_password"));
    }

    @Test
    public void inviteExternalUser() throws Exception {
        Map<String, String> row = row("EXEC InviteExternalUser UserEmailAddress='pat@fabrikam.example', RedirectURL='https://myapps.example'");
        assertEquals("True", row.get("Success"));
        // The redeem URL is built from the returned invitation Id, and the invited user is stored
        // with userType Guest.
        assertEquals("https://invitations.example/redeem?id=" + row.get("Id"), row.get("ReedemURL"));
        assertEquals("Guest", db.get("users").get(row.get("InvitedUserId")).get("userType"));
    }

    @Test
    public void removeUserPhotoOfMe() throws Exception {
        // Gives the admin a photo so that its removal can be observed.
        db.get("users").get("admin").put("_photo", "AAEC");
        assertEquals(Map.of("Status", "Success"), row("EXEC RemoveUserPhoto"));
        assertNull(db.get("users").get("admin").get("_photo"));
    }

    @Test
    public void updateUserPhoto() throws Exception {
        assertEquals(Map.of("Status", "Success"), row("{call UpdateUserPhoto(?, ?)}", "u3", "/9j/2Q=="));
        assertEquals("/9j/2Q==", db.get("users").get("u3").get("_photo"));
    }

    @Test
    public void addProfileCardProperty() throws Exception {
        assertEquals(SUCCESS, row("EXEC AddProfileCardProperty DirectoryPropertyName='customAttribute2', Annotations='[{\"displayName\": \"Shift\"}]'"));
        // The Annotations JSON is parsed and stored as a list of maps, which prints in
        // Map.toString form.
        assertEquals("[{displayName=Shift}]", db.get("profileCardProperties").get("customAttribute2").get("annotations").toString());
    }

    @Test
    public void removeProfileCardProperty() throws Exception {
        assertEquals(SUCCESS, row("EXEC RemoveProfileCardProperty DirectoryPropertyName='customAttribute1'"));
        assertNull(db.get("profileCardProperties").get("customAttribute1"));
    }

    @Test
    public void missingInputAndWrongTokenGiveTheirErrors() throws Exception {
        try {
            // A missing required argument fails with an error that names its column.
            row("EXEC AddGroupOwner GroupId='g1'");
            fail("OwnerId is required");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Column OwnerId is required"));
        }
        try (Connection c = DriverManager.getConnection("jdbc:azuread:OAuthAccessToken=wrong;")) {
            // The fail call sits inside the try, but AssertionError is not a SQLException, so it
            // escapes the catch and fails the test.
            c.createStatement().executeQuery("EXEC AddGroupMember GroupId='g1', MemberId='u3'");
            fail("the token is refused");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Access token validation failure. Invalid audience."));
        }
    }
}
