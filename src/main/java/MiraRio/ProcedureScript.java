package MiraRio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the script that calls a procedure: one rsb:set per argument, then the call of the procedure's own script.
 */
public class ProcedureScript {
    public static String build(String procedure, Hashtable arguments) {
        StringBuilder sb = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
        for (Enumeration e = arguments.keys(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            sb.append("<rsb:set attr=\"").append(escape(name)).append("\" value=\"").append(escape(arguments.get(name))).append("\" />");
        }
        return sb.append("<rsb:call op=\"").append(escape(procedure)).append(".rsb\" /></rsb:script>").toString();
    }

    private static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
