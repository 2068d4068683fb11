/*
 * Hands out one lazily built instance per service, looked up by the simple name of the requested
 * interface. IMPLS maps that name to an implementation class name. The first request creates the
 * instance by reflection, and INSTANCES caches it for all later calls.
 */
package kd.fi.bd.business;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Gives the one instance of each service implementation, keyed by the interface's simple name.
public class BDGLServiceFactory {
	/**
	 * Written only in the static block and read afterwards, so a plain HashMap is enough here.
	 */
	private static final Map<String, String> IMPLS = new HashMap<>();
	/**
	 * computeIfAbsent on this map builds each instance at most once, even with concurrent first
	 * calls.
	 */
	private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();
	static {
		IMPLS.put("IAccountQueryFacadeService", "kd.fi.bd.business.service.account.impl.AccountQueryFacadeServiceImpl");
		IMPLS.put("CtsyCommonService", "kd.fi.bd.business.service.ctsy.CtsyCommonServiceImpl");
		IMPLS.put("IMCVersionDAO", "kd.fi.bd.interfaces.service.account.imc.ver.IMCVersionDAOImpl");
		IMPLS.put("ImcRepoService", "kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoServiceImpl");
		IMPLS.put("ICalculateBitMapService", "kd.fi.bd.business.service.account.imc.impl.CalculateBitMapServiceImpl");
		IMPLS.put("IMCComputingService", "kd.fi.bd.business.service.account.imc.impl.IMCComputingServiceImpl");
		IMPLS.put("IAccountMigrateBatchEditService", "kd.fi.bd.business.service.accountmigrate.impl.AccountMigrateBatchEditServiceImpl");
		IMPLS.put("IAccountMigrateCheckService", "kd.fi.bd.business.service.accountmigrate.impl.AccountMigrateCheckServiceImpl");
		IMPLS.put("IAccountVersionMigrateService", "kd.fi.bd.business.service.accountmigrate.impl.AccountVersionMigrateServiceImpl");
		IMPLS.put("IMetadataService", "kd.fi.bd.business.service.metadata.impl.MetadataServiceImpl");
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		// Only the simple name is used, so two interfaces with the same simple name in different
		// packages share one entry; a mismatched class fails with ClassCastException at the
		// caller.
		return (T) getService(type.getSimpleName());
	}

	public static Object getService(String simpleName) {
		String impl = IMPLS.get(simpleName);
		// An unregistered name fails before anything is cached.
		if (impl == null) {
			throw new IllegalArgumentException("No service implementation for " + simpleName);
		}
		return INSTANCES.computeIfAbsent(simpleName, k -> {
			try {
				// Needs a no-argument constructor the caller can access; otherwise the reflective
				// exception is wrapped below.
				return Class.forName(impl).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// A failed creation stores nothing, so the next call tries again.
				throw new IllegalStateException("Cannot create " + impl, e);
			}
		});
	}
}
