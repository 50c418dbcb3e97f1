package cdata.jdbc.dynamics365;

import cdata.jdbc.StandInDriver;

/**
 * Stand-in for the maker's Dynamics 365 driver (jdbc:dynamics365:...), which can't be had, nor a Dynamics 365
 * server: it hands the connection on to an embedded H2 database.
 */
public class Dynamics365Driver extends StandInDriver {
    static {
        register(new Dynamics365Driver());
    }

    public Dynamics365Driver() {
        super("dynamics365");
    }
}
