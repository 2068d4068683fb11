/*
 * Checks bd_account_migrate records of one table and org set against the table's level rules. It
 * builds cumulative code lengths from the table's level text and loads the table's existing
 * account numbers. It also counts org-and-number keys across the batch. Each record then gets at
 * most one reason, from the first rule it breaks: blank number, bad length, duplicate, missing
 * parent. The static helpers are package-private and reused by the migrate and batch edit
 * services.
 */
package kd.fi.bd.business.service.accountmigrate.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountMigrateCheckService;

// Checks the migration records of an org against the rules of their account table.
public class AccountMigrateCheckServiceImpl implements IAccountMigrateCheckService {

    /**
     * Shared with AccountMigrateBatchEditServiceImpl, which loads records with the same fields.
     */
    static final String FIELDS = "number,name,createorg,accounttable,acctcurrency,billstatus,srcaccount,isqty,dc,currencyentry.currency,checkitementry.asstactitem,checkitementry.enaccheck";

    @Override
    public Map<String, Object> checkAccMidTableDataByParamId(Map<String, Object> param) {
        long table = toLong(param.get("accounttable"));
        DynamicObject[] recs = load(table, Collections.singletonList(toLong(param.get("org"))));
        Map<Object, String> fails = check(recs, table);
        List<Map<String, String>> result = new ArrayList<>();
        for (DynamicObject r : recs) {
            // Result rows keep the load order of the records.
            if (fails.containsKey(r.getPkValue())) {
                result.add(row(r, fails.get(r.getPkValue())));
            }
        }
        Map<String, Object> ret = new HashMap<>(2);
        // Stores null, not an empty list, when nothing fails.
        ret.put("result", result.isEmpty() ? null : result);
        return ret;
    }

    static long toLong(Object o) {
        // Parses the string form, so Long 5 and "5" both give 5, while null becomes "null" and
        // throws NumberFormatException.
        return Long.parseLong(String.valueOf(o));
    }

    static DynamicObject[] load(long table, Collection<Long> orgs) {
        return BusinessDataServiceHelper.load("bd_account_migrate", FIELDS,
                new QFilter[]{new QFilter("accounttable.id", "=", table), new QFilter("createorg.id", "in", orgs)});
    }

    /**
     * The keys match the columns the workbook writer reads; a missing org gives an empty org text
     * and the name is taken in the current locale.
     */
    static Map<String, String> row(DynamicObject r, String reason) {
        Map<String, String> m = new HashMap<>(4);
        DynamicObject org = r.getDynamicObject("createorg");
        m.put("org", org == null ? "" : String.valueOf(org.get("name")));
        m.put("number", r.getString("number"));
        m.put("name", r.getLocaleString("name").getLocaleValue());
        m.put("reason", reason);
        return m;
    }

    /**
     * Running totals of the level text: "4-2-2" gives [4, 6, 8], the valid code lengths per level;
     * blanks around parts are trimmed.
     */
    static List<Integer> levelLengths(long table) {
        DynamicObject t = BusinessDataServiceHelper.loadSingleFromCache(table, "bd_accounttable", "accountlevel");
        List<Integer> lens = new ArrayList<>();
        int len = 0;
        for (String s : t.getString("accountlevel").split("-")) {
            lens.add(len += Integer.parseInt(s.trim()));
        }
        return lens;
    }

    /**
     * With [4, 6, 8], "100101" has length 6 at index 1, so its parent is "1001"; a first-level or
     * off-rule length gives null.
     */
    static String parentNumber(List<Integer> lens, String number) {
        int i = lens.indexOf(number.length());
        return i > 0 ? number.substring(0, lens.get(i - 1)) : null;
    }

    static Map<Object, String> check(DynamicObject[] recs, long table) {
        List<Integer> lens = levelLengths(table);
        Set<String> accounts = new HashSet<>();
        // Existing numbers across all orgs and versions of the table, used as possible parents.
        QueryServiceHelper.query("bd_accountview", "number", new QFilter("accounttable.id", "=", table).toArray())
                .forEach(a -> accounts.add(a.getString("number")));
        Map<String, Integer> counts = new HashMap<>();
        for (DynamicObject r : recs) {
            // Keys look like "7|1001"; a count above 1 means the same number appears twice for one
            // org in this batch.
            counts.merge(r.getLong("createorg_id") + "|" + r.getString("number"), 1, Integer::sum);
        }
        Map<Object, String> fails = new HashMap<>();
        for (DynamicObject r : recs) {
            // org ends with "|" so org + n matches the count keys.
            String n = r.getString("number"), org = r.getLong("createorg_id") + "|", reason = null;
            if (StringUtils.isBlank(n)) {
                reason = ResManager.loadKDString("科目编码为空。", "AccountMigrateCheckServiceImpl_0", "fi-bd-formplugin");
            } else if (!lens.contains(n.length())) {
                reason = ResManager.loadKDString("科目编码长度不符合科目表的级次规则。", "AccountMigrateCheckServiceImpl_1", "fi-bd-formplugin");
            } else if (counts.get(org + n) > 1) {
                reason = ResManager.loadKDString("科目编码重复。", "AccountMigrateCheckServiceImpl_2", "fi-bd-formplugin");
            } else {
                String p = parentNumber(lens, n);
                // A parent passes if any record in the batch has that number for the same org,
                // even one that fails itself, or if any existing account in the table has it.
                if (p != null && !counts.containsKey(org + p) && !accounts.contains(p)) {
                    reason = ResManager.loadKDString("上级科目不存在。", "AccountMigrateCheckServiceImpl_3", "fi-bd-formplugin");
                }
            }
            if (reason != null) {
                fails.put(r.getPkValue(), reason);
            }
        }
        return fails;
    }
}
