package MiraRio;

/**
 * PromoteDomain: promotes a verified subdomain to a root domain: POST v1.0/domains/{Id}/promote.
 */
public class PromoteDomainProcedure extends VerifyDomainProcedure {
    public PromoteDomainProcedure() {
        super("promote");
    }
}
