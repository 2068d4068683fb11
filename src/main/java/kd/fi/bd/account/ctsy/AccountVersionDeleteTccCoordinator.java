/*
 * Deletes one account version row and writes a log row after each phase, all rows of one call
 * sharing a random xid. The existence check, snapshot load and delete make up the try and confirm
 * path. Any runtime failure goes to cancel, which saves the snapshot back if the row is gone.
 * Callers read the outcome from TccDeleteResult, and AccountVersionDeleteDtxViewer can list the
 * log rows by that xid.
 */
package kd.fi.bd.account.ctsy;

import java.util.Date;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.account.ctsy.TccDeleteResult.ErrorType;

// Deletes one bd_accountview record by try-confirm-cancel, each phase written to bd_account_dtxlog.
public class AccountVersionDeleteTccCoordinator {

    private static final String LOG_ENTITY = "bd_account_dtxlog";
    private static final String ENTITY = "bd_accountview";

    /**
     * Returns a result in every handled case, a missing row as BIZ_EXCEPTION and anything thrown
     * as SYS_EXCEPTION; the xid in the result is the key to find this call's log rows.
     */
    public TccDeleteResult delete(Long id) {
        String xid = UUID.randomUUID().toString();
        QFilter[] byId = new QFilter("id", "=", id).toArray();
        DynamicObject snapshot = null;
        try {
            // A missing row ends here with a single try row and no cancel, because nothing has
            // been touched yet.
            if (!QueryServiceHelper.exists(ENTITY, byId)) {
                String msg = ResManager.loadKDString("科目版本化记录不存在或已被删除。", "AccountVersionDeleteTccCoordinator_0", "fi-bd-formplugin");
                log(xid, "try", id, msg);
                return new TccDeleteResult(xid, ErrorType.BIZ_EXCEPTION, msg);
            }
            // The snapshot must be loaded before the delete, since it is the only copy cancel can
            // save back.
            snapshot = BusinessDataServiceHelper.loadSingle(id, ENTITY);
            log(xid, "try", id, "ok");
            if (DeleteServiceHelper.delete(ENTITY, byId, 1) != 1) {
                // nothing was deleted here, so cancel has nothing to restore
                snapshot = null;
                throw new IllegalStateException(ResManager.loadKDString("删除科目版本化记录失败。", "AccountVersionDeleteTccCoordinator_1", "fi-bd-formplugin"));
            }
            log(xid, "confirm", id, "ok");
            return new TccDeleteResult(xid, null, null);
        } catch (RuntimeException e) {
            String msg = String.valueOf(e.getMessage());
            try {
                // Restoring needs both a snapshot and an absent row; for example, if writing the
                // confirm row throws after the delete succeeded, the row is gone and the snapshot
                // is saved back.
                if (snapshot != null && !QueryServiceHelper.exists(ENTITY, byId)) {
                    SaveServiceHelper.save(new DynamicObject[]{snapshot});
                }
            } finally {
                // In finally so the cancel row is written even when restoring throws; that
                // exception then leaves the method in place of the SYS_EXCEPTION result.
                log(xid, "cancel", id, msg);
            }
            return new TccDeleteResult(xid, ErrorType.SYS_EXCEPTION, msg);
        }
    }

    /**
     * Saves each row at once, so the rows already written stay stored when a later step fails.
     */
    private static void log(String xid, String phase, Long id, String message) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        log.set("xid", xid);
        log.set("phase", phase);
        log.set("message", message);
        log.set("accountid", id);
        log.set("logtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
