/*
 * Loads all account rows of one table, keeps those valid at the moment of the call and sorts them
 * by id, so the list index becomes the repo slot. The same pass fills the repo and writes a CSV
 * line per account. After uploading the CSV, it records the returned URL on the version. init then
 * hands the built repo to ImcRepoService.
 */
package kd.fi.bd.business.service.account.imc.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.imc.InMemComputingDataHelper;
import kd.fi.bd.interfaces.service.account.imc.repo.IMCRepoImpl;
import kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoService;
import kd.fi.bd.interfaces.service.account.imc.ver.IMCVersionDAO;

// Builds a version's repo from the table's accounts valid now and uploads its data file (id,masterid,org,isleaf a line) to the attachment file server.
public class IMCAccInitServiceImpl {

    private final long acctTableId;
    private final long verId;

    public IMCAccInitServiceImpl(long acctTableId, long verId) {
        this.acctTableId = acctTableId;
        // The stored version is the one InMemComputingDataHelper.verOf gives for the table and the
        // passed id; it names the file and keys the repo.
        this.verId = InMemComputingDataHelper.verOf(acctTableId, verId);
    }

    public void init() {
        // build runs first, so the upload and URL update finish before putRepo; if they throw, no
        // repo is put.
        BDGLServiceFactory.getService(ImcRepoService.class).putRepo(acctTableId, verId, build());
    }

    public IMCRepoImpl build() {
        // One timestamp for all rows, so every account is tested against the same moment.
        Date now = new Date();
        List<DynamicObject> accounts = Arrays.stream(BusinessDataServiceHelper.load("bd_accountview",
                        "id,masterid,createorg,isleaf,startdate,enddate",
                        new QFilter[]{new QFilter("accounttable.id", "=", acctTableId)}))
                .filter(a -> valid(a.getDate("startdate"), a.getDate("enddate"), now))
                .sorted(Comparator.comparingLong(a -> a.getLong("id"))).collect(Collectors.toList());
        // Sized to the filtered count, so slots run from 0 to size minus 1 with no gaps.
        IMCRepoImpl repo = new IMCRepoImpl(accounts.size());
        StringBuilder data = new StringBuilder();
        for (int idx = 0; idx < accounts.size(); idx++) {
            DynamicObject a = accounts.get(idx);
            long id = a.getLong("id");
            long mId = a.getLong("masterid");
            long orgId = a.getLong("createorg_id");
            boolean leaf = a.getBoolean("isleaf");
            repo.set(idx, id, mId, orgId, leaf);
            // A line such as "1001,1001,7,true": id, master id, org id, then the leaf flag as true
            // or false.
            data.append(id).append(',').append(mId).append(',').append(orgId).append(',').append(leaf).append('\n');
        }
        // Table 7 and version 3 give imc_7_3.csv, stored under /fibd/imc/.
        String name = "imc_" + acctTableId + "_" + verId + ".csv";
        String url = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "/fibd/imc/" + name,
                new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8))));
        BDGLServiceFactory.getService(IMCVersionDAO.class).updateDataUrl(verId, url);
        return repo;
    }

    /**
     * Open-ended on null: a start equal to now counts as valid, while an end equal to now does
     * not.
     */
    private static boolean valid(Date start, Date end, Date now) {
        return (start == null || !start.after(now)) && (end == null || end.after(now));
    }
}
