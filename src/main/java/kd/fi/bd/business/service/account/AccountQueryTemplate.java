package kd.fi.bd.business.service.account;

import java.util.Set;
import java.util.function.LongPredicate;

// What to query from a table's accounts in memory: its orgs and a test on the master id.
public class AccountQueryTemplate {

    private long acctTableId;
    private Set<Long> orgIds;
    private transient LongPredicate accMIdFilterFunc;

    public static AccountQueryTemplate create(long acctTableId, Set<Long> orgIds) {
        AccountQueryTemplate template = new AccountQueryTemplate();
        template.acctTableId = acctTableId;
        template.orgIds = orgIds;
        return template;
    }

    public long getAcctTableId() {
        return acctTableId;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public LongPredicate accMIdFilterFunc() {
        return accMIdFilterFunc;
    }

    public void setAccMIdFilterFunc(LongPredicate accMIdFilterFunc) {
        this.accMIdFilterFunc = accMIdFilterFunc;
    }
}
