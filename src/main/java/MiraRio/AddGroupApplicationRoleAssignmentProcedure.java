/*
 * Builds on the user role-assignment procedure, handing its constructor the GroupId parameter name
 * and the groups/ path.
 */
package MiraRio;

/**
 * AddGroupApplicationRoleAssignment: POST v1.0/groups/{GroupId}/appRoleAssignments.
 */
public class AddGroupApplicationRoleAssignmentProcedure extends AddUserApplicationRoleAssignmentProcedure {
    public AddGroupApplicationRoleAssignmentProcedure() {
        super("GroupId", "groups/");
    }
}
