/*
 * Declares a check that takes and returns a parameter map.
 */
package kd.fi.bd.interfaces.service.accountmigrate;

import java.util.Map;

public interface IAccountMigrateCheckService {
    Map<String, Object> checkAccMidTableDataByParamId(Map<String, Object> param);
}
