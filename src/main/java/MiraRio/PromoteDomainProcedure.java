package MiraRio;

/**
 * PromoteDomain: makes a verified domain the default: POST v1.0/domains/{Id}/promote.
 */
public class PromoteDomainProcedure extends VerifyDomainProcedure {
    public PromoteDomainProcedure() {
        super("promote");
    }
}
