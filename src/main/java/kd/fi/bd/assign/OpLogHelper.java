/*
 * Forwards a list of application log entries to the platform log service in one batch.
 */
package kd.fi.bd.assign;

import java.util.List;

import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

public class OpLogHelper {
	public void addBatchOperateLog(List<AppLogInfo> logs) {
		LogServiceHelper.addBatchLog(logs);
	}
}
