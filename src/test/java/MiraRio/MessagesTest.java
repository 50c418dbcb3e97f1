/*
 * MessageCatalog maps an English key to its catalog text and fills the {n} placeholders, and
 * ErrorFactory builds an exception from the same kind of key. AzureAdMetadata serves the bundled
 * schema files: .rsb for procedure scripts and .rsd for tables.
 */
package MiraRio;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessagesTest {
    @Test
    public void catalogTranslatesAndFillsArguments() {
        // An apostrophe inside an argument stays literal. The last two keys come back as given,
        // with their arguments filled.
        assertEquals("Test connection successful.", MessageCatalog.formatMessage("Connection test successful."));
        assertEquals("The query fails, the reason is 'it's down'.",
            MessageCatalog.formatMessage("The query failed: '{0}'.", "it's down"));
        assertEquals("Access denied for user 'sa'@'db1'. Bad password.",
            MessageCatalog.formatMessage("Access denied for user '{0}'@'{1}'. {2}", "sa", "db1", "Bad password."));
        assertEquals("Column Id is required", MessageCatalog.formatMessage("Column {0} is required", "Id"));
        DataSourceException ex = ErrorFactory.create("This table does not support '{0}'.", "inserts");
        assertEquals("This table does not support 'inserts'.", ex.getMessage());
    }

    @Test
    public void metadataHoldsTheProcedureScripts() throws Exception {
        AzureAdMetadata metadata = AzureAdMetadata.getDefault();
        assertTrue(metadata.getSchema("AddGroupOwner.rsb").contains("operationName\" value=\"AddGroupOwner"));
        assertTrue(metadata.hasTable("sys_tables.rsd"));
        // An unknown schema name gives null, and isSupported is false for another source name.
        assertNull(metadata.getSchema("NoSuchTable.rsd"));
        assertFalse(AzureAdMetadata.isSupported("Salesforce"));
    }
}
