package kd.fi.bd.interfaces.service.ctsy;

// Cross-tenant common queries.
public interface CtsyCommonService {

    boolean isMainTenant();
}
