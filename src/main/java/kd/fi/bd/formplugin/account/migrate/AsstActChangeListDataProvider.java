/*
 * Extends the standard list data provider so that each page of adjustment rows carries three extra
 * display fields. getData lets the base class load the page, adds the actnumber, accounttable and
 * actname properties to the row type, and collects the source account ids. It then queries
 * bd_account_migrate once for those ids. The resulting id-to-values map goes to structureFields,
 * which writes the values into matching rows through structureField.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 辅助账科目调整列表数据提供者，补充会计科目编码、名称及会计科目表名称。
 */
public class AsstActChangeListDataProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection dyos = super.getData(start, limit);
        return getData(dyos);
    }

    /**
     * @param dyos 数据集
     * @return DynamicObjectCollection
     */
    protected DynamicObjectCollection getData(DynamicObjectCollection dyos) {
        //添加字段actnumber，会计科目编码
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("actnumber", String.class, ""));
        //添加字段accounttable，会计科目表名称
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("accounttable", String.class, ""));
        // The properties are added to the row type before any row is read, so a row without a
        // matching record keeps the empty-string default.
        dyos.getDynamicObjectType().addProperty(new DynamicSimpleProperty("actname", String.class, ""));
        //按来源科目id映射列表行，key为来源科目id，value为列表行数据。
        Map<String, DynamicObject> accountsMap = new HashMap<>();
        for (DynamicObject dyo : dyos) {
            // Rows that share a source account collapse to one map entry; only the key set is used
            // afterwards, as the query filter.
            accountsMap.put(dyo.getString("srcaccount"), dyo);
        }
        // An empty page returns before querying, so no in-filter over an empty id set is ever
        // built.
        if (accountsMap.isEmpty()) {
            return dyos;
        }
        QFilter idf = new QFilter("srcaccount", "in", accountsMap.keySet());
        Map<String, String[]> nameMap = new HashMap<>(8);
        // Ordered by number with no row limit (-1); when several migrate records share a source
        // account, the one later in number order overwrites the earlier one in nameMap.
        try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_account_migrate",
                "srcaccount,accounttable.name,number,name", new QFilter[]{idf}, "number", -1)) {
            while (dt.hasNext()) {
                Row row = dt.next();
                //来源科目id
                String srcAccountId = row.getString("srcaccount");

                String accountTableName = row.getString("accounttable.name");
                //取会计科目编码
                String actNumber = row.getString("number");
                //记录会计科目编码、名称及会计科目表名称
                nameMap.put(srcAccountId, new String[]{actNumber, row.getString("name"), accountTableName});
            }
        }
        structureFields(dyos, nameMap);
        return dyos;
    }

    /**
     * @param dyos    DynamicObjectCollection
     * @param nameMap 来源科目id到会计科目编码、名称及会计科目表名称的映射
     */
    protected void structureFields(DynamicObjectCollection dyos, Map<String, String[]> nameMap) {
        for (DynamicObject changeDy : dyos) {
            String srcAccountId = changeDy.getString("srcaccount");
            // A row whose source account had no migrate record gets no values and keeps the empty
            // defaults.
            String[] fieldVals = nameMap.get(srcAccountId);
            if (fieldVals != null && fieldVals.length > 0) {
                structureField(fieldVals, changeDy);
            }
        }
    }

    /**
     * @param fieldVals 会计科目编码、名称及会计科目表名称
     * @param changeDy  列表行数据
     *                  将字段值写入列表行
     */
    protected void structureField(String[] fieldVals, DynamicObject changeDy) {
        if (fieldVals.length > 0) {
            changeDy.set("actnumber", fieldVals[0]);
            changeDy.set("actname", fieldVals[1]);
            changeDy.set("accounttable", fieldVals[2]);
        }
    }
}
