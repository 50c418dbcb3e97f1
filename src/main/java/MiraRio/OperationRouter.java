/*
 * Routes one request to a single procedure chosen by the session's operationName property. execute
 * runs the inherited initialize on the session, reads the operation name, applies the session's
 * constraintType to the session's connection for that operation, and then walks an ordered chain
 * of name comparisons. It hands the first matching procedure object, together with the inherited
 * procedureOptions, to the session's executeWith. A name with no matching branch ends in an
 * exception built by ErrorFactory.
 */
package MiraRio;

/**
 * Extends ProcedureBase, which supplies initialize and the procedureOptions field passed to
 * whichever procedure is selected.
 */
public class OperationRouter extends ProcedureBase implements Command {
	
	public OperationRouter() {
        super();
    }
	
	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Nothing here catches exceptions, so failures from initialize, applyConstraint, the cast or
	 * the chosen procedure propagate to the caller unchanged.
	 */
	@Override
	public void execute(DatabaseSession eventSession) throws DataSourceException 
	{
		// Runs before any property is read or any procedure is created, so whatever ProcedureBase
		// prepares from the session is in place before procedureOptions is handed on.
		initialize(eventSession);

		// Read once and reused for the constraint call and for every comparison below, so all of
		// them see the same value.
		String operationName = eventSession.getProperty("operationName");

		// The session must hold a Connection2 under "connection". Any other type fails this cast
		// with ClassCastException, and a null entry fails on the next line.
		Connection2 connection = (Connection2) eventSession.getObject("connection");
		// The constraint is applied before the operation is matched, so an unrecognised name such
		// as "Foo" still has its constraint applied before it reaches the final else and throws.
		// The branches below are tested top to bottom and stop at the first match, so one
		// procedure at most runs per call. Operation names and class names do not always line up:
		// AssignManager creates SetManagerHandler and RetrieveManagerChain creates AzureUserQuery.
		// A new operation therefore needs its own branch above the else.
		connection.applyConstraint(eventSession.getProperty("constraintType"), operationName);

		// -------------  Registration of the procedures supported ----------------
		if (ConfigUtil.equalsIgnoreCase(operationName, "ActivateDirectoryRole"))
			eventSession.executeWith(new ActivateDirectoryRoleProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "AddMember"))
			eventSession.executeWith(new AddMemberProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "RemoveMember"))
			eventSession.executeWith(new RemoveMemberProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "VerifyDomain"))
			eventSession.executeWith(new VerifyDomainProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "PromoteDomain"))
			eventSession.executeWith(new PromoteDomainProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "AddUserApplicationRoleAssignment"))
			eventSession.executeWith(new AddUserApplicationRoleAssignmentProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "AddGroupApplicationRoleAssignment"))
			eventSession.executeWith(new AddGroupApplicationRoleAssignmentProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "CheckMemberObjectsForUser"))
			eventSession.executeWith(new CheckMemberObjectsForUserProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "RemoveUserApplicationRoleAssignment"))
			eventSession.executeWith(new RemoveUserApplicationRoleAssignmentProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "RemoveGroupApplicationRoleAssignment"))
			eventSession.executeWith(new RemoveGroupApplicationRoleAssignmentProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "AddGroupMember"))
			eventSession.executeWith(new AddGroupMemberProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "RemoveGroupMember"))
			eventSession.executeWith(new RemoveGroupMemberProcedure(), procedureOptions);
		else if(ConfigUtil.equalsIgnoreCase(operationName, "AssignManager"))
			eventSession.executeWith(new SetManagerHandler(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveManager"))
			eventSession.executeWith(new RemoveManagerProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AssignLicense"))
			eventSession.executeWith(new AzureLicenseAssigner(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "ResetPassword"))
			eventSession.executeWith(new ResetPasswordProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "ChangePassword"))
			eventSession.executeWith(new ChangePasswordProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "InviteExternalUser"))
			eventSession.executeWith(new InviteExternalUserProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddGroupOwner"))
			eventSession.executeWith(new GroupOwnerAdder(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveGroupOwner"))
			eventSession.executeWith(new RemoveOwnerHandler(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddPhoneAuthenticationMethod"))
			eventSession.executeWith(new PhoneAuthMethodCreator(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdatePhoneAuthenticationMethod"))
			eventSession.executeWith(new PhoneMethodUpdater(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemovePhoneAuthenticationMethod"))
			eventSession.executeWith(new DeletePhoneMethodCommand(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddPrivilegedRole"))
			eventSession.executeWith(new AssignEligibleRole(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemovePrivilegedRole"))
			eventSession.executeWith(new RemovePrivilegedRoleProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveUserPhoto"))
			eventSession.executeWith(new RemoveUserPhotoProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RetrieveUserPhoto"))
			eventSession.executeWith(new UserPhotoRetriever(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdateUserPhoto"))
			eventSession.executeWith(new UpdateUserPhotoProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RetrieveManagerChain"))
			eventSession.executeWith(new AzureUserQuery(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddProfileCardProperty"))
			eventSession.executeWith(new AddProfileCardPropertyProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveProfileCardProperty"))
			eventSession.executeWith(new RemoveProfileCardPropertyProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdateMFAStatus"))
			eventSession.executeWith(new MfaStateUpdater(), procedureOptions);
		else
			throw ErrorFactory.create("Unknown operation: {0}", operationName);
	}
}
