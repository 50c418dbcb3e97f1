package MiraRio;

/**
 * The statement a composed query (UNION) belongs to.
 */
public class Owner {
    private final Statement2 statement;

    public Owner(Statement2 statement) {
        this.statement = statement;
    }

    public Statement2 getStatement() {
        return statement;
    }
}
