/*
 * Each version is one record linked to an account table; create stores the table and the creation
 * time, and updateDataUrl fills in the data URL later. The latest version is taken to be the
 * record with the highest id.
 */
package kd.fi.bd.interfaces.service.account.imc.ver;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// Versions of a table's account data, kept as bd_imcversion records.
public class IMCVersionDAOImpl implements IMCVersionDAO {

    private static final String ENTITY = "bd_imcversion";

    @Override
    public long queryLastedVerId(long acctTableId) {
        // Loads every version id of the table; max over no records gives 0, which
        // InMemComputingDataHelper reads as no version.
        return Arrays.stream(BusinessDataServiceHelper.load(ENTITY, "id",
                        new QFilter[]{new QFilter("accounttable", "=", acctTableId)}))
                .mapToLong(v -> v.getLong("id")).max().orElse(0L);
    }

    @Override
    public IMCVersion queryByID(long verId) {
        return new IMCVersion(load(verId).getString("dataurl"));
    }

    @Override
    public long create(long acctTableId) {
        DynamicObject ver = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        ver.set("accounttable", acctTableId);
        ver.set("createtime", new Date());
        // The first entry of the saved array carries the new primary key, unboxed to long.
        return (Long) ((DynamicObject) SaveServiceHelper.save(new DynamicObject[]{ver})[0]).getPkValue();
    }

    @Override
    public void updateDataUrl(long verId, String dataUrl) {
        // Reads the whole record, changes one field and saves it back.
        DynamicObject ver = load(verId);
        ver.set("dataurl", dataUrl);
        SaveServiceHelper.save(new DynamicObject[]{ver});
    }

    private static DynamicObject load(long verId) {
        return BusinessDataServiceHelper.loadSingle(verId, ENTITY);
    }
}
