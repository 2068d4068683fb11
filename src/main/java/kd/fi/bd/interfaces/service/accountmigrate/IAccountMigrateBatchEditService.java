/*
 * Declares a batch edit in three steps: build a form parameter carrying the selected ids, read the
 * ids back from it, then set one property to one value on them.
 */
package kd.fi.bd.interfaces.service.accountmigrate;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;

public interface IAccountMigrateBatchEditService {
    FormShowParameter buildBatchEditFormShowParameter(List<Object> ids);

    List<Long> extractIdsToUpdateFromFormShowParameter(FormShowParameter showParameter);

    OperationResult doBatchEdit(List<Long> ids, String property, Object value);
}
