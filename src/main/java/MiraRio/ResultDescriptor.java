/*
 * Reads a procedure's declared inputs and outputs from its script. In each top-level child whose
 * name ends in ":info", an input element becomes a numbered VARCHAR IN parameter and an output
 * element becomes a text result column. getParameters returns a new array, while getColumnInfos
 * returns the list itself.
 */
package MiraRio;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * What a procedure script declares in its rsb:info: its inputs (the parameters) and its outputs (the result columns).
 */
public class ResultDescriptor {
    private final ArrayList<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();
    private final ArrayList<ResultColumnInfo> columnInfos = new ArrayList<ResultColumnInfo>();

    /** Reads the <input name= required= default= desc=> and <output name=> elements of the script of the procedure. */
    public ResultDescriptor(String procedure, String script) throws DataSourceException {
        // Only the root's direct children are checked, so an info element nested deeper is not
        // read.
        for (Object o : ScriptElement.parse(script).getChildren()) {
            ScriptElement info = (ScriptElement) o;
            if (!info.getName().endsWith(":info")) {
                continue;
            }
            for (Object c : info.getChildren()) {
                ScriptElement e = (ScriptElement) c;
                if ("input".equals(e.getName())) {
                    // Only "true", in any case, makes an input required; a missing attribute gives
                    // null and so an optional, nullable parameter.
                    boolean required = "true".equalsIgnoreCase(e.getAttribute("required"));
                    // size()+1 numbers parameters from 1 in document order: the third input read
                    // gets 3.
                    parameters.add(new ProcedureParameter(parameters.size() + 1, e.getAttribute("name"), "", "", procedure,
                            procedure, Types.VARCHAR, "VARCHAR", 2000, 0, 0,
                            required ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable, required,
                            e.getAttribute("default"), e.getAttribute("desc"), DatabaseMetaData.procedureColumnIn));
                } else if ("output".equals(e.getName())) {
                    columnInfos.add(new ResultColumnInfo(e.getAttribute("name")));
                }
            }
        }
    }

    public ProcedureParameter[] getParameters() {
        return parameters.toArray(new ProcedureParameter[0]);
    }

    public List<ResultColumnInfo> getColumnInfos() {
        // Callers get the live list, so changes they make show up in this descriptor.
        return columnInfos;
    }
}
