/*
 * Declares a save step that takes and returns a parameter map.
 */
package kd.fi.bd.interfaces.service.accountmigrate;

import java.util.Map;

public interface IAccountVersionMigrateService {
    Map<String, Object> saveAccFromMigrateByParamId(Map<String, Object> param);
}
