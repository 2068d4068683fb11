/*
 * Turns bd_account_migrate records of one table into bd_accountview accounts. It loads the records
 * for the org, optionally with its subordinate orgs, and reuses the check service's rules.
 * Existing accounts are indexed by org and number and by number alone. Records are processed
 * shortest number first, so a parent created in this run is indexed before its children look for
 * it. Each new account is saved, given itself as master and saved again. Its parent is marked
 * non-leaf, and the migrated records are marked integrated in one save at the end.
 */
package kd.fi.bd.business.service.accountmigrate.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountVersionMigrateService;

// Saves not yet integrated migration records as accounts of their table, parents first.
public class AccountVersionMigrateServiceImpl implements IAccountVersionMigrateService {

    @Override
    public Map<String, Object> saveAccFromMigrateByParamId(Map<String, Object> param) {
        long table = AccountMigrateCheckServiceImpl.toLong(param.get("accounttable"));
        List<Long> orgs = new ArrayList<>(Arrays.asList(AccountMigrateCheckServiceImpl.toLong(param.get("org"))));
        // A missing flag becomes "null", which parses as false.
        if (Boolean.parseBoolean(String.valueOf(param.get("isIncludeChildOrg")))) {
            // Replaces the list with OrgUnitServiceHelper's subordinate orgs of the given org.
            orgs = OrgUnitServiceHelper.getAllSubordinateOrgs("10", orgs, true);
        }
        // Null means every not-integrated record is a candidate.
        Collection<?> numbers = (Collection<?>) param.get("accountNumbers");
        DynamicObject[] recs = AccountMigrateCheckServiceImpl.load(table, orgs);
        // Check reasons are computed over all loaded records, before the status and number filter
        // below.
        Map<Object, String> fails = AccountMigrateCheckServiceImpl.check(recs, table);
        List<Integer> lens = AccountMigrateCheckServiceImpl.levelLengths(table);
        Map<String, DynamicObject> accounts = new HashMap<>();
        DynamicObject[] accs = BusinessDataServiceHelper.load("bd_accountview", "number,name,fullname,longnumber,level,isleaf,parent,createorg,accounttable,masterid,startdate,enddate,dc,enable",
                new QFilter("accounttable.id", "=", table).toArray());
        // Ascending by end date with nulls first, so later puts win and each key ends on its
        // latest dated version; an undated version loses to any dated one.
        Arrays.sort(accs, Comparator.comparing(a -> a.getDate("enddate"), Comparator.nullsFirst(Comparator.naturalOrder())));
        for (DynamicObject a : accs) {
            accounts.put(a.getLong("createorg_id") + "|" + a.getString("number"), a);
            // Number-only key used as fallback parent; it ends on whichever org's account comes
            // last in that order.
            accounts.put(a.getString("number"), a);
        }
        Date now = TimeServiceHelper.now(), end = new GregorianCalendar(2999, 11, 31).getTime();
        List<String> saved = new ArrayList<>();
        List<Map<String, String>> failed = new ArrayList<>();
        List<DynamicObject> done = new ArrayList<>();
        recs = Arrays.stream(recs).filter(r -> !"Y".equals(r.getString("billstatus"))
                && (numbers == null || numbers.contains(r.getString("number"))))
                .sorted(Comparator.comparingInt(r -> String.valueOf(r.getString("number")).length())).toArray(DynamicObject[]::new);
        for (DynamicObject r : recs) {
            String n = r.getString("number"), org = r.getLong("createorg_id") + "|", reason = fails.get(r.getPkValue());
            // Parent lookup is skipped for records the check already rejected.
            String pn = reason == null ? AccountMigrateCheckServiceImpl.parentNumber(lens, n) : null;
            // Prefers the parent in the record's own org, else any org's account with that number.
            DynamicObject parent = pn == null ? null : accounts.getOrDefault(org + pn, accounts.get(pn));
            // An account with this number in the same org blocks creation; a missing expected
            // parent means its record was not integrated and no account exists.
            if (reason == null && accounts.containsKey(org + n)) {
                reason = ResManager.loadKDString("科目已存在。", "AccountVersionMigrateServiceImpl_0", "fi-bd-formplugin");
            } else if (pn != null && parent == null) {
                reason = ResManager.loadKDString("上级科目未集成。", "AccountVersionMigrateServiceImpl_1", "fi-bd-formplugin");
            }
            if (reason != null) {
                failed.add(AccountMigrateCheckServiceImpl.row(r, reason));
                continue;
            }
            DynamicObject a = BusinessDataServiceHelper.newDynamicObject("bd_accountview");
            ILocaleString name = a.getLocaleString("name"), full = a.getLocaleString("fullname");
            ILocaleString pFull = parent == null ? null : parent.getLocaleString("fullname");
            for (Map.Entry<String, String> e : r.getLocaleString("name").entrySet()) {
                name.put(e.getKey(), e.getValue());
                // Full names chain per locale: parent "Cash" and name "Petty" give "Cash_Petty"; a
                // locale missing on the parent uses its current-locale value.
                full.put(e.getKey(), pFull == null ? e.getValue() : pFull.getOrDefault(e.getKey(), pFull.getLocaleValue()) + "_" + e.getValue());
            }
            a.set("name", name);
            a.set("fullname", full);
            a.set("number", n);
            // Parent long number "1001" and number "100101" give "1001_100101".
            a.set("longnumber", parent == null ? n : parent.getString("longnumber") + "_" + n);
            // With lengths [4, 6, 8], a 6-character number gets level 2.
            a.set("level", lens.indexOf(n.length()) + 1);
            // A new account starts as a leaf; its parent is updated below.
            a.set("isleaf", true);
            a.set("parent", parent == null ? null : parent.getPkValue());
            a.set("createorg", r.getLong("createorg_id"));
            a.set("accounttable", table);
            a.set("startdate", now);
            a.set("enddate", end);
            // A blank direction defaults to 1; otherwise the text must parse as an integer or this
            // throws.
            a.set("dc", StringUtils.isBlank(r.getString("dc")) ? 1 : Integer.parseInt(r.getString("dc")));
            a.set("enable", true);
            // The first save returns the stored object with its key, which the second save writes
            // as its own master id.
            a = (DynamicObject) SaveServiceHelper.save(new DynamicObject[]{a})[0];
            a.set("masterid", a.getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{a});
            // Saved only on the first child, since the flag is already false for later ones.
            if (parent != null && parent.getBoolean("isleaf")) {
                parent.set("isleaf", false);
                SaveServiceHelper.save(new DynamicObject[]{parent});
            }
            // Indexed so children later in this run find it; putIfAbsent keeps an existing
            // number-only entry.
            accounts.put(org + n, a);
            accounts.putIfAbsent(n, a);
            // Marked in memory only; the records are saved in one batch after the loop.
            r.set("billstatus", "Y");
            done.add(r);
            saved.add(n);
        }
        if (!done.isEmpty()) {
            SaveServiceHelper.save(done.toArray(new DynamicObject[0]));
        }
        Map<String, Object> ret = new HashMap<>(2);
        // Success lists the created numbers; fail holds rows in the same shape as the check rows.
        ret.put("success", saved);
        ret.put("fail", failed);
        return ret;
    }
}
