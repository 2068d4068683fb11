/*
 * Answers an account id query from an in-memory repo, not the database. It takes the bitmap of the
 * template's orgs, walks the set bits in ascending slot order and applies the optional master id
 * test. For each slot it keeps, it adds the account id, and in debug mode it also records slot to
 * id in the current IMCContext.
 */
package kd.fi.bd.business.service.account.imc.impl;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.LongPredicate;

import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.account.AccountQueryTemplate;
import kd.fi.bd.interfaces.service.account.imc.IMCComputingService;
import kd.fi.bd.interfaces.service.account.imc.IMCContext;
import kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoService;

public class IMCComputingServiceImpl implements IMCComputingService {

    @Override
    public List<Long> queryAccountIds(AccountQueryTemplate template) {
        // Read once before the repo callback; null means every slot of the selected orgs is kept.
        LongPredicate mIdFilter = template.accMIdFilterFunc();
        IMCContext ctx = IMCContext.current();
        // A null context turns debug off, so ctx is only used when it exists.
        boolean debug = ctx != null && ctx.isDebugMode();
        return BDGLServiceFactory.getService(ImcRepoService.class).executeWithRepo(template.getAcctTableId(), 0L, repo -> {
            List<Long> ids = new ArrayList<>();
            BitSet bits = repo.getBitMapRepo().ofOrgs(template.getOrgIds());
            // Standard BitSet walk: nextSetBit returns -1 after the last set bit, which ends the
            // loop.
            for (int idx = bits.nextSetBit(0); idx >= 0; idx = bits.nextSetBit(idx + 1)) {
                if (mIdFilter == null || mIdFilter.test(repo.getNthMId(idx))) {
                    ids.add(repo.getNthId(idx));
                    if (debug) {
                        ctx.getIdx2ID().put(idx, repo.getNthId(idx));
                    }
                }
            }
            return ids;
        });
    }
}
