/*
 * Picks the data version of an account table and starts a background build of its in-memory repo
 * when none is loaded. A given version id wins, else the highest stored one, else a newly created
 * one.
 */
package kd.fi.bd.interfaces.service.account.imc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.threads.ThreadPools;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.account.imc.impl.IMCAccInitServiceImpl;
import kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoService;
import kd.fi.bd.interfaces.service.account.imc.ver.IMCVersionDAO;

public class InMemComputingDataHelper {

    /**
     * Keys are "tableId_versionId", for example "7_12", of builds already submitted and not yet
     * finished.
     */
    private static final Set<String> BUILDING = ConcurrentHashMap.newKeySet();

    /**
     * Every call creates a new version record and returns its id.
     */
    public static long fireAccDataChange(long acctTableId) {
        return BDGLServiceFactory.getService(IMCVersionDAO.class).create(acctTableId);
    }

    public static long verOf(long acctTableId, long verId) {
        if (verId == 0) {
            verId = BDGLServiceFactory.getService(IMCVersionDAO.class).queryLastedVerId(acctTableId);
        }
        return verId == 0 ? fireAccDataChange(acctTableId) : verId;
    }

    public static void existOrSubmitRepoInitTask(long acctTableId, long verId) {
        long ver = verOf(acctTableId, verId);
        String key = acctTableId + "_" + ver;
        // hasRepo runs first; add fails when another caller already claimed the key, so one build
        // task per key is in flight.
        if (BDGLServiceFactory.getService(ImcRepoService.class).hasRepo(acctTableId, ver) || !BUILDING.add(key)) {
            return;
        }
        ThreadPools.executeOnce("imc-init-" + key, () -> {
            try {
                new IMCAccInitServiceImpl(acctTableId, ver).init();
            } finally {
                // Removing the key in finally lets a later call retry after a failed build.
                BUILDING.remove(key);
            }
        });
    }
}
