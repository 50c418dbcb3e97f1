/*
 * Builds a Column for a query column from its position: the column's index in the columns list
 * picks the matching entries in the metadata and override arrays, so those arrays must be
 * index-aligned with that list.
 */
package MiraRio;

class ColumnMetadataMapper extends ColumnResolver
{
    private ObjectList<QueryColumn> columns;
    private ObjectList<QueryColumn> sourceColumns;
    private Column[] metadata;
    private Column[] metadataOverride;

    public ColumnMetadataMapper(ObjectList<QueryColumn> columns,
                                ObjectList<QueryColumn> sourceColumns,
                                Column[] metadataOverride,
                                Column[] metadata)
    {
        this.columns = columns;
        this.sourceColumns = sourceColumns;
        this.metadata = metadata;
        this.metadataOverride = metadataOverride;
    }

    @Override
    public Column buildColumn(Table table, QueryColumn column) throws Exception
    {
        int index = columns.indexOf(column);

        if (index > -1)
        {
            Column currentMetaData = metadata[index];
            // Without an override array, the base metadata at the same index is passed as the
            // override.
            Column currentMetaDataOverride = metadataOverride == null?currentMetaData:metadataOverride[index];

            QueryColumn qc = columns.get(index);

            // The query column's own name or alias wins, and metadata fills only a null one; with
            // alias null and metadata alias "x", the result alias is "x".
            String columnName = qc.getName() == null ? currentMetaData.getName() : qc.getName();
            String columnAlias = qc.getAlias() == null ? currentMetaData.getAlias() : qc.getAlias();

            return ColumnFactory.create(index,
                                          qc.getDataType(),
                                          null,
                                          columnName,
                                          columnAlias,
                                          currentMetaDataOverride);
        }

        // A column not in the list gives null rather than an error.
        return null;
    }
}
