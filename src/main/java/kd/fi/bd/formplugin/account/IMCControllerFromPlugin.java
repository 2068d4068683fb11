/*
 * Provides a form plugin for driving the account in-memory computing repository from buttons. A
 * click reads the text field "params" as key=value pairs and dispatches on the clicked control's
 * key. Depending on the button, it creates a data version, initialises or closes the repository,
 * runs queries, starts a download or starts the concurrency test. Most queries resolve the latest
 * version through the version DAO and run inside REPO_SVC.executeWithRepo. Any returned text is
 * written to the "display" field and the view is refreshed.
 */
package kd.fi.bd.formplugin.account;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.account.AccountQueryTemplate;
import kd.fi.bd.business.service.account.imc.impl.IMCAccInitServiceImpl;
import kd.fi.bd.interfaces.service.account.imc.ICalculateBitMapService;
import kd.fi.bd.interfaces.service.account.imc.IMCComputingService;
import kd.fi.bd.interfaces.service.account.imc.IMCContext;
import kd.fi.bd.interfaces.service.account.imc.InMemComputingDataHelper;
import kd.fi.bd.interfaces.service.account.imc.repo.BitMapRepoImpl;
import kd.fi.bd.interfaces.service.account.imc.repo.IMCRepoImpl;
import kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoService;
import kd.fi.bd.interfaces.service.account.imc.ver.IMCVersionDAO;

import org.apache.commons.lang3.reflect.FieldUtils;

public class IMCControllerFromPlugin extends AbstractFormPlugin {

    private static final String AT = "at";
    private static final String FIELD = "field";
    private static final String IDX = "idx";
    private static final String ORG = "org";

    private static final String MID = "mid";
    private static final String QUERY_TPL = "queryTpl";

    /**
     * These three services are static and shared by every plugin instance.
     */
    private final static IMCVersionDAO VERSION_DAO =
            BDGLServiceFactory.getService(IMCVersionDAO.class);

    private final static ImcRepoService REPO_SVC =
            BDGLServiceFactory.getService(ImcRepoService.class);

    private final static ICalculateBitMapService BITMAP_SVC =
            BDGLServiceFactory.getService(ICalculateBitMapService.class);

    private final IMCComputingService COMPUTING_SVC =
            BDGLServiceFactory.getService(IMCComputingService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the case labels in doAction, because a click on any other key
        // matches no case.
        this.addClickListeners(new String[]{
                "newver", "init", "querybyidx", "querybybitmap", "computing", "querybitmap", "concurrencytest",
                "downloaddatafile", "closerepo"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Map<String, String> params = getParams();
        String action = ((Control) evt.getSource()).getKey();
        String displayInfo = doAction(action, params);
        // newver, init and closerepo return null, so those clicks clear the display field.
        getModel().setValue("display", displayInfo);
        getView().updateView();
    }

    public String doAction(String action, Map<String, String> params) {
        String displayInfo = null;
        // A missing "at" becomes table id 0 and is passed on as is.
        long acctTableId = Long.parseLong(params.getOrDefault(AT, "0"));
        switch (action) {
            case "newver":
                InMemComputingDataHelper.fireAccDataChange(acctTableId);
                break;

            case "init":
                long initVersion = Long.parseLong(params.getOrDefault("ver", "0"));
                // Only the presence of "force" matters, not its value. It makes initialisation run
                // synchronously on this request instead of going through
                // existOrSubmitRepoInitTask.
                if (params.containsKey("force")) {
                    new IMCAccInitServiceImpl(acctTableId, initVersion).init();
                } else {
                    InMemComputingDataHelper.existOrSubmitRepoInitTask(acctTableId, initVersion);
                }
                break;
            case "querybyidx":
                displayInfo = queryByIdx(acctTableId, params);
                break;
            case "querybybitmap":
                displayInfo = queryByBitMap(acctTableId, params);
                break;
            case "querybitmap":
                displayInfo = querySingleBitMap(acctTableId, params);
                break;
            case "computing":
                displayInfo = computing(params);
                break;
            case "concurrencytest":
                displayInfo = new IMCConcurrencyTest(params).concurrencyTest();
                break;
            case "downloaddatafile":
                displayInfo = downloadDataFile(acctTableId, params);
                break;
            // This is the last case, so the missing break has no effect. Checked failures are
            // rethrown as IllegalStateException.
            case "closerepo":
                try {
                    REPO_SVC.closeImcRepo(acctTableId);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
        }
        return displayInfo;
    }

    /**
     * 下载指定版本（默认最新版本）的数据文件
     */
    private String downloadDataFile(long acctTableId, Map<String, String> params) {
        // The latest version is looked up even when "ver" is given, because it is needed as the
        // default.
        long lastedVerId = VERSION_DAO.queryLastedVerId(acctTableId);
        String downloadUrl = VERSION_DAO.queryByID(Long.parseLong(params.getOrDefault("ver", lastedVerId + "")))
                .getDataUrl();
        // The stored data path is appended to the client context path as the path query parameter
        // of the attachment download endpoint.
        downloadUrl = RequestContext.get().getClientFullContextPath() + "attachment/download.do?path=" + downloadUrl;
        downloadUrl = downloadUrl + "&fId=bd_imccontroller&appId=fibd";
        this.getView().download(downloadUrl);
        return downloadUrl;
    }

    /**
     * 通过反射读取BitMap仓库中指定字段的数据
     */
    private String querySingleBitMap(long acctTableId, Map<String, String> params) {
        String name = params.get("name");
        String key = params.get("key");

        return REPO_SVC.executeWithRepo(
                acctTableId, VERSION_DAO.queryLastedVerId(acctTableId), (repo) -> {
                    try {
                        // Reads the private bitMapRepo field of the repository and then the
                        // BitMapRepoImpl field named by "name", forcing access to both.
                        Field field = FieldUtils.getField(IMCRepoImpl.class, "bitMapRepo", true);
                        BitMapRepoImpl bmRepo = (BitMapRepoImpl) field.get(repo);

                        Field bmField = FieldUtils.getField(BitMapRepoImpl.class, name, true);
                        Object bitMapField = bmField.get(bmRepo);
                        // With "force", the whole field value is returned as text and no key
                        // lookup is made.
                        if (params.containsKey("force") && bitMapField != null) {
                            return bitMapField.toString();
                        }

                        // Map keys may not be Strings, so a direct get with the String key can
                        // miss. In that case every entry is scanned and matched on toString.
                        if (bitMapField instanceof Map) {
                            Object val = ((Map) bitMapField).get(key);
                            if (val == null) {
                                // 键类型可能不同，按字符串匹配
                                Object[] res = new Object[1];
                                ((Map) bitMapField).forEach(
                                        (x, y) -> {
                                            // When several keys have the same text, the last entry
                                            // visited wins.
                                            if (x.toString().equals(key)) {
                                                res[0] = y;
                                            }
                                        }
                                );
                                bitMapField = res[0];
                            }
                        }
                        // Objects.toString renders a missing value as "null" instead of throwing.
                        return Objects.toString(bitMapField);
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
        );
    }


    private String computing(Map<String, String> params) {
        // The query template is passed as JSON under the "params" key and deserialized into
        // AccountQueryTemplate.
        String queryTpl = params.get("params");
        AccountQueryTemplate queryParam = SerializationUtils.fromJsonString(queryTpl, AccountQueryTemplate.class);

        return COMPUTING_SVC.queryAccountIds(queryParam).toString();
    }

    private String queryByIdx(long acctTableId, Map<String, String> params) {
        int idx = Integer.parseInt(params.get(IDX));
        String field = params.get(FIELD);

        long lastedVerId = VERSION_DAO.queryLastedVerId(acctTableId);

        return REPO_SVC.executeWithRepo(
                acctTableId,
                lastedVerId,
                repo -> field == null || field.equals("id") ? repo.getNthId(idx) : repo.getNthMId(idx)
        ).toString();
    }

    private String queryByBitMap(long acctTableId, Map<String, String> params) {
        try (IMCContext context = IMCContext.getOrCreate()) {
            // The context is created or reused here and closed when the method leaves.
            context.setDebugMode(true);
            AccountQueryTemplate template = AccountQueryTemplate.create(
                    acctTableId,
                    Sets.newHashSet(Long.parseLong(params.get(ORG)))
            );

            long mid = Long.parseLong(params.getOrDefault(MID, "0"));
            if (mid != 0) {
                // A nonzero "mid" keeps only accounts with that mid, while 0 or a missing value
                // applies no filter.
                template.setAccMIdFilterFunc( x -> x == mid);
            }

            COMPUTING_SVC.queryAccountIds(template);

            // The display shows the context's idx-to-id map as JSON; the ids returned by
            // queryAccountIds are discarded.
            return SerializationUtils.toJsonString(context.getIdx2ID());
        }
    }

    /**
     * key=value&key2=value2
     */
    private Map<String, String> getParams() {
        Object params = this.getModel().getValue("params");
        if (params != null) {
            // "org=100&at=200" becomes {org=100, at=200}. Guava's map splitter rejects an entry
            // without "=" or a repeated key with IllegalArgumentException.
            return Splitter.on('&').withKeyValueSeparator("=").split(params.toString());
        }
        return new HashMap<>();
    }

}
