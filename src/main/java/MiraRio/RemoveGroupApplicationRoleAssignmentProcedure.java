/*
 * Removes a group's app role assignment by giving the user-assignment parent the GroupId parameter
 * and the groups/ path segment.
 */
package MiraRio;

/**
 * RemoveGroupApplicationRoleAssignment: DELETE v1.0/groups/{GroupId}/appRoleAssignments/{AppRoleAssignmentId}.
 */
public class RemoveGroupApplicationRoleAssignmentProcedure extends RemoveUserApplicationRoleAssignmentProcedure {
    public RemoveGroupApplicationRoleAssignmentProcedure() {
        super("GroupId", "groups/");
    }
}
