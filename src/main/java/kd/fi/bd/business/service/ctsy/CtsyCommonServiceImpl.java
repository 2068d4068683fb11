package kd.fi.bd.business.service.ctsy;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.bd.interfaces.service.ctsy.CtsyCommonService;

public class CtsyCommonServiceImpl implements CtsyCommonService {

    // a deployment that names no main tenant is its own main tenant
    @Override
    public boolean isMainTenant() {
        Object main = SystemParamServiceHelper.getSetting("maintenant");
        return main == null || main.toString().isEmpty() || main.toString().equals(RequestContext.get().getTenantId());
    }
}
