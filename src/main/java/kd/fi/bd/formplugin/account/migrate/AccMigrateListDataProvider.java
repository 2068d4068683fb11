/*
 * Adds three text summary columns to each page of bd_account_migrate list rows: currencies, check
 * items, and check items whose enaccheck flag is true. After the base provider loads a page,
 * getDynamicObjects adds the string properties to the row type and indexes the rows by id. It then
 * runs one query per summary column, limited to those ids, and groups the returned names per id in
 * entry-sequence order. Each list goes to structureField, which joins it into the row's field. A
 * column is queried and filled only when the collection's item type has a property of that name.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccMigrateListDataProvider extends ListDataProvider {
    /**
     * Index 0 names the currency summary column and index 1 the check-item summary column; the
     * enaccheck-filtered column, acitemhelp, is named inline instead.
     */
    private static final String[] STRUCTFIELDS = {"currencyhelp", "checkitemhelp"};

    public AccMigrateListDataProvider() {
    }

    /**
     * Loads the requested page (offset start, at most limit rows) through the base provider, then
     * fills the summary columns on the returned rows.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection dyos = super.getData(start, limit);
        dyos = this.getDynamicObjects(dyos);
        return this.getDynamicObjects(dyos);
    }

    /**
     * Rows are matched to query results by id, so if a page held the same id twice, only the last
     * row kept in accountsMap would get the summaries. Returns the collection it was given; on an
     * empty page it returns right after adding the properties and runs no query.
     */
    protected DynamicObjectCollection getDynamicObjects(DynamicObjectCollection dyos) {
        // Each summary column is a String property with an empty default, so structureField has a
        // property to write to and rows without entry data keep an empty string.
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("acitemhelp", String.class, ""));
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("currencyhelp", String.class, ""));
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("checkitemhelp", String.class, ""));
        Map<Long, DynamicObject> accountsMap = new HashMap<>();
        MainEntityType dataEntityType = (MainEntityType)dyos.getDynamicCollectionItemPropertyType();
        Iterator dyoIterator = dyos.iterator();

        while(dyoIterator.hasNext()) {
            DynamicObject dyo = (DynamicObject)dyoIterator.next();
            accountsMap.put(dyo.getLong("id"), dyo);
        }

        if (accountsMap.isEmpty()) {
            return dyos;
        } else {
            // One id-in filter is shared by all three queries, so each query only reads the
            // accounts on this page.
            QFilter idf = new QFilter("id", "in", accountsMap.keySet());
            if (dataEntityType.findProperty(STRUCTFIELDS[0]) != null) {
                Map<Long, List<String>> currencyMap = new HashMap();
                // Yields one row per currency entry of each account, with acctcurrency repeated on
                // every row, ordered by entry seq so the names keep their entry order.
                DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_account_migrate", "id,acctcurrency,currencyentry.currency currencyid,currencyentry.currency.name currname", new QFilter[]{idf}, "currencyentry.seq", -1);
                Throwable currencyError = null;

                try {
                    while(dt.hasNext()) {
                        Row row = dt.next();
                        long id = row.getLong("id");
                        String acctcurrency = row.getString("acctcurrency");
                        // A list is created for every id the query returns, even if nothing is
                        // added to it; an empty list later leaves the field at its default, which
                        // covers a null or unrecognised acctcurrency.
                        List<String> currs = currencyMap.computeIfAbsent(id, (key) -> {
                            return new ArrayList<>();
                        });
                        if(null!=acctcurrency){
                            // For descurrency each entry adds its currency name, and an entry with
                            // a blank name adds a single space so it still takes a slot, e.g.
                            // names A, blank, B join to "A\ \B".
                            if ("descurrency".equals(acctcurrency)) {
                                String currname = row.getString("currname");
                                if (StringUtils.isEmpty(currname)) {
                                    currs.add(" ");
                                    continue;
                                }

                                currs.add(currname);
                            } else if ("allcurrency".equals(acctcurrency)&&currs.isEmpty()) {
                                currs.add(ResManager.loadKDString("所有币种", "AccMigrateListDataProvider_0", "fi-bd-formplugin", new Object[0]));
                            }
                        }

                    }
                } catch (Throwable ex) {
                    // The failure is remembered so that finally can attach an exception from close
                    // as suppressed instead of letting it replace the original one.
                    currencyError = ex;
                    throw ex;
                } finally {
                    if (dt != null) {
                        if (currencyError != null) {
                            try {
                                dt.close();
                            } catch (Throwable closeEx) {
                                currencyError.addSuppressed(closeEx);
                            }
                        } else {
                            dt.close();
                        }
                    }

                }

                // Only ids the query returned have a list; any other row keeps the empty default
                // in currencyhelp.
                Iterator currencyEntryIterator = accountsMap.entrySet().iterator();

                while(currencyEntryIterator.hasNext()) {
                    Entry<Long, DynamicObject> entry = (Entry)currencyEntryIterator.next();
                    long id = entry.getKey();
                    DynamicObject acct = entry.getValue();
                    List<String> currs = currencyMap.get(id);
                    if (currs != null) {
                        this.structureField(currs, acct, STRUCTFIELDS[0]);
                    }
                }
            }

            if (dataEntityType.findProperty(STRUCTFIELDS[1]) != null) {
                Map<Long, List<String>> asstactyMap = new HashMap();
                // Yields one row per check-item entry in entry-seq order; rows with a null or
                // empty name, such as those for an account without entries, add nothing.
                DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_account_migrate", "id,checkitementry.asstactitem.name asstname", new QFilter[]{idf}, "checkitementry.seq");
                Throwable checkItemError = null;

                try {
                    while(dt.hasNext()) {
                        Row row = dt.next();
                        long id = row.getLong("id");
                        String asstname = row.getString("asstname");
                        List<String> assgrps = asstactyMap.computeIfAbsent(id, (key) -> {
                            return new ArrayList<>();
                        });
                        if (asstname != null && !asstname.isEmpty()) {
                            assgrps.add(asstname);
                        }
                    }
                } catch (Throwable ex) {
                    checkItemError = ex;
                    throw ex;
                } finally {
                    if (dt != null) {
                        if (checkItemError != null) {
                            try {
                                dt.close();
                            } catch (Throwable closeEx) {
                                checkItemError.addSuppressed(closeEx);
                            }
                        } else {
                            dt.close();
                        }
                    }

                }

                Iterator checkItemEntryIterator = accountsMap.entrySet().iterator();

                while(checkItemEntryIterator.hasNext()) {
                    Entry<Long, DynamicObject> entry = (Entry)checkItemEntryIterator.next();
                    long id = entry.getKey();
                    DynamicObject acct = entry.getValue();
                    List<String> assgrps = asstactyMap.get(id);
                    if (assgrps != null) {
                        this.structureField(assgrps, acct, STRUCTFIELDS[1]);
                    }
                }
            }

            if (dataEntityType.findProperty("acitemhelp") != null) {
                Map<Long, List<String>> asstactyMap = new HashMap();
                // Same query as for checkitemhelp plus an enaccheck = true filter on the entry, so
                // acitemhelp lists only the flagged check items.
                DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_account_migrate", "id,checkitementry.asstactitem.name asstname", new QFilter[]{idf, new QFilter("checkitementry.enaccheck", "=", true)}, "checkitementry.seq");
                Throwable acItemError = null;

                try {
                    while(dt.hasNext()) {
                        Row row = dt.next();
                        long id = row.getLong("id");
                        String asstname = row.getString("asstname");
                        List<String> assgrps = asstactyMap.computeIfAbsent(id, (key) -> {
                            return new ArrayList<>();
                        });
                        if (asstname != null && !asstname.isEmpty()) {
                            assgrps.add(asstname);
                        }
                    }
                } catch (Throwable ex) {
                    acItemError = ex;
                    throw ex;
                } finally {
                    if (dt != null) {
                        if (acItemError != null) {
                            try {
                                dt.close();
                            } catch (Throwable closeEx) {
                                acItemError.addSuppressed(closeEx);
                            }
                        } else {
                            dt.close();
                        }
                    }

                }

                Iterator acItemEntryIterator = accountsMap.entrySet().iterator();

                while(acItemEntryIterator.hasNext()) {
                    Entry<Long, DynamicObject> entry = (Entry)acItemEntryIterator.next();
                    long id = entry.getKey();
                    DynamicObject acct = entry.getValue();
                    List<String> assgrps = asstactyMap.get(id);
                    if (assgrps != null) {
                        this.structureField(assgrps, acct, "acitemhelp");
                    }
                }
            }

            return dyos;
        }
    }

    /**
     * Joins the items in list order with a backslash between them, e.g. [Dept, Project] becomes
     * "Dept\Project", and sets the result on fieldName of the row; an empty list leaves the field
     * unchanged.
     */
    protected void structureField(List<String> assgrps, DynamicObject acct, String fieldName) {
        if (!assgrps.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator itemIterator = assgrps.iterator();

            while(itemIterator.hasNext()) {
                String item = (String)itemIterator.next();
                // The separator goes before every item except the first, so the text never starts
                // or ends with a backslash.
                if (sb.length() != 0) {
                    sb.append('\\');
                }

                sb.append(item);
            }

            acct.set(fieldName, sb.toString());
        }

    }
}
