/*
 * Works out, for a child table of the directory data source, which parent table and key it must be
 * joined to so that each row can be read in the context of a parent row. The inherited connection
 * properties and query criteria decide whether a group or user parent is needed at all: an id that
 * is already supplied through either one suppresses the relation. The method returns a list with
 * at most one relation, and that list is empty when no rule applies.
 */
package MiraRio;

import java.util.ArrayList;

public class AzureAdTableResolver extends RelationResolver
{
    public AzureAdTableResolver(final JdbcConnection connection, final Session session)
    {
        super (connection, session);
        // Marks this resolver as one that produces relations, so the inherited flag reports that
        // resolveRelations has something to offer.
        resolvesRelations = true;
    }

    @Override
    public ArrayList<RelationResolver.Relation> resolveRelations(final String childTableName)
            throws DataSourceException
    {
        // Each flag is true only when the property is non-empty and the criteria do not already
        // carry the column. For example, GroupId=abc with no groupid column in the criteria gives
        // true.
        final boolean hasGroupId = !ConfigUtil.isNullOrEmpty(properties.get("GroupId"))  && !criteria.hasColumn("groupid");
        final boolean hasUserId = !ConfigUtil.isNullOrEmpty(properties.get("UserId")) && !criteria.hasColumn("userid");
        final boolean hasOAuth = ConfigUtil.equalsIgnoreCase(properties.get("authscheme"), "AzureAD");
        final boolean allUsers = ConfigUtil.equalsIgnoreCase(properties.get("DefaultUser"), "AllUsers");

        final ArrayList<RelationResolver.Relation> relations = new ArrayList<>();
        // The branches are tested in order and only the first match adds a relation. Each Relation
        // reads as (child column, parent table, parent key): here DeviceId joins to Devices.Id.
        if (ConfigUtil.equalsIgnoreCase(childTableName, "DeviceRegisteredOwners") || ConfigUtil.equalsIgnoreCase(childTableName, "DeviceRegisteredUsers"))
        {
            relations.add(new RelationResolver.Relation("DeviceId", "Devices", "Id"));
        }
        else if (ConfigUtil.equalsIgnoreCase(childTableName, "DirectoryRoleMembers"))
        {
            relations.add(new RelationResolver.Relation("RoleId", "DirectoryRoles", "Id"));
        }
        else if (ConfigUtil.equalsIgnoreCase(childTableName, "AdministrativeUnitMembers"))
        {
            relations.add(new RelationResolver.Relation("UnitId", "AdministrativeUnits", "Id"));
        }
        else if (ConfigUtil.equalsIgnoreCase(childTableName, "RiskyUserHistory"))
        {
            relations.add(new RelationResolver.Relation("RiskyUserId", "RiskyUsers", "Id"));
        }
        else if (ConfigUtil.contains(AzureAdProvider.groupSubTables, childTableName, true) && !criteria.hasColumn("groupid") && !hasGroupId)
        {
            relations.add(new RelationResolver.Relation("GroupId", "Groups", "Id"));
        }
        else if((ConfigUtil.contains(AzureAdProvider.userSubTables, childTableName, true) || ConfigUtil.contains(AzureAdProvider.authMethodTables, childTableName, true) ) && !criteria.hasColumn("userid") && !hasUserId && (!hasOAuth || allUsers))
        {
            relations.add(new RelationResolver.Relation("UserId", "Users", "Id"));
        }
        else if (ConfigUtil.equalsIgnoreCase(childTableName, "UserManagers") && !criteria.hasColumn("managerid") && !criteria.hasColumn("userid") && !hasUserId && (!hasOAuth || allUsers))
        {
            relations.add(new RelationResolver.Relation("UserId", "Users", "Id"));
        }

        return relations;
    }
}
