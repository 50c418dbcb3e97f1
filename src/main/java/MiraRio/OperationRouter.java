package MiraRio;

public class OperationRouter extends ProcedureBase implements ConnectorProcedure {
	
	public OperationRouter() {
        super();
    }
	
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(DatabaseSession eventSession) throws DataSourceException 
	{
		initialize(eventSession);

		String operationName = eventSession.getString("operationName");

		Connection2 connection = (Connection2) eventSession.getObject("connection");
		connection.applyConstraint(eventSession.getString("constraintType"), operationName);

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
			eventSession.executeWith(new AssignManagerProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveManager"))
			eventSession.executeWith(new RemoveManagerProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AssignLicense"))
			eventSession.executeWith(new AssignLicenseProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "ResetPassword"))
			eventSession.executeWith(new ResetPasswordProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "ChangePassword"))
			eventSession.executeWith(new ChangePasswordProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "InviteExternalUser"))
			eventSession.executeWith(new InviteExternalUserProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddGroupOwner"))
			eventSession.executeWith(new AddGroupOwnerProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveGroupOwner"))
			eventSession.executeWith(new RemoveGroupOwnerProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddPhoneAuthenticationMethod"))
			eventSession.executeWith(new AddPhoneAuthenticationMethodProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdatePhoneAuthenticationMethod"))
			eventSession.executeWith(new UpdatePhoneAuthenticationMethodProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemovePhoneAuthenticationMethod"))
			eventSession.executeWith(new RemovePhoneAuthenticationMethodProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddPrivilegedRole"))
			eventSession.executeWith(new AddPrivilegedRoleProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemovePrivilegedRole"))
			eventSession.executeWith(new RemovePrivilegedRoleProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveUserPhoto"))
			eventSession.executeWith(new RemoveUserPhotoProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RetrieveUserPhoto"))
			eventSession.executeWith(new RetrieveUserPhotoProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdateUserPhoto"))
			eventSession.executeWith(new UpdateUserPhotoProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RetrieveManagerChain"))
			eventSession.executeWith(new RetrieveManagerChainProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "AddProfileCardProperty"))
			eventSession.executeWith(new AddProfileCardPropertyProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "RemoveProfileCardProperty"))
			eventSession.executeWith(new RemoveProfileCardPropertyProcedure(), procedureOptions);
		else if (ConfigUtil.equalsIgnoreCase(operationName, "UpdateMFAStatus"))
			eventSession.executeWith(new UpdateMFAStatusProcedure(), procedureOptions);
		else
			throw ConnectorErrors.create(null, ConfigUtil.format("Unknown operation: {0}", operationName), new Object[0]);
	}
}
