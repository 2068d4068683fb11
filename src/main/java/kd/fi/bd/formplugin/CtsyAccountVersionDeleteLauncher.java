/*
 * Starts the deletion of one versioned account record through a TCC coordinator and reports the
 * outcome on the given view. launch rejects anything other than exactly one selected id. It then
 * allows the deletion only on the main tenant, unless the sub-tenant operation parameter is on. On
 * success it notifies the user and refreshes the view. A business failure shows the coordinator's
 * message; any other failure shows a notice and opens the distributed transaction log report for
 * the result's xid.
 */
package kd.fi.bd.formplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.fi.bd.account.ctsy.AccountVersionDeleteTccCoordinator;
import kd.fi.bd.account.ctsy.TccDeleteResult;
import kd.fi.bd.account.ctsy.tcc.AccountVersionDeleteDtxViewer;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.ctsy.CtsyCommonService;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.FibdApp;

/**
 * 删除会计科目版本化记录的TCC事务入口
 */
public class CtsyAccountVersionDeleteLauncher {

    /**
     * Obtained once per launcher instance from BDGLServiceFactory and used only for the
     * main-tenant check.
     */
    private CtsyCommonService ctsyCommonService = BDGLServiceFactory.getService(CtsyCommonService.class);

    public void launch(Object[] ids, IFormView view) {
        if (ids.length != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择单条数据执行版本化记录删除。", "CtsyAccountVersionDeleteLauncher_0", FibdApp.instance.formpluginModule()));
            return;
        }

        // 集团租户才能执行删除，除非开启了子租户操作参数
        boolean enableSubTenantOperation = BillParamUtil.getBooleanValue("P9H6JC5EVP1", "fi.bd.subtenant.account.version.operation.enable", false);
        if (!this.ctsyCommonService.isMainTenant() && !enableSubTenantOperation) {
            view.showTipNotification(ResManager.loadKDString("为保证跨租户数据一致性，请前往集团租户进行科目版本化相关操作。", "CtsyAccountVersionDeleteLauncher_1", FibdApp.instance.formpluginModule()));
            return;
        }

        // The single id must be a Long primary key, since it is cast directly before being passed
        // to the coordinator.
        TccDeleteResult result = new AccountVersionDeleteTccCoordinator().delete(((Long)ids[0]));
        if (result.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("删除成功。", "CtsyAccountVersionDeleteLauncher_2", FibdApp.instance.formpluginModule()));
            // Refreshes the view so the deleted record no longer appears.
            view.invokeOperation("refresh");
            return;
        }

        // 执行失败的两种情况，一种是业务的异常，直接提示；
        // 另外一种是系统异常，提示后跳转日志列表查询失败原因
        if (result.getErrorType() == TccDeleteResult.ErrorType.BIZ_EXCEPTION) {
            view.showTipNotification(result.getErrorMessage());
        } else {
            view.showMessage(ResManager.loadKDString("系统异常，已自动跳转日志列表查询失败原因。", "CtsyAccountVersionDeleteLauncher_3", FibdApp.instance.formpluginModule()));
            new AccountVersionDeleteDtxViewer().showDtxLogReport(result.getXid(), view);
        }
    }
}
