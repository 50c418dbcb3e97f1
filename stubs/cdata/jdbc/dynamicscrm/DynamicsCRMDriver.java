package cdata.jdbc.dynamicscrm;

import cdata.jdbc.StandInDriver;

/**
 * Stand-in for the maker's Dynamics CRM driver (jdbc:dynamicscrm:...), which can't be had, nor a Dynamics CRM
 * server: it hands the connection on to an embedded H2 database.
 */
public class DynamicsCRMDriver extends StandInDriver {
    static {
        register(new DynamicsCRMDriver());
    }

    public DynamicsCRMDriver() {
        super("dynamicscrm");
    }
}
